/*
 * Binds a note record to a list row: a date line, a detail line with an optional leading icon, and
 * trash, reminder and lock icons. The constructor finds the views and presets the lock and
 * reminder icons in grey. applyColor recolours the row for a colour index, and bind fills the
 * content from the record and the caller's title and lock flags. The detail line is clickable only
 * for reminder-style notes, using the listener stored earlier.
 */
package app.gallarix;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalor.colornote.R;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.layout.AppSettings;
import app.layout.DateTimeFormatter;
import app.layout.DisplayUtils;
import com.sylalor.colornote.data.NoteRecord;

public class NoteItemHolder2 {
    private Context context;
    private ImageView trashIcon;
    private TextView dateText;
    private TextView detailText;
    private ImageView reminderIcon;
    /**
     * Read only inside bind, so it must be set before bind to reach the detail text.
     */
    private View.OnClickListener listener;
    private ImageView lockIcon;
    private View itemView;

    public NoteItemHolder2(View itemView) {
        this.context = itemView.getContext();
        this.itemView = itemView;
        dateText = itemView.findViewById(R.id.date);
        detailText = itemView.findViewById(R.id.detail);
        trashIcon = itemView.findViewById(R.id.trash);
        reminderIcon = itemView.findViewById(R.id.iconReminder);
        lockIcon = itemView.findViewById(R.id.iconLock);
        // Both icons start grey; applyColor later replaces the filter with the row's text colour.
        lockIcon.setImageDrawable(IconDrawableCache.getInstance().getIconWithColor(R.drawable.ic_baseline_lock_24, 0xFF808080));
        reminderIcon.setImageDrawable(IconDrawableCache.getInstance().getIconWithColor(R.drawable.ic_baseline_alarm_24, 0xFF808080));
    }

    /**
     * With an action, the detail text gets the listener and a pressable background, enabled as the
     * caller asks. Without one, the listener and background are removed and the padding becomes
     * 5dp on the right only.
     */
    private void updateDetailAction(boolean hasAction, boolean enabled) {
        if (hasAction) {
            detailText.setOnClickListener(listener);
            detailText.setBackgroundResource(R.drawable.btn_reveal_gray_trans_bg);
            detailText.setEnabled(enabled);
        } else {
            detailText.setOnClickListener(null);
            detailText.setBackgroundDrawable(null);
            detailText.setPadding(0, 0, DisplayUtils.dpToPx(context, 5), 0);
        }
    }

    /**
     * Colours come from the theme currently in AppSettings for the given index. The background
     * takes the note colour, and the text, the detail line's left icon and both status icons take
     * the text colour.
     */
    public void applyColor(int colorIndex) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        int foreground = theme.getTextColor(colorIndex);
        itemView.setBackgroundColor(theme.getNoteColor(colorIndex));

