/*
 * Stateless static helpers for the screens and services. They convert between dp and pixels, set
 * view sizes, build spans for checked and locked titles, sort notes, and pick icons by mode. They
 * also build link intents, check process state, and handle temp files shared through the app's
 * FileProvider. Colours come from ColorMath and from the current AppSettings theme.
 */
package app.layout;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

import sm.color.ColorMath;

/**
 * Small display, text and process helpers shared by the screens and services.
 */
public final class DisplayUtils {
    /** The authority of the app's file provider (see UriGuard). */
    public static final String FILE_PROVIDER_AUTHORITY = "note.example.provider.fileprovider";

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies by the display density; for example, 16 dp at density 2.625 is
        // 42.0, which rounds to 42 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    public static int pxToDp(Context context, int px) {
        // Divides as a float before rounding; for example, 42 px at density 2.625 gives 16 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The colour with its alpha byte replaced; the alpha comes first, unlike ColorMath. */
    public static int withAlpha(int alpha, int color) {
        return ColorMath.withAlpha(color, alpha);
    }

    /** The size in bytes that the bundle takes when parcelled. */
    public static int getBundleSize(Bundle bundle) {
        // Parcels come from a pool, and the recycle in finally returns this one even when writing
        // throws, as it does for a value that can't be parcelled.
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeBundle(bundle);
            return parcel.dataSize();
        } finally {
            parcel.recycle();
        }
    }

    public static int getParcelableSize(Parcelable value) {
        Parcel parcel = Parcel.obtain();
        try {
            // Flags 0 write the object as a plain value, not as a return value.
            parcel.writeParcelable(value, 0);
            return parcel.dataSize();
        } finally {
            parcel.recycle();
        }
    }

    public static void setViewHeight(View view, int height) {
        // A view with no params gets plain ViewGroup.LayoutParams with MATCH_PARENT width;
        // setLayoutParams also requests a new layout.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    public static void setViewWidth(View view, int width) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Missing params get WRAP_CONTENT height, unlike the MATCH_PARENT width that setViewHeight
        // uses.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        params.width = width;
        view.setLayoutParams(params);
    }

    /** Makes a button a square of {@code size} pixels. */
    public static void applyButtonSize(View button, int size) {
        ViewGroup.LayoutParams params = button.getLayoutParams();
        if (params == null) {
            // Both sides are set even when params already exist, so any earlier size is
            // overwritten.
            params = new ViewGroup.LayoutParams(size, size);
        }
        params.width = size;
        params.height = size;
        button.setLayoutParams(params);
    }

    public static void setImageTint(ImageView view, int color) {
        // SRC_IN keeps the image's alpha and replaces its colour, so a shaped icon takes the solid
        // colour inside its outline.
        view.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /** The text struck through, as a checked item or a done note shows. */
    public static Spannable toCheckedText(CharSequence text) {
        // Null becomes empty text. The span covers the whole text and is exclusive at both ends,
        // so it does not spread onto text inserted at its edges.
        SpannableString s = new SpannableString(text == null ? "" : text);
        s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /** The title of a locked note, in italics. */
    public static CharSequence formatLocked(String title) {
        SpannableString s = new SpannableString(title == null ? "" : title);
        s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    /** The text of an archived row; the dimming itself is the text colour. */
    public static String formatDimmedText(String text) {
        return text == null ? "" : text;
    }

    public static CharSequence formatRelativeTime(Context context, long time) {
        // Measures against the current clock, with minutes as the finest unit and abbreviated unit
        // names.
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
    }

    /** The first non-blank line of the text, trimmed. */
    public static String getTitleFromText(String text) {
        if (text == null) {
            return "";
        }
        // Example: "\n  Shopping \nmilk" gives "Shopping". A \r left by \r\n line endings is
        // whitespace, so trim removes it, and text made only of blank lines gives "".
        for (String line : text.split("\n")) {
            if (line.trim().length() > 0) {
                return line.trim();
            }
        }
        return "";
    }

    public static boolean isValidEmail(CharSequence email) {
        // matches requires the whole text to be one address, not merely to contain one.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The visible child under the vertical middle of the list, or null when it has none. */
    public static View getCenterChild(AbsListView list) {
        // Child top and bottom are relative to the list, as the middle is, and a child that only
        // touches the middle line still counts.
        int middle = list.getHeight() / 2;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.getTop() <= middle && child.getBottom() >= middle) {
                return child;
            }
        }
        // When the middle falls in a gap such as a divider, the first visible child is returned,
        // so null means only that the list is empty.
        return list.getChildCount() > 0 ? list.getChildAt(0) : null;
    }

    /** Orders a day's or an agenda's notes by their reminder start, then by title. */
    public static void sortNotes(java.util.List<com.sylalor.colornote.data.NoteRecord> notes) {
        java.util.Collections.sort(notes, new java.util.Comparator<com.sylalor.colornote.data.NoteRecord>() {
            @Override
            public int compare(com.sylalor.colornote.data.NoteRecord a, com.sylalor.colornote.data.NoteRecord b) {
                // Compares the longs directly rather than subtracting them, since a difference
                // cast to int could overflow and reverse the order.
                if (a.getStart() != b.getStart()) {
                    return a.getStart() < b.getStart() ? -1 : 1;
                }
                // Ties on start are ordered by title, ignoring case, so "apple" comes before
                // "Banana".
                return String.valueOf(a.getTitle()).compareToIgnoreCase(String.valueOf(b.getTitle()));
            }
        });
    }

    public static void prepareNotes(java.util.ArrayList<com.sylalor.colornote.data.NoteRecord> notes) {
        sortNotes(notes);
    }

    /** The icon of a sort (group) mode, shown on the sort tab and the sort menu item. */
    public static int getSortModeIcon(int sortMode) {
        // Only mode 3 gets the labels icon; every other mode, including unknown ones, gets the
        // dialog-menu labels icon.
        return sortMode == 3 ? com.sylalor.colornote.R.raw.ic_labels : com.sylalor.colornote.R.raw.ic_dialogmenu_labels;
    }

    public static int getSortPosition(int sortMode) {
        return getSortModeIcon(sortMode);
    }

    /** The icon of a layout mode: list modes 1 and 3, grid modes 2 and 4. */
    public static int getViewPosition(int viewMode) {
        // Any value other than 2 or 4 falls to the text icon, as the list modes do.
        return viewMode == 2 || viewMode == 4 ? com.sylalor.colornote.R.raw.ic_note_checklist
                : com.sylalor.colornote.R.raw.ic_note_text;
    }

    public static boolean isRtlLocale(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL;
    }

    /** A view intent for the link; a bare address gets http://. */
    public static Intent createOpenLinkIntent(Context context, String url) {
        String link = url.trim();
        if (!link.contains("://") && !link.startsWith("mailto:") && !link.startsWith("tel:")) {
            link = "http://" + link;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // NEW_TASK lets the intent be started from a non-activity context, such as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** This process's importance, one of ActivityManager.RunningAppProcessInfo.IMPORTANCE_*. */
    public static int getImportance(Context context) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // getMyMemoryState fills the info for the calling process, so no ActivityManager instance
        // is needed.
        ActivityManager.getMyMemoryState(info);
        return info.importance;
    }

    public static boolean isInBackground(Context context) {
        // Larger importance values mean less important, so anything past a foreground service
        // counts as background, including a process that is only IMPORTANCE_VISIBLE.
        return getImportance(context) > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND_SERVICE;
    }

    /** Whether a live thread of this process has the given name. */
    public static boolean isThreadGuarded(String threadName) {
        // Takes a snapshot of every live thread together with its stack, which costs more than the
        // name check itself; names must match exactly, including case.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadName.equals(thread.getName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // The lookup reports absence only by throwing NameNotFoundException.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's own temporary folder for shared files, made when missing. */
    public static File getTempDir(Context context) {
        // Lives under the cache dir, so the system may clear it when storage runs low; it is
        // created on first use.
        File dir = new File(context.getCacheDir(), "temp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public static Uri getFileUri(Context context, File file) {
        // The file must lie under a path the provider declares for this authority, or FileProvider
        // throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    /** The colour item of a note menu shows the colour fill icon of the note editor. */
    public static void updateColorItem(Context context, int colorIndex, app.menu.MenuItemModel item) {
        item.loadIcon(com.sylalor.colornote.R.drawable.edit_fill_button);
    }

    /** The colour fill button's round icon, filled with the note colour of the given index. */
    public static android.graphics.drawable.Drawable getColorButtonDrawable(Context context, int colorIndex) {
        // mutate gives this drawable its own state, so setColor does not recolour other uses of
        // the same resource; the resource must be a GradientDrawable or the cast fails.
        android.graphics.drawable.GradientDrawable shape = (android.graphics.drawable.GradientDrawable)
                androidx.core.content.ContextCompat.getDrawable(context, com.sylalor.colornote.R.drawable.edit_fill_button).mutate();
        shape.setColor(AppSettings.getColorTheme(context).getNoteColor(colorIndex));
        return shape;
    }
}
