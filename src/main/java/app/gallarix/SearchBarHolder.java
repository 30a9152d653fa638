/*
 * Drives a toolbar that swaps between two panels. The menu panel has a title or logo and up to
 * three action buttons; the search panel has an input, a back button and a clear button. The
 * constructor routes their clicks through one debounced listener, which clears the input itself
 * and hands primary and back clicks to listeners the caller sets. bindMenu fills the menu panel
 * from a MenuBuilder and records each button's item id for getButton, and openSearch switches to
 * the search panel.
 */
package app.gallarix;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalor.colornote.R;
import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.layout.DisplayUtils;
import app.layout.ScreenSizes;
import app.menu.MenuBuilder;
import app.menu.MenuItemModel;
import com.sylalor.colornote.data.InternalPrefs;
import com.sylalor.colornote.view.AnchorView;
import com.sylalor.colornote.view.HorizontalProgressBar;
import com.sylalor.colornote.view.MyImageButton;
import sm.util.FeatureFlags;

public class SearchBarHolder implements NoteToolbar {
    View rootView;
    View menuPanel;
    View searchPanel;
    EditText searchInput;
    ImageView backButton;
    ImageView primaryButton;
    TextView titleText;
    ImageView menuIcon;
    /**
     * Three fixed slots: the first two take toolbar items and the last takes the popup or default
     * item.
     */
    MyImageButton menuButtons[] = new MyImageButton[3];
    /**
     * Parallel to menuButtons: the id of the item bound to each slot, or 0 when none. Every
     * bindMenu resets it.
     */
    int menuButtonIds[] = new int[] {0, 0, 0};
    AnchorView anchorView;
    View actionPanel;
    TextView messageText;
    ImageView clearButton;
    HorizontalProgressBar progressBar;
    View.OnClickListener primaryClickListener;
    View.OnClickListener secondaryClickListener;

    public SearchBarHolder(View rootView) {
        this.rootView = rootView;
        menuPanel = rootView.findViewById(R.id.menu);
        searchPanel = rootView.findViewById(R.id.search);
        searchInput = rootView.findViewById(R.id.searchInput);
        backButton = rootView.findViewById(R.id.backButton);
        primaryButton = rootView.findViewById(R.id.primaryButton);
        titleText = rootView.findViewById(R.id.title);
        menuIcon = rootView.findViewById(R.id.menuIcon);
        menuButtons[0] = rootView.findViewById(R.id.menuButton0);
        menuButtons[1] = rootView.findViewById(R.id.menuButton1);
        menuButtons[2] = rootView.findViewById(R.id.menuButton2);
        anchorView = rootView.findViewById(R.id.anchor);
        actionPanel = rootView.findViewById(R.id.actionPanel);
        messageText = rootView.findViewById(R.id.message);
        clearButton = rootView.findViewById(R.id.clearButton);
        progressBar = rootView.findViewById(R.id.progress);

        // clickListener and textWatcher are declared below, but Java runs all field initializers
        // before the constructor body, so both are already set here.
        primaryButton.setOnClickListener(clickListener);
        // The title and logo only become clickable when ScreenSizes.isAvailable is true for this
        // context; otherwise the primary button is the only way to the primary action.
        if (ScreenSizes.isAvailable(rootView.getContext())) {
            titleText.setOnClickListener(clickListener);
            menuIcon.setOnClickListener(clickListener);
        }
        backButton.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        searchInput.addTextChangedListener(textWatcher);
    }

