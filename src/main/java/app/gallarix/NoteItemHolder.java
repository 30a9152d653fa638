/*
 * Binds one BackupItem to a backup list row: the formatted time as title, the count, an age
 * indicator in the subtitle and three label icons. Icon visibility is decided by the owning
 * BackupListAdapter's match methods. The row is drawn bold on a selected background when the
 * item's label equals the adapter's filter value.
 */
package app.gallarix;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.sylalor.colornote.R;

import app.layout.DateTimeFormatter;
import app.store.BackupItem;

public class NoteItemHolder {
	private BackupItem note;
	private TextView titleView;
	private TextView subtitleView;
	private TextView countView;
	private View rootView;
	private BackupListAdapter adapter;
	private View firstIcon;
	private View secondIcon;
	private View thirdIcon;

	public NoteItemHolder(BackupListAdapter adapter, View rootView) {
		this.adapter = adapter;
		this.rootView = rootView;

		titleView = rootView.findViewById(android.R.id.text1);
		subtitleView = rootView.findViewById(android.R.id.text2);
		countView = rootView.findViewById(R.id.note_count);
		firstIcon = rootView.findViewById(R.id.has_primary_label);
		secondIcon = rootView.findViewById(R.id.has_secondary_label);
		thirdIcon = rootView.findViewById(R.id.has_default_label);
	}

	private void setLevelIndicator(int level) {
		// Levels 1 and 2 each get their own text and color. Every other level, including 0 and
		// negatives, falls to the age_red text in red.
		switch(level) {
		case 1:
			subtitleView.setText(R.string.age_yellow);
			subtitleView.setTextColor(Color.YELLOW);
			break;
		case 2:
			subtitleView.setText(R.string.age_green);
			subtitleView.setTextColor(Color.WHITE);
			break;
		default:
			subtitleView.setText(R.string.age_red);
			subtitleView.setTextColor(Color.RED);
			break;
		}		
	}

	public void bind(BackupItem note, String filterValue) {
		this.note = note;
		titleView.setText(DateTimeFormatter.getInstance(adapter.getContext())
										   .formatDateAndTime(note.getTime()));
		countView.setText(String.valueOf(note.getCount()));

		// Both branches set the typeface and background, since a recycled row may still carry the
		// highlight from an earlier item.
		if(note.getLabel().equals(filterValue)) {
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			subtitleView.setTypeface(Typeface.DEFAULT_BOLD);
			rootView.setBackgroundResource(R.drawable.add_label_selected_back);
		} else {
			titleView.setTypeface(Typeface.DEFAULT);
			subtitleView.setTypeface(Typeface.DEFAULT);
			rootView.setBackgroundColor(Color.TRANSPARENT);
		}
		
		setLevelIndicator(note.getLevel());

		if( adapter.matchesPrimary(note.getLabels())) {
			firstIcon.setVisibility(View.VISIBLE);
		} else {
			firstIcon.setVisibility(View.GONE);
		}

		if( adapter.matchesSecondary(note.getLabels())) {
			secondIcon.setVisibility(View.VISIBLE);
		} else {
			secondIcon.setVisibility(View.GONE);
		}

		if( adapter.matchesDefault(note.getLabels())) {
			thirdIcon.setVisibility(View.VISIBLE);
		} else {
			thirdIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * note is only set by bind, so this call needs bind to have run first.
	 */
	public int getId() {
		return note.getId();
	}

}
