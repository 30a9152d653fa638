/*
 * Read-only contract that a device row binds: three display strings, the device's identity and a
 * highlight flag.
 */
package app.store;

import sm.sync.IdentityInfo;

/** One sync device shown as a row: what the device rows and the device dialog bind. */
public interface NoteItem {
    String getTitle();

    String getSubtitle();

    String getDateText();

    IdentityInfo getDevice();

    /** Whether the row stands for this device. */
    boolean isHighlighted();
}
