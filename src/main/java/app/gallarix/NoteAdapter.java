/*
 * Feeds CheckItem rows from an ItemSource into item_note views, each served by a NoteRowHolder
 * stored in the view's tag. Count and items are fetched from the source on every call, so the list
 * shows whatever the source holds when it redraws. The same three click listeners are rebound with
 * the row position on each getView. The theme flag is read once, when the adapter is built.
 */
package app.gallarix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import app.backuplocal.Checklist.ItemSource;
import app.store.CheckItem;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.ThemeSettings;

public class NoteAdapter extends BaseAdapter {
	boolean darkTheme;
	Context context;
	ItemSource dataSource;
	int selectedId;
	View.OnClickListener titleClickListener;
	View.OnClickListener checkClickListener;
	View.OnClickListener menuClickListener;
	int textSize;
	
	public NoteAdapter(Context context, ItemSource source, int selectedId,
					   View.OnClickListener titleClickListener,
					   View.OnClickListener checkClickListener,
					   View.OnClickListener menuClickListener) {
		this.context = context;
		this.dataSource = source;
		darkTheme = ThemeSettings.isDarkTheme(context);
		this.selectedId = selectedId;
		this.titleClickListener = titleClickListener;
		this.checkClickListener = checkClickListener;
		this.menuClickListener = menuClickListener;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		NoteRowHolder holder;
		CheckItem item;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_note, null);
			// The three menu children are made non-focusable, as usual for ListView rows, so they
			// don't take focus from the row and block its item click.
			convertView.findViewById(R.id.note_left_menu).setFocusable(false);
			convertView.findViewById(R.id.note_check).setFocusable(false);
			convertView.findViewById(R.id.note_right_menu).setFocusable(false);
			holder = new NoteRowHolder(this, convertView, darkTheme);
			convertView.setTag(holder);
		} else {
			holder = (NoteRowHolder) convertView.getTag();
		}
		item = getItem(position);
		holder.bind(item);
		holder.bindClickListeners(position, titleClickListener, checkClickListener, menuClickListener);
		holder.setTextSizeValue(textSize);

		return convertView;
	}

	public int getSelectedId() {
		return selectedId;
	}

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		return dataSource.getCount();
	}

	@Override
	public CheckItem getItem(int position) {
		return dataSource.getItem(position);
	}

	/**
	 * The row position doubles as its id, so ids change when items move.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedId(int id) {
		selectedId = id;
	}

	public void setTextSize(int size) {
		textSize = size;
	}
}
