package com.sylalor.colornote.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.concurrent.CopyOnWriteArrayList;

import sm.widget.AttachListener;
import app.gallarix.SelectListener;

/**
 * View that forwards its own window attach and detach events to registered listeners.
 */
public class AnchorView extends View implements SelectListener {

    /**
     * Copy-on-write list, so a listener may be removed (for example via onSelected) while the
     * attach or detach loop is iterating without breaking it.
     */
    private CopyOnWriteArrayList<AttachListener> attachListeners = new CopyOnWriteArrayList<>();

    public AnchorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        for (AttachListener listener : attachListeners) {
            listener.onViewAttachedToWindow(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        for (AttachListener listener : attachListeners) {
            listener.onViewDetachedFromWindow(this);
        }
    }

    /**
     * Selection unregisters the listener, so it gets no further attach or detach callbacks from
     * this view.
     */
    @Override
    public void onSelected(AttachListener listener) {
        attachListeners.remove(listener);
    }

    public void addAttachListener(AttachListener listener) {
        attachListeners.add(listener);
    }
}
