/*
 * Wires a bar of buttons to a note fragment's toggle state. The previous and next buttons step
 * through that state and are dimmed and disabled at either end, while the more and share buttons
 * appear only on tablets. The constructor finds the views and sets their icons. bind must run
 * before updateButtonStates or any previous/next click, because bind supplies the presenter they
 * read. applyTheme recolors the bar, and setActionListener makes the share button open a popup
 * placed at the toolbar anchor view.
 */
package app.gallarix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import com.sylalor.colornote.R;
import com.sylalor.colornote.view.AnchorView;

import app.backuplocal.BaseNoteFragment;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.layout.DisplayUtils;
import app.layout.ScreenSizes;
import app.menu.MenuBuilder;
import app.navigation.ToggleState;

public class ActionBarButtons {

    protected ImageButton primaryButton;
    protected ImageButton secondaryButton;
    protected ImageButton moreButton;
    protected ImageButton shareButton;
    protected View dividerView;

    private View rootView;
    private Context context;
    /**
     * Set only by bind, from the fragment. It stays null until then, so updateButtonStates and
     * both arrow click handlers depend on bind having run first.
     */
    private ToggleState presenter;
    private AnchorView anchorView;

    public ActionBarButtons(View rootView) {
        this.context = rootView.getContext();
        this.rootView = rootView;
        this.primaryButton = rootView.findViewById(R.id.button_primary);
        this.secondaryButton = rootView.findViewById(R.id.button_secondary);
        // The icons come from the shared icon cache, keyed by raw resource id.
        this.primaryButton.setImageDrawable(IconDrawableCache.getInstance().getSecondaryIcon(2131755085));
        this.secondaryButton.setImageDrawable(IconDrawableCache.getInstance().getSecondaryIcon(2131755066));
        this.moreButton = rootView.findViewById(R.id.button_more);
        this.shareButton = rootView.findViewById(R.id.button_share);
        this.shareButton.setImageDrawable(IconDrawableCache.getInstance().getSecondaryIcon(2131755053));
        this.dividerView = rootView.findViewById(R.id.divider);
        this.anchorView = rootView.findViewById(R.id.toolbar_anchor_view);
    }

    public void bind(final BaseNoteFragment fragment) {
        this.presenter = fragment.getToggleState();
        this.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's own enabled state is already driven by hasPrevious, and the check
                // repeats it here as well. The bar is refreshed after the move so both arrows
                // match the new position.
                if(presenter.hasPrevious()) {
                    presenter.movePrevious(false);
                    updateButtonStates();
                }
            }
        });
        this.secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the previous button: it moves only when a next position exists, then
                // refreshes both arrows.
                if(presenter.hasNext()) {
                    presenter.moveNext(false);
                    updateButtonStates();
                }
            }
        });

        // Tablets always show the share button, while the more button also needs the option flag.
        // Otherwise it is INVISIBLE, which keeps its layout space, unlike GONE. Phones hide both
        // buttons.
        if(ScreenSizes.isTablet(context)) {
            if(ScreenSizes.isOptionEnabled(context)) {
                moreButton.setVisibility(View.VISIBLE);
                this.moreButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View view) {
                        fragment.onMoreButtonClick();
                    }
                });
            } else {
                moreButton.setVisibility(View.INVISIBLE);
            }
            shareButton.setVisibility(View.VISIBLE);
        } else {
            moreButton.setVisibility(View.INVISIBLE);
            shareButton.setVisibility(View.INVISIBLE);
        }
        // Syncs the arrows with the presenter's current position as soon as it is attached.
        updateButtonStates();
    }

    public void applyTheme(ColorTheme theme, int colorSchemeTag) {
        rootView.setBackgroundColor(theme.getNoteColor(colorSchemeTag));
        dividerView.setBackgroundColor(theme.getColor(25));
        // Uses the same tablet-and-option test as bind, so the more icon is recolored only when
        // that button can be visible.
        if(ScreenSizes.isTablet(context) && ScreenSizes.isOptionEnabled(context)) {
            Drawable moreIcon = DisplayUtils.getColorButtonDrawable(context, colorSchemeTag);
            moreButton.setImageDrawable(moreIcon);
        }
    }

    /**
     * ImageView's int setAlpha takes 0 to 255. A button that can move in its direction is fully
     * opaque and enabled. Otherwise it is drawn at 102 (40%) and disabled, so each arrow's look
     * always matches whether it responds.
     */
    public void updateButtonStates() {
        if(presenter.hasPrevious()) {
            this.primaryButton.setAlpha(255);
            this.primaryButton.setEnabled(true);
        } else {
            this.primaryButton.setAlpha(102);
            this.primaryButton.setEnabled(false);
        }

        if(presenter.hasNext()) {
            this.secondaryButton.setAlpha(255);
            this.secondaryButton.setEnabled(true);
        } else {
            this.secondaryButton.setAlpha(102);
            this.secondaryButton.setEnabled(false);
        }
    }

    public View getMoreButton() {
        return moreButton;
    }

    public void setActionListener(MenuBuilder builder) {
        // The share button opens the builder's popup, placed at the anchor view found in the
        // constructor.
        shareButton.setOnClickListener(builder.createPopupClickListener(anchorView));
    }

    public void setVisibility(int visibility) {
        rootView.setVisibility(visibility);
    }
}
