/*
 * Turns the plain text of a checklist note into CheckItem objects, and into a styled CharSequence
 * for display. formatChecklist builds on parseCheckItems, so both drop blank lines in the same
 * way.
 */
package sm.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;

import java.util.ArrayList;

import app.store.CheckItem;

/**
 * Text helpers of note bodies.
 */
public class TextUtil {

    /** The items of a checklist note's text, one per non-empty line. */
    public static ArrayList<CheckItem> parseCheckItems(String text) {
        // Null text gives an empty, mutable list rather than null, so callers can iterate without
        // checking.
        ArrayList<CheckItem> items = new ArrayList<>();
        if (text == null) {
            return items;
        }
        // Empty and whitespace-only lines are dropped, so "a\n \nb" gives two items, one parsed
        // from "a" and one from "b".
        for (String line : text.split("\n")) {
            if (line.trim().length() > 0) {
                items.add(CheckItem.parse(line));
            }
        }
        return items;
    }

    /**
     * A checklist note's text for a list row or widget: one item a line without its mark. With
     * strikeChecked the checked items are struck through; with checkedLast they follow the open ones.
     */
    public static CharSequence formatChecklist(Context context, String text, boolean strikeChecked, boolean checkedLast) {
        ArrayList<CheckItem> items = parseCheckItems(text);
        SpannableStringBuilder sb = new SpannableStringBuilder();
        // With checkedLast, pass 0 emits the open items and pass 1 the checked ones, keeping order
        // within each group. For example, open A, checked B, open C comes out as A, C, B.
        for (int pass = 0; pass < 2; pass++) {
            for (CheckItem item : items) {
                // Without checkedLast every item goes in the first pass.
                if (checkedLast && item.isChecked() != (pass == 1) || !checkedLast && pass == 1) {
                    continue;
                }
                // A newline goes only between items, so the result never starts or ends with a
                // line break.
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                // start marks where this item's text begins, so the strike span covers the text
                // but not the separator before it.
                int start = sb.length();
                sb.append(item.getText());
                if (strikeChecked && item.isChecked()) {
                    // EXCLUSIVE_EXCLUSIVE keeps the span from taking in text inserted later at
                    // either of its edges.
                    sb.setSpan(new StrikethroughSpan(), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return sb;
    }
}
