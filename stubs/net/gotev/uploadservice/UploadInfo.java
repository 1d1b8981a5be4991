// Replacement for the gotev upload service's UploadInfo (library not served): the state of an upload.
package net.gotev.uploadservice;

public class UploadInfo {
    public final String uploadId;
    public final long uploadedBytes;
    public final long totalBytes;

    public UploadInfo(String uploadId, long uploadedBytes, long totalBytes) {
        this.uploadId = uploadId;
        this.uploadedBytes = uploadedBytes;
        this.totalBytes = totalBytes;
    }

    public int getProgressPercent() {
        return totalBytes > 0 ? (int) (uploadedBytes * 100 / totalBytes) : 0;
    }
}
