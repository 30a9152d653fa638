/*
 * Plain equality: a mode matches only the category with the same number.
 */
package sm.modes;

/**
 * Compares a list's mode with the category it shows.
 */
public class ModeUtils {
    public static boolean matches(int mode, int category) {
        return mode == category;
    }
}
