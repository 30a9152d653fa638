/*
 * Draws and clears search highlights on a note's text, and builds the linked text the read view
 * shows. Highlights are MatchSpans, so removing spans of that class never touches links or other
 * spans. The all-matches and current-match highlights differ only in colour, which lets
 * clearMatches remove one set and keep the other.
 */
package sm.notify;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.util.Linkify;

/**
 * Find-in-note highlights and link spans of a note's read view. Highlights are spans of their own
 * type, so clearing them leaves other spans alone.
 */
public class SpanUtils {

    /** A search highlight; its colour tells all matches from the current one. */
    static class MatchSpan extends BackgroundColorSpan {
        MatchSpan(int color) {
            super(color);
        }
    }

    /** Removes the highlights drawn in the given colour. */
    public static void clearMatches(Spannable spannable, int color) {
        // Colour is the only thing compared, so if both sets were drawn in the same colour, both
        // would be removed.
        for (MatchSpan span : spannable.getSpans(0, spannable.length(), MatchSpan.class)) {
            if (span.getBackgroundColor() == color) {
                spannable.removeSpan(span);
            }
        }
    }

    /** Highlights every occurrence of term, ignoring case. */
    public static void highlightMatches(Spannable spannable, String term, int color) {
        if (term == null || term.length() == 0) {
            return;
        }
        String text = spannable.toString();
        int len = term.length();
        // Runs only while the whole term still fits: with text of length 5 and a term of length 2,
        // it tries positions 0 to 3.
        for (int i = 0; i + len <= text.length(); i++) {
            // Compares char by char, ignoring case; on a match it adds a span and then jumps past
            // the match.
            if (text.regionMatches(true, i, term, 0, len)) {
                spannable.setSpan(new MatchSpan(color), i, i + len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Together with the loop's i++, scanning resumes right after the match, so matches
                // never overlap: "aaa" with term "aa" gets a single span from 0 to 2.
                i += len - 1;
            }
        }
    }

    public static void highlightCurrent(Spannable spannable, int start, int end, int color) {
        // The caller supplies the bounds; setSpan throws if they fall outside the text.
        spannable.setSpan(new MatchSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /** Removes every highlight. */
    public static void clearSpans(Spannable spannable) {
        for (MatchSpan span : spannable.getSpans(0, spannable.length(), MatchSpan.class)) {
            spannable.removeSpan(span);
        }
    }

    /**
     * The text with web, mail and phone links. A locked note shows no links.
     */
    public static SpannableString buildSpannable(Context context, boolean locked, String text) {
        // Null text becomes an empty string, so callers always get a spannable back.
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        if (!locked) {
            // The text is returned either way; only the link spans depend on the locked flag.
            Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
        return spannable;
    }
}