    /**
     * One debouncer serves every view, with timing kept per view: quick taps on two different
     * buttons both pass, while a double tap on one counts once.
     */
    View.OnClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
            switch (v.getId()) {
                case R.id.clearButton:
                    // Emptying the input also fires the text watcher, which hides this clear
                    // button.
                    searchInput.setText("");
                    break;

                case R.id.menuIcon:
                case R.id.title:
                case R.id.primaryButton:
                    // The first primary tap, while the stored counter is below 1, sets it to 1 and
                    // hides the message line. Later taps skip this and go straight to the caller's
                    // listener.
                    if (InternalPrefs.getTitleNotiNumber(v.getContext()) < 1) {
                        InternalPrefs.setTitleNotiNumber(v.getContext(), 1);
                        hideMessage();
                    }
                    if (primaryClickListener != null) {
                        primaryClickListener.onClick(v);
                    }
                    break;

                case R.id.backButton:
                    if (secondaryClickListener != null) {
                        secondaryClickListener.onClick(v);
                    }
                    break;
            }
        }
    };

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // INVISIBLE keeps the clear button's space in the layout while the input is empty.
            if (TextUtils.isEmpty(s)) {
                clearButton.setVisibility(View.INVISIBLE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Covers the menu-panel controls only; the search panel's back and clear buttons are left as
     * they are.
     */
    private void setButtonsEnabled(boolean enabled) {
        primaryButton.setEnabled(enabled);
        actionPanel.setEnabled(enabled);
        titleText.setEnabled(enabled);
        menuIcon.setEnabled(enabled);
        menuButtons[0].setEnabled(enabled);
        menuButtons[1].setEnabled(enabled);
        menuButtons[2].setEnabled(enabled);
    }

    private void loadIcons() {
        primaryButton.setImageDrawable(IconDrawableCache.getInstance().getSecondaryIcon(R.drawable.ic_search_24dp));
        backButton.setImageDrawable(IconDrawableCache.getInstance().getMutedIcon(R.drawable.ic_arrow_back_24dp));
        clearButton.setImageDrawable(IconDrawableCache.getInstance().getMutedIcon(R.drawable.ic_close_24dp));
    }

    /**
     * One panel is visible after the call. When FeatureFlags allows it,
     * jumpDrawablesToCurrentState ends running state animations, such as a pressed ripple, on the
     * panel just shown.
     */
    private void showPanel(ToolbarMode mode) {
        if (mode == ToolbarMode.MENU) {
            menuPanel.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.GONE);
            if (FeatureFlags.canJumpDrawables()) {
                menuPanel.jumpDrawablesToCurrentState();
            }
        } else if (mode == ToolbarMode.SEARCH) {
            menuPanel.setVisibility(View.GONE);
            searchPanel.setVisibility(View.VISIBLE);
            if (FeatureFlags.canJumpDrawables()) {
                searchPanel.jumpDrawablesToCurrentState();
            }
        }
    }

    @Override
    public MyImageButton getButton(int id) {
        // Returns the slot whose recorded item id matches, or null when no slot from the last
        // bindMenu holds that id.
        for (int i = 0; i < 3; i++) {
            if (menuButtonIds[i] == id) {
                return menuButtons[i];
            }
        }
        return null;
    }

    public void applyTheme(ColorTheme colorTheme) {
        // Reloads the three standard icons, paints the bar with a top-to-bottom gradient of two
        // theme colours, and colours the title, bottom border and search text from the theme. The
        // logo image is reset here too.
        loadIcons();
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                colorTheme.getColor(6), colorTheme.getColor(7)});
        this.rootView.setBackgroundDrawable(gradient);
        this.titleText.setTextColor(colorTheme.getColor(8));
        this.rootView.findViewById(R.id.toolBarBottomBorder).setBackgroundColor(colorTheme.getColor(9));
        this.menuIcon.setImageResource(R.drawable.app_logo);
        this.searchInput.setTextColor(colorTheme.getTextPrimary());
        this.searchInput.setHintTextColor(colorTheme.getTextHint());
    }


    public void setPrimaryIconState(boolean isSearching) {
        if (isSearching) {
            primaryButton.setImageDrawable(IconDrawableCache.getInstance().getSecondaryIcon(R.drawable.ic_search_24dp));
        } else {
            primaryButton.setImageDrawable(IconDrawableCache.getInstance().getSecondaryIcon(R.drawable.ic_arrow_back_24dp));
        }
    }

    /**
     * When the primary button is gone, the action panel gets 12dp of left padding instead.
     */
    public void setPrimaryButtonVisible(boolean visible) {
        if (visible) {
            primaryButton.setVisibility(View.VISIBLE);
            actionPanel.setPadding(0, 0, 0, 0);
        } else {
            primaryButton.setVisibility(View.GONE);
            actionPanel.setPadding(DisplayUtils.dpToPx(rootView.getContext(), 12), 0, 0, 0);
        }
    }

    /**
     * The input's left padding leaves room for the back button: 57dp with it and 6dp without. The
     * right padding stays 52dp either way.
     */
    public void setBackButtonVisible(boolean visible) {
        Context context = backButton.getContext();
        if (visible) {
            backButton.setVisibility(View.VISIBLE);
            searchInput.setPadding(DisplayUtils.dpToPx(context, 57), 0, DisplayUtils.dpToPx(context, 52), 0);
        } else {
            backButton.setVisibility(View.GONE);
            searchInput.setPadding(DisplayUtils.dpToPx(context, 6), 0, DisplayUtils.dpToPx(context, 52), 0);
        }
    }

    public void bindMenu(MenuBuilder menuBuilder) {
        showPanel(ToolbarMode.MENU);
        Context context = rootView.getContext();
        // Resetting the ids first drops those of the previous menu, so getButton cannot return a
        // button for an item no longer bound.
        menuButtonIds = new int[] {0, 0, 0};

        // A title equal to the app name shows the logo instead of text. The hidden view of the
        // pair is INVISIBLE, not GONE, so it keeps its space.
        if (menuBuilder.getTitle().equals(context.getString(R.string.app_name))) {
            titleText.setVisibility(View.INVISIBLE);
            menuIcon.setVisibility(View.VISIBLE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            menuIcon.setVisibility(View.INVISIBLE);
            titleText.setText(menuBuilder.getTitle());
        }

        if (menuBuilder.getToolbarItems().size() > 0) {
            menuButtons[0].setVisibility(View.VISIBLE);
            ((MenuItemModel) menuBuilder.getToolbarItems().get(0)).bindButton(menuButtons[0]);
            menuButtonIds[0] = ((MenuItemModel) menuBuilder.getToolbarItems().get(0)).getId();

            // Type 1 keeps one toolbar button. Type 3 binds a second item when there are at least
            // two, so three toolbar items fill slots 0 and 1 and the third gets no button. Any
            // other type leaves slot 1 as it was.
            int menuType = menuBuilder.getType();
            if (menuType == 1) {
                menuButtons[1].setVisibility(View.GONE);
            } else if (menuType == 3) {
                if (menuBuilder.getToolbarItems().size() == 1) {
                    menuButtons[1].setVisibility(View.GONE);
                } else {
                    ((MenuItemModel) menuBuilder.getToolbarItems().get(1)).bindButton(menuButtons[1]);
                    menuButtonIds[1] = ((MenuItemModel) menuBuilder.getToolbarItems().get(1)).getId();
                }
            }
        } else {
            menuButtons[0].setVisibility(View.GONE);
            menuButtons[1].setVisibility(View.GONE);
        }

        if (menuBuilder.getPopupItems().size() > 0) {
            menuButtons[2].setVisibility(View.VISIBLE);
            // With hasAllItems the third slot shows the builder's default item; otherwise it shows
            // a generic more icon.
            if (menuBuilder.hasAllItems()) {
                menuBuilder.getDefaultItem().bindButton(menuButtons[2]);
            } else {
                menuButtons[2].setImageDrawable(IconDrawableCache.getInstance().getSecondaryIcon(R.drawable.ic_more_horiz_24dp));
                menuButtons[2].setTitle(0);
            }
        } else {
            menuButtons[2].setVisibility(View.GONE);
        }

        // Every slot, hidden ones included, gets the builder's click listener and the screen's
        // button size.
        for (ImageButton btn : menuButtons) {
            btn.setOnClickListener(menuBuilder.getClickListener());
            DisplayUtils.applyButtonSize(btn, ScreenSizes.getButtonSizePx(context));
        }
    }

    public EditText openSearch() {
        // The menu panel is hidden; a later bindMenu switches back to it.
        showPanel(ToolbarMode.SEARCH);
        return searchInput;
    }

    public void setProgressVisible(boolean visible) {
        if (visible) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's space, so the layout does not move as progress starts or
            // stops.
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public EditText getEditText() {
        return searchInput;
    }

    @Override
    public AnchorView getAnchorView() {
        return anchorView;
    }

    public void hideMessage() {
        messageText.setVisibility(View.GONE);
    }

    public void disableButtons() {
        setButtonsEnabled(false);
    }

    public void setPrimaryClickListener(View.OnClickListener listener) {
        this.primaryClickListener = listener;
    }

    public void setSecondaryClickListener(View.OnClickListener listener) {
        this.secondaryClickListener = listener;
    }

    public void setMessage(String text) {
        // Changes only the text; visibility is left to the caller and hideMessage.
        messageText.setText(text);
    }

    public void enableButtons() {
        setButtonsEnabled(true);
    }
}
