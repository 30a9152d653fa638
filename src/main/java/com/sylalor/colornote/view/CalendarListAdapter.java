/*
 * Adapts a list of NoteRecord items to rows of a calendar view, laid out as a list or as a grid,
 * chosen once by the two factory methods. Each row keeps a NoteListItemHolder as its view tag.
 * getView reuses that holder for recycled rows and feeds it the current week start and, once
 * update has supplied one, a Calendar. update replaces the contents in place and refreshes the
 * view.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Calendar;
import java.util.List;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteRecord;

public class CalendarListAdapter extends ArrayAdapter<NoteRecord> {

    /**
     * Private so that the only view types are 1 (list) and 3 (grid), as set by createList and
     * createGrid.
     */
    private CalendarListAdapter(Context context, List<NoteRecord> items, int viewType, int weekStart) {
        super(context, 0, items);
        this.items = items;
        this.weekStart = weekStart;
        this.viewType = viewType;
    }

    List<NoteRecord> items;
    int weekStart;
    int viewType;
    Calendar calendar;

    /**
     * Empties and refills the list passed at creation, which is the adapter's own backing list,
     * then notifies the view so that visible rows rebind.
     */
    public void update(List<NoteRecord> items, int weekStart, boolean cachedEventMode, Calendar calendar) {
        this.items.clear();
        this.items.addAll(items);
        this.weekStart = weekStart;
        this.calendar = calendar;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            if (viewType == 1) {
                view = inflater.inflate(R.layout.calendar_list_layout_item, parent, false);
            } else if (viewType == 3) {
                view = inflater.inflate(R.layout.calendar_grid_layout_item, parent, false);
            }
            view.setTag(new NoteListItemHolder((CheckableRelativeLayout) view, viewType));
        }


        NoteListItemHolder holder = (NoteListItemHolder) view.getTag();


        // A Calendar exists only after update has run, so rows bound before that get no cached
        // date.
        if (calendar != null) {
            holder.setCachedDate(calendar);
        }
        holder.bindNote(getItem(position), weekStart);
        return view;
    }

    public static CalendarListAdapter createList(Context context, List<NoteRecord> items, int weekStart) {
        return new CalendarListAdapter(context, items, 1, weekStart);
    }

    public static CalendarListAdapter createGrid(Context context, List<NoteRecord> items, int weekStart) {
        return new CalendarListAdapter(context, items, 3, weekStart);
    }

    /**
     * Row ids are the note ids rather than positions.
     */
    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }
}
