/*
 * Dialog preference that stores an int color value, 3 by default, and shows it as a swatch in the
 * preference row. The swatch drawable is tinted with the current ColorTheme's note color for that
 * value. updateColor persists a new value and triggers a rebind, and onBindViewHolder puts the
 * swatch into the row.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.DialogPreference;
import androidx.preference.PreferenceViewHolder;

import com.sylalor.colornote.R;

import app.icons.ColorTheme;
import app.layout.AppSettings;
import sm.log.ErrorReporter;

public class ColorPreference extends DialogPreference {

    private GradientDrawable swatchDrawable;


    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDefaultValue(3);
        swatchDrawable = (GradientDrawable) ContextCompat
                .getDrawable(getContext(), R.drawable.color_swatch);
        if (swatchDrawable != null) {
            // mutate gives this preference its own drawable state, so tinting it does not change
            // other users of the same swatch resource.
            swatchDrawable = (GradientDrawable) swatchDrawable.mutate();
        }

    }

    public void updateColor(int newColor) {
        applyColorToDrawable(newColor);
        persistInt(newColor);
        // notifyChanged makes the preference rebind its row, and onBindViewHolder then shows the
        // retinted swatch.
        notifyChanged();
    }

    public void applyColorToDrawable(int newColor) {
        if (swatchDrawable != null) {
            ColorTheme colorTheme = AppSettings.getColorTheme(getContext());
            swatchDrawable.setColor(colorTheme.getNoteColor(newColor));
        } else {
            ErrorReporter.defaultReport().message("ColorPreference drawable null").send();
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ImageView imageView = (ImageView) holder.findViewById(R.id.icon_bg);

        if (imageView != null) {
            imageView.setImageDrawable(swatchDrawable);
        }
    }

    @Override
    protected void onSetInitialValue(Object defaultValue) {
        // An explicit default value only tints the swatch here and is not persisted. Without one,
        // the stored value is read, and 3 is used when nothing is stored.
        if (defaultValue instanceof Integer) {
            applyColorToDrawable((Integer) defaultValue);
        } else {
            int real = getPersistedInt(3);
            applyColorToDrawable(real);
        }
    }

    public int getColorValue() {
        return getPersistedInt(3);
    }
}
