/*
 * View that tells registered ViewAttachListeners when it is attached to or detached from a window.
 * Listeners are added with addAttachListener and dropped when onSelected is called with them.
 */
package com.sylalor.colornote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import app.gallarix.ViewAttachListener;
import app.gallarix.SelectListener;

public class AnchorView extends View implements SelectListener {

    /**
     * The copy-on-write list lets a listener be removed, for example through onSelected, while an
     * attach or detach loop is iterating, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<ViewAttachListener> attachListeners = new CopyOnWriteArrayList<>();

    public AnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (ViewAttachListener listener : attachListeners) {
            listener.onViewAttachedToWindow(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (ViewAttachListener listener : attachListeners) {
            listener.onViewDetachedFromWindow(this);
        }
    }

    @Override
    public void onSelected(ViewAttachListener listener) {
        // Removing a listener that was never added does nothing.
        attachListeners.remove(listener);
    }

    public void addAttachListener(ViewAttachListener listener) {
        attachListeners.add(listener);
    }
}
