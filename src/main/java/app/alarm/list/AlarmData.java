/*
 * Holds a list of names that starts as an empty ArrayList.
 */
package app.alarm.list;

import java.util.ArrayList;
import java.util.List;

public class AlarmData
{
	public List<String> names;

	public AlarmData()
	{
		names = new ArrayList<>();

	}
}
