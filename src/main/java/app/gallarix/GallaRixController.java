/*
 * Runs a dialog grid of labels: one "no label" entry with colour index 0, then one entry per
 * colour index, named from SecurityPrefs and counted in the background. reload reads the host's
 * label filter, marks every count unknown, rebuilds the items, resets the adapter's edited-name
 * array and starts a CountLoader. The loader fills the shared counts map off the main thread, then
 * copies it into the items when the dialog is still showing. A tap selects a label on the host and
 * closes the dialog, and a long press forwards to the host. setEditing switches the adapter into
 * rename mode, and saveChanges writes any changed names before reloading.
 */
package app.gallarix;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.HashMap;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.SecurityPrefs;

import app.backuplocal.ListRefresher;
import app.layout.AppSettings;
import app.notify.BackgroundTask;
import app.notify.DebugLog;
import app.store.LabelItem;

public class GallaRixController implements ListRefresher.RefreshListener {
    private Context context;
    private ListRefresher host;
    private Dialog dialog;
    private String title;
    private LabelAdapter adapter;
    private GridView grid;
    private ArrayList<LabelItem> items = new ArrayList<>();
    /**
     * Colour index to note count. -1 means not loaded, which LabelAdapter shows as a blank count.
     */
    private HashMap<Integer, Integer> counts = new HashMap<>();
    /**
     * -1 means no label source, which turns off editing and skips the count query.
     */
    private int currentLabel;
    private int labelSet;

    public GallaRixController(Context context, ListRefresher host, Dialog dialog, View view, String title) {
        this.context = context;
        this.host = host;
        this.dialog = dialog;

        grid = view.findViewById(R.id.grid);
        grid.setOnItemLongClickListener(itemLongClickListener);
        grid.setOnItemClickListener(itemClickListener);
        adapter = new LabelAdapter(context, items);
        grid.setAdapter(adapter);
        this.title = title;
    }

    private void fillCounts(int value) {
        for (int label: AppSettings.colorIndices) {
            counts.put(label, value);
        }
    }

    public void reload() {
        // Runs first so the names below are read for the new currentLabel.
        setSource(host.getLabelFilter().label, host.getLabelFilter().labelSet);
        fillCounts(-1);
        items.clear();
        // Position 0 is always the empty-label entry, so colour entries start at position 1, which
        // onPostExecute relies on.
        items.add(new LabelItem(0, context.getString(R.string.empty_label_name), -1));
        for (int label: AppSettings.colorIndices) {
            items.add(new LabelItem(label, SecurityPrefs.getLabelName(context, currentLabel, label), -1 ));
        }
        // Must come after the items are rebuilt so the name array matches the new item count (one
        // entry per colour index plus the empty-label entry).
        adapter.resetLabels();
        adapter.notifyDataSetChanged();
        new CountLoader().execute();
    }

    public void saveChanges() {
        try {
            boolean reload = false;
            // Holds one slot per row, filled by each row's EditText watcher. A slot is null for
            // rows that never had their edit text set.
            String[] labels = adapter.getLabels();
            for (int i = 0; i < items.size(); i++) {
                LabelItem entry = items.get(i);
                String label = labels[i];
                // Null slots and names equal to the stored one are skipped, so only renamed
                // colours are written and an unchanged dialog triggers no reload.
                if (label != null && !label.equals(entry.getName())) {
                        SecurityPrefs.setLabelName(context, currentLabel, entry.getColorIndex(), label);
                        reload = true;
                }
            }
            if (reload) {
                reload();
            }
        } catch (Exception e) {
            DebugLog.fail();
        }
    }

    public void setEditing(boolean edit) {
        adapter.setEditMode(edit);
        adapter.notifyDataSetInvalidated();
        if (edit) {
            // Listeners are removed in edit mode so a tap edits the name instead of selecting the
            // label and closing the dialog.
            grid.setOnItemLongClickListener(null);
            grid.setOnItemClickListener(null);
        } else {
            grid.setOnItemLongClickListener(itemLongClickListener);
            grid.setOnItemClickListener(itemClickListener);
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new DebouncedItemClickListener() {
        @Override
        public void onDebouncedItemClick(AdapterView<?> adapterView, View v, int i, long l) {
            LabelItem item = adapter.getItem(i);
            // The host gets the colour index, 0 for the empty label, together with the dialog
            // title.
            host.selectLabel(item.getColorIndex(), title);
            dialog.dismiss();
        }
    };

    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View v, int i, long l) {
            LabelItem item = adapter.getItem(i);
            // Returning false leaves a long press on the empty-label entry unconsumed.
            if (item.getColorIndex() == 0) {
                return false;
            } else {
                // With no source set, the long press is still consumed but nothing is forwarded.
                if (currentLabel != -1) {
                    host.onLabelLongClick(currentLabel, item.getColorIndex());
                }
            }
            return true;
        }
    };

    void setSource(int id, int labelSet) {
        currentLabel = id;
        this.labelSet = labelSet;
        if (id != -1) {
            adapter.setEditable(true);
        } else {
            adapter.setEditable(false);
        }
    }

    @Override
    public void refresh() {
        reload();
    }

    public void toggleExpanded() {
        adapter.toggleExpanded();
    }

    class CountLoader extends BackgroundTask<Object, Integer, Object> {

        CountLoader() {
            super(BackgroundTask.TaskPriority.NORMAL);
        }

        @Override
        protected Object doInBackground(Object... objects) {
            // Without a source the counts keep the -1 set by reload, so the count fields stay
            // blank.
            if (currentLabel == -1) {
                return null;
            }
            // Zeroing first makes colours that have no row in the cursor show 0 instead of
            // unknown.
            fillCounts(0);
            Cursor cursor = NoteQuery.queryLabelCounts(context, currentLabel, labelSet);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Each row carries a colour index and its note count. A repeated index
                    // overwrites the earlier value.
                    int label = cursor.getInt(cursor.getColumnIndex("color_index"));
                    int count =  cursor.getInt(cursor.getColumnIndex("notes_count"));
                    counts.put(label, count);
                } while (cursor.moveToNext());
            }

            if (cursor != null) {
                cursor.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Skips the update when the dialog closed while the query ran.
            if (!dialog.isShowing()) return;

            // Starts at 1 to skip the empty-label entry. items[1..] follow colorIndices in the
            // same order reload built them.
            int index = 1;
            for (int labelIndex: AppSettings.colorIndices) {
                LabelItem item = items.get(index);
                item.setCount(counts.get(labelIndex));
                index++;
            }
            adapter.notifyDataSetChanged();
        }
    }
}
