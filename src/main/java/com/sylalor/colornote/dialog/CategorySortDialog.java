/*
 * Builds a single-choice list dialog of sort orders for one category and reports the pick through
 * OnSelectListener. The constructor fills the list from category_sort_entries and checks the
 * current order. A tap turns the row position into an order by adding 1, calls the listener and
 * then closes the dialog.
 */
package com.sylalor.colornote.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.sylalor.colornote.R;

/**
 * Picks the sort order of one category's list. Sort orders count from 1 in the order of the
 * category_sort_entries array; the current one is checked.
 */
public class CategorySortDialog extends AlertDialog {

    public interface OnSelectListener {
        void onSelect(int category, int sortBy);
    }

    private OnSelectListener listener;

    public CategorySortDialog(Context context, final int category, int sortBy) {
        super(context);
        setTitle(R.string.category_sort_title);
        final CharSequence[] items = context.getResources().getTextArray(R.array.category_sort_entries);
        // The cancel button has no listener, so it only closes the dialog and nothing is reported.
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        ListView list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<CharSequence>(context,
                android.R.layout.simple_list_item_single_choice, items));
        // An order outside 1..items.length leaves no row checked; for example, sortBy 2 checks row
        // 1.
        if (sortBy >= 1 && sortBy <= items.length) {
            list.setItemChecked(sortBy - 1, true);
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so it may be set after construction; with none
                // set, a tap just closes the dialog.
                if (listener != null) {
                    listener.onSelect(category, position + 1);
                }
                dismiss();
            }
        });
        setView(list);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
