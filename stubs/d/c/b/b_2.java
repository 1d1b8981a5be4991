// Replacement for Fast Android Networking's Core (library not served): holds the executor supplier.
package d.c.b;

public class b_2 {
    private static final b_2 INSTANCE = new b_2();
    public final c_2 b = new c_2();

    public static b_2 a() {
        return INSTANCE;
    }
}
