/*
 * Configures a home-screen widget. It reads the widget id from the launching intent, maps the
 * widget's provider class to a widget type, and shows a note list fragment. A note id given to
 * applyNoteToWidget saves the widget state and finishes with RESULT_OK and the widget id. A
 * negative id instead opens an add-new menu dialog, whose item starts a note insert for result;
 * the new note's id then returns through onActivityResult into applyNoteToWidget. The main view
 * fades out while that dialog is open, and fades back in on cancel or on any other result.
 */
package com.sylalor.colornote.activity;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;

import app.backuplocal.ActionMenuFragment;
import sm.fragments.NoteListFragment;
import app.backuplocal.SelectableListFragment;
import app.backuplocal.SelectionHost;
import app.icons.ColorTheme;
import app.gallarix.NoteToolbar;
import app.menu.MenuBuilder;
import app.menu.MenuFactory;
import app.menu.MenuHost;
import app.menu.MenuItemListener;
import app.store.IntentFactory;
import app.widget.WidgetBuilder;
import sm.util.Toaster;

public class NoteWidgetConfigure extends ThemeFragmentActivity
    implements MenuHost, SelectionHost {

    /**
     * Stays 0, which equals INVALID_APPWIDGET_ID, when the launching intent has no extras, and
     * that makes onCreate finish.
     */
    private int appWidgetId;
    /**
     * 0 means unknown; it is set only when provider info is found for the widget id.
     */
    private int widgetType;
    Fragment contentFragment;
    Dialog selectionDialog;
    View mainView;

    /**
     * Brings back the main view hidden by showNoteSelector when the user backs out of the add-new
     * dialog.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            mainView.setVisibility(View.VISIBLE);
            Animation appear = AnimationUtils.loadAnimation(NoteWidgetConfigure.this,
                    android.R.anim.fade_in);
            mainView.startAnimation(appear);
        }
    };

    /**
     * Example: id 42 saves widget state linking appWidgetId to note 42 and finishes with
     * RESULT_OK. Id -1 opens the note selector instead. The result intent carries
     * EXTRA_APPWIDGET_ID so the widget host knows which widget was configured.
     */
    public void applyNoteToWidget(long id) {
        if (id < 0) {
            showNoteSelector();
        } else {
            WidgetBuilder.saveWidgetState(this, appWidgetId, id, widgetType);
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            setResult(RESULT_OK, resultValue);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The new note's URI comes back as the result intent's action string. parseId reads
            // its trailing numeric segment, so a URI ending in /42 gives 42.
            Uri uri = Uri.parse(data.getAction());
            long id = ContentUris.parseId(uri);
            applyNoteToWidget(id);
        } else {
            // Any other result, including a cancelled insert, shows the main view again.
            mainView.setVisibility(View.VISIBLE);
            Animation appear = AnimationUtils.loadAnimation(NoteWidgetConfigure.this,
                    android.R.anim.fade_in);
            mainView.startAnimation(appear);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected boolean supportsDynamicTheme() {
        // Theme changes are not applied live on this screen, so applyTheme is left empty.
        return false;
    }

    @Override
    protected void applyTheme(ColorTheme theme, boolean refreshOnly) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setThemeId(2);
        setContentView(R.layout.widget_configure_activity);

        Bundle extras = getIntent().getExtras();

        mainView = findViewById(R.id.widget_configure_main);

        if (extras != null) {
            appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetProviderInfo providerInfo = AppWidgetManager.getInstance(this)
                    .getAppWidgetInfo(appWidgetId);
            // getAppWidgetInfo returns null for an id it does not know, leaving widgetType at 0.
            if (providerInfo != null) {
                widgetType = WidgetBuilder.getWidgetType(providerInfo.provider.getClassName());
            }
        }

        // Without a valid id and a known type there is no widget to save the note against. The
        // user gets an error toast and the activity finishes without setting a result.
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || widgetType == 0) {
            Toaster.makeText(this, R.string.something_wrong_happened, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // A restored fragment is reused after recreation; only on first creation is a new note
        // list put into main_fragment.
        contentFragment = getSupportFragmentManager().findFragmentById(R.id.main_fragment);

        if (contentFragment == null) {
            contentFragment = NoteListFragment.newInstance();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_fragment, contentFragment);
            // Transition 0 means no transition animation.
            transaction.setTransition(0);
            transaction.commit();
        }
    }


    @Override
    public void refresh() {
    }

    @Override
    public void bindMenu(ActionMenuFragment menuFragment, MenuBuilder selectionMenu) {
    }

    @Override
    public void onSelectionClosed() {
    }

    @Override
    public void onSelectionOpened() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    protected void onKeyboardVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public NoteToolbar getMenuHelper() {
        return null;
    }

    @Override
    public boolean shouldReload(SelectableListFragment fragment) {
        return true;
    }

    /**
     * Opens the add-new menu as a dialog and fades out the main view behind it. The dialog is kept
     * in selectionDialog so that a menu choice can dismiss it.
     */
    void showNoteSelector() {
        MenuItemListener menuItemListener = new MenuItemListener() {
            @Override
            public boolean onMenuItemSelected(int itemId, String groupId, MenuSource source) {
                // The dialog is dismissed before the insert starts, so it is not left over the
                // screen when the result returns.
                if (selectionDialog != null) {
                    selectionDialog.dismiss();
                    selectionDialog = null;
                }

                // A new note of the chosen type is created. Its id comes back through
                // onActivityResult.
                Intent intent = IntentFactory.insertColorIntent(NoteWidgetConfigure.this,
                        NoteColumns.Notes.CONTENT_URI, 0, itemId, 0);

                // Request code 1 matches the check in onActivityResult.
                startActivityForResult(intent, 1);
                return true;
            }
        };

        Dialog dialog = MenuFactory.createAddNewMenu(this, menuItemListener, null)
                .createDialog(this);
        dialog.setOnCancelListener(cancelListener);
        selectionDialog = dialog;
        selectionDialog.show();
        mainView.setVisibility(View.INVISIBLE);
        Animation disappear = AnimationUtils.loadAnimation(NoteWidgetConfigure.this,
                android.R.anim.fade_out);
        mainView.startAnimation(disappear);
    }
}
