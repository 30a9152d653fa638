/*
 * Reads URLSpan links out of styled text into Link records and classifies each by its URL scheme
 * or host. Link spans are rewritten for display in one of two ways: removed entirely in a copy, or
 * replaced by underlines in place. Query highlighting is handed to SpanUtils.
 */
package app.notify;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import java.util.ArrayList;

import sm.notify.SpanUtils;

/**
 * The links of a checklist item's text, and how its row shows them.
 */
public class LinkHelper {

    /** One link: its text, its address and its type (1 phone, 2 email, 3 map, 4 twitter, 5 web). */
    public static class Link {
        public final String title;
        public final String url;
        public final int type;

        public Link(String title, String url, int type) {
            this.title = title;
            this.url = url;
            this.type = type;
        }
    }

    /** The links that the text's URL spans hold, in their order in the text. */
    public static ArrayList<Link> findLinks(Spanned text) {
        ArrayList<Link> links = new ArrayList<>();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            // The title is the spanned text, which can differ from the URL it points to.
            String title = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            links.add(new Link(title, span.getURL(), typeOf(span.getURL())));
        }
        return links;
    }

    static int typeOf(String url) {
        // Lowercased with the root locale so matching ignores case in any user locale; for
        // example, TEL:123 is type 1.
        String u = url.toLowerCase(java.util.Locale.ROOT);
        if (u.startsWith("tel:")) return 1;
        if (u.startsWith("mailto:")) return 2;
        if (u.startsWith("geo:")) return 3;
        if (u.contains("://twitter.com") || u.contains("://www.twitter.com")) return 4;
        return 5;
    }

    public static void highlightQuery(Spannable text, String query, int color) {
        SpanUtils.highlightMatches(text, query, color);
    }

    /** Whether one link covers the whole text. */
    public static boolean isWholeLink(Spanned text) {
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        // A single link with other text around it, or two adjacent links that together fill the
        // text, both give false.
        return spans.length == 1 && text.getSpanStart(spans[0]) == 0
                && text.getSpanEnd(spans[0]) == text.length();
    }

    public static CharSequence removeLinkSpans(Spanned text) {
        // Edits a copy, so the caller's text keeps its links.
        SpannableString copy = new SpannableString(text);
        for (URLSpan span : copy.getSpans(0, copy.length(), URLSpan.class)) {
            copy.removeSpan(span);
        }
        return copy;
    }

    /** Links are underlined in the row's own text colour; the row's button opens them. */
    public static void applyLinkStyle(Spannable text) {
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // start and end are read before removal, since a removed span has no position.
            text.removeSpan(span);
            // Exclusive bounds keep text typed at either edge out of the underline.
            text.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
