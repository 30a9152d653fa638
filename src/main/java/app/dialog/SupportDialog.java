package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.c;
import androidx.core.view.d;

import app.resources.ThemeResources;
import sm.support.SupportDelegate;

/**
 * Dialog that forwards content, title, menu, create and stop calls to the object returned by
 * getDelegate().
 */
public class SupportDialog extends Dialog implements SupportCallbacks {

    private c delegate;

    public SupportDialog(Context context, int themeResId) {
        // The theme id is resolved before super() runs and again for the delegate, so both receive
        // the same id.
        super(context, resolveThemeId(context, themeResId));

        final c delegate = getDelegate();
        delegate.D(resolveThemeId(context, themeResId));
        delegate.q(null);
    }

    private static int resolveThemeId(Context context, int themeId) {
        // Zero means take the id from the dialogTheme attribute; if that does not resolve,
        // resourceId stays 0.
        if (themeId == 0) {
            // If the provided themeId is 0, then retrieve the one from the context's theme
            final TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(ThemeResources.dialogTheme, outValue, true);
            themeId = outValue.resourceId;
        }
        return themeId;
    }

    public c getDelegate() {
        // Created on first use and cached; the constructor makes the first call.
        if (delegate == null) {
            delegate = c.f(this, this);
        }
        return delegate;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final View decor = getWindow().getDecorView();
        // The callback must reach Dialog's own dispatch through superDispatchKeyEvent; calling
        // dispatchKeyEvent there would recurse.
        return d.e(keyCallback, decor, this, event);
    }

    private final d.a keyCallback = new d.a() {
        @Override
        public boolean t(KeyEvent event) {
            return superDispatchKeyEvent(event);
        }
    };

    /**
     * Package-private bridge so the anonymous callback can invoke Dialog's dispatchKeyEvent.
     */
    boolean superDispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // l() runs before super.onCreate and q() after it with the saved state; keep this order.
        getDelegate().l();
        super.onCreate(savedInstanceState);
        getDelegate().q(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().w();
    }

    public boolean supportRequestWindowFeature(int featureId) {
        return getDelegate().y(featureId);
    }


    @Override
    public <T extends View> T findViewById(int id) {
        return getDelegate().g(id);
    }

    @Override
    public void setContentView(int layoutResID) {
        getDelegate().A(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().B(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().C(view, params);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().c(view, params);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // The title goes to both Dialog and the delegate.
        getDelegate().E(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        // The id is turned into a string here because the delegate is given text, not an id.
        getDelegate().E(getContext().getString(titleId));
    }

    @Override
    public SupportDelegate startSupportMode(SupportDelegate.DelegateRequest request) {
        // Always returns null, so callers never receive a SupportDelegate from this dialog.
        return null;
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().m();
    }

    @Override
    public void onSupportModeStarted(SupportDelegate delegate) {

    }

    @Override
    public void onSupportModeStopped(SupportDelegate delegate) {

    }
}
