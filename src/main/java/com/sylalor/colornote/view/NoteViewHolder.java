/*
 * Holds the views of one note row and fills them from a NoteRecord, either by loading a cursor row
 * into a record it owns or by taking a record handed in. refresh is the single path from data to
 * screen: it picks colors from the current color theme, sets the title and summary, then sets the
 * status icon, with later steps overwriting earlier ones. Theme colors saved during binding are
 * reused by hover highlighting. The row's checked state switches a themed foreground on and off.
 * Adapters push in width and text size before each bind.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalor.colornote.R;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.gallarix.DataSource;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import app.notify.ColorUtils;
import com.sylalor.colornote.data.NoteRecord;
import sm.text.TextUtil;

public class NoteViewHolder extends DataSource {
    /**
     * Strip and accent color for the note, kept so that hover exit can restore it; 0 until the
     * first bind.
     */
    protected int normalColor;
    protected int highlightColor;

    private Context context;
    private NoteRecord note;
    private CheckableRelativeLayout itemView;
    private TextView titleView;
    private TextView summaryView;
    private ImageView iconView;
    private ImageView reminderIcon;
    private View colorAccent;

    private View colorStrip;
    private View sideColorView;
    private View emptyIconView;
    private Drawable foregroundDrawable;

    private float cachedTextSize;
    /**
     * Last width applied; it starts at 0, so the first non-zero width always triggers a layout
     * change.
     */
    private int cachedWidth;

    public NoteViewHolder(CheckableRelativeLayout itemView) {
        context = itemView.getContext();
        this.itemView = itemView;
        titleView = itemView.findViewById(R.id.title);
        iconView = this.itemView.findViewById(R.id.status_icon);
        summaryView = this.itemView.findViewById(R.id.note);
        reminderIcon = this.itemView.findViewById(R.id.reminder_icon);
        colorAccent = this.itemView.findViewById(R.id.accent);
        colorStrip = this.itemView.findViewById(R.id.note_strip);
        emptyIconView = this.itemView.findViewById(R.id.icon_empty_place_holder);
        sideColorView = this.itemView.findViewById(R.id.note_color_accent);


        // Owned record that bindCursor loads rows into; bindNote replaces this reference instead.
        note  = new NoteRecord();
        // Checking or unchecking the row swaps its foreground overlay.
        this.itemView.setListener(
                new CheckableRelativeLayout.CheckedChangeListener() {

            @Override
            public void onCheckedChanged(boolean isChecked) {
                updateForeground();
            }
        });

        this.itemView.setOnHoverListener(new android.view.View.OnHoverListener() {
            @Override
            public boolean onHover(android.view.View v, android.view.MotionEvent event) {
                // Only enter and exit are consumed; other hover events return false, so they are
                // not treated as handled.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        setHoverHighlight(true);
                        return true;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        setHoverHighlight(false);
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * 102 of 255 is about 40% opacity for locked notes, and 255 is fully opaque. mutate() gives
     * this drawable its own state, so the alpha does not spread to other users of the cached icon.
     */
    private void updateIconAlpha(boolean isLocked) {
        if (isLocked) {
            if (iconView.getDrawable() != null) {
                iconView.getDrawable().mutate().setAlpha(102);
            }
        } else {
            if (iconView.getDrawable() != null) {
                iconView.getDrawable().mutate().setAlpha(255);
            }
        }
    }

    private void applyTheme(ColorTheme theme) {
        int color = note.getColor();

        boolean isLocked = note.isLocked();
        // Theme colors are looked up by the note's color index; the strip and the accent share the
        // normal color.
        normalColor = theme.getNoteColor(color);
        highlightColor = theme.getHighlightColor(color);

        colorStrip.setBackgroundColor(theme.getNoteColor(color));
        colorAccent.setBackgroundColor(theme.getNoteColor(color));

        sideColorView.setBackgroundColor(theme.getAccentColor(color));
        // Locked notes dim title and summary to 102/255 alpha; otherwise the title is opaque and
        // the summary uses 221/255, about 87%.
        if (isLocked) {
            titleView.setTextColor(DisplayUtils.withAlpha(102, theme.getTextColor(color)));
            summaryView.setTextColor(DisplayUtils.withAlpha(102, theme.getTextColor(color)));
        } else {
            titleView.setTextColor(theme.getTextColor(color));
            summaryView.setTextColor(DisplayUtils.withAlpha(221, theme.getTextColor(color)));
        }
    }

    private void bindTitleAndSummary(boolean isLocked, final String title, CharSequence summary, final long reminderTime) {
        if (isLocked) {
            titleView.setText(DisplayUtils.formatLocked(title));
        } else {
            titleView.setText(title);
        }

        // A non-zero reminder time shows the alarm icon and blanks the summary. Without one the
        // icon is INVISIBLE, so it keeps its layout space.
        if (reminderTime != 0) {
            reminderIcon.setVisibility(View.VISIBLE);
            Drawable reminderIconDrawable = IconDrawableCache.getInstance().getNavIcon(R.drawable.ic_alarm_24dp);

            reminderIcon.setImageDrawable(reminderIconDrawable);
            summaryView.setText("");
        } else {
            summaryView.setText(summary);
            reminderIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Type 0 hides the icon and shows the empty place holder; type 16 shows the checklist icon.
     * Other types leave both views as they were.
     */
    private void bindStatusIcon(int nStatus) {
        if (nStatus == 0) {
            iconView.setImageDrawable(null);
            iconView.setVisibility(View.GONE);
            emptyIconView.setVisibility(View.VISIBLE);
        } else if (nStatus == 16) {
            Drawable icon = IconDrawableCache.getInstance().getNavIcon(R.drawable.ic_checklist_24dp);
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
            emptyIconView.setVisibility(View.GONE);
        }
    }

    private void refresh() {
        ColorTheme theme = AppSettings.getColorTheme(context);

        String text = note.getText();

        CharSequence summary;
        // Type 16 notes are shown as formatted checklists; other text goes in as plain spannable
        // text.
        if (note.getType() == 16) {
            summary = TextUtil.formatChecklist(context, text, true, true);
        } else {
            summary = new SpannableStringBuilder(text);
        }

        applyTheme(theme);

        // This order sets icon precedence: type icon, then date icon, then lock, then pin, each
        // later one replacing the drawable. For example, a pinned, locked checklist shows the pin.
        bindStatusIcon(note.getType());
        bindTitleAndSummary(note.isLocked(), note.getTitle(),
                summary, note.getReminderTime());
        updateDateIcon(note.getDate(), note.getStatus(), note.getEventType());
        updateIconAlpha(note.isLocked());
        setLockedIcon(note.hasLockIcon());
        setPinIcon(note.getPinned());

    }

    private void setHoverHighlight(boolean isHover) {
        if (isHover) {
            colorStrip.setBackgroundColor(highlightColor);
            colorAccent.setBackgroundColor(highlightColor);
        } else {
            colorStrip.setBackgroundColor(normalColor);
            colorAccent.setBackgroundColor(normalColor);
        }
    }

    /**
     * The selection drawable is resolved from the theme's colorPrimary once and reused on later
     * checks.
     */
    private void updateForeground() {
        if (itemView.isChecked()) {
            if (foregroundDrawable == null) {
                foregroundDrawable = ColorUtils.getThemeDrawable(context, R.attr.colorPrimary);
            }
            itemView.setForegroundDrawable(foregroundDrawable);
        } else {
            itemView.setForegroundDrawable(null);
        }
    }

    /**
     * Acts only when locked; an unlocked note keeps the icon set by earlier steps.
     */
    void setLockedIcon(boolean isLocked) {
        if (isLocked) {
            iconView.setVisibility(View.VISIBLE);
            emptyIconView.setVisibility(View.GONE);
            iconView.setImageDrawable(IconDrawableCache.getInstance().getNavIcon(R.drawable.ic_lock_24dp));
        }
    }

    /**
     * The size is in pixels, since COMPLEX_UNIT_PX is passed.
     */
    void setSummaryTextSize(float textSize) {
        if (cachedTextSize != textSize) {
            summaryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    void bindCursor(Cursor cursor) {
        note.loadFromCursor(cursor);
        refresh();
    }

    void bindNote(NoteRecord note) {
        this.note = note;
        refresh();
    }


    /**
     * Status 32 with a future date gives the calendar icon. Status 16 with a future date gives the
     * event icon whatever the event type. Status 128 gives the repeat icon regardless of date. Any
     * other case, including past dates, leaves the icon unchanged.
     */
    void updateDateIcon(long date, int status, int eventType) {

        if ((status == 32) && (date > System.currentTimeMillis())) {
            Drawable drawable = IconDrawableCache.getInstance().getNavIcon(R.drawable.ic_calendar_event_24dp);
            iconView.setImageDrawable(drawable);

            iconView.setVisibility(View.VISIBLE);
            emptyIconView.setVisibility(View.GONE);
        } else if ((status == 16) && (eventType == 144) && (date > System.currentTimeMillis())) {
                Drawable drawable2 = IconDrawableCache.getInstance().getNavIcon(R.drawable.ic_event_24dp);
                iconView.setImageDrawable(drawable2);
                iconView.setVisibility(View.VISIBLE);
                emptyIconView.setVisibility(View.GONE);

        } else if ((status == 16) && (date > System.currentTimeMillis())) {
            Drawable drawable = IconDrawableCache.getInstance().getNavIcon(R.drawable.ic_event_24dp);
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(View.VISIBLE);
            emptyIconView.setVisibility(View.GONE);
        } else if (status == 128) {
            Drawable drawable = IconDrawableCache.getInstance().getNavIcon(R.drawable.ic_repeat_24dp);
            iconView.setImageDrawable(drawable);
            iconView.setVisibility(View.VISIBLE);
            emptyIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Skips work when the width is unchanged. Example: w = 400 px, an accent dimen of 8 px and a
     * pin status dimen of 48 px give a 344 px strip and an 8 px accent.
     */
    void setItemWidth(int w) {
        if (cachedWidth != w) {
            cachedWidth = w;

            int accent = context.getResources().getDimensionPixelSize(R.dimen.note_list_item_color_accent_width);
            int strip = context.getResources().getDimensionPixelSize(R.dimen.note_list_item_pin_status_width);

            // the strip takes the remaining width beside the accent and the status area
            DisplayUtils.setViewWidth(colorStrip, w - accent - strip);
            DisplayUtils.setViewWidth(colorAccent, accent);
        }
    }

    /**
     * Any non-zero value counts as pinned.
     */
    private void setPinIcon(int isPinned) {
        if (isPinned != 0) {
            Drawable iconDrawable = IconDrawableCache.getInstance().getNavIcon(R.drawable.ic_pin_24dp);
            iconView.setImageDrawable(iconDrawable);
            iconView.setVisibility(View.VISIBLE);
            emptyIconView.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the record last bound, which after bindCursor is the holder's own reused object.
     */
    @Override
    public NoteRecord getData() {
        return note;
    }
}
