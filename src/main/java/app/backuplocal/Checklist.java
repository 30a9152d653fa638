/*
 * Edits a checklist note held as an in-memory list of CheckItem objects: setNoteText parses the
 * stored body into the list, rows and dialogs change it, and getNoteText joins it back, one item
 * per line, when the note is saved. Every edit goes through changed(), which marks the note
 * modified, redraws the adapter and refreshes the capacity readout. Row buttons, the footer row,
 * long presses and drops all reach the same few item methods. Those methods check canEdit and
 * bounds first, and most of them switch into edit mode before changing anything. Tutorial steps
 * are chained: each step's runnable performs its action and then calls showTutorialSteps again, so
 * the next pending step appears.
 */
package app.backuplocal;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.Preferences;
import com.sylalor.colornote.view.DragDropListView;

import java.util.ArrayList;

import app.gallarix.NoteAdapter;
import app.gallarix.NoteRowHolder;
import app.gallarix.ToolbarController;
import app.icons.ColorTheme;
import app.layout.AppSettings;
import app.menu.MenuBuilder;
import app.menu.MenuItemListener;
import app.store.CheckItem;
import app.tutorial.TutorialHighlighter;
import app.tutorial.TutorialManager;
import sm.text.TextUtil;

/**
 * The editor of a checklist note (note type 16). Its text is one line per item, as TextUtil parses
 * it. A tap checks or unchecks an item; in edit mode items are added from the last row, moved by
 * drag or the arrows, edited by a long press and removed.
 */
public class Checklist extends BaseNoteFragment {

    /** The items shown by a checklist's rows. */
    public interface ItemSource {
        int getCount();

        CheckItem getItem(int position);
    }

    /**
     * The only store of the rows; the adapter reads it through source, so every change must be
     * followed by notifyDataSetChanged, which changed() and setNoteText do.
     */
    private final ArrayList<CheckItem> items = new ArrayList<>();
    private DragDropListView listView;
    private NoteAdapter adapter;
    /**
     * The footer row that opens the add dialog; it is kept so clicks and the tutorial can tell it
     * apart from item rows by identity.
     */
    private View addRow;

