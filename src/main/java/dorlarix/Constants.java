package dorlarix;

/**
 * Shared constants. TAG is the log tag for this package.
 */
public class Constants {
    // Tag used for debugging/logging
    public static final String TAG = "chatbubbles";
}
