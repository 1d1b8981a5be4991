// Replacement for storage-chooser's default multiple selection listener (library not served): the folder chooser
// selects one folder, so there is nothing to report.
package d.e.a;

public class e_2 {
    public e_2(f_2 chooser) {
    }
}
