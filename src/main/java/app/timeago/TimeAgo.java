package app.timeago;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Turns a past moment into text such as "5 minutes ago". A month or more back shows the date.
 */
public class TimeAgo {
    public static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    public static String getTimeAgo(long epochMillis) {
        long diff = System.currentTimeMillis() - epochMillis;
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < HOUR) {
            return ago(diff / MINUTE, "minute");
        } else if (diff < DAY) {
            return ago(diff / HOUR, "hour");
        } else if (diff < 30 * DAY) {
            return ago(diff / DAY, "day");
        }
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date(epochMillis));
    }

    public static String ago(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
