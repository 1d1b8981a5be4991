// Replacement for the gotev upload service's UploadInfo (library not served): the state of an upload.
package f.a.a;

public class l {
    public final String uploadId;
    public final long uploadedBytes;
    public final long totalBytes;

    public l(String uploadId, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    /** progress in percent */
    public int a() {
        return totalBytes > 0 ? (int) (uploadedBytes * 100 / totalBytes) : 0;
    }
}
