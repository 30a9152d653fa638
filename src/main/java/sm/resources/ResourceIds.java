/*
 * Holds the Material library's attribute ids under local names; neither class can be instantiated.
 */
package sm.resources;

/**
 * Theme attributes of the Material library that the theme helpers read.
 */
public final class ResourceIds {
    private ResourceIds() {
    }

    /**
     * Some names differ from their attributes: contrastEnabled is elevationOverlayEnabled,
     * blendColor is elevationOverlayColor and targetColor is colorSurface, so check the right-hand
     * side before changing one.
     */
    public static final class AttrIds {
        /** app:theme, a layout's theme when android:theme is not set. */
        public static final int theme = com.google.android.material.R.attr.theme;
        /** The theme overlay a style applies to its view. */
        public static final int themeOverlay = com.google.android.material.R.attr.materialThemeOverlay;
        /** Whether surfaces are tinted by their elevation. */
        public static final int contrastEnabled = com.google.android.material.R.attr.elevationOverlayEnabled;
        /** The colour surfaces are tinted toward. */
        public static final int blendColor = com.google.android.material.R.attr.elevationOverlayColor;
        /** The surface colour that gets tinted. */
        public static final int targetColor = com.google.android.material.R.attr.colorSurface;

        private AttrIds() {
        }
    }
}
