// Replacement for the gotev upload service's NameValue (library not served): one request parameter.
package f.a.a;

public class i_2 {
    public final String name;
    public final String value;

    public i_2(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
