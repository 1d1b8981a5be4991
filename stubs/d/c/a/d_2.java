// Replacement for Fast Android Networking's Priority (library not served).
package d.c.a;

public enum d_2 {
    LOW, MEDIUM, HIGH, IMMEDIATE
}
