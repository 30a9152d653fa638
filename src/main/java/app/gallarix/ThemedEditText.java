/*
 * EditText that, while the device theme flag is on, is built on a device-default light or dark
 * theme matching the app's color theme. themedContext picks that theme wrapper before super runs.
 * The constructor then checks the XML: with no background declared, it applies the theme's edit
 * text background while keeping the declared paddings. With no typeface declared, it switches to
 * the default typeface and keeps the current style.
 */
package app.gallarix;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import androidx.core.view.ViewCompat;

import sm.util.FeatureFlags;
import app.icons.ColorTheme;
import app.layout.AppSettings;
import app.notify.ColorUtils;

public class ThemedEditText extends androidx.appcompat.widget.AppCompatEditText {

    public ThemedEditText(Context context, AttributeSet attrs) {
        // themedContext is static because it must run before super, when the instance does not
        // exist yet.
        super(themedContext(context), attrs);

        if(FeatureFlags.isDeviceThemeEnabled() && shouldApplyTheme(context)) {

            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.background}, 0, 0);
            // hasValue tells whether the XML set the attribute at all. The array is recycled at
            // once, since only that flag is needed.
            boolean hasBackground = a.hasValue(0);
            a.recycle();

            if(!hasBackground) {
                applyPaddingAttributes(context, attrs);
            }

            TypedArray fontAttr = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.typeface}, 0, 0);
            boolean hasFont = fontAttr.hasValue(0);
            fontAttr.recycle();

            if(!hasFont) {
                // The current style, such as bold or italic, is kept. When no typeface is set yet,
                // 0 gives normal.
                int fontStyle = getTypeface() != null ? getTypeface().getStyle() : 0;
                setTypeface(Typeface.DEFAULT, fontStyle);
            }
        }
    }

    static Context themedContext(Context context) {
        if(shouldApplyTheme(context)) {
            ColorTheme theme = AppSettings.getColorTheme(context);
            if(theme.isLight()) {
                return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
            } else {
                return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault);
            }
        } else {
            return context;
        }
    }

    // Applies the theme's edit text background, then restores the paddings declared in XML
    void applyPaddingAttributes(Context context, AttributeSet attrs) {
        // The order here matters: TypedArray.getIndex returns positions in this array, which the
        // loop maps back to attribute ids.
        int attrSet[] = new int[]{
                android.R.attr.padding,
                android.R.attr.paddingLeft,
                android.R.attr.paddingTop,
                android.R.attr.paddingRight,
                android.R.attr.paddingBottom,
                android.R.attr.paddingStart,
                android.R.attr.paddingEnd
        };

        TypedArray a = context.obtainStyledAttributes(attrs, attrSet, 0, 0);

        setBackgroundDrawable(ColorUtils.getThemeDrawable(context, android.R.attr.editTextBackground));

        // The new background supplies its own padding. These reads capture it as the base value
        // for any side the XML leaves unset.
        int paddingLeft = this.getPaddingLeft();
        int paddingTop = this.getPaddingTop();
        int paddingRight = this.getPaddingRight();
        int paddingBottom = this.getPaddingBottom();
        int paddingStart = ViewCompat.getPaddingStart(this);
        int paddingEnd = ViewCompat.getPaddingEnd(this);

        // Only attributes present in the XML are visited. For example, paddingLeft of 12px alone
        // gives a left padding of 12, with the other sides kept from the background.
        for (int i = 0; i < a.getIndexCount(); i++) {
            int index = a.getIndex(i);
            int size = a.getDimensionPixelSize(index, -1);
            int attrType = attrSet[index];

            switch(attrType) {
                case android.R.attr.padding:
                    paddingLeft = size;
                    paddingTop = size;
                    paddingRight = size;
                    paddingBottom = size;
                    this.setPadding(size, size, size, size);
                    break;
                case android.R.attr.paddingLeft:
                    paddingLeft = size;
                    this.setPadding(size, paddingTop, paddingRight, paddingBottom);
                    break;
                case android.R.attr.paddingTop:
                    paddingTop = size;
                    this.setPadding(paddingLeft, size, paddingRight, paddingBottom);
                    break;
                case android.R.attr.paddingRight:
                    paddingRight = size;
                    this.setPadding(paddingLeft, paddingTop, size, paddingBottom);
                    break;
                case android.R.attr.paddingBottom:
                    paddingBottom = size;
                    this.setPadding(paddingLeft, paddingTop, paddingRight, size);
                    break;
                case android.R.attr.paddingStart:
                    paddingStart = size;
                    // Relative padding keeps the latest top and bottom values and pairs start with
                    // the stored end, or end with the stored start.
                    ViewCompat.setPaddingRelative(this, size, paddingTop, paddingEnd, paddingBottom);
                    break;
                case android.R.attr.paddingEnd:
                    paddingEnd = size;
                    ViewCompat.setPaddingRelative(this, paddingStart, paddingTop, size, paddingBottom);
                    break;
            }
        }
        a.recycle();
    }

    static boolean shouldApplyTheme(Context context) {
        if(FeatureFlags.isDeviceThemeEnabled()) {
            return true;
        } else {
            return false;
        }
    }

}
