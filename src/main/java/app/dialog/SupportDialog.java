/*
 * Dialog that hands content, view lookup, titles, menus and window features to a lazily created
 * AppCompatDelegate, so AppCompat theming and views work inside a plain Dialog. The constructor
 * resolves the theme, creates the delegate and calls its onCreate with null, and later lifecycle
 * calls (onCreate, onStop) are forwarded around the framework ones. Key events go through
 * KeyEventDispatcher with a component that falls back to the framework Dialog dispatch.
 * Action-mode callbacks decline to start modes and ignore start and finish notices.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.KeyEventDispatcher;

import app.resources.ThemeResources;

public class SupportDialog extends Dialog implements SupportCallbacks {

    private AppCompatDelegate delegate;

    public SupportDialog(Context context, int themeResId) {
        // The theme is resolved here for the framework Dialog and again below for the delegate; a
        // themeResId of 0 means take it from the context.
        super(context, resolveThemeId(context, themeResId));

        final AppCompatDelegate delegate = getDelegate();
        delegate.setTheme(resolveThemeId(context, themeResId));
        delegate.onCreate(null);
    }

    /**
     * Zero is treated as unset: the context theme's dialogTheme attribute is resolved, following
     * references, and its resource id is returned in place of 0.
     */
    private static int resolveThemeId(Context context, int themeId) {
        if (themeId == 0) {
            // If the provided themeId is 0, then retrieve the one from the context's theme
            final TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(ThemeResources.dialogTheme, outValue, true);
            themeId = outValue.resourceId;
        }
        return themeId;
    }

    /**
     * Creates the delegate on first use and reuses it afterwards; this dialog serves as both the
     * host Dialog and its callback.
     */
    public AppCompatDelegate getDelegate() {
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, this);
        }
        return delegate;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final View decor = getWindow().getDecorView();
        // KeyEventDispatcher uses the decor view and this dialog to decide whether the event is
        // handled before it reaches keyCallback, whose path ends in the framework Dialog dispatch.
        return KeyEventDispatcher.dispatchKeyEvent(keyCallback, decor, this, event);
    }

    private final KeyEventDispatcher.Component keyCallback = new KeyEventDispatcher.Component() {
        @Override
        public boolean superDispatchKeyEvent(KeyEvent event) {
            return SupportDialog.this.superDispatchKeyEvent(event);
        }
    };

    /**
     * Lets the anonymous component reach Dialog.dispatchKeyEvent directly; calling
     * dispatchKeyEvent here would loop back into the override above.
     */
    boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory() runs before super.onCreate and onCreate() after it with the saved
        // state; keep this order.
        getDelegate().installViewFactory();
        super.onCreate(savedInstanceState);
        getDelegate().onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return getDelegate().requestWindowFeature(featureId);
    }


    @Override
    public <T extends View> T findViewById(int id) {
        // Lookup goes through the delegate because content is installed by the delegate rather
        // than by Dialog.setContentView.
        return getDelegate().findViewById(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        getDelegate().setTitle(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // Both the framework window title and the delegate's title are set; the resource id is
        // turned into a string for the delegate.
        getDelegate().setTitle(getContext().getString(titleId));
    }

    @Override
    public ActionMode onWindowStartingSupportActionMode(ActionMode.Callback request) {
        // Always returns null, so callers never receive an ActionMode from this dialog.
        return null;
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    /**
     * Start and finish notices for support action modes are ignored.
     */
    @Override
    public void onSupportActionModeStarted(ActionMode delegate) {

    }

    @Override
    public void onSupportActionModeFinished(ActionMode delegate) {

    }
}