        dateText.setTextColor(foreground);
        detailText.setTextColor(foreground);
        Drawable[] drawables = detailText.getCompoundDrawables();
        Drawable leftIcon = drawables[0];
        if (leftIcon != null) {
            leftIcon.setColorFilter(foreground, PorterDuff.Mode.SRC_IN);
        }
        // mutate() gives this view its own drawable state, so the filter does not carry over to
        // other drawables loaded from the same resource.
        reminderIcon.getDrawable().mutate().setColorFilter(foreground, PorterDuff.Mode.SRC_IN);
        lockIcon.getDrawable().mutate().setColorFilter(foreground, PorterDuff.Mode.SRC_IN);
    }

    public void bind(boolean isTitleEmpty, boolean isLocked, NoteRecord item) {
        int status = item.getStatus();
        item.getActiveState();
        long modifiedTime = item.getModifiedDate();
        long reminderTime = item.getReminderDate();
        item.getBaseTime();
        long endTime = item.getEventTime();
        int kind = item.getReminderType();
        int flags = item.getReminderOption();
        int colorIndex = item.getColorIndex();
        // Icons built during bind are tinted with this colour, the same text colour applyColor
        // uses.
        int foregroundColor = AppSettings.getColorTheme(context).getTextColor(colorIndex);

        boolean isDeleted;
        // An active state of 16 shows the trash icon and sets isDeleted, which below drops the
        // detail icon and disables the detail action.
        if (item.getActiveState() == 16) {
            this.trashIcon.setImageDrawable(IconDrawableCache.getInstance().getIconWithColor(R.drawable.ic_delete_white_18dp, foregroundColor));
            this.trashIcon.setVisibility(View.VISIBLE);
            isDeleted = true;
        } else {
            this.trashIcon.setVisibility(View.GONE);
            isDeleted = false;
        }

        // The relative modified time is the default date line. A resolved status or an empty title
        // overwrites it further down, and the empty title comes last, so it wins.
        this.dateText.setText(DisplayUtils.formatRelativeTime(context, modifiedTime));

        // The status is checked first, so a note with status 16 gets the resolved layout whatever
        // its reminder kind, with no click action.
        if (status == 16) {
            this.dateText.setText(R.string.note_record_note_resolved_text);
            Drawable drawable = IconDrawableCache.getInstance().getIconWithColor(R.drawable.ic_check_circle_24dp_disabled, foregroundColor);
            this.detailText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            this.detailText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            this.detailText.setText(DateTimeFormatter.getInstance(context).formatDateAndTime(modifiedTime));
            updateDetailAction(false, false);
        } else if (kind == 32 && endTime != 0) {
            this.detailText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            if (reminderTime > System.currentTimeMillis()) {
                this.detailText.setText(DateTimeFormatter.getInstance(context).formatDateAndTime(reminderTime));
            } else {
                this.detailText.setText(DateTimeFormatter.getInstance(context).formatDateAndTime(endTime));
            }
            Drawable drawable;
            if (reminderTime == 0) {
                drawable = IconDrawableCache.getInstance().getIconWithColor(R.drawable.ic_calendar_white_18dp, foregroundColor);
            } else {
                drawable = IconDrawableCache.getInstance().getIconWithColor(R.drawable.ic_alarm_white_18dp, foregroundColor);
            }

            if (!isDeleted) {
                this.detailText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                this.detailText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            updateDetailAction(true, !isDeleted);

        } else if (kind == 16 && endTime != 0) {
            this.detailText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            if (flags == 144 && reminderTime != 0) {
                this.detailText.setText(R.string.icon_reminder_all_day);
            } else {
                if (reminderTime > System.currentTimeMillis()) {
                    this.detailText.setText(DateTimeFormatter.getInstance(context).formatShortDate(reminderTime));
                } else {
                    this.detailText.setText(DateTimeFormatter.getInstance(context).formatShortDate(endTime));
                }
            }
            Drawable drawable;
            if (reminderTime == 0) {
                drawable = IconDrawableCache.getInstance().getIconWithColor(R.drawable.ic_calendar_white_18dp, foregroundColor);
            } else {
                drawable = IconDrawableCache.getInstance().getIconWithColor(R.drawable.ic_reminder_18dp, foregroundColor);
            }

            if (!isDeleted) {
                this.detailText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                this.detailText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            updateDetailAction(true, !isDeleted);
        } else if (kind == 128) {
            this.detailText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            this.detailText.setText(DateTimeFormatter.getInstance(context).formatShortDate(modifiedTime));
            Drawable drawable;
            if (reminderTime == 0) {
                drawable = IconDrawableCache.getInstance().getIconWithColor(R.drawable.ic_calendar_white_18dp, foregroundColor);
            } else {
                drawable = IconDrawableCache.getInstance().getIconWithColor(R.drawable.ic_note_white_18dp, foregroundColor);
            }
            if (!isDeleted) {
                this.detailText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            } else {
                this.detailText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            updateDetailAction(true, !isDeleted);
        } else {
            this.detailText.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            this.detailText.setText(DateTimeFormatter.getInstance(context).formatDateAndTime(modifiedTime));
            this.detailText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            updateDetailAction(false, false);
        }

        if (isTitleEmpty) {
            this.dateText.setText(R.string.list_dialog_untitled);
        }

        // The reminder badge needs both a non-zero option value and a reminder time, whichever
        // detail branch ran.
        if (flags != 0 && reminderTime != 0) {
            this.reminderIcon.setVisibility(View.VISIBLE);
        } else {
            this.reminderIcon.setVisibility(View.GONE);
        }

        if (isLocked) {
            this.lockIcon.setVisibility(View.VISIBLE);
        } else {
            this.lockIcon.setVisibility(View.GONE);
        }
    }

    public void setClickListener(View.OnClickListener listener) {
        // Stored only; it reaches the detail text at the next bind.
        this.listener = listener;
    }

    public void setVisibility(int visibility) {
        this.itemView.setVisibility(visibility);
    }
}
