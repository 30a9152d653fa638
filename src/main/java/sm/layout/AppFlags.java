package sm.layout;

/** Capabilities of the store this build is distributed through. */
public class AppFlags {
    /** Whether market:// links may be offered to the user. */
    public static boolean marketAvailable = true;
}
