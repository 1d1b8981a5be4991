// Replacement for Fast Android Networking's ANRequestQueue (library not served): the requests in flight.
package d.c.f;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    public final Set<d.c.a.a_2> b = Collections.synchronizedSet(new HashSet<>());
    public final AtomicInteger c = new AtomicInteger();

    public static a_2 a() {
        return INSTANCE;
    }
}
