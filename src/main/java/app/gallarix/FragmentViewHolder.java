/*
 * Holds the views of a fragment's header and footer and sets their text, colours, icons and
 * visibility. bindViews must run before the other methods, since it fills every view field;
 * messageText is the only view checked for null. Several public methods only forward to a core
 * setter under another name. The colour index last applied is kept, so a theme change or a tint
 * reset can repaint with it.
 */
package app.gallarix;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.sylalor.colornote.R;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.layout.AppSettings;

public class FragmentViewHolder {
    View rootView;
    Fragment fragment;

    View headerView;
    View footerView;
    TextView titleText;
    ImageView menuIcon;
    ImageView moreIcon;
    TextView messageText;
    View dividerView;
    /**
     * Index last passed to applyColorIndex; 0 until one is applied.
     */
    int colorIndex = 0;

    public void hideMessage() {
        if (messageText != null) {
            messageText.setVisibility(View.GONE);
        }
    }

    public void setControlsEnabled(boolean enabled) {
        titleText.setEnabled(enabled);
        menuIcon.setEnabled(enabled);
        moreIcon.setEnabled(enabled);
    }

    /**
     * Only modes 1 and 3 change anything. Mode 1 leaves just the title and mode 3 shows the title
     * and both icons. Any other value keeps the current visibility.
     */
    public void setVisibilityMode(int mode) {
        if (mode == 1) {
            titleText.setVisibility(View.VISIBLE);
            menuIcon.setVisibility(View.GONE);
            moreIcon.setVisibility(View.GONE);
        } else if (mode == 3) {
            titleText.setVisibility(View.VISIBLE);
            menuIcon.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.VISIBLE);
        }
    }

    public void setDividerColor(int color) {
        dividerView.setBackgroundColor(color);
    }

    /**
     * The theme is read from AppSettings on every call rather than stored, so reapplying the saved
     * index after a theme change picks up the new colours. The footer takes the divider colour;
     * the title and both icons take the title colour.
     */
    public void applyColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
        ColorTheme colorTheme = AppSettings.getColorTheme(rootView.getContext());
        colorIndex = colorIndex == 0 ? 0 : colorIndex;
        footerView.setBackgroundColor(colorTheme.getDividerColor(colorIndex));
        titleText.setTextColor(colorTheme.getTitleColor(colorIndex));
        menuIcon.setColorFilter(colorTheme.getTitleColor(colorIndex));
        moreIcon.setColorFilter(colorTheme.getTitleColor(colorIndex));
    }

    public void setTitle(CharSequence title) {
        titleText.setText(title);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    public void setClickListener(View.OnClickListener listener) {
        titleText.setOnClickListener(listener);
        menuIcon.setOnClickListener(listener);
        moreIcon.setOnClickListener(listener);
    }

    public void showMessage(String text) {
        if (messageText != null) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(text);
        }
    }

    public void bindViews(View rootView, Fragment fragment) {
        this.rootView = rootView;
        this.fragment = fragment;
        headerView = rootView.findViewById(R.id.header);
        footerView = rootView.findViewById(R.id.footer);
        titleText = rootView.findViewById(R.id.header_title);
        menuIcon = rootView.findViewById(R.id.header_menu_icon);
        moreIcon = rootView.findViewById(R.id.moreIcon);
        messageText = rootView.findViewById(R.id.header_message);
        dividerView = rootView.findViewById(R.id.divider);
    }

    /**
     * The passed theme is ignored; applyColorIndex reads the current one itself.
     */
    public void onThemeChanged(ColorTheme colorTheme) {
        applyColorIndex(this.colorIndex);
    }

    public void setStyle(int mode) {
        setVisibilityMode(mode);
    }

    /** The subtitle goes on the title line; the message line below it holds the search text. */
    public void setSubtitle(CharSequence subtitle) {
        setTitle(subtitle);
    }

    /** A colour of 0 goes back to the colour of the header's colour index. */
    public void setTintColor(int color) {
        // For example, after applyColorIndex(3), setTintColor(0) repaints the title, icons and
        // footer with index 3's colours, while any other value recolours only the title text.
        if (color == 0) {
            applyColorIndex(colorIndex);
        } else {
            setTitleColor(color);
        }
    }

    public void setFilterColor(int colorIndex) {
        applyColorIndex(colorIndex);
    }

    public void setSearchText(String text) {
        showMessage(text);
    }

    public void clearSearchText() {
        hideMessage();
    }

    /**
     * Inverted: entering action mode disables the title and icons, and leaving it enables them.
     */
    public void setActionModeEnabled(boolean enabled) {
        setControlsEnabled(!enabled);
    }

    public void setMenuIcon(int resource) {
        // The image comes from IconDrawableCache's list icons; applyColorIndex puts a colour
        // filter on top of it.
        menuIcon.setImageDrawable(IconDrawableCache.getInstance().getListIcon(resource));
    }

    public void setMoreIcon(int resource) {
        moreIcon.setImageDrawable(IconDrawableCache.getInstance().getListIcon(resource));
    }
}
