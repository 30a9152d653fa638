/*
 * EditText that, when the device-theme feature flag is on, is built with a device-default themed
 * context. It then restores what that theme would change. If the layout sets no background, it
 * applies the theme's edit-text background and reapplies any padding the layout sets. If the
 * layout sets no typeface, it switches to Typeface.DEFAULT and keeps the current style. Paste from
 * the context menu always inserts unformatted text, either through the platform's plain-text paste
 * or by stripping formatting afterwards.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

import app.layout.AppSettings;
import sm.log.ErrorReporter;
import app.notify.ColorUtils;
import sm.util.FeatureFlags;

/**
 * EditText that takes the device default theme instead of the AppCompat theme
 * when the device theme is enabled.
 */
public class DeviceThemeEditText extends AppCompatEditText {

    public DeviceThemeEditText(Context context, AttributeSet attrs) {
        // The themed context must be built before super runs, which is why createThemedContext is
        // static.
        super(createThemedContext(context), attrs);

        if (FeatureFlags.isDeviceThemeEnabled() && shouldUseDeviceTheme(context)) {
            // The attributes are read from the original context and attrs, so only values written
            // in the layout count.
            TypedArray array = context.obtainStyledAttributes(attrs, new int[]
                            {
                                    android.R.attr.background
                            }
                    , 0, 0);
            boolean hasbackgroundAttribute = array.hasValue(0);
            array.recycle();
            if (!hasbackgroundAttribute) {
                // Setting a background drawable can replace the padding with the drawable's own,
                // so the layout's padding attributes are applied again afterwards.
                applyPaddingFromAttributes(context, attrs);
            }

            array = context.obtainStyledAttributes(attrs, new int[]
                            {
                                    android.R.attr.typeface
                            }
                    , 0, 0);
            boolean hasTypefaceAttribute = array.hasValue(0);
            array.recycle();

            if (!hasTypefaceAttribute) {
                // Keeps the current bold or italic style on the default font, and uses 0 (normal)
                // when there is no typeface yet.
                int style = (getTypeface() != null) ? getTypeface().getStyle() : 0;

                setTypeface(Typeface.DEFAULT, style);
            }
        }
    }



    static Context createThemedContext(Context context) {
        if (shouldUseDeviceTheme(context)) {
            // Picks the light or the dark DeviceDefault theme from a boolean attribute, with the
            // ColorTheme's isLight() passed as the third argument.
            if (ColorUtils.getBooleanAttr(context, 2130968982, AppSettings.getColorTheme(context).isLight()))
                return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
            else
                return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault);
        } else {
            return context;
        }
    }

    void applyPaddingFromAttributes(Context context, AttributeSet attrs) {
        int[] styleable = {android.R.attr.padding,
                android.R.attr.paddingLeft, android.R.attr.paddingTop,
                android.R.attr.paddingRight, android.R.attr.paddingBottom,
                android.R.attr.paddingStart, android.R.attr.paddingEnd
        };

        TypedArray a = context.obtainStyledAttributes(attrs, styleable,
                0, 0);

        int editTextBackgroundFromPadding = android.R.attr.editTextBackground;
        // The background is set first and the padding read afterwards, so sides not named in the
        // layout keep the padding the new background applied.
        Drawable editTextBg = ColorUtils.getThemeDrawable(context, editTextBackgroundFromPadding);
        setBackgroundDrawable(editTextBg);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int start = ViewCompat.getPaddingStart(this);
        int end = ViewCompat.getPaddingEnd(this);

        // Only attributes present in attrs are visited. getIndex returns a position in the
        // styleable array, and the switch maps it back to the attribute id. Each case applies one
        // side and updates the local copy, so later cases keep the sides set earlier.
        for (int i = 0, size = a.getIndexCount(); i < size; ++i) {
            int attr = a.getIndex(i);
            int val = a.getDimensionPixelSize(attr, -1);
            switch(styleable[attr]) {
                case android.R.attr.padding:
                    setPadding(val, val, val, val);
                    left = top = right = bottom = val;
                    break;
                case android.R.attr.paddingLeft:
                    setPadding(val, top, right, bottom);
                    left = val;
                    break;
                case android.R.attr.paddingTop:
                    setPadding(left, val, right, bottom);
                    top = val;
                    break;
                case android.R.attr.paddingRight:
                    setPadding(left, top, val, bottom);
                    right = val;
                    break;
                case android.R.attr.paddingBottom:
                    setPadding(left, top, right, val);
                    bottom = val;
                    break;
                case android.R.attr.paddingStart:
                    ViewCompat.setPaddingRelative(this, val, top, end, bottom);
                    start = val;
                    break;
                case android.R.attr.paddingEnd:
                    ViewCompat.setPaddingRelative(this, start, top, val, bottom);
                    end = val;
                    break;
            }
        }


        a.recycle();
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        try {
            // When the platform offers paste as plain text, a normal paste is turned into it.
            if (FeatureFlags.hasPasteAsPlainText() && id == android.R.id.paste) {
                id = android.R.id.pasteAsPlainText;
            }
            boolean r = super.onTextContextMenuItem(id);
            
            // Because id may have been remapped above, this runs only on platforms without
            // plain-text paste, and it strips formatting from the text after a normal paste.
            if (!FeatureFlags.hasPasteAsPlainText() && id == android.R.id.paste) {
                ColorUtils.clearFormatting(getText());
            }
            return r;
        } catch (RuntimeException ex) {
            // A runtime exception from the menu action is reported and treated as not handled.
            ErrorReporter.defaultReport().message("onTextContextMenuItem error").send();
            return false;
        }
    }

    static boolean shouldUseDeviceTheme(Context context) {
        // The result depends only on FeatureFlags.isDeviceThemeEnabled().
        if (FeatureFlags.isDeviceThemeEnabled()) {
            return true;
        } else {
            return false;
        }
    }
}
