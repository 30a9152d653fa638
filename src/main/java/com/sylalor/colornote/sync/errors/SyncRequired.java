/*
 * Plain checked exception with no fields; its four constructors mirror the message and cause
 * constructors of Exception.
 */
package com.sylalor.colornote.sync.errors;

public class SyncRequired extends Exception {
    public SyncRequired() {
        super();
    }

    public SyncRequired(String detailMessage) {
        super(detailMessage);
    }

    public SyncRequired(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public SyncRequired(Throwable throwable) {
        super(throwable);
    }
}