    /**
     * Reads the live list rather than a copy, so adapter positions are indexes into items.
     */
    private final ItemSource source = new ItemSource() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public CheckItem getItem(int position) {
            return items.get(position);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checklist_editor, container, false);
        bindCommonViews(view);
        listView = view.findViewById(R.id.checklist);
        // The three listeners serve each row's up, down and remove controls; each reads the row's
        // position from the clicked view's tag, so the adapter must tag those views with an
        // Integer.
        adapter = new NoteAdapter(requireContext(), source, note.getColor(),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moving up from position 0 asks for -1, which moveItem's bounds check
                        // turns into no change.
                        moveItem((Integer) v.getTag(), (Integer) v.getTag() - 1);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // From the last item this asks for items.size(), which moveItem rejects
                        // the same way.
                        moveItem((Integer) v.getTag(), (Integer) v.getTag() + 1);
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeItem((Integer) v.getTag());
                    }
                });
        // The last row adds an item; like every row it carries a row holder, which the drag reads.
        addRow = inflater.inflate(R.layout.item_note, listView, false);
        NoteRowHolder addHolder = new NoteRowHolder(adapter, addRow, true);
        // The footer shows an unchecked item whose text is the add label prefixed with "+ "; that
        // item is never put in items.
        addHolder.bind(new CheckItem("+ " + getString(R.string.checklist_add_item), false));
        addRow.setTag(addHolder);
        // INVISIBLE keeps the handle's space, so the footer lines up with item rows, while the
        // menu is removed outright with GONE.
        addRow.findViewById(R.id.checklist_drag_handle).setVisibility(View.INVISIBLE);
        addRow.findViewById(R.id.note_right_menu).setVisibility(View.GONE);
        // The true flag makes the footer selectable, so its clicks reach the item click listener
        // below.
        listView.addFooterView(addRow, null, true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The footer is recognised by identity; any other position goes to toggleItem,
                // which rejects positions outside items.
                if (v == addRow) {
                    showItemDialog(-1);
                } else {
                    toggleItem(position);
                }
            }
        });
        titleEditor.setEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The tutorial goes on to the items once the title is entered.
                showTutorialSteps();
                // The tutorial hook runs first, then the usual title handling decides whether the
                // action is consumed.
                return titleActionListener.onEditorAction(v, actionId, event);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
                // Returning false leaves the long press unconsumed for the footer or a read-only
                // note.
                if (v == addRow || !canEdit()) {
                    return false;
                }
                // Editing an item enters edit mode before the dialog opens.
                switchToEditMode(false, "ITEM");
                showItemDialog(position);
                return true;
            }
        });
        return view;
    }

    /** Checking an item in view mode saves the note at once; in edit mode back saves it. */
    void toggleItem(int position) {
        // The footer's position equals items.size(), so it fails this check and never toggles
        // anything.
        if (!canEdit() || position < 0 || position >= items.size()) {
            return;
        }
        CheckItem item = items.get(position);
        item.setChecked(!item.isChecked());
        changed();
        if (!isEditMode()) {
            // After the save the cursor is requeried, so readers of noteCursor see the new body;
            // in edit mode only the modified flag is set.
            saveNote(false, false);
            noteCursor.requery();
        }
    }

    void moveItem(int from, int to) {
        // Both indexes must lie inside items; from == to is ignored, so a drop in place neither
        // enters edit mode nor marks the note modified.
        if (!canEdit() || from < 0 || from >= items.size() || to < 0 || to >= items.size() || from == to) {
            return;
        }
        switchToEditMode(false, "MOVE");
        // Remove, then insert at to: moving 0 to 2 in [a, b, c] removes a, giving [b, c], then
        // inserts at 2, giving [b, c, a]; to counts positions after the removal.
        items.add(to, items.remove(from));
        changed();
    }

    void removeItem(int position) {
        if (!canEdit() || position < 0 || position >= items.size()) {
            return;
        }
        // Removal also switches to edit mode, so the deletion is saved with the other edits.
        switchToEditMode(false, "REMOVE");
        items.remove(position);
        changed();
    }

    /** Adds an item, or replaces the one at position; an empty item is not added. */
    boolean putItem(int position, String text) {
        // Null, empty or whitespace-only text returns false and leaves items untouched; other text
        // is stored trimmed, so "  milk " becomes "milk".
        if (text == null || text.trim().length() == 0) {
            return false;
        }
        // A negative position appends a new unchecked item; any other position replaces only the
        // text and keeps the item's checked state.
        if (position < 0) {
            items.add(new CheckItem(text.trim(), false));
        } else {
            items.get(position).setText(text.trim());
        }
        changed();
        return true;
    }

    /**
     * Common tail of every edit: modified tells the base class there is something to save, the
     * adapter redraws from items, and capacity is recomputed from the joined text.
     */
    private void changed() {
        modified = true;
        adapter.notifyDataSetChanged();
        updateCapacity();
    }

    /** The item dialog: Next adds the item and asks for another one. */
    private void showItemDialog(final int position) {
        if (!canEdit()) {
            return;
        }
        switchToEditMode(false, "ADD");
        // A single-line field; when editing it starts with the item's current text.
        final EditText input = new EditText(requireContext());
        input.setSingleLine(true);
        if (position >= 0) {
            input.setText(items.get(position).getText());
        }
        // Position -1 means add and any other value is the index being edited; the title and the
        // presence of Next follow from that.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(position < 0 ? R.string.checklist_add_item : R.string.checklist_edit_item)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK saves through putItem, which ignores blank input, then lets the
                        // tutorial move on.
                        putItem(position, input.getText().toString());
                        showTutorialSteps();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        if (position < 0) {
            // Next exists only when adding: it stores the current text and opens a fresh dialog
            // for the following item.
            builder.setNeutralButton(R.string.checklist_next_item, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    putItem(-1, input.getText().toString());
                    showItemDialog(-1);
                }
            });
        }
        // The dialog is shown before showItemSteps because AlertDialog.getButton returns the
        // buttons only once the dialog is shown.
        final AlertDialog dialog = builder.show();
        showItemSteps(dialog, input);
        // Each edit re-evaluates the tutorial steps, so the Next and OK steps appear as soon as
        // the field holds text.
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                showItemSteps(dialog, input);
            }
        });
    }

    /** The tutorial's item steps: type an item, then Next for another one, then OK. */
    private void showItemSteps(final AlertDialog dialog, final EditText input) {
        Runnable focus = new Runnable() {
            @Override
            public void run() {
                input.requestFocus();
            }
        };
        // A pending enter-item step is shown on the field and ends the call; with an empty field
        // the button steps are held back too.
        if (showTutorialStep(TutorialManager.TutorialStep.STEP10_CHECKLIST_ENTER_ITEM, input, focus)
                || showTutorialStep(TutorialManager.TutorialStep.STEP12_CHECKLIST_ENTER_ITEM, input, focus)
                || input.length() == 0) {
            return;
        }
        // The neutral step comes first, so Next is offered before OK.
        showButtonStep(TutorialManager.TutorialStep.STEP11_CHECKLIST_NEXT_ITEM, dialog.getButton(DialogInterface.BUTTON_NEUTRAL));
        showButtonStep(TutorialManager.TutorialStep.STEP13_CHECKLIST_OK_ITEM, dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private void showButtonStep(TutorialManager.TutorialStep step, final View button) {
        showTutorialStep(step, button, new Runnable() {
            @Override
            public void run() {
                // The step's action presses the real button, so the tutorial takes the same path
                // as a user's tap.
                button.performClick();
            }
        });
    }

    /**
     * The tutorial's steps in the checklist: its title and first item, back to save it, then on
     * the saved checklist checking an item off, edit, colour, back and the editor menu.
     */
    @Override
    protected void showTutorialSteps() {
        // Used by both back-to-save steps: it saves and shows the note, then asks for the
        // following step.
        Runnable saveAndView = new Runnable() {
            @Override
            public void run() {
                saveAndView();
                showTutorialSteps();
            }
        };
        Runnable back = new Runnable() {
            @Override
            public void run() {
                onBackPressed();
            }
        };
        View edit = titleEditor.getButton(R.id.button_edit);
        // Steps are tried in order and the chain stops at the first one showTutorialStep reports
        // as shown, so at most one step appears per call.
        if (showTutorialStep(TutorialManager.TutorialStep.STEP8_INPUT_TITLE, titleEditor.getEditor(), new Runnable() {
                    @Override
                    public void run() {
                        titleEditor.focusEditor();
                    }
                })
                || showTutorialStep(TutorialManager.TutorialStep.STEP9_ADD_CHECKLIST_ITEM, addRow, new Runnable() {
                    @Override
                    public void run() {
                        showItemDialog(-1);
                    }
                })
                || showTutorialStep(TutorialManager.TutorialStep.STEP14_BACK_TO_SAVE_NOTE, null, saveAndView)
                || showTutorialStep(TutorialManager.TutorialStep.STEP15_CHECKLIST_FINISH, null, back)
                || showTutorialStep(TutorialManager.TutorialStep.STEP19_EDIT_NOTE, edit.isShown() ? edit : null, new Runnable() {
                    @Override
                    public void run() {
                        // Entering edit mode here is followed by a new pass, which moves on to the
                        // colour step.
                        switchToEditMode(false, "TUTORIAL");
                        showTutorialSteps();
                    }
                })
                || showTutorialStep(TutorialManager.TutorialStep.STEP20_CHANGE_COLOR, titleEditor.getButton(R.id.button_fill), new Runnable() {
                    @Override
                    public void run() {
                        showDialog(101);
                        showTutorialSteps();
                    }
                })
                // The colour is picked in the dialog under this step; the pick shows the next one.
                || showTutorialStep(TutorialManager.TutorialStep.STEP21_SELECT_COLOR, null, null)
                || showTutorialStep(TutorialManager.TutorialStep.STEP22_BACK_TO_SAVE_NOTE, null, saveAndView)
                || showTutorialStep(TutorialManager.TutorialStep.STEP23_EDITOR_MENU, titleEditor.getButton(R.id.button_menu), new Runnable() {
                    @Override
                    public void run() {
                        onMoreButtonClick();
                    }
                })
                || showTutorialStep(TutorialManager.TutorialStep.STEP26_BACK_TO_RETURN_TO_NOTES, null, back)) {
            return;
        }
        // The check-off step sits outside the chain: it runs only when no chained step was shown,
        // and it targets a row found at layout time.
        if (TutorialManager.getInstance().isPendingStep(TutorialManager.TutorialStep.STEP18_CHECK_OFF_ITEM)) {
            TutorialHighlighter.showHighlight(requireActivity(), TutorialManager.TutorialStep.STEP18_CHECK_OFF_ITEM,
                    new TutorialHighlighter.HighlightTarget() {
                        @Override
                        public View getTargetView() {
                            // The first item's row, once the list is laid out.
                            View row = listView.getChildAt(0);
                            // With an empty list the first child is the footer, so no target is
                            // given until an item exists.
                            return row == addRow ? null : row;
                        }

                        @Override
                        public void onClick(View targetView) {
                            // The step is advanced before the toggle, so the following
                            // showTutorialSteps pass sees the next step.
                            TutorialManager.getInstance().advanceStep();
                            toggleItem(0);
                            showTutorialSteps();
                        }
                    });
        }
    }

    @Override
    protected void updateCapacity() {
        // Capacity is measured on the joined item text against a limit of 150000 characters; the
        // title is not counted.
        showCapacity(false, getNoteText().length(), 150000);
    }

    @Override
    protected void onNoteDeleted() {
        // Hides the list, footer and colour bar and shows the deleted message in the title;
        // noteCursor is cleared last.
        setContentVisibility(View.INVISIBLE);
        setFooterVisibility(View.GONE);
        colorBar.setVisibility(View.GONE);
        titleEditor.hideActions();
        titleEditor.setTextKeepState(getText(R.string.editor_note_deleted));
        noteCursor = null;
    }

    @Override
    protected boolean isEditByDefault() {
        // Checklists open in view mode, where a tap checks an item.
        return false;
    }

    @Override
    protected String getNoteText() {
        // TextUtils.join writes each item's toString, one per line; setNoteText parses the stored
        // body back with TextUtil.
        return TextUtils.join("\n", items);
    }

    @Override
    protected void setNoteText(String body) {
        // The list is replaced, not merged; the adapter is null when the body arrives before
        // onCreateView, hence the check.
        items.clear();
        items.addAll(TextUtil.parseCheckItems(body));
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getNoteHtml() {
        // Encoding comes before the newline replacement so the inserted tags are not escaped:
        // "a<b" and "c" on two lines give "a&lt;b<br>c".
        return TextUtils.htmlEncode(getNoteText()).replace("\n", "<br>");
    }

    @Override
    protected void onColorChanged(ColorTheme theme, int newColor) {
        // The new colour goes to the note, colour bar, adapter and list before the theme is
        // applied and the rows are redrawn.
        note.setColor(newColor);
        colorBar.setColor(newColor);
        adapter.setSelectedId(newColor);
        listView.setBackgroundColor(theme.getNoteColor(newColor));
        listView.setColor(newColor);
        applyColorTheme(theme, newColor);
        adapter.notifyDataSetChanged();
        // A colour picked in the tutorial goes on to its next step.
        showTutorialSteps();
    }

    @Override
    protected void restartInputMethod() {
    }

    @Override
    public void onWindowResized(boolean changed) {
    }

    @Override
    public boolean onSearchKeyPressed() {
        // Returns true, so the search key is consumed and nothing else happens.
        return true;
    }

    @Override
    protected void onEnterEditMode(boolean emphasize, boolean scroll) {
        setEditMode(true);
        // Rows are dragged only in edit mode.
        listView.setDropListener(new DragDropListView.DropListener() {
            @Override
            public void onDrop(int fromPosition, int toPosition) {
                moveItem(fromPosition, toPosition);
            }
        });
    }

    @Override
    protected void onEnterViewMode(boolean scroll) {
        setEditMode(false);
        // Without a drop listener, drags in view mode no longer reorder items.
        listView.setDropListener(null);
    }

    @Override
    protected boolean isNoteEmpty() {
        // A checklist counts as empty only with no items and a blank title.
        return items.isEmpty() && titleEditor.getTextTrimmed().length() == 0;
    }

    @Override
    protected void onCreateToolbar(ToolbarController toolbar, FloatingActionButton fab) {
        toolbar.clearItems();
        toolbar.addItem(2131296426, R.string.editor_menu_archive, 2131755023);
        toolbar.addItem(2131296965, R.string.editor_menu_unarchive, 2131755084);
        toolbar.addItem(2131296554, R.string.editor_menu_labels, 2131755069);
        toolbar.addItem(2131296638, R.string.editor_menu_share, 2131755048);
    }

    @Override
    protected void onPrepareToolbar(ToolbarController toolbar, FloatingActionButton fab) {
        // Exactly one of the two entries is visible, chosen by isArchived.
        toolbar.setItemVisible(2131296426, !note.isArchived());
        toolbar.setItemVisible(2131296965, note.isArchived());
    }

    @Override
    protected void updateTextColors() {
        // Style 1 in edit mode, otherwise 2 for an archived note and 3 for the rest.
        titleEditor.updateTextStyle(isEditMode() ? 1 : note.isArchived() ? 2 : 3,
                AppSettings.getColorTheme(requireContext()), note.getColor());
        adapter.setTextSize(Preferences.getFontSize(requireContext()));
    }

    @Override
    protected void findText(String text, boolean forward) {
    }

    @Override
    protected void onSearchClosed() {
    }

    @Override
    protected void insertNote() {
        // Writes newTitle, newText and newColor, then requeries and reattaches the cursor so the
        // screen follows the stored note.
        updateNote(newTitle, newText, 0, note.getStatus(), newColor, note.getFolderId());
        noteCursor.requery();
        attachCursor();
    }

    @Override
    protected String getNoteTitle() {
        String title = titleEditor.getTextTrimmed();
        // An untitled checklist takes its first item's text: an empty title with items [milk,
        // eggs] gives "milk"; with no items the empty title is kept.
        return title.length() == 0 && !items.isEmpty() ? items.get(0).getText() : title;
    }

    @Override
    protected int getCursorPosition() {
        // -1 while the list view does not exist yet.
        return listView == null ? -1 : listView.getFirstVisiblePosition();
    }

    @Override
    protected void setToolbarVisible(boolean visible) {
        setFooterVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected void saveNote(boolean newNote, boolean pin) {
        // modified is cleared first, and the title is recomputed so an untitled note stores its
        // first item's text.
        modified = false;
        note.setTitle(getNoteTitle());
        updateNote(note.getTitle(), getNoteText(), 0, note.getStatus(), note.getColor(), note.getFolderId());
    }

    @Override
    public boolean onMenuItemSelected(int itemId, String path, MenuItemListener.MenuSource source) {
        switch (itemId) {
            case R.id.checklist_add:
                showItemDialog(-1);
                break;
            case 2131296426:
            case 2131296965:
                // One handler serves both ids: the status passed is 0 when the note is archived
                // and 16 otherwise.
                NoteQuery.updateStatus(requireContext(), noteUri, note.getStatus(), note.isArchived() ? 0 : 16, 16);
                noteCursor.requery();
                break;
            case 2131296441:
                showDialog(101);
                break;
            case R.id.menu_editor_reminder:
                showReminderDialog();
                break;
            case 2131296486:
                uncheckAll();
                break;
            case 2131296518:
                switchToEditMode(false, "MENU");
                break;
            case 2131296554:
                showLabelManager();
                break;
            case 2131296638:
                shareNote();
                break;
            case 2131296783:
                deleteNote();
                break;
            case 2131296832:
                showNoteDetails();
                break;
            default:
                super.onMenuItemSelected(itemId, path, source);
                break;
        }
        // Always returns false, whichever branch ran.
        return false;
    }

    private void uncheckAll() {
        new AlertDialog.Builder(requireContext()).setMessage(R.string.checklist_uncheck_all)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Every item is unchecked and the note is saved at once, without entering
                        // edit mode.
                        for (CheckItem item : items) {
                            item.setChecked(false);
                        }
                        changed();
                        saveNote(false, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    @Override
    protected void onCreateMenu(MenuBuilder menu) {
        menu.setListener(app.gallarix.NoteToolbar.ToolbarMode.MENU);
        // A locked note or viewMode 4 gets no entries; only the listener is set.
        if (locked || viewMode == 4) {
            return;
        }
        // Edit mode offers adding items; view mode offers unchecking all and the reminder instead.
        if (isEditMode()) {
            addMenuItem(menu, R.id.checklist_add, 2131755033, R.string.checklist_add_item);
        } else {
            addMenuItem(menu, 2131296486, 2131755034, R.string.checklist_uncheck_all_title);
            addMenuItem(menu, R.id.menu_editor_reminder, 2131755058, R.string.editor_menu_reminder);
        }
        addMenuItem(menu, 2131296832, 2131755072, R.string.editor_menu_details);
        // Delete is offered only when isRemovable allows it.
        if (isRemovable()) {
            addMenuItem(menu, 2131296783, 2131755093, R.string.editor_menu_delete);
        }
        addMenuItem(menu, 2131296638, 2131755048, R.string.editor_menu_share);
    }

    @Override
    protected void onPrepareMenu(MenuBuilder menu) {
    }

    @Override
    protected void onMenuClosed(MenuBuilder menu) {
        // The menu is refreshed on every close.
        refreshMenu();
    }
}
