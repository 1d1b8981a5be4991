// Replacement for storage-chooser's default cancel listener (library not served): cancelling the chooser only
// closes it, so there is nothing to report.
package d.e.a;

public class d_2 {
    public d_2(f_2 chooser) {
    }
}
