/*
 * Shows note rows from a Cursor through NoteViewHolder and, as an ItemSizeListener, takes the item
 * width and the summary text size from outside. Those values are only stored here. Each bindView
 * pushes them into the row's holder before loading the cursor row, so a change appears as rows are
 * next bound.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.sylalor.colornote.R;
import sm.gallarix.ItemSizeListener;

public class NoteCursorAdapter extends CursorAdapter implements ItemSizeListener {
    Context context;
    int itemWidth;
    float textSize;

    public NoteCursorAdapter(Context context, Cursor c) {
        super(context, c);
        this.context = context;
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NoteViewHolder noteViewHolder = (NoteViewHolder) view.getTag();
        // Width and text size go in first, so every rebind of a recycled row matches the latest
        // values.
        noteViewHolder.setItemWidth(itemWidth);
        noteViewHolder.setSummaryTextSize(textSize);
        noteViewHolder.bindCursor(cursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.note_list_item, parent, false);
        view.setTag(new NoteViewHolder((CheckableRelativeLayout) view));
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
}
