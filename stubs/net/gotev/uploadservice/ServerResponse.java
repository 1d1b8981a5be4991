// Replacement for the gotev upload service's ServerResponse (library not served).
package net.gotev.uploadservice;

public class ServerResponse {
    public final int code;
    public final String body;

    public ServerResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
