// Replacement for Fast Android Networking's ANRequest (library not served): a GET request as SplashActivity
// builds and queues it by hand; d.c.f.c_2 runs it.
package d.c.a;

import d.c.g.JSONObjectRequestListener;

import java.util.concurrent.Future;

public class a_2<T> {
    public final String url;
    /** priority */
    public d_2 d_5;
    /** sequence number in the queue */
    public int f;
    /** response type; 2 = JSON object, the only one this replacement reads */
    public int g_3;
    public Future o_2;
    public JSONObjectRequestListener r;

    public a_2(c_2<T> builder) {
        url = builder.url;
        d_5 = builder.a;
    }

    /** The GET request builder. */
    public static class c_2<T> {
        public final String url;
        public d_2 a = d_2.MEDIUM;

        public c_2(String url) {
            this.url = url;
        }
    }
}
