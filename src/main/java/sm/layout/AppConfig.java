package sm.layout;

/** Distribution settings of this build. */
public class AppConfig {
    /** Whether the app may ask the user to rate it in the app store. */
    public static boolean ratingEnabled = true;
}
