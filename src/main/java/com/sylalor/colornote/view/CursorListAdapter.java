/*
 * Binds rows of a database Cursor to calendar note rows, shown as a full list, a compact list or a
 * grid chosen by the static factories. newView inflates the layout for the view type and attaches
 * a NoteListItemHolder as the tag. bindView reads that tag back and hands it the cursor, the
 * column index and the compact flag fixed at creation.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.sylalor.colornote.R;

public class CursorListAdapter extends CursorAdapter {
    Context context;
    int columnIndex;
    int viewType;
    boolean compact;

    private CursorListAdapter(Context context, Cursor cursor, int viewType, int columnIndex, boolean compact) {
        super(context,cursor);
        this.context = context;
        this.columnIndex = columnIndex;
        this.viewType = viewType;
        this.compact = compact;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NoteListItemHolder holder = (NoteListItemHolder) view.getTag();
        holder.bindCursor(cursor,columnIndex, compact);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);

        if (viewType == 1) {
            View view = inflater.inflate(R.layout.calendar_list_layout_item, parent, false);
            view.setTag(new NoteListItemHolder((CheckableRelativeLayout) view, viewType));
            return view;
        } else if (viewType == 3) {
            View view = inflater.inflate(R.layout.calendar_grid_layout_item, parent, false);
            view.setTag(new NoteListItemHolder((CheckableRelativeLayout) view, viewType));
            return view;
        }
        return null;
    }

    public static CursorListAdapter createList(Context context, Cursor cursor, int columnIndex) {
        return new CursorListAdapter(context, cursor, 1, columnIndex, false);
    }

    /**
     * Uses the same list layout as createList, but the compact flag is passed to each bind.
     */
    public static CursorListAdapter createCompactList(Context context, Cursor cursor, int columnIndex) {
        return new CursorListAdapter(context, cursor, 1, columnIndex, true);
    }

    public static CursorListAdapter createGrid(Context context, Cursor cursor, int columnIndex) {
        return new CursorListAdapter(context, cursor, 3, columnIndex, false);
    }
}
