/*
 * Holds one checklist row in a RecyclerView: text, an action button, left and right selector icons
 * and a divider. bind chooses one of three layouts. A checked item gets text dimmed with
 * withAlpha, a done icon and no selector. An unchecked item with links gets link-styled text, a
 * button that opens the links and a left icon. A plain unchecked item gets a check icon and a
 * right icon. A search query is highlighted in all three, plus an optional range span the adapter
 * sets before bind. Icon taps and clicks on plain rows go through adapter.notifyClick, and
 * hovering shades the background.
 */
package app.gallarix;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.sylalor.colornote.R;

import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import app.layout.ScreenSizes;
import app.menu.MenuPopup;
import app.notify.LinkHelper;
import app.store.CheckItem;
import sm.util.Toaster;

public class ItemHolder extends RecyclerView.ViewHolder {

    private Context context;
    private TextView textView;
    private ImageButton actionButton;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private View divider;
    private ItemListAdapter adapter;
    private View rootView;
    private View anchor;
    private View background;

    /**
     * Set by the adapter before each bind. -1 after clearRange means no range span.
     */
    private int rangeStart;
    private int rangeEnd;

    private int highlightColor;
    private String query;
    /**
     * True only while the bound item is unchecked and has links. It decides whether the button
     * opens links and whether a long press shows their titles.
     */
    private boolean multiSelect;
    /**
     * The item from the last bind, read by the link click handlers.
     */
    private CheckItem entry;

