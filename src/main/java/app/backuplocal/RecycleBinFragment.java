/*
 * Shows the notes in the recycle bin as a list loaded by a background cursor loader, and lets the
 * user open, restore or permanently delete them. onCreateView binds the views and calls
 * loadSortOrder(6), which restarts loader 0 with the sort mode in a Bundle. onCreateLoader then
 * builds a RecycleBinLoader, and onLoadFinished installs a new adapter or shows the empty text.
 * Restore and delete act on selectedUris, which is filled from one context-menu row or from the
 * rows checked in the bottom menu, and both report back through operationCallback. Confirmation
 * dialogs come from createDialog and are shown by showDialog on a posted runnable.
 */
package app.backuplocal;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;

import com.sylalor.colornote.ColorNote;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteRecord;
import com.sylalor.colornote.dialog.DialogFactory;
import com.sylalor.colornote.view.CursorListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.notes.BatchOperation;
import app.notes.NoteBatchActions;
import app.store.IntentFactory;
import app.menu.MenuBuilder;
import app.menu.MenuFactory;
import app.menu.MenuItemListener;
import app.menu.MenuItemModel;
import sm.log.ErrorReporter;
import app.icons.ColorTheme;
import app.notify.ColorUtils;
import app.layout.DisplayUtils;
import sm.widget.BottomMenu;
import app.gallarix.DebouncedClickListener;
import app.gallarix.DebouncedItemClickListener;
import app.gallarix.FragmentViewHolder;
import app.gallarix.NoteToolbar;

/**
 * Implements the loader callbacks itself, so restartLoader in loadSortOrder sends loader creation
 * and results back to this fragment.
 */
public class RecycleBinFragment extends SelectableListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>
{
    /**
     * Bound to the looper of the thread that constructs the fragment; showDialog posts to it so
     * the dialog is shown on a later pass of that loop.
     */
    private Handler handler = new Handler();
    private ListView listView;
    private TextView emptyView;
    /**
     * Last cursor passed to onLoadFinished; it is used only to skip a repeated delivery of the
     * same cursor.
     */
    private Cursor cursor;
    private FragmentViewHolder themeHelper = new FragmentViewHolder();
    /**
     * Sort mode last applied by loadSortOrder; setMenu picks the sort icon from it.
     */
    private int sortMode;
    /**
     * Target of the next restore or delete, read through getSelectedNoteIds; it is set by the
     * context menu or the bottom menu just before an action.
     */
    private ArrayList<Uri> selectedUris;
    /**
     * Reused one-item list returned by makeSingleUriList, so selectedUris may point at this same
     * object, which is cleared and refilled on each context-menu choice.
     */
    private ArrayList<Uri> singleUriList = new ArrayList<Uri>(1);
    private View rootView;

