package app.util;

import java.io.File;

/**
 * File-type checks shared by the status and saved lists. Like the rest of the app, the extension
 * test is case-sensitive.
 */
public class MediaUtils {

    public static boolean isVideo(File file) {
        String name = file.getName();
        return name.endsWith(".mp4") || name.endsWith(".3gp") || name.endsWith(".mkv");
    }

    /** Images and videos; anything else in a status folder (such as ".nomedia") is skipped. */
    public static boolean isMedia(File file) {
        String name = file.getName();
        return isVideo(file) || name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif");
    }
}
