// Replacement for the gotev upload service's ServerResponse (library not served).
package f.a.a;

public class j {
    public final int code;
    public final String body;

    public j(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