    public ItemHolder(ItemListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        this.context = itemView.getContext();

        rootView = itemView;
        anchor = itemView.findViewById(R.id.anchor);
        background = itemView.findViewById(R.id.background);

        textView = itemView.findViewById(R.id.text);
        actionButton = itemView.findViewById(R.id.button);
        leftIcon = itemView.findViewById(R.id.icon_left);
        rightIcon = itemView.findViewById(R.id.icon_right);
        
        // A button tap opens links or acts as a row click. A long press on it lists the link
        // titles.
        actionButton.setOnClickListener(onMenuClick);
        actionButton.setOnLongClickListener(onItemLongClick);
        // A tap on either selector icon goes through notifyClick, the same path as a long press on
        // the whole row.
        leftIcon.setOnClickListener(onItemClick);
        rightIcon.setOnClickListener(onItemClick);
        divider = itemView.findViewById(R.id.item_divider);
        // The shared spacing is the minimum text height and the icon height, so every row gets the
        // same touch size.
        int spacing = ScreenSizes.getSpacing(context);
        textView.setMinHeight(spacing);
        DisplayUtils.setViewHeight(leftIcon, spacing);
        DisplayUtils.setViewHeight(rightIcon, spacing);
        DisplayUtils.applyButtonSize(actionButton, ScreenSizes.getActionBarHeight(context));
        rootView.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View view, MotionEvent motionEvent) {
                // Only hover enter and exit are consumed. Every other hover action returns false.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_HOVER_ENTER:
                        setHover(true);
                        return true;
                    case MotionEvent.ACTION_HOVER_EXIT:
                        setHover(false);
                        return true;
                }
                return false;
            }
        });

    }

    View.OnClickListener onItemClick = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View view) {
            onItemClicked();
        }
    };

    View.OnLongClickListener onItemLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // For rows without links the long press is left unconsumed.
            if (!multiSelect) return false;
            int[] pos = new int[2];
            // The button's screen position places the toast 40dp below it, aligned to its left
            // edge.
            v.getLocationOnScreen(pos);

            StringBuilder sb = new StringBuilder();
            // Titles are joined one per line. For example, links "Home" and "Mail" show as two
            // lines.
            for (int i = 0; i < entry.getLinks().size(); i++) {
                if (i > 0) sb.append("\n");
                sb.append(entry.getLinks().get(i).title);
            }
            Toast t = Toaster.makeText(v.getContext(), sb.toString(), Toast.LENGTH_LONG);
            t.setGravity(Gravity.TOP | Gravity.START, pos[0], pos[1] + DisplayUtils.dpToPx(v.getContext(), 40));
            t.show();
            return true;
        }
    };

    View.OnClickListener onMenuClick = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            // One link opens directly and several open a chooser menu. A row without links treats
            // the button like a row click.
            if (multiSelect) {
                if (entry.getLinks().size() > 1) {
                    showMenu(v, entry.getLinks());
                } else {
                    openUrl(entry.getLinks().get(0));
                }
            } else {
                onItemClicked();
            }
        }
    };

    private void openUrl(LinkHelper.Link entry) {
        // Opens the link's URL with an ACTION_VIEW intent. When no app can handle it, a toast is
        // shown instead of throwing.
        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(entry.url));
        try {
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException e) {
            Toaster.makeText(context, R.string.cannot_open_link, Toast.LENGTH_LONG).show();
        }
    }

    private void applyRangeSpan(ColorTheme theme , Spannable text) {
        // Skipped when the range is cleared (start -1) or runs past the text. For example, a range
        // of 3..8 on a 5-character text adds no span.
        if (rangeStart < 0 || rangeEnd > text.length()) return;
        BackgroundColorSpan span = new BackgroundColorSpan(theme.getCurrentHighlightColor());
        text.setSpan(span, rangeStart, rangeEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void onItemClicked() {
        // A holder detached from its parent, for example while being recycled, ignores the click.
        if (rootView.getParent() == null) return;
        adapter.notifyClick(rootView, getAnchor());
    }

    private void showMenu(View view, final ArrayList<LinkHelper.Link> items) {
        MenuPopup menu = new MenuPopup(context);
        for (int i = 0;  i < items.size(); i++) {
            // A final copy per iteration lets each menu item's listener open its own link.
            final LinkHelper.Link entry = items.get(i);
            menu.add(entry.title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    openUrl(entry);
                    return true;
                }
            });
        }
        // The menu is placed at the anchor view, not at the tapped button.
        menu.showAt(getAnchor(), 0, 0);
    }

    private void setHover(boolean on) {
        if (on) {
            background.setBackgroundColor(highlightColor);
        } else {
            // Colour 0 is fully transparent, so the hover shade is removed.
            background.setBackgroundColor(0);
        }
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void clearRange() {
        this.rangeStart = -1;
        this.rangeEnd = -1;
    }

    public void bind(CheckItem item) {
        this.entry = item;
        ColorTheme t = AppSettings.getTheme(context);
        // The adapter's mode selects the theme's text and divider colours.
        final int mode = adapter.getMode();
        final int normalText = t.getTextColor(mode);
        this.highlightColor = t.getHoverColor();
        if (item.isChecked()) {
            textView.setTextColor(DisplayUtils.withAlpha(0x66, normalText));

            Spannable text = DisplayUtils.toCheckedText(item.getText());
            if (query != null) {
                // The query highlight goes on first, then the adapter's range span over it.
                LinkHelper.highlightQuery(text, query, t.getHighlightColor());
                applyRangeSpan(t, text);
            }
            textView.setText(text);

            actionButton.setImageDrawable(IconDrawableCache.getInstance().getPressedIcon(R.raw.ic_done_grey600_24dp, true));
            // Not clickable, so a checked row's done icon has no link action. multiSelect is also
            // cleared below, which turns off the title toast.
            actionButton.setClickable(false);

            divider.setVisibility(View.GONE);

            multiSelect = false;
            leftIcon.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);

            textView.setPadding(DisplayUtils.dpToPx(context, 8), 0, 0, 0);
        } else {
            textView.setTextColor(normalText);
            // Whether links are found depends on the adapter's editable flag, and the same flag is
            // passed when the linked text is built.
            this.multiSelect =  item.hasLinks(context, adapter.isEditable());
            if (multiSelect) {
                SpannableString text = item.getLinkedText(context, adapter.isEditable());
                // a single link covering the whole text is shown as plain text
                if (item.getLinks().size() == 1 && LinkHelper.isWholeLink(text)) {
                    text = new SpannableString(LinkHelper.removeLinkSpans(text));
                }
                LinkHelper.applyLinkStyle(text);
                if (query != null) {
                    LinkHelper.highlightQuery(text, query, t.getHighlightColor());
                    applyRangeSpan(t, text);
                }
                // SPANNABLE buffer keeps the link and highlight spans editable in the view.
                textView.setText(text, TextView.BufferType.SPANNABLE);

                divider.setBackgroundColor(t.getDividerColor(mode));

                // The icon comes from the first link's type, even when there are several links.
                final Drawable icon = getIconForType(item.getLinks().get(0).type);
                actionButton.setImageDrawable(icon);
                actionButton.setClickable(true);

                divider.setVisibility(View.VISIBLE);
                this.leftIcon.setVisibility(View.VISIBLE);
                this.rightIcon.setVisibility(View.GONE);

                leftIcon.setImageDrawable(IconDrawableCache.getInstance().getSelectorIcon());
                // This row sets 16dp of right padding, where the other two layouts set none.
                textView.setPadding(DisplayUtils.dpToPx(context, 8), 0, DisplayUtils.dpToPx(context,16), 0);
            } else {

                String value =  item.getText();
                if (query != null) {
                    final Spannable text = Spannable.Factory.getInstance().newSpannable(value);
                    LinkHelper.highlightQuery(text, query, t.getHighlightColor());
                    applyRangeSpan(t, text);
                    textView.setText(text, TextView.BufferType.SPANNABLE);
                } else {
                    textView.setText(value);
                }

                // Plain unchecked rows show a static check icon and place the selector on the
                // right.
                actionButton.setImageResource(R.drawable.ic_check_grey600_24dp);
                actionButton.setClickable(false);

                divider.setVisibility(View.GONE);

                this.leftIcon.setVisibility(View.GONE);
                this.rightIcon.setVisibility(View.VISIBLE);

                rightIcon.setImageDrawable(IconDrawableCache.getInstance().getSelectorIcon());
                textView.setPadding(DisplayUtils.dpToPx(context, 8), 0, 0, 0);
            }
        }
    }

    public void setRange(int start, int end) {
        this.rangeStart = start;
        this.rangeEnd = end;
    }

    public View getAnchor() {
        return anchor;
    }

    /**
     * Types 1 to 5 each pick an icon. Any other type passes resource id 0 to the cache.
     */
    Drawable getIconForType(int type) {
        int resId = 0;
        switch (type) {
            case 1:
                resId = R.raw.ic_contact_phone_grey600_24dp;
                break;
            case 2:
                resId = R.raw.ic_email_grey600_24dp;
                break;
            case 3:
                resId = R.raw.ic_map_marker_grey600_24dp;
                break;
            case 4:
                resId = R.raw.ic_twitter_grey600_24dp;
                break;
            case 5:
                resId = R.raw.ic_web_grey600_24dp;
                break;
        }
        return IconDrawableCache.getInstance().getPressedIcon(resId, false);
    }


    /**
     * TextView.setTextSize(float) treats the value as scaled pixels (sp).
     */
    public void setFontSize(int textSize) {
        textView.setTextSize(textSize);
    }
}
