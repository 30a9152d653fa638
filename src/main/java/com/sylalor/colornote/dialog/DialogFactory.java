/*
 * Builds the app's dialog fragments. Static factory methods choose fixed resource ids and flags,
 * and each nested NoRestoreDialogFragment subclass keeps those values and turns them into a
 * concrete Dialog in createDialog. Most fragments get their settings through constructor fields.
 * DefaultDialog and ViewOptionsDialog instead read the host back from the target fragment, and
 * ViewOptionsDialog also reads its values from the arguments Bundle. Several fragments dismiss
 * themselves in onPause, so a pause closes them. The password factories map onto TextInputDialog,
 * which hands its settings to PasswordDialog, and the message factories map onto MessageDialog
 * constructors with different button and cancel settings.
 */
package com.sylalor.colornote.dialog;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Calendar;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteRecord;
import com.sylalor.colornote.dialog.PasswordDialog.InputValidator;
import com.sylalor.colornote.dialog.SingleInputDialog.InputCallback;
import app.backuplocal.ListRefresher;
import sm.backuplocal.NoteListHost;
import sm.dialog.DateNotesDialog;
import sm.dialog.MenuDialog;
import sm.dialog.NoRestoreDialogFragment;
import sm.dialog.NotesOptionsDialog;
import app.icons.IconDrawableCache;
import app.gallarix.AccountItemView;
import app.gallarix.ListRowBinder;
import sm.layout.AppFlags;
import app.layout.DisplayUtils;
import sm.dialog.RatingPrompt;
import app.menu.MenuDialogBuilder;
import app.notify.ColorUtils;
import app.store.AccountEntry;
import app.store.NoteItem;
import app.tutorial.TutorialManager;
import app.tutorial.TutorialHighlighter;
import sm.assertion.Preconditions;

public class DialogFactory {
    public static DefaultDialog createDefaultDialog(ListRefresher listHost) {
        DefaultDialog dialog = new DefaultDialog();
        // Registers the host as target fragment with request code 0; DefaultDialog reads it back
        // through getTargetFragment() and casts it to ListRefresher, so the host must implement that type.
        dialog.setTargetFragment(listHost, 0);

        return dialog;
    }

    /**
     * This factory stores color, sort and view type in the arguments Bundle under the keys
     * "color", "sort" and "view_type" rather than in constructor fields.
     * ViewOptionsDialog.createDialog reads the same keys, so a key renamed on one side reads as 0
     * on the other.
     */
    public static DialogFragment createViewOptionsDialog(ListRefresher listHost, int color, int sort, int viewType) {
        ViewOptionsDialog dialog = new ViewOptionsDialog();

        Bundle args = new Bundle();
        args.putInt("color", color);
        args.putInt("view_type", viewType);
        args.putInt("sort", sort);
        dialog.setArguments(args);

        // The host travels as the target fragment and is cast to ListRefresher in
        // ViewOptionsDialog.createDialog.
        dialog.setTargetFragment(listHost, 0);

        return dialog;
    }

    public static DialogFragment createListChoiceDialog(int category, int sortBy,
                                                   CategorySortDialog.OnSelectListener listener) {
        return new ListChoiceDialog(category, sortBy, listener);
    }

    /**
     * Plain OK/Cancel message with no icon. The listener is attached to OK only, Cancel just
     * closes, and a touch outside closes the dialog.
     */
    public static MessageDialog createMessageDialog(int headerRes, int messageRes,
                                                    OnClickListener listener) {
        return new MessageDialog(0, headerRes, messageRes,
                true, listener);
    }

    public static DialogFragment createDatePickerDialog(DatePickerDialog.OnDateSetListener listener, int year, int month) {
        return new DatePickerDialogFragment(listener, year, month);
    }

    public static DialogFragment createColorDictDialog() {
        return new ColorDictDialog();
    }

    /**
     * Password prompt with no Cancel button, no confirmation field and no info text, since the
     * last argument 0 hides it. The title is dialog_enter_password, and hintRes fills
     * PasswordDialog's header text or hides it when 0.
     */
    public static DialogFragment createTextInputDialog(InputValidator validator,
                                                  OnCancelListener cancelListener,
                                                  boolean retryOnResume,
                                                  int hintRes) {
        return new TextInputDialog(validator, cancelListener, retryOnResume,
                false, false,
                R.string.dialog_enter_password, hintRes, 0);
    }

