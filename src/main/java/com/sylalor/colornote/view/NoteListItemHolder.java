/*
 * Binds one note row of a list to its child views and reacts to taps on the row's action button.
 * The constructor finds the views once; bindCursor or bindNote then fill the held note and call
 * bindItem, which applies text sizes, theme colours, date text, icons and an action button
 * according to a view mode. Icons are written to one shared icon view in a fixed order, so the
 * last call that sets a drawable wins. The cached day from setCachedDate feeds isSameDay, which
 * picks the mode-5 button and guards the finish click; delete and finish clicks go through
 * NoteQuery and turn SQLite failures into a toast and an error report.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.text.method.SingleLineTransformationMethod;
import android.text.method.TransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;
import com.sylalor.colornote.data.Preferences;
import app.db.errors.DbErrors;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.gallarix.DataSource;
import app.gallarix.DebouncedClickListener;
import app.layout.AppSettings;
import app.layout.DateTimeFormatter;
import app.layout.DisplayUtils;
import app.layout.ScreenSizes;
import app.notify.CalendarUtils;
import app.notify.ColorUtils;
import sm.log.ErrorReporter;
import sm.text.TextUtil;
import sm.util.Toaster;

/**
 * Row holder whose getData returns the record most recently bound; colours and the cached day live
 * in fields so listeners created at construction can read them later.
 */
public class NoteListItemHolder extends DataSource {
    private CheckableRelativeLayout itemView;
    private View backgroundView;
    private ImageView iconView;
    private ImageView secondaryIconView;
    private TextView titleView;
    private TextView dateView;
    private TextView contentView;
    private View headerView;
    private ImageButton actionButton;
    private View actionContainer;

    /**
     * Starts as an empty record; bindCursor refills this object in place, while bindNote replaces
     * the reference with the caller's record.
     */
    private NoteRecord note;
    /**
     * A value of 1 changes text sizing, date formatting, date minimum height and the mode-3 hiding
     * of date and action views.
     */
    private int layoutType;

    private int viewMode;
    /**
     * Set in applyThemeColors and read by the hover listener; both are 0 until the first bind.
     */
    protected int normalColor;
    protected int hoverColor;
    private boolean flagged;

    private Drawable checkedForeground;

    /**
     * Year, month and day last stored by setCachedDate; they stay 0 until it runs, so isSameDay
     * returns false for real timestamps before then.
     */
    int cachedYear;
    int cachedMonth;
    int cachedDay;
    /**
     * Last applied text size preference; starting at 0 means a stored preference of 0 leaves the
     * layout's own sizes in place.
     */
    int textSizeMode;
    /**
     * Reused by formatDate on every call for the year comparison instead of creating calendars per
     * bind.
     */
    private Calendar noteCalendar = CalendarUtils.now();
    private Calendar nowCalendar = CalendarUtils.now();

    private Context context;

