// Replacement for the gotev upload service's UploadService (library not served): only its namespace, which
// MultipartUploadRequest uses as the id of its notification channel.
package net.gotev.uploadservice;

public class UploadService {
    public static String NAMESPACE = "uploadservice";
}