    View.OnClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v)
        {
            int id = v.getId();
            // Tapping the header title opens the sort menu with isContext true.
            if (id == R.id.header_title) {
                showActionMenu(2001, true);
                return;
            }
        }
    };

    // ListView.OnItemClickListener
    AdapterView.OnItemClickListener itemClickListener = new DebouncedItemClickListener(400L) {

        @Override
        public void onDebouncedItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            try {
                // id is the adapter's row id for the tapped position, passed as the note id
                // together with the "RECYCLE" tag.
                Intent intent = IntentFactory.viewNoteIntent(getActivity(), getContentUri(), id, "RECYCLE");
                startActivity(intent);
            } catch (Exception e) {
                // Any failure to build or start the intent is reported with the exception class
                // and the id, and the list keeps running.
                ErrorReporter.defaultReport().title("!!RECYCLEBIN VIEW!!")
                        .detail("e:" + e.getClass().getSimpleName() +
                                ",ID:" + id)
                        .send();
            }
        }
    };

    @Override
    protected void onThemeChanged(Context context, ColorTheme theme)
    {
        // The theme color at index 5 becomes the background of both the root view and the list,
        // and the list's cache color hint gets the same value.
        int background = theme.getColor(5);
        rootView.setBackgroundColor(background);
        listView.setBackgroundColor(background);
        listView.setCacheColorHint(background);

        themeHelper.onThemeChanged(theme);
        // invalidateViews redraws the rows already on screen so they take the new theme.
        listView.invalidateViews();
    }

    void showDialog(final int psVersion)
    {
        // The dialog is built now, so for action 3 its wording uses selectedUris.size() at the
        // moment of the call, not when the dialog appears.
        final DialogFragment dialog = createDialog(psVersion);

        handler.post(new Runnable() {
            @Override
            public void run()
            {
                // The dialog is shown only if the fragment is still resumed when the runnable
                // runs; otherwise the request is dropped without showing anything.
                if (RecycleBinFragment.this.isResumed()) {
                    dialog.show(getParentFragmentManager(), "dialog");
                }
            }
        });
    }


    /**
     * Shared by restore and permanent delete: it shows the host's progress when the batch starts
     * and hides it when the result arrives.
     */
    private BatchOperation.Callback operationCallback = new BatchOperation.Callback() {
        @Override
        public void onStart()
        {
            getSelectionHost().showProgress();
        }

        @Override
        public void onResult(BatchOperation.ResultCode resultCode, BatchOperation.ErrorCode errorCode)
        {
            Context context = RecycleBinFragment.this.getActivity();
            // The result can arrive after the fragment has left its activity; in that case it
            // returns before touching the host.
            if (context == null) return;
            getSelectionHost().hideProgress();
            if (resultCode == BatchOperation.ResultCode.FAILURE) {
                // getErrorMessage receives the error code and trash_error; only a non-zero result
                // is shown as an error dialog.
                int errorMsg = BatchOperation.getErrorMessage(errorCode, R.string.trash_error);
                if (errorMsg != 0) {
                    ColorUtils.showErrorDialog(RecycleBinFragment.this.getActivity(), R.string.editor_error_unexpected, errorMsg);
                }
            }
        }
    };

    DialogFragment createDialog(int action)
    {
        // Maps an action code to its confirmation dialog: 3 permanently deletes the selected
        // notes, 2 empties the whole bin, and any other code gives null.
        switch (action) {
            case 3:
                // The wording follows the selection size: 1 URI gives trash_delete_one, and 2 or
                // more give trash_delete_many.
                int message = selectedUris.size() > 1 ?
                        R.string.trash_delete_many :
                        R.string.trash_delete_one;
                return DialogFactory.createMessageDialog(
                        R.string.editor_menu_delete_permanently,
                        message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The action mode is finished before the delete starts;
                                // onDestroyActionMode does not touch selectedUris, so
                                // getSelectedNoteIds still sees the confirmed selection.
                                finishActionMode();
                                NoteBatchActions.emptyNotes(getActivity(), getContentUri(), getSelectedNoteIds(), operationCallback);
                            }
                        }
                );
            case 2:
                return DialogFactory.createMessageDialog(
                        R.string.editor_menu_delete_note,
                        R.string.trash_empty_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // The confirm click can arrive after detachment, and emptying the
                                // bin needs the activity as its context.
                                if (getActivity() == null) return;
                                try {
                                    NoteQuery.emptyRecycleBin(getActivity());
                                } catch (SQLiteFullException e) {
                                    Toast.makeText(getActivity(), R.string.trash_disk_full, Toast.LENGTH_LONG)
                                            .show();
                                } catch (SQLiteException e) {
                                    Toast.makeText(getActivity(), R.string.trash_is_empty, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        }
                );
        }
        return null;
    }

    void showActionMenu(int type, boolean isContext)
    {
        // Only the sort menu (2001) is known; other types have no menu
        (type != 2001 ? null : MenuFactory.createMenuFor(
                this,
                new MenuItemListener() {
                    @Override
                    public boolean onMenuItemSelected(int id, String title, MenuItemListener.MenuSource source)
                    {
                        onSortSelected(id);
                        return true;
                    }
                }
        )).show(this, getParentFragmentManager(), getMenuHost().getMenuHelper().getAnchorView(), isContext);
    }

    /**
     * Does nothing: the adapter and the cursor field are left as they are.
     */
    @Override
    public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader)
    {

    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor)
    {
        // A repeated delivery of the same non-null cursor is ignored so the adapter is not
        // rebuilt, while a null delivery is always handled.
        if (cursor != null && cursor == this.cursor) return;
        this.cursor = cursor;
        if (cursor != null) {
            // A fresh adapter is created for each new cursor rather than reusing the previous one.
            CursorListAdapter adapter = CursorListAdapter.createList(getActivity(), cursor, 1);
            listView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
        } else {

            // A null cursor, which RecycleBinLoader returns when its query throws, shows the empty
            // text.
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(R.string.trash_is_empty);
        }
    }

    @Override
    public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // The sort mode arrives in the Bundle that loadSortOrder builds, under the key "SORT".
        int sortOrder = args.getInt("SORT");
        return new RecycleBinLoader(
                getActivity(),
                sortOrder
        );
    }

    /**
     * Restarts loader 0 with the new sort mode, then records the mode and titles the header, e.g.
     * 6 gives sort_title_by_deleted formatted into list_title_format.
     */
    void loadSortOrder(int sortMode)
    {
        // Skipped unless isAdded() passes, so sortMode and the title stay unchanged.
        if (!isAdded()) return;
        final Bundle args = new Bundle();
        args.putInt("SORT", sortMode);

        // restartLoader replaces any load already running under id 0, so results from an earlier
        // sort order are not delivered over the newer one.
        getLoaderManager().restartLoader(0, args, this);

        int titleId = 0;
        // Sort ids 2, 3, 5 and 6 map to title strings; onCreateView starts with 6.
        switch (sortMode) {
            case 2:
                titleId = R.string.sort_title_alphabetically;
                break;
            case 3:
                titleId = R.string.sort_title_by_color;
                break;
            case 5:
                titleId = R.string.sort_title_by_reminder;
                break;
            case 6:
                titleId = R.string.sort_title_by_deleted;
                break;
        }
        // The mode is stored only after the loader restart; setMenu later reads it for the sort
        // icon.
        this.sortMode = sortMode;
        String title = getString(R.string.list_title_format, getString(titleId));
        // The title is written through themeHelper, which holds the header views bound in
        // onCreateView.
        themeHelper.setTitle(ColorUtils.formatTitle(getAppContext(), title, 0));
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Handles the long-press menu for one row: the row id becomes a one-URI selection, delete
        // then asks for confirmation, and restore runs at once.
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            ColorNote.logError("bad menuInfo");
            return false;
        }

        // Replaces selectedUris, so any earlier bottom-menu selection gives way to this single
        // row.
        this.selectedUris = makeSingleUriList(info.id);

        int itemId = item.getItemId();
        if (itemId == R.id.menu_delete) {
            showDialog(3);
            return true;
        } else if (itemId == R.id.menu_restore) {
            NoteBatchActions.restoreNotes(getActivity(), getContentUri(), getSelectedNoteIds(), operationCallback);
            return true;
        }
        // Other item ids are passed on to the superclass.
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        // Titles the menu with the pressed note's title and inflates recycle_bin_context into it.
        AdapterView.AdapterContextMenuInfo adapterMenuInfo;

        try {
            adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            ColorNote.logError("bad menuInfo");
            return;
        }

        AdapterView<?> listView = (AdapterView<?>) v;
        // The adapter item at the pressed position is read as a Cursor; if it is null, no header
        // or items are added.
        Cursor cursor = (Cursor) listView.getAdapter().getItem(adapterMenuInfo.position);
        if (cursor == null) return;

        final NoteRecord record = new NoteRecord(cursor);
        menu.setHeaderTitle(record.getTitle());

        MenuInflater inflater = getActivity().getMenuInflater();
        inflater.inflate(R.menu.recycle_bin_context, menu);
    }

    protected ArrayList<Uri> makeSingleUriList(long id)
    {
        // Returns the shared singleUriList holding only the content URI with id appended, e.g. id
        // 42 gives the content URI followed by /42; earlier contents are cleared on each call.
        singleUriList.clear();
        singleUriList.add(ContentUris.withAppendedId(getContentUri(), id));
        return singleUriList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without a parent; the container argument is not used.
        View view = inflater.inflate(R.layout.recycle_bin, null);
        this.rootView = view;

        listView = view.findViewById(R.id.trash_list);
        emptyView = view.findViewById(R.id.trash_empty);

        // themeHelper takes over the header views and sends header clicks to clickListener, where
        // a tap on the title opens the sort menu.
        themeHelper.bindViews(view, this);
        themeHelper.setVisibilityMode(1);
        themeHelper.setClickListener(clickListener);

        // The list starts in mode 6, and this call also starts the first load.
        loadSortOrder(6);

        listView.setOnItemClickListener(itemClickListener);
        // Modal multiple choice lets a long press start an action mode driven by the superclass's
        // listener, which opens the bottom menu.
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(getMultiChoiceListener());

        return view;
    }

    /**
     * Overrides loadInBackground so the cursor comes from NoteQuery.queryRecycleBin with the
     * stored sort mode.
     */
    static class RecycleBinLoader extends androidx.loader.content.CursorLoader {
        int sortOrder;

        public RecycleBinLoader(Context context, int sortOrder)
        {
            super(context);
            this.sortOrder = sortOrder;
        }

        @Override
        public Cursor loadInBackground()
        {
            try {
                return NoteQuery.queryRecycleBin(getContext(), sortOrder);
            } catch (SQLiteException e) {
                ErrorReporter.defaultReport().severe().title("CANNOT LOAD RECYCLEBIN LIST").exception(e).send();
                return null;
            }
        }
    }

    @Override
    protected boolean setupBottomMenu(BottomMenu menu)
    {
        // Called by the superclass when an action mode is created; it adds the restore and delete
        // items and sends their taps to menuCallback.
        super.setupBottomMenu(menu);
        menu.setCallback(menuCallback);
        menu.addItem(R.id.bottom_restore, R.string.editor_menu_restore, 2131755068);
        menu.addItem(R.id.bottom_delete, R.string.editor_menu_delete_permanently, 2131755034);
        return true;
    }

    BottomMenu.Callback menuCallback = new BottomMenu.Callback() {
        @Override
        public boolean onItemSelected(int itemId)
        {
            RecycleBinFragment thisFragment = RecycleBinFragment.this;
            // selectedUris is rebuilt from the list's checked rows on every tap, before the chosen
            // item is handled.
            thisFragment.selectedUris = NoteBatchActions.getCheckedNoteUris(thisFragment.listView, thisFragment.getContentUri());
            switch (itemId) {
                case R.id.bottom_restore:
                    NoteBatchActions.restoreNotes(RecycleBinFragment.this.getActivity(), RecycleBinFragment.this.getContentUri(), RecycleBinFragment.this.getSelectedNoteIds(), operationCallback);
                    // For restore the mode closes right away; for delete it closes only once the
                    // dialog is confirmed.
                    RecycleBinFragment.this.finishActionMode();
                    return true;
                case R.id.bottom_delete:
                    // The dialog takes its one-or-many wording from the selectedUris that was just
                    // rebuilt.
                    showDialog(3);
                    return true;
            }
            // Unknown ids are reported as unhandled.
            return false;

        }
    };

    /**
     * Every note uses this content URI, and an id appended to it addresses a single note.
     */
    private Uri getContentUri()
    {
        return NoteColumns.Notes.CONTENT_URI;
    }

    private List<Long> getSelectedNoteIds()
    {
        // Converts the current selectedUris to note ids for the batch actions.
        return NoteBatchActions.toNoteIds(selectedUris);
    }

    @Override
    protected BottomMenu createBottomMenu()
    {
        // The bottom menu is placed in this fragment's bottom_menu_container.
        return new BottomMenu(getActivity(), getView().findViewById(R.id.bottom_menu_container), R.layout.bottom_menu);
    }

    @Override
    AbsListView getListView()
    {
        // Lets the superclass's selection listener reach the list that onCreateView set up.
        return listView;
    }

    @Override
    protected boolean onPrepareBottomMenu(BottomMenu menu)
    {
        // This value becomes the result of onPrepareActionMode, and false tells the action mode
        // that its menu was not changed.
        return false;
    }

    @Override
    public boolean onMenuItemSelected(int id, String title, MenuItemListener.MenuSource source)
    {
        // Empty trash asks for confirmation with dialog 2; sort opens the sort menu, as a context
        // menu when the source is dismissable.
        switch (id) {
            case R.id.menu_empty_trash: {
                this.showDialog(2);
                return true;
            }

            case R.id.menu_sort: {
                this.showActionMenu(2001, source.isDismissable());
                return true;
            }
        }
        return false;
    }
    public void onSortSelected(int id)
    {
        // Applies the chosen id as the new sort mode, then calls dispatchMenuAction.
        this.loadSortOrder(id);
        dispatchMenuAction();
    }

    @Override
    public void setMenu(MenuBuilder menu)
    {
        // Gives every sort item the icon that matches the current sortMode.
        for (MenuItemModel mi : menu.findItems(R.id.menu_sort)) {
            mi.loadIcon(DisplayUtils.getSortModeIcon(sortMode));
        }
    }

    @Override
    public void hideMenu(MenuBuilder menu)
    {

    }

    @Override
    public void showMenu(MenuBuilder menu)
    {
        // Puts the toolbar in menu mode, titles it trash_title and adds the empty-trash button.
        menu.setListener(NoteToolbar.ToolbarMode.MENU);

        menu.getType();
        menu.setTitle(
                getString(R.string.trash_title)
        );

        menu.addToolbarItem(R.id.menu_empty_trash, 2131755034,
                R.string.trash_empty_bin
        );
    }

    @Override
    protected void onSelectionStarted()
    {
        // Header controls are disabled while a selection is active and enabled again in
        // onSelectionEnded.
        themeHelper.setControlsEnabled(false);
    }

    @Override
    protected void onSelectionEnded()
    {
        themeHelper.setControlsEnabled(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public int getSpanCount()
    {
        // Reported through SpanCountProvider.
        return 3;
    }
}
