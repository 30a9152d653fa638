/*
 * Immutable, serializable note body. It is generic in its title and content type, so the same
 * shape holds plain text or encrypted packets. The lock type and modification time are copied
 * unchanged by both encryption and decryption.
 */
package sm.sync;

import java.io.Serializable;

/**
 * The synced body of a note: title and content (plain text or encrypted packets), the lock type
 * and the modification time.
 */
public class NoteContent<T> implements Serializable {
    public final T title;
    public final T content;
    public final int locked;
    public final AccountTime modified;

    public NoteContent(T title, T content, int locked, AccountTime modified) {
        this.title = title;
        this.content = content;
        this.locked = locked;
        this.modified = modified;
    }
}
