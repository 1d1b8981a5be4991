// Replacement for the gotev upload service's NameValue (library not served): one request parameter.
package net.gotev.uploadservice;

public class NameValue {
    public final String name;
    public final String value;

    public NameValue(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
