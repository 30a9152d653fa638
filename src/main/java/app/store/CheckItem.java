/*
 * Converts between one checklist line and an item's text and checked state, and finds the links in
 * that text. parse and toString are inverses for marked lines, and getLinkedText refreshes the
 * list that getLinks and hasLinks read.
 */
package app.store;

import android.content.Context;
import android.text.SpannableString;

import java.util.ArrayList;

import app.notify.LinkHelper;
import sm.notify.SpanUtils;

/**
 * One item of a checklist note. In the note text an item is one line: "[V] " before a checked
 * item, "[ ] " before an open one.
 */
public class CheckItem {
    static final String CHECKED = "[V] ";
    static final String OPEN = "[ ] ";

    private String text;
    private boolean checked;
    /**
     * Starts empty and is replaced on each getLinkedText call, so it reflects the last text and
     * editable flag that were linked.
     */
    private ArrayList<LinkHelper.Link> links = new ArrayList<>();

    public CheckItem(String text, boolean checked) {
        this.text = text;
        this.checked = checked;
    }

    /** Reads one line of a checklist note; a line without a mark is an open item. */
    public static CheckItem parse(String line) {
        // A lowercase "[v] " also counts as checked, and both marks are 4 characters, so
        // CHECKED.length() cuts either. Example: "[v] milk" gives "milk", checked, which toString
        // writes back as "[V] milk".
        if (line.startsWith(CHECKED) || line.startsWith("[v] ")) {
            return new CheckItem(line.substring(CHECKED.length()), true);
        }
        if (line.startsWith(OPEN)) {
            return new CheckItem(line.substring(OPEN.length()), false);
        }
        // An unmarked line keeps its full text, and toString then puts "[ ] " in front of it.
        return new CheckItem(line, false);
    }

    public String getTitle() {
        // Same value as getText.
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

    /** Whether the text holds links; an edited list shows none, as a locked note's text does. */
    public boolean hasLinks(Context context, boolean editable) {
        // Called for its side effect of refreshing links.
        getLinkedText(context, editable);
        return !links.isEmpty();
    }

    /** The text with its links as spans; getLinks then lists them. */
    public SpannableString getLinkedText(Context context, boolean editable) {
        SpannableString linked = SpanUtils.buildSpannable(context, editable, text);
        links = LinkHelper.findLinks(linked);
        return linked;
    }

    public ArrayList<LinkHelper.Link> getLinks() {
        return links;
    }

    /** The item's line in the note text. */
    @Override
    public String toString() {
        return (checked ? CHECKED : OPEN) + text;
    }
}