    /**
     * Same as createTextInputDialog, except the title resource is dialog_password_info.
     */
    public static DialogFragment createTitledTextInputDialog(InputValidator validator,
                                                OnCancelListener cancelListener,
                                                boolean retryOnResume,
                                                int hintRes) {
        return new TextInputDialog(validator, cancelListener, retryOnResume,
                false,  false,
                R.string.dialog_password_info, hintRes, 0);
    }

    /**
     * Turns on the second, confirmation field, so PasswordDialog passes the text to the validator
     * only when both fields match. It also shows dialog_password_info as the info text.
     */
    public static DialogFragment createTextInputDialogWithExtra(InputValidator validator,
                                                  OnCancelListener cancelListener,
                                                  boolean retryOnResume,
                                                  int headerRes,
                                                  int hintRes) {
        TextInputDialog dialog = new TextInputDialog(validator, cancelListener, retryOnResume,
                false, true,
                headerRes, hintRes, R.string.dialog_password_info);
        return  dialog;
    }

    /**
     * Passing 0 as hint hides PasswordDialog's header text, leaving the title
     * dialog_confirm_password_title and the dialog_password_info info text.
     */
    public static DialogFragment createConfirmTextInputDialog(InputValidator validator,
                                                   OnCancelListener cancelListener) {
        // retryOnResume is true, so this dialog is closed when the fragment pauses; showCancel is
        // true so the user can back out.
        return new TextInputDialog(validator, cancelListener, true,
                true,
                false,
                R.string.dialog_confirm_password_title, 0,
                R.string.dialog_password_info);
    }

    /**
     * entries and date may be null; CalendarDialog then loads no notes until updateEntries is
     * called.
     */
    public static CalendarDialog createCalendarDialog(NoteListHost listHost, ArrayList<NoteRecord> entries, Calendar date) {
        return new CalendarDialog(listHost, entries, date);
    }

    /**
     * Builds a message with a caller-chosen icon and positive label and no negative button. The
     * two flags give showNegative false and cancelable true, so a touch outside still closes it.
     */
    public static MessageDialog createMessageDialogFull(int icon, int headerRes,
                                                        int messageRes, int positiveRes,
                                                        OnClickListener listener) {
        return new MessageDialog(icon, headerRes, messageRes,
                positiveRes, 0, false, true, listener);
    }

    /**
     * Only an OK button is shown, since showNegative is false. The listener runs on OK, and a
     * touch outside closes the dialog.
     */
    public static MessageDialog createOptionalCancelMessageDialog(int headerRes,
                                                                  int messageRes,
                                                                  OnClickListener listener) {
        return new MessageDialog(0,headerRes, messageRes,
                false, listener);
    }

    public static DialogFragment createItemDialog(NoteItem entry, OnClickListener clickListener) {
        return new ItemDialog(entry, clickListener);
    }

    public static DialogFragment createOptionDialog(AccountEntry entry, OnClickListener clickListener) {
        return new OptionDialog(entry, clickListener);
    }

    /**
     * The SingleInputDialog is created here from the given Context, before the fragment is
     * attached, and the fragment later shows that same instance.
     */
    public static DialogFragment createSingleInputDialog(Context c, InputCallback callback, int titleRes) {
        return new NameInputDialog(c, callback, titleRes);
    }

    /**
     * Confirmation prompt with the ic_confirm raw icon and dialog_confirm used as both title and
     * positive label. It has no negative button, and cancelable is false, so touching outside does
     * not close it.
     */
    public static MessageDialog createConfirmDialog(OnClickListener listener) {
        return new MessageDialog(R.raw.ic_confirm, R.string.dialog_confirm,
                R.string.dialog_confirm_message, R.string.dialog_confirm,
                0, false,false, listener);
    }

    /**
     * Shows one NoteItem as a device_row view inside an OK/Cancel dialog. OK forwards to the
     * caller's listener; Cancel has no listener, so it only closes the dialog.
     */
    public static class ItemDialog extends NoRestoreDialogFragment {

        private OnClickListener clickListener;
        private NoteItem entry;

        ItemDialog(NoteItem entry, OnClickListener clickListener) {
            this.clickListener = clickListener;
            this.entry = entry;
        }

