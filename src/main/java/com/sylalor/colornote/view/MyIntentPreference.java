/*
 * A preference that puts a chosen icon resource on the image with id pref_icon_image each time its
 * row is bound.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.sylalor.colornote.R;

public class MyIntentPreference extends Preference {
    int iconRes;

    public MyIntentPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        final ImageView image = (ImageView) holder.findViewById(R.id.pref_icon_image);
        // An iconRes of 0 keeps the image the layout provides; a value given to setIconRes shows
        // on the next bind.
        if (iconRes != 0) image.setImageResource(iconRes);
    }

    public MyIntentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyIntentPreference(Context context) {
        super(context);
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

}
