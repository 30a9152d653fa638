/*
 * Converts UUIDs to and from the 36-character hyphenated form; parseNotNull throws
 * IllegalArgumentException on malformed text.
 */
package sm.format;

import java.util.UUID;

/**
 * A UUID written in its standard text form.
 */
public class UuidConverter extends StringFormat<UUID> {
    public static final UuidConverter INSTANCE = new UuidConverter();
    /**
     * A second name for the same object.
     */
    public static final UuidConverter instance = INSTANCE;

    @Override
    public String formatNotNull(UUID uuid) {
        return uuid.toString();
    }

    @Override
    public UUID parseNotNull(String text) throws Exception {
        return UUID.fromString(text);
    }
}
