/*
 * Widget provider that reports widget type 2 to the shared base.
 */
package com.sylalor.colornote.receiver;

public class NoteWidget2x2 extends AbstractNoteWidget {

    @Override
    public int getWidgetType() {
        return 2;
    }
}
