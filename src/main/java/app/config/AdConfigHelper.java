package app.config;

public class AdConfigHelper {

    /**
     * Turns a size code (1 = small, 2 = large, ...) into the 0-based layout index callers switch on.
     */
    public static int getAdLayoutType(int code) {
        return code - 1;
    }
}
