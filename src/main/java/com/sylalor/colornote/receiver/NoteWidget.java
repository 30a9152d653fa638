/*
 * Widget provider that reports widget type 1 to the shared base.
 */
package com.sylalor.colornote.receiver;

public class NoteWidget extends AbstractNoteWidget {

    @Override
    public int getWidgetType() {
        return 1;
    }

}
