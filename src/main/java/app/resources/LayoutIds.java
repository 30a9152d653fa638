/*
 * Holds one layout resource identifier, assigned in a static initializer.
 */
package app.resources;

public final class LayoutIds {

    public static final int resourceId;

    static {
        resourceId = 2131034112;
    }
}
