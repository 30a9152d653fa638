/*
 * Lists BackupItem rows, inflating each from backup_list_item and binding it through a
 * NoteItemHolder kept in the view's tag. The label values are read from Preferences once, in the
 * constructor. The holder calls matchesPrimary, matchesSecondary and matchesDefault to decide
 * which label icons to show. fileName is passed on so the holder can highlight the item whose
 * label equals it.
 */
package app.gallarix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.store.BackupItem;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.Preferences;

import java.util.List;

public class BackupListAdapter extends ArrayAdapter<BackupItem> {

	String defaultLabel;
	String primaryLabel;
	String fallbackLabel;
	String secondaryLabel;
	String filterValue;
	List<String> extraLabels;

	public BackupListAdapter(Context context,
							 Preferences preferences, List<BackupItem> checks, String fileName) {
		super(context, 0, checks);
		primaryLabel = preferences.getPrimaryLabel(context);
		fallbackLabel = preferences.getFallbackLabel();
		secondaryLabel = preferences.getSecondaryLabel();
		extraLabels = preferences.getExtraLabels(true);
		defaultLabel = Preferences.getDefaultLabel();
		filterValue = fileName;
	}
	/**
	 * True when labels holds either the primary or the fallback label; an empty list gives false.
	 */
	public boolean matchesPrimary(List<String> labels) {
		if( labels.contains(primaryLabel)) return true;
		if( labels.contains(fallbackLabel)) return true;
		return false;
	}

	public boolean matchesSecondary(List<String> labels) {
		if( labels.contains(secondaryLabel)) return true;
		// Any one of the extra labels is enough, and the loop stops at the first hit.
		for(String label: extraLabels) {
			if( labels.contains(label)) {
				return true;
			}
		}

		return false;
	}

	public boolean matchesDefault(List<String> labels) {
		if( labels.contains(defaultLabel)) return true;
		return false;
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		NoteItemHolder holder;
		BackupItem item;
		// A recycled row already owns its holder, so only new rows inflate and look up child
		// views.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.backup_list_item, null);
			holder = new NoteItemHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (NoteItemHolder) convertView.getTag();
		}
		item = getItem(position);
		holder.bind(item, filterValue);

		return convertView;
	}
}
