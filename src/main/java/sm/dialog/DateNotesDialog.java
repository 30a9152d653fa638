/*
 * Shows the notes for one date in a themed list dialog and reports the user's choice to a
 * `DateNotesCallback`. The constructor chooses the variant. The `NoteListHost` one removes the
 * dim-behind effect, adds a context menu to the list and shows the up and nav buttons; the `Today`
 * one hides those buttons. After construction the caller fills the list with `showNotesForDate`
 * (from records) or `showCursorForDate` (from a cursor). Every row tap, button click or focus-area
 * click calls the callback and then dismisses the dialog.
 */
package sm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import sm.backuplocal.NoteListHost;
import app.gallarix.DebouncedClickListener;
import app.gallarix.DebouncedItemClickListener;
import app.layout.AppSettings;
import app.layout.DateTimeFormatter;
import app.icons.IconDrawableCache;
import app.notify.ColorUtils;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.Today;
import com.sylalor.colornote.data.NoteRecord;
import com.sylalor.colornote.view.CalendarListAdapter;
import com.sylalor.colornote.view.CursorListAdapter;

import java.util.ArrayList;
import java.util.Calendar;

public class DateNotesDialog extends Dialog {
	TextView titleView;
	ListView listView;
	DateNotesCallback callback;
	View focusView;

	/**
	 * The host is passed to `setup` both as the callback and as the list's context-menu listener.
	 */
	public DateNotesDialog(NoteListHost screen) {
		super(screen.getActivity(), ColorUtils.getDialogTheme(screen.getActivity()));
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setup(screen, screen, true);
	}

	/**
	 * With `Today` there is no context menu, and the up and nav buttons are hidden.
	 */
	public DateNotesDialog(Today screen) {
		super(screen, ColorUtils.getDialogTheme(screen));
		setup(screen, null, false);
	}

	/**
	 * Must run before either show method, because both use the `titleView` and `listView` found
	 * here.
	 */
	void setup(final DateNotesCallback screen, View.OnCreateContextMenuListener menuListener, boolean hasOptions) {
		setContentView(R.layout.date_notes_dialog);
		setCanceledOnTouchOutside(true);

		this.callback = screen;
		titleView = findViewById(R.id.heading_text);
		listView = findViewById(R.id.activity_list);
		final int headingColor = AppSettings.getInstance(getContext()).getColor(5);
		findViewById(R.id.heading_box).setBackgroundColor(headingColor);

		ImageView moveUpButton = findViewById(R.id.button_up);
		ImageView navButton = findViewById(R.id.button_nav);
		// With `hasOptions` false the buttons are `GONE`, so they take no space and get no
		// listeners.
		if (hasOptions) {
			moveUpButton.setVisibility(View.VISIBLE);
			navButton.setVisibility(View.VISIBLE);
			moveUpButton.setImageDrawable(IconDrawableCache.getInstance().getTintIcon(R.raw.ic_up));
			moveUpButton.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					screen.onUpClick();
					dismiss();
				}
			});
			navButton.setImageDrawable(IconDrawableCache.getInstance().getTintIcon(R.raw.ic_nav));
			findViewById(R.id.button_nav).setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					screen.onNavClick();
					dismiss();
				}
			});
		} else {
			moveUpButton.setVisibility(View.GONE);
			navButton.setVisibility(View.GONE);
		}
		focusView = findViewById(R.id.activity_focus_layout);
		focusView.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				screen.onFocusClick();
				dismiss();
			}
		});
		if (menuListener != null) {
			listView.setOnCreateContextMenuListener(menuListener);
		}
		// Focus moves to the focus layout each time the dialog is shown.
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				focusView.requestFocus();
			}
		});
	}

	/**
	 * The title shows the calendar's month and day. The adapter is created empty and then filled
	 * through `update` with the records for that date.
	 */
	public void showNotesForDate(Calendar calendar, ArrayList<NoteRecord> notes) {
		Context context = getContext();
		titleView.setText(DateTimeFormatter.getInstance(context).formatMonthDay(calendar.getTimeInMillis()));
		final CalendarListAdapter adapter = CalendarListAdapter.createList(getContext(), new ArrayList<NoteRecord>(),
				5);
		adapter.update(notes, 5, false, calendar);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DebouncedItemClickListener(400L) {

			@Override
			public void onDebouncedItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The note id comes from the `NoteRecord` at the tapped position, not from the
				// adapter's row id.
				NoteRecord record = (NoteRecord) listView.getAdapter().getItem(position);
				callback.onNoteSelected(record.getId());
				dismiss();
			}
		});
	}

	/**
	 * The cursor is given to the adapter and is not closed here, so the caller still owns it. Here
	 * the adapter's row id is passed straight to the callback as the note id.
	 */
	public void showCursorForDate(Calendar calendar, Cursor cursor) {
		Context context = getContext();
		titleView.setText(DateTimeFormatter.getInstance(context).formatMonthDay(calendar.getTimeInMillis()));
		final CursorListAdapter adapter = CursorListAdapter.createList(getContext(), cursor, 4);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new DebouncedItemClickListener(400L) {
			@Override
			public void onDebouncedItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				callback.onNoteSelected(id);
				dismiss();
			}
		});
	}

	public static DateNotesDialog create(NoteListHost screen) {
		return new DateNotesDialog(screen);
	}

	public static DateNotesDialog createForToday(Today screen) {
		return new DateNotesDialog(screen);
	}

	public interface DateNotesCallback {
		void onNoteSelected(long id);

		void onUpClick();

		void onNavClick();

		void onFocusClick();

	}

}