        @Override
        public Dialog createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_device_title);
            builder.setPositiveButton(android.R.string.ok, clickListener);
            builder.setNegativeButton(android.R.string.cancel, null);
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            View root = inflater.inflate(R.layout.device_row, null);
            // ListRowBinder fills the inflated row from the entry, and its root view becomes the
            // dialog content.
            ListRowBinder binder = new ListRowBinder(root);
            binder.bind(entry);
            builder.setView(binder.getRootView());
            return builder.create();
        }
    }

    /**
     * Same pattern as ItemDialog, but for an AccountEntry, using the account_row layout bound
     * through AccountItemView.
     */
    public static class OptionDialog extends NoRestoreDialogFragment {

        private OnClickListener clickListener;
        private AccountEntry entry;

        OptionDialog(AccountEntry entry, OnClickListener clickListener) {
            this.clickListener = clickListener;
            this.entry = entry;
        }

        @Override
        public Dialog createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_account_title);
            builder.setPositiveButton(android.R.string.ok, clickListener);
            builder.setNegativeButton(android.R.string.cancel, null);
            LayoutInflater inflater = LayoutInflater.from(getActivity());

            View root = inflater.inflate(R.layout.account_row, null);
            AccountItemView binder = new AccountItemView(root);
            binder.bind(entry);
            builder.setView(binder.getItemView());
            return builder.create();
        }
    }

    /**
     * Shows the items of a MenuDialogBuilder as a list dialog. For the menu tagged
     * ADD_NEW_SUBMENU, it also hooks the tutorial highlight onto one of its rows.
     */
    @SuppressLint("ValidFragment")
    public static class AddSubmenuDialog extends NoRestoreDialogFragment {

        MenuDialogBuilder menu;
        /**
         * Kept from the built AlertDialog so the tutorial callbacks, which run later, can find the
         * rows to highlight and click.
         */
        ListView listView;

        @SuppressLint("ValidFragment")
        public AddSubmenuDialog(MenuDialogBuilder menu_submenu1) {
            this.menu = menu_submenu1;
        }

        public Dialog buildDialog(Context c) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);
            builder.setTitle(menu.getTitle());
            // The tutorial code below assumes that row i of this adapter shows
            // menu.getItems().get(i).
            builder.setAdapter(menu.createAdapter(c), menu.createClickListener());
            AlertDialog dialog = builder.create();
            listView = dialog.getListView();
            dialog.setCanceledOnTouchOutside(true);

            // Point the tutorial at the matching list entry
            if("ADD_NEW_SUBMENU".equals(menu.getTag())) {
                TutorialManager tutorial = TutorialManager.getInstance();
                // STEP3 is checked first; while it is pending, the STEP7 branch is not considered
                // for this dialog.
                if (tutorial.isPendingStep(TutorialManager.TutorialStep.STEP3_CHOOSE_TYPE_DIALOG)) {
                    TutorialHighlighter.showHighlight(getActivity(), TutorialManager.TutorialStep.STEP3_CHOOSE_TYPE_DIALOG, new TutorialHighlighter.HighlightTarget() {
                        @Override
                        public View getTargetView() {
                            // Before row 0 is handed to the highlighter, checks that the first
                            // menu item has id 0, so the highlight lands on the intended entry.
                            Preconditions.assertTrue(menu.getItems().get(0).getId() == 0);
                            // getChildAt counts visible rows, so index 0 is the first item only
                            // while the list is not scrolled; before the rows are laid out it
                            // returns null.
                            return listView.getChildAt(0);
                        }

                        @Override
                        public void onClick(View targetView) {
                            // The step advances before the simulated click, so whatever the item
                            // click starts already sees the tutorial past STEP3.
                            TutorialManager.getInstance().advanceStep();
                            // Position and id are both 0, matching the row returned by
                            // getTargetView.
                            listView.performItemClick(getTargetView(), 0, 0);
                        }
                    });
                } else if (TutorialManager.getInstance().isPendingStep(TutorialManager.TutorialStep.STEP7_CHOOSE_CHECKLIST_DIALOG)) {
                    TutorialHighlighter.showHighlight(getActivity(), TutorialManager.TutorialStep.STEP7_CHOOSE_CHECKLIST_DIALOG, new TutorialHighlighter.HighlightTarget() {
                        @Override
                        public View getTargetView() {
                            // Same check for the second row, which must hold the item with id 16.
                            Preconditions.assertTrue(menu.getItems().get(1).getId() == 16);
                            return listView.getChildAt(1);
                        }

                        @Override
                        public void onClick(View targetView) {
                            // Mirrors the STEP3 handler for row 1: advance the tutorial first,
                            // then click position 1 with id 1.
                            TutorialManager.getInstance().advanceStep();
                            listView.performItemClick(getTargetView(), 1, 1);
                        }
                    });
                }
            }

            return dialog;
        }

        @Override
        public Dialog createDialog() {
            return buildDialog(getActivity());
        }
    }

    /**
     * Wraps CategorySortDialog; the no-arg constructor leaves the listener null, which is why onPause
     * closes the fragment.
     */
    public static class ListChoiceDialog extends NoRestoreDialogFragment {

        int category;
        int sortBy;
        CategorySortDialog.OnSelectListener listener;

        public ListChoiceDialog() {

        }

        @SuppressLint("ValidFragment")
        public ListChoiceDialog(int category, int sortBy, CategorySortDialog.OnSelectListener listener) {
            this.category = category;
            this.sortBy = sortBy;
            this.listener = listener;
        }


        @Override
        public Dialog createDialog() {
            // category and sortBy keep their int default of 0 when the no-arg constructor was
            // used.
            CategorySortDialog dialog = new CategorySortDialog(getActivity(), category, sortBy);
            dialog.setOnSelectListener(listener);
            return dialog;
        }

        /**
         * Closes the dialog whenever the fragment pauses, since its fields do not survive being
         * recreated.
         */
        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Fragment wrapper around PasswordDialog. All settings live in constructor fields and are
     * handed to PasswordDialog unchanged in createDialog.
     */
    public static class TextInputDialog extends NoRestoreDialogFragment {

        private InputValidator validator;
        private OnCancelListener cancelListener;
        private boolean retryOnResume;
        private boolean showConfirmInput;
        private boolean showCancel;
        private int headerRes;
        private int hintRes;
        /**
         * Passed as PasswordDialog's infoRes: the string resource for the info text, or 0 to hide
         * it.
         */
        private int layoutRes;

        public TextInputDialog() {

        }
        @Override
        public void readArguments() {
            super.readArguments();
            // Without a validator the dialog cannot work, so close it
            if (validator == null) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Only when retryOnResume is set is the dialog dropped on pause instead of kept.
            if (retryOnResume) {
                dismissAllowingStateLoss();
            }
        }

        /**
         * cancelListener runs before the base class handles the cancel. It is reached through
         * PasswordDialog's Cancel button, the back key and other cancels of the dialog, but not
         * when accepted input dismisses it.
         */
        @Override
        public void onCancel(DialogInterface dialog) {
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
            super.onCancel(dialog);
        }

        @SuppressLint("ValidFragment")
        public TextInputDialog(InputValidator validator, OnCancelListener cancelListener, boolean retryOnResume,
                               boolean showCancel, boolean showConfirmInput, int headerRes, int hintRes, int layoutRes) {
            this.validator = validator;
            this.cancelListener = cancelListener;
            this.retryOnResume = retryOnResume;
            this.headerRes = headerRes;
            this.hintRes = hintRes;
            this.showCancel = showCancel;
            this.showConfirmInput = showConfirmInput;
            this.layoutRes = layoutRes;
        }

        @Override
        public Dialog createDialog() {
            // The argument order differs from this class's constructor: headerRes becomes the
            // title, hintRes the header text and layoutRes the info text, followed by showCancel
            // and showConfirmInput.
            return new PasswordDialog(getActivity(), validator, headerRes, hintRes, layoutRes,showCancel, showConfirmInput);
        }
    }

    /**
     * Configurable message dialog. One of four constructors fills the fields, setIconInverted may
     * change the icon choice, and buildDialog turns them into an AlertDialog.
     */
    public static class MessageDialog extends NoRestoreDialogFragment {

        int headerRes, iconRes, messageRes, positiveRes, negativeRes;
        boolean showNegative, cancelable, iconInverted;
        OnClickListener listener;
        /**
         * Text fallbacks, used only when headerRes or messageRes is 0; set by the String
         * constructors.
         */
        String header, message;

        /**
         * Leaves every resource id at 0 and both strings null, so buildDialog would add no icon,
         * title or message.
         */
        public MessageDialog() {
            iconInverted = false;
        }

        public Dialog buildDialog(Context c) {
            AlertDialog.Builder builder = new AlertDialog.Builder(c);

            int iconRes = this.iconRes;
            Drawable icon = null;
            // Resource 0 means no icon. Otherwise iconInverted true takes the default icon from
            // IconDrawableCache, and false takes the tinted one.
            if(iconRes != 0) {
                if (this.iconInverted) {
                    icon = IconDrawableCache.getInstance().getDefaultIcon(iconRes);
                } else {
                    icon = IconDrawableCache.getInstance().getTintIcon(iconRes);
                }
            }

            if(icon != null) {
                builder.setIcon(icon);
            }

            // A resource id wins over the String: when headerRes is set, header is ignored, and
            // when both are unset the dialog has no title. The message follows the same rule.
            if(headerRes != 0) {
                builder.setTitle(headerRes);
            } else if(header != null) {
                builder.setTitle(header);
            }

            if(messageRes != 0) {
                builder.setMessage(messageRes);
            } else if(message != null) {
                builder.setMessage(message);
            }

            // The positive button is always added with the caller's listener. The negative button
            // has no listener and only closes the dialog.
            builder.setPositiveButton(positiveRes, listener);
            if(showNegative) {
                builder.setNegativeButton(negativeRes, null);
            }

            AlertDialog dialog = builder.create();
            // cancelable only governs touches outside the window; the back key is not affected
            // here.
            dialog.setCanceledOnTouchOutside(cancelable);
            if(icon != null) {
                dialog.setIcon(icon);
            }
            return dialog;
        }

        /**
         * The settings exist only in fields set by the constructors, so the dialog is closed on
         * every pause rather than kept around.
         */
        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }

        /**
         * Main constructor that the other three delegate to; negativeRes is used only when
         * showNegative is true.
         */
        @SuppressLint("ValidFragment")
        public MessageDialog(int icon, int headerRes, int messageRes,
                             int positiveRes, int negativeRes, boolean showNegative, boolean cancelable,
                             OnClickListener listener) {
            super();
            this.headerRes = headerRes;
            this.iconRes = icon;
            this.messageRes = messageRes;
            this.positiveRes = positiveRes;
            this.negativeRes = negativeRes;
            this.listener = listener;
            this.showNegative = showNegative;
            this.cancelable = cancelable;
        }

        /**
         * Uses the standard OK/Cancel labels and cancelable true; showNegative decides whether
         * Cancel appears.
         */
        @SuppressLint("ValidFragment")
        public MessageDialog(
                int icon, int headerRes, int messageRes,
                boolean showNegative,
                OnClickListener listener) {
            this(icon, headerRes, messageRes,
                    android.R.string.ok, android.R.string.cancel, showNegative,
                    true, listener);
        }

        /**
         * messageRes is forced to 0, so buildDialog falls through to messageText.
         */
        @SuppressLint("ValidFragment")
        public MessageDialog(
                int icon, int headerRes, String messageText,
                boolean showNegative,
                OnClickListener listener) {
            this(icon, headerRes, 0,
                    android.R.string.ok, android.R.string.cancel, showNegative,
                    true, listener);
            this.message = messageText;
        }

        /**
         * headerRes is forced to 0, so buildDialog shows headerText as the title.
         */
        @SuppressLint("ValidFragment")

        public MessageDialog(
                int icon, String headerText, int messageRes,
                boolean showNegative,
                OnClickListener listener) {
            this(icon, 0, messageRes,
                    android.R.string.ok, android.R.string.cancel, showNegative,
                    true, listener);
            this.header = headerText;
        }

        @Override
        public Dialog createDialog() {
            return buildDialog(getActivity());
        }

        /**
         * Takes effect only if called before the dialog is built, since buildDialog reads the flag
         * when it chooses the icon.
         */
        public void setIconInverted(boolean iconInverted) {
            this.iconInverted = iconInverted;
        }
    }

    /**
     * Date picker fragment. The listener and the start year and month are kept in fields and
     * handed to ColorUtils.createDatePicker.
     */
    public static class DatePickerDialogFragment extends NoRestoreDialogFragment{

        DatePickerDialog.OnDateSetListener listener;
        int startYear;
        int startMonth;

        public DatePickerDialogFragment() {

        }

        @SuppressLint("ValidFragment")
        public DatePickerDialogFragment(DatePickerDialog.OnDateSetListener listener, int startYear, int startMonth) {
            this.listener = listener;
            this.startYear = startYear;
            this.startMonth = startMonth;
        }

        @Override
        public Dialog createDialog() {
            Dialog dialog = ColorUtils.createDatePicker(getActivity(), listener, startYear, startMonth, 1, true);
            // Both the back key and an outside touch close the picker.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Explains the color dictionary and offers a download button only when a market app can open
     * the search; otherwise the single button is a plain OK.
     */
    public static class ColorDictDialog extends NoRestoreDialogFragment {
        @Override
        public Dialog createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dialog_colordict_title);
            builder.setMessage(R.string.dialog_colordict_message);

            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pname:com.sylalor.colordict"));
            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET removes the launched store screen from this
            // app's task when the task is reset.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // The button is chosen when the dialog is built. The catch below covers the case where
            // the target activity is no longer available when the user taps.
            if (AppFlags.marketAvailable && RatingPrompt.canHandleIntent(getActivity(), intent)) {
                builder.setPositiveButton(R.string.dialog_colordict_download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getContext(), R.string.editor_error_unexpected, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            } else {
                // Empty listener: the button just closes the dialog, which AlertDialog does for
                // any button.
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            }

            return builder.create();
        }
    }

    /**
     * Fragment holding a ready-made SingleInputDialog; each createDialog call returns that same
     * instance.
     */
    public static class NameInputDialog extends NoRestoreDialogFragment{

        SingleInputDialog dialog;

        @SuppressLint("ValidFragment")
        public NameInputDialog(Context c, InputCallback callback, int titleRes) {
            dialog = new SingleInputDialog(c, titleRes, callback);
        }

        public NameInputDialog(){

        }

        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }

        @Override
        public Dialog createDialog() {
            return dialog;
        }

        /**
         * Forwards to SingleInputDialog.setInitialText. The text is applied in the dialog's
         * onStart, so this must be called before the dialog is shown.
         */
        public void setInputText(String text){
            dialog.setInitialText(text);
        }
    }

    /**
     * Wraps a DateNotesDialog built in the constructor. updateEntries can refill that same dialog
     * instance with the notes of another date.
     */
    public static class CalendarDialog extends NoRestoreDialogFragment {

        DateNotesDialog calendarDialog;

        public CalendarDialog() {

        }

        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }

        @SuppressLint("ValidFragment")
        public CalendarDialog(NoteListHost listHost, ArrayList<NoteRecord> entries, Calendar date) {
            calendarDialog = DateNotesDialog.create(listHost);
            // Both entries and date are needed; if either is null, the notes are left for a later
            // updateEntries call.
            if(entries != null && date != null) {
                updateEntries(entries, date);
            }
        }

        @Override
        public Dialog createDialog() {
            return calendarDialog;
        }

        public void updateEntries(ArrayList<NoteRecord> entries, Calendar date) {
            calendarDialog.showNotesForDate(date, entries);
        }
    }

    /**
     * Shows a MenuDialog for the host registered by createDefaultDialog.
     */
    public static class DefaultDialog extends NoRestoreDialogFragment{
        @Override
        public Dialog createDialog() {
            // The target fragment must implement ListRefresher, or this cast throws
            // ClassCastException.
            ListRefresher listHost = (ListRefresher)getTargetFragment();
            return new MenuDialog(listHost);
        }

        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }
    }

    public static class ViewOptionsDialog extends NoRestoreDialogFragment{
        @Override
        public Dialog createDialog() {
            // getInt returns 0 for a missing key, so each value falls back to 0 if the Bundle
            // lacks it.
            Bundle args = getArguments();
            int category = args.getInt("color");
            int sortBy = args.getInt("sort");
            int viewType = args.getInt("view_type");

            ListRefresher listHost = (ListRefresher)getTargetFragment();
            // The dialog theme comes from ColorUtils.getDialogTheme for the current activity.
            return new NotesOptionsDialog(listHost,ColorUtils.getDialogTheme(getActivity()), category, sortBy, viewType);
        }

        @Override
        public void onPause() {
            super.onPause();
            dismissAllowingStateLoss();
        }
    }
}