    public NoteListItemHolder(CheckableRelativeLayout view, int layoutType) {
        itemView = view;
        context = itemView.getContext();
        backgroundView = itemView.findViewById(R.id.base);
        titleView = itemView.findViewById(R.id.title);
        contentView = itemView.findViewById(R.id.content);
        dateView = itemView.findViewById(R.id.date);
        headerView = itemView.findViewById(R.id.color_panel);
        iconView = itemView.findViewById(R.id.icon);
        secondaryIconView = itemView.findViewById(R.id.icon2);
        actionButton = itemView.findViewById(R.id.button_action);
        actionContainer = itemView.findViewById(R.id.layout_action);

        this.layoutType = layoutType;
        note = new NoteRecord();
        // Right-to-left locales get right-aligned dates with 5dp of end padding; other locales get
        // default vertical centring and zero padding.
        if (DisplayUtils.isRtlLocale(Locale.getDefault())) {
            dateView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            dateView.setPadding(0, 0, DisplayUtils.dpToPx(view.getContext(), 5), 0);
        } else {
            dateView.setGravity(Gravity.CENTER_VERTICAL);
            dateView.setPadding(0, 0, 0, 0);
        }

        // Applies the current size preference before any bind; bindItem calls it again so later
        // preference changes reach reused rows.
        updateTextSize();
        itemView.setListener(new CheckableRelativeLayout.CheckedChangeListener() {
            @Override
            public void onCheckedChanged(boolean checked) {
                updateCheckedForeground();
            }
        });

        // Only hover enter and exit are consumed, returning true; every other hover action returns
        // false so it is handled elsewhere.
        itemView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        setHighlighted(true);
                        return true;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        setHighlighted(false);
                        return true;
                }
                return false;
            }
        });
    }

    private void setHighlighted(boolean hover) {
        if (hover) {
            backgroundView.setBackgroundColor(hoverColor);
        } else {
            backgroundView.setBackgroundColor(normalColor);
        }
    }

    /**
     * The checked overlay drawable is resolved from the theme on first use and kept for later
     * checks; unchecking clears the foreground entirely.
     */
    private void updateCheckedForeground() {
        if (itemView.isChecked()) {
            if (checkedForeground == null) {
                checkedForeground = ColorUtils.getThemeDrawable(context, R.attr.checkedForegroundDrawable);
            }
            itemView.setForegroundDrawable(checkedForeground);
        } else {
            itemView.setForegroundDrawable(null);
        }
    }

    /**
     * Attached in view mode 4. Only SQLiteException is caught: the error maps to a message id with
     * error_fatal as fallback, is shown as a long toast and is reported; other exceptions
     * propagate.
     */
    private View.OnClickListener deleteClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            try {
                deleteNote();
            } catch (SQLiteException e) {
                int message = DbErrors.getErrorMessageId(e, R.string.error_fatal);
                Toaster.makeText(context, message, Toast.LENGTH_LONG).show();
                ErrorReporter.defaultReport().title("NoteListItemHolder delete")
                    .exception(e).send();
            }
        }
    };

    /**
     * Notes with a non-zero alarm type are moved to trash with the current time and their alarm
     * fields and report a finished task; others are deleted by uri and status. Each success toast
     * follows the database call, so a failing call shows only the error toast.
     */
    private void deleteNote() {
        Uri uri = note.getUri();
        if (note.getAlarmType() != 0) {
            NoteQuery.moveToTrash(context, uri, System.currentTimeMillis(),
                    note.getStatus(), note.getAlarmType(), note.getEventDate(), note.getAlarmTime(),
                    note.getTag(), true, true);
            Toaster.makeText(context, R.string.message_task_finished, Toast.LENGTH_LONG).show();
        } else {
            NoteQuery.deleteNote(context, uri, note.getStatus());
            Toaster.makeText(context, R.string.message_delete_completed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Attached in view mode 5 when the alarm falls on the cached day; the day is checked again at
     * click time, and if it no longer matches the click does nothing.
     */
    private View.OnClickListener finishClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            try {
                if (isSameDay(note.getAlarmTime())) {
                    deleteNote();
                }
            } catch (SQLiteException e) {
                int message = DbErrors.getErrorMessageId(e, R.string.error_fatal);
                Toaster.makeText(context, message, Toast.LENGTH_LONG).show();
                ErrorReporter.defaultReport().title("NoteListItemHolder finish")
                    .exception(e).send();
            }
        }
    };

    private View.OnClickListener infoClickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            Toaster.makeText(context, R.string.message_invalid_task, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Compares year, then month, then day of the timestamp with the cached fields and returns
     * false at the first mismatch. An alarm late in the evening of the cached day gives true; one
     * just after the following midnight differs in day and gives false.
     */
    private boolean isSameDay(long date) {
        Calendar cal = CalendarUtils.toCalendar(date);
        if (cachedYear != CalendarUtils.getYear(cal)) {
            return false;
        }
        if (cachedMonth != CalendarUtils.getMonth(cal)) {
            return false;
        }
        if (cachedDay != CalendarUtils.getDayOfMonth(cal)) {
            return false;
        }

        return true;
    }

    /**
     * With day set, or with time set and the timestamp falling today, only the time is shown.
     * Otherwise layout 1 passes yearCompact true when the note's year matches the current year,
     * and other layouts use the full date and time format. A timestamp from yesterday with time
     * set therefore falls through to the date formats.
     */
    private String formatDate(long ms, boolean time, boolean day) {

        if (day || (time && DateUtils.isToday(ms))) {
            return DateUtils.formatDateTime(context, ms, DateUtils.FORMAT_SHOW_TIME);
        }

        if (layoutType == 1) {
            noteCalendar.setTimeInMillis(ms);
            nowCalendar.setTimeInMillis(System.currentTimeMillis());
            boolean yearCompact = true;
            if (CalendarUtils.getYear(noteCalendar) != CalendarUtils.getYear(nowCalendar)) {
                yearCompact = false;
            }
            return DateTimeFormatter.getInstance(context).formatTimeWithYear(ms, yearCompact);
        }
        return DateTimeFormatter.getInstance(context).formatDateTime(ms);
    }

    /**
     * Type 0 clears the icon and type 16 shows the checklist icon; any other type leaves whatever
     * drawable the view already holds.
     */
    private void updateTypeIcon(int type) {
        if (type == 0) {
            iconView.setImageDrawable(null);
        } else if (type == 16) {
            iconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(R.attr.taskCheckListIcon));
        }
    }

    /**
     * Called with the pinned value: any non-zero value replaces the icon with the favourite icon,
     * and zero leaves the icon unchanged.
     */
    private void updateBadge(int badge) {
        if (badge != 0) {
            iconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(R.attr.favoriteIcon));
        }

    }

    /**
     * A non-zero lock mode takes priority; otherwise the flex list icon appears only when caret is
     * true and create equals 16. Being called late in bindItem, it overrides icons set earlier.
     */
    private void updateStatusIcon(int mode, int create, boolean caret) {

        if (mode != 0) {
            iconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(R.attr.cellLockIcon));
        }else if (caret && create == 16) {
            iconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(R.attr.cellFlexListIcon));
        }

    }

    /**
     * Shows the view and the pin icon for pinned notes; unpinned notes keep the current visibility
     * and drawable.
     */
    private void updatePinIcon(boolean pinned) {
        if (pinned) {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(R.attr.cellPinIcon));
        }
    }

    /**
     * Layouts without a content view skip this. Icon type 16 formats the content as a checklist
     * first, and the single-line transformation then shows line breaks within one line.
     */
    private void setContentText(String content) {
        if (contentView == null) {
            return;
        }

        CharSequence text = content;
        if (note.getIconType() == 16) {
            text = TextUtil.formatChecklist(context, content, true, true);
        }

        TransformationMethod method = SingleLineTransformationMethod.getInstance();
        CharSequence transformed = method.getTransformation(text, contentView);
        contentView.setText(transformed);
    }

    private void setTitle(String title, int color) {
        // gravity is switched to END and back to START before the text is set
        titleView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setText(title);
    }

    /**
     * Resets typeface and uses detail colour 0; callers that need another colour set it after this
     * call.
     */
    private void setDateText(ColorTheme theme, long date, boolean time, boolean day) {
        String text = formatDate(date, time, day);
        dateView.setText(text);
        dateView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        dateView.setTextColor(theme.getDetailColor(0));
    }

    /**
     * Status 32 and 16 prefer a future alarm time, coloured with detail colour 1, and otherwise
     * fall back to the due time when create mode is 16 and the due time is positive, keeping
     * detail colour 0. Status 32 passes time true, so a today timestamp shows time only; status 16
     * passes false and always shows a date format. Alarm type 144 shows the location alarm text
     * instead of a date. When neither branch applies the date text is left as it was.
     */
    private void updateDateStatus(ColorTheme theme, NoteRecord note) {
        long alarmDate = note.getAlarmTime();
        int status = note.getStatus();
        int alarmType = note.getAlarmType();
        int createMode = note.getCreateMode();
        long dueDate = note.getDueTime();

        if (status == 32) {
            if (alarmDate > System.currentTimeMillis()) {
                iconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(R.attr.cellScheduledIcon));
                setDateText(theme, alarmDate, true, false);
                dateView.setTextColor(theme.getDetailColor(1));
            } else if (createMode == 16 && dueDate > 0) {
                iconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(R.attr.cellScheduledIcon));
                setDateText(theme, dueDate, true, false);
            }
        } else if (status == 16) {
            if (alarmDate > System.currentTimeMillis()) {
                iconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(R.attr.taskCellIcon));
                if (alarmType == 144) {
                    dateView.setText(R.string.location_alarm);
                } else {
                    setDateText(theme, alarmDate, false, false);
                }
                dateView.setTextColor(theme.getDetailColor(1));
            } else if (createMode == 16 && dueDate > 0) {
                iconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(R.attr.taskCellIcon));
                setDateText(theme, dueDate, false, false);
            }
        } else if (status == 128) {
            iconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(R.attr.textFinishedIcon));
        }
    }

    /**
     * Day is forced true, so formatDate always returns time only, whatever day the timestamp falls
     * on, coloured with detail colour 1.
     */
    private void setDateTextHighlight(ColorTheme theme, long date) {
        boolean today = true;
        String text = formatDate(date, true, today);

        dateView.setText(text);
        dateView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        dateView.setTextColor(theme.getDetailColor(1));
    }

    /**
     * The hover colour is blended from the card background so the two match per note colour.
     * Archived notes draw title and content at alpha 102 of 255; active notes keep a full-alpha
     * title and content at alpha 221.
     */
    private void applyThemeColors(ColorTheme theme) {
        final int noteColor = note.getColor();
        final boolean isArchived = note.isArchived();

        headerView.setBackgroundColor(theme.getNoteColor(noteColor));
        normalColor = theme.getCardBackground(noteColor);
        hoverColor = theme.getBlendedColor(normalColor);
        backgroundView.setBackgroundColor(normalColor);
        if (actionContainer != null) {
            actionContainer.setBackgroundColor(theme.getDetailColor(2));
        }

        int textColor = theme.getTextColor(noteColor);
        if (isArchived) {
            titleView.setTextColor(DisplayUtils.withAlpha(102, textColor));
        } else {
            titleView.setTextColor(textColor);
        }

        if (contentView != null) {
            if (isArchived) {
                contentView.setTextColor(DisplayUtils.withAlpha(102, textColor));
            } else {
                contentView.setTextColor(DisplayUtils.withAlpha(221, textColor));
            }
        }
    }

    /**
     * Drawables are mutated before setting alpha so the change does not alter other users of the
     * same drawable state. Active notes reset alpha to 255 because a reused row may still hold a
     * dimmed drawable; only drawables present at call time are affected.
     */
    private void applyDimStyle(ColorTheme theme, boolean isArchived, int noteColor) {
        if (isArchived) {
            String dimmedTitle = DisplayUtils.formatDimmedText(titleView.getText().toString());
            titleView.setText(dimmedTitle);
            dateView.setTextColor(DisplayUtils.withAlpha(102, theme.getTextColor(noteColor)));
            if (iconView.getDrawable() != null) {
                iconView.getDrawable().mutate().setAlpha(102);
            }
            if (secondaryIconView.getDrawable() != null) {
                secondaryIconView.getDrawable().mutate().setAlpha(102);
            }
        } else {
            if (iconView.getDrawable() != null) {
                iconView.getDrawable().mutate().setAlpha(255);
            }
            if (secondaryIconView.getDrawable() != null) {
                secondaryIconView.getDrawable().mutate().setAlpha(255);
            }
        }
    }

    /**
     * Does nothing while the preference matches the last applied value. In layout 1, mode 1 gives
     * a single-line title with small sizes, mode 2 a two-line title with the line size, and any
     * other value two lines with default sizes; other layouts only resize the date.
     */
    void updateTextSize() {
        int textSize = Preferences.getTextSizeMode(context);
        if(textSizeMode != textSize) {
            textSizeMode = textSize;
            if (layoutType == 1) {
                Resources resources = context.getResources();
                if (textSizeMode == 1) {
                    titleView.setSingleLine(true);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(R.dimen.content_title_text_size_small));
                    dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(R.dimen.date_text_size_small));
                } else if (textSizeMode == 2) {
                    titleView.setSingleLine(false);
                    titleView.setLines(2);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(R.dimen.content_title_text_size_line));
                    dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(R.dimen.date_text_size));
                } else {
                    titleView.setSingleLine(false);
                    titleView.setLines(2);
                    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(R.dimen.content_title_text_size));
                    dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(R.dimen.date_text_size));

                }
            } else{
                int textSizeVal = context.getResources().getDimensionPixelSize(R.dimen.list_date_text_size);
                dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeVal);
            }

            // The minimum height comes from the screen spacing and applies to the title in every
            // layout, and to the date only in layout 1.
            int minHeight = ScreenSizes.getSpacing(context);

            titleView.setMinHeight(minHeight);

            if (layoutType == 1) {
                dateView.setMinHeight(minHeight);
            }
        }
    }

    /**
     * Must run before binding in view mode 5 for the done button and finish click to match the
     * intended day.
     */
    void setCachedDate(Calendar date) {
        cachedYear = CalendarUtils.getYear(date);
        cachedMonth = CalendarUtils.getMonth(date);
        cachedDay = CalendarUtils.getDayOfMonth(date);
    }

    /**
     * Loads the cursor's current row into the held record; isFlagged later controls the flex list
     * icon.
     */
    void bindCursor(Cursor cursor, int viewMode, boolean isFlagged) {
        note.loadFrom(cursor);
        this.viewMode = viewMode;
        this.flagged = isFlagged;
        bindItem(viewMode, isFlagged);
    }

    /**
     * Binding a record directly clears the flag, so the flex list icon never appears for it.
     */
    void bindNote(NoteRecord item, int viewMode) {
        this.note = item;
        this.viewMode = viewMode;
        this.flagged = false;
        bindItem(viewMode, false);
    }

    /**
     * Modes 1, 2 and 6 show created, modified and due times. Modes 4 and 5 show an action button,
     * mode 3 hides date and button only in layout 1, and other modes show the date with status
     * icons. Dimming, pin, status and alarm icons follow in that order.
     */
    void bindItem(int viewMode, boolean isFlagged) {
        ColorTheme theme = AppSettings.getColorTheme(context);
        updateTextSize();
        applyThemeColors(theme);

        if (viewMode == 1) {
            setDateText(theme, note.getCreatedDate(), true, false);
        } else if (viewMode == 2) {
            setDateText(theme, note.getModifiedDate(), true, false);
        } else if (viewMode == 6) {
            setDateText(theme, note.getDueTime(), true, false);
        }

        updateTypeIcon(note.getIconType());
        setTitle(note.getTitle(), note.getColor());
        if (contentView != null) {
            setContentText(note.getContent());
        }
        updateBadge(note.getPinned());

        // In these modes only status 32 shows the date, as an event time; status 16 and all others
        // hide it.
        if (viewMode == 4 || viewMode == 5) {
            if (note.getStatus() == 16) {
                dateView.setVisibility(View.GONE);
            } else if (note.getStatus() == 32) {
                dateView.setVisibility(View.VISIBLE);
                setDateTextHighlight(theme, note.getEventDate());
                if (viewMode == 5) {
                    // The cast requires the date view's parent to be a LinearLayout; mode 5 makes
                    // the date wrap its text with no weight so it keeps its own width.
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) dateView.getLayoutParams();
                    params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    params.height = LinearLayout.LayoutParams.MATCH_PARENT;
                    params.weight = 0;
                    dateView.setLayoutParams(params);
                }
            } else {
                dateView.setVisibility(View.GONE);
            }
            actionButton.setVisibility(View.VISIBLE);
            actionContainer.setVisibility(View.VISIBLE);
            // Mode 4 shows a red cancel icon that deletes. Mode 5 with no alarm shows a grey info
            // icon; an alarm on the cached day shows a green done icon that finishes; any other
            // alarm day shows a grey done icon that only shows the invalid-task message.
            if (viewMode == 4) {
                actionButton.setImageDrawable(IconDrawableCache.getInstance().getTintedDrawable(R.attr.dialogCancelIcon, 0xFFFF0000));
                actionButton.setOnClickListener(deleteClickListener);
            } else if (viewMode == 5) {
                if (note.getAlarmTime() == 0) {
                    actionButton.setImageDrawable(IconDrawableCache.getInstance().getTintedDrawable(R.attr.infoIcon, 0xFF909090));
                    actionButton.setOnClickListener(infoClickListener);
                } else if (isSameDay(note.getAlarmTime())) {
                    actionButton.setImageDrawable(IconDrawableCache.getInstance().getTintedDrawable(R.attr.taskDoneIcon, 0xFF99CC00));
                    actionButton.setOnClickListener(finishClickListener);
                } else {
                    actionButton.setImageDrawable(IconDrawableCache.getInstance().getTintedDrawable(R.attr.taskDoneIcon, 0xFF909090));
                    actionButton.setOnClickListener(infoClickListener);
                }
            }
        } else if (viewMode == 3) {
            if (layoutType == 1) {
                dateView.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
            }
        } else {
            dateView.setVisibility(View.VISIBLE);
            updateDateStatus(theme, note);
        }
        applyDimStyle(theme, note.isArchived(), note.getColor());

        updatePinIcon(note.isFlagged());
        updateStatusIcon(note.getLockMode(), note.getSubStatus(), isFlagged);

        // The secondary alarm icon needs both a non-zero alarm type and a non-zero alarm time;
        // otherwise the view is removed from layout.
        if (note.getAlarmType() != 0 && note.getAlarmTime() != 0) {
            int alarmIcon = R.attr.alarmLogoIcon;
            secondaryIconView.setVisibility(View.VISIBLE);
            secondaryIconView.setImageDrawable(IconDrawableCache.getInstance().getDrawable(alarmIcon));
        } else {
            secondaryIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the held record itself, the same object that bindCursor refills on the next bind.
     */
    @Override
    public NoteRecord getData() {
        return note;
    }

}
