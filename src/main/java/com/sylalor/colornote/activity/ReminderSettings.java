/*
 * Edits one note's reminder. The intent's extras seed a Calendar, the type radio group and the
 * repeat spinner, and the date and time pickers change that Calendar in place. Save writes the
 * chosen reminder_* columns to the note's row through the content resolver, then asks NoteChecks
 * to validate the alarms; cancel just closes. When the tutorial's pin step is pending, following
 * it does the same as picking pin and saving.
 */
package com.sylalor.colornote.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TimePicker;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;

import java.util.Calendar;

import app.icons.ColorTheme;
import app.layout.NoteChecks;
import app.tutorial.TutorialHighlighter;
import app.tutorial.TutorialManager;
import sm.util.TimeUtils;

/**
 * Sets a note's reminder: none, a time reminder or an all-day reminder (once or repeating), or a
 * pin to the status bar.
 * Opened with the note's id and its reminder_* columns as extras.
 */
public class ReminderSettings extends ThemeFragmentActivity {
    /**
     * Maps a spinner position to a repeat value, position 0 being no repeat; the spinner's entries
     * must follow this order.
     */
    static final int[] REPEATS = { 0, NoteChecks.REPEAT_DAILY, NoteChecks.REPEAT_WEEKLY,
            NoteChecks.REPEAT_MONTHLY, NoteChecks.REPEAT_YEARLY };

    long noteId;
    final Calendar time = Calendar.getInstance();
    RadioGroup typeGroup;
    Spinner repeatSpinner;
    Button dateButton;
    Button timeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_settings);
        // -1 when no id is given, in which case save writes nothing.
        noteId = getIntent().getLongExtra(BaseColumns._ID, -1);
        int type = getIntent().getIntExtra("reminder_type", 0);
        long date = getIntent().getLongExtra("reminder_date", 0);
        int repeat = getIntent().getIntExtra("reminder_repeat", 0);
        // With no stored date the reminder starts one hour from now; for example, opened at 14:20
        // it shows 15:20 today.
        time.setTimeInMillis(date > 0 ? date : System.currentTimeMillis() + DateUtils.HOUR_IN_MILLIS);

        typeGroup = findViewById(R.id.reminder_type);
        // An unknown type selects none.
        typeGroup.check(type == NoteChecks.REMINDER_TIME ? R.id.reminder_time
                : type == NoteChecks.REMINDER_ALL_DAY ? R.id.reminder_all_day
                : type == NoteChecks.REMINDER_PIN ? R.id.reminder_pin : R.id.reminder_none);
        repeatSpinner = findViewById(R.id.reminder_repeat);
        for (int i = 0; i < REPEATS.length; i++) {
            // Only the bits kept by the mask are compared; with no match the spinner keeps its
            // default position.
            if (REPEATS[i] == (repeat & 0x70)) {
                repeatSpinner.setSelection(i);
            }
        }
        dateButton = findViewById(R.id.reminder_date_button);
        timeButton = findViewById(R.id.reminder_time_button);
        dateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(ReminderSettings.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // Changes only the day, so the chosen time of day is kept; the month is
                        // zero-based as the picker gives it.
                        time.set(year, month, day);
                        showTime();
                    }
                }, time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        timeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(ReminderSettings.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        time.set(Calendar.HOUR_OF_DAY, hour);
                        time.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed so the reminder falls on the picked minute.
                        time.set(Calendar.SECOND, 0);
                        showTime();
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true).show();
            }
        });
        findViewById(R.id.reminder_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before closing; cancel closes without writing.
                save();
                finish();
            }
        });
        findViewById(R.id.reminder_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showTime();
        // The tutorial points at the pin; following it saves the note pinned and goes back.
        TutorialHighlighter.showPendingStep(this, TutorialManager.TutorialStep.STEP25_CHOOSE_PIN_TO_STATUSBAR,
                findViewById(R.id.reminder_pin), new Runnable() {
                    @Override
                    public void run() {
                        typeGroup.check(R.id.reminder_pin);
                        save();
                        finish();
                    }
                });
    }

    void showTime() {
        dateButton.setText(DateUtils.formatDateTime(this, time.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE));
        timeButton.setText(DateUtils.formatDateTime(this, time.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME));
    }

    /** Writes the reminder columns and sets the alarms again. */
    void save() {
        if (noteId < 0) {
            return;
        }
        ContentValues values = new ContentValues();
        int checked = typeGroup.getCheckedRadioButtonId();
        if (checked == R.id.reminder_time || checked == R.id.reminder_all_day) {
            boolean allDay = checked == R.id.reminder_all_day;
            // An all-day reminder falls on the start of its day.
            long date = allDay ? TimeUtils.normalizeTime(time.getTimeInMillis()) : time.getTimeInMillis();
            values.put("reminder_type", allDay ? NoteChecks.REMINDER_ALL_DAY : NoteChecks.REMINDER_TIME);
            values.put("reminder_date", date);
            // The base is set to the same value as the date.
            values.put("reminder_base", date);
            // The repeat comes from the spinner position through REPEATS.
            values.put("reminder_repeat", REPEATS[repeatSpinner.getSelectedItemPosition()]);
        } else if (checked == R.id.reminder_pin) {
            values.put("reminder_type", NoteChecks.REMINDER_PIN);
            // Pin and none clear date and repeat and leave reminder_base as it was.
            values.put("reminder_date", 0);
            values.put("reminder_repeat", 0);
        } else {
            values.put("reminder_type", 0);
            values.put("reminder_date", 0);
            values.put("reminder_repeat", 0);
        }
        // reminder_last is reset on every save, whatever type was chosen.
        values.put("reminder_last", 0);
        getContentResolver().update(ContentUris.withAppendedId(NoteColumns.Notes.CONTENT_URI, noteId),
                values, null, null);
        // Runs after the update, so the alarms are set from the values just written.
        NoteChecks.validateAlarms(this);
    }

    @Override
    protected boolean supportsDynamicTheme() {
        return true;
    }

    @Override
    protected void applyTheme(ColorTheme theme, boolean lightStatusBar) {
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean visible) {
    }
}
