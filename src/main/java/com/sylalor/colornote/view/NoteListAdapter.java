/*
 * Shows an in-memory list of NoteRecord as note rows. When no recycled view is given, getView
 * inflates a row with a NoteViewHolder tag. It then applies the latest width and text size
 * received through ItemSizeListener and binds the note at that position.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import com.sylalor.colornote.R;
import sm.gallarix.ItemSizeListener;
import com.sylalor.colornote.data.NoteRecord;

public class NoteListAdapter extends ArrayAdapter<NoteRecord> implements ItemSizeListener {
    boolean hideFooter = false;
    int itemWidth;
    float textSize;

    public NoteListAdapter(Context context, List<NoteRecord> items) {
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.note_list_item, parent, false);
            view.setTag(new NoteViewHolder((CheckableRelativeLayout) view));
        }

        // When set, each row's reminder bar is removed from the layout (GONE) rather than only
        // made invisible.
        if (hideFooter) {
            view.findViewById(R.id.note_list_item_reminder_bar).setVisibility(View.GONE);
        }
        NoteViewHolder noteViewHolder = (NoteViewHolder) view.getTag();
        noteViewHolder.setItemWidth(itemWidth);
        noteViewHolder.setSummaryTextSize(textSize);
        noteViewHolder.bindNote(getItem(position));

        return view;
    }


    @Override
    public void setTextSize(float size) {
        this.textSize = size;
    }

    @Override
    public void setItemWidth(int width) {
        this.itemWidth = width;
    }

    /**
     * The id comes from the note instead of the position, so an id follows its note when the list
     * is reordered.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
