package app.store;

/**
 * One item of a checklist note. In the note text an item is one line: "[V] " before a checked
 * item, "[ ] " before an open one.
 */
public class CheckItem {
    static final String CHECKED = "[V] ";
    static final String OPEN = "[ ] ";

    private String text;
    private boolean checked;

    public CheckItem(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    /** Reads one line of a checklist note; a line without a mark is an open item. */
    public static CheckItem parse(String line) {
        if (line.startsWith(CHECKED) || line.startsWith("[v] ")) {
            return new CheckItem(line.substring(CHECKED.length()), true);
        }
        if (line.startsWith(OPEN)) {
            return new CheckItem(line.substring(OPEN.length()), false);
        }
        return new CheckItem(line, false);
    }

    public String getTitle() {
        return text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** The item's line in the note text. */
    @Override
    public String toString() {
        return (checked ? CHECKED : OPEN) + text;
    }
}
