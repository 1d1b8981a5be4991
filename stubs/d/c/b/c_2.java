// Replacement for Fast Android Networking's DefaultExecutorSupplier (library not served).
package d.c.b;

public class c_2 {
    /** network executor */
    public final a_2 b = new a_2(3);
    /** executor for IMMEDIATE requests */
    public final a_2 c = new a_2(2);
}
