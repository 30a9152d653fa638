/*
 * Drives the toolbar above a note's text and switches its buttons between edit mode (editState 1)
 * and view mode (editState 2). The buttons are menu, fill color, link and edit, and each switch
 * changes their icons, visibility and enabled state. The colorScheme field, stored by
 * applyColorScheme, tints every icon fetched from the shared cache, so it should be set before
 * setMode, bindLinks or either mode switch loads icons. bindLinks records in emptyState whether a
 * direct link action exists, and the tablet branches of both mode switches read that flag. Touches
 * on the text reach the gesture detector only while gestureEnabled is true, which view mode turns
 * on and edit mode turns off.
 */
package app.gallarix;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sylalor.colornote.R;
import com.sylalor.colornote.view.AnchorView;
import com.sylalor.colornote.view.HorizontalProgressBar;
import com.sylalor.colornote.view.MyImageButton;

import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import app.layout.ScreenSizes;
import app.menu.MenuBuilder;
import app.menu.MenuItemModel;

public class EditorToolbar implements NoteToolbar {
    EditText editText;
    MyImageButton menuButton;
    MyImageButton colorButton;
    MyImageButton linkButton;
    MyImageButton editButton;
    View emptyView;
    HorizontalProgressBar progressBar;
    ViewGroup rootView;
    Context context;
    View placeholderView;
    AnchorView anchorView;

    /**
     * Stored by setMode. Only the values 1 to 4 change the menu icon.
     */
    int mode;
    /**
     * 0 before either mode switch, 1 after enterEditMode and 2 after enterViewMode. updateButtons
     * reads it to pick the edit button's icon.
     */
    int editState;
    /**
     * Tint key passed with every cached icon request. It is 0 until applyColorScheme stores a
     * value.
     */
    int colorScheme;
    boolean gestureEnabled;
    /**
     * True when the last bindLinks call found no toolbar item for the link button. It is false
     * until bindLinks runs.
     */
    boolean emptyState;

    GestureDetector gestureDetector;

    public EditorToolbar(View view) {
        this.context = view.getContext();
        this.rootView = (ViewGroup) view;
        this.editText = view.findViewById(R.id.text);
        this.menuButton = view.findViewById(R.id.button_menu);
        this.colorButton = view.findViewById(R.id.button_fill);
        this.linkButton = view.findViewById(R.id.button_links);
        this.editButton = view.findViewById(R.id.button_edit);
        this.emptyView = view.findViewById(R.id.spacer);
        this.progressBar = view.findViewById(R.id.action_progress_bar);
        this.placeholderView = view.findViewById(R.id.placeholder);
        this.anchorView = view.findViewById(R.id.toolbar_anchor_view);

        // colorScheme still holds its default 0 here, so this first link icon is tinted for that
        // scheme until bindLinks reloads it.
        this.linkButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(2131755053, colorScheme));
    }

    @Override
    public MyImageButton getButton(int buttonId) {
        switch(buttonId) {
            case R.id.button_menu:
                return menuButton;
            case R.id.button_fill:
                return colorButton;
            case R.id.button_edit:
                return editButton;
            case R.id.button_links:
                return linkButton;
        }
        return null;
    }

    public void hideActions() {
        menuButton.setEnabled(false);
        colorButton.setVisibility(View.GONE);
    }

    public void updateButtons() {
        // On large layouts the edit button takes the placeholder's place and shows the icon for
        // the current editState. Elsewhere the placeholder keeps the space and the edit button is
        // removed.
        if(ScreenSizes.isLargeLayout(context)) {
            this.placeholderView.setVisibility(View.GONE);

            this.editButton.setVisibility(View.VISIBLE);
            if(editState == 1) {
                this.editButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(2131755035, colorScheme));
            } else {
                this.editButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(2131755013, colorScheme));
            }
        } else {
            this.placeholderView.setVisibility(View.VISIBLE);
            this.editButton.setVisibility(View.GONE);
        }

        // All four buttons are sized to the action bar height on every call, whichever layout
        // branch ran.
        int size = ScreenSizes.getActionBarHeight(context);

        DisplayUtils.applyButtonSize(editButton, size);
        DisplayUtils.applyButtonSize(menuButton, size);
        DisplayUtils.applyButtonSize(colorButton, size);
        DisplayUtils.applyButtonSize(linkButton, size);
    }

    public void applyColorScheme(int colorSchemeTag) {
        colorScheme = colorSchemeTag;

        ColorTheme colorTheme = AppSettings.getColorTheme(context);

        this.rootView.setBackgroundColor(colorTheme.getNoteColor(colorSchemeTag));
        this.progressBar.setProgressBarColor(colorTheme.getAccentColor(0));

        // The fill button's drawable is cast to GradientDrawable, so it must be one or null, or
        // the cast throws. It is recolored to the note color so the button shows the current
        // color.
        GradientDrawable shape = (GradientDrawable) this.colorButton.getDrawable();
        if(shape != null) {
            shape.setColor(colorTheme.getNoteColor(colorSchemeTag));
        }

        // SRC_IN replaces each icon's color while keeping its shape from the icon's alpha.
        tintDrawable(linkButton.getDrawable(), colorTheme.getIconColor(colorSchemeTag));
        tintDrawable(menuButton.getDrawable(), colorTheme.getIconColor(colorSchemeTag));
        tintDrawable(editButton.getDrawable(), colorTheme.getIconColor(colorSchemeTag));
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Modes 1 and 2 load the same icon. Mode 3 also disables the menu button, which only the
        // non-tablet branches of the mode switches enable again. Any other value is stored without
        // changing the icon.
        switch(mode) {
            case 1:
                menuButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(2131755068, colorScheme));
                break;
            case 2:
                menuButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(2131755068, colorScheme));
                break;
            case 3:
                menuButton.setEnabled(false);
                menuButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(2131755021, colorScheme));
                break;
            case 4:
                menuButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(2131755052, colorScheme));
                break;
        }
    }

    public void enterEditMode(boolean showKeyboard, int colorTag) {
        // Gestures are turned off so the touch listener returns false and touches reach the text
        // field.
        editState = 1;
        this.setTouchEnabled(false);

        // With showKeyboard, the field becomes focusable and enabled for typing. Without it, the
        // field is disabled but still marked selected.
        if(showKeyboard) {
            this.editText.setSelected(true);
            this.editText.setFocusable(true);
            this.editText.setFocusableInTouchMode(true);
            this.editText.setEnabled(true);
        } else {
            this.editText.setEnabled(false);
            this.editText.setSelected(true);
        }

        // On tablets with the option enabled, the menu and fill buttons are removed. The link
        // button or the spacer then fills the bar, chosen by emptyState from the last bindLinks.
        if (ScreenSizes.isTablet(context) && ScreenSizes.isOptionEnabled(context)) {
            this.menuButton.setVisibility(View.GONE);
            this.colorButton.setVisibility(View.GONE);
            if(emptyState) {
                linkButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                linkButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // The cast requires the edit_fill_button resource to be a shape drawable. It is
            // colored for colorTag, the color being edited, rather than colorScheme.
            GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(this.context, R.drawable.edit_fill_button);
            shape.setColor(AppSettings.getColorTheme(this.context).getNoteColor(colorTag));
            this.colorButton.setImageDrawable(shape);
            this.colorButton.setVisibility(View.VISIBLE);

            // The menu button gets an icon and is enabled, but it is then set GONE, so it is not
            // shown in edit mode on this branch.
            menuButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(2131755035, colorScheme));
            menuButton.setEnabled(true);
            this.menuButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }

        // Runs last so the edit button's icon follows the editState just set.
        this.updateButtons();
    }

    /**
     * Each call replaces the detector. While gestureEnabled, the listener returns true, consuming
     * the event so the EditText's own touch handling does not run. Otherwise it returns false and
     * normal editing proceeds.
     */
    public void setGestureListener(GestureDetector.OnGestureListener listener) {
        this.gestureDetector = new GestureDetector(context, listener);
        this.editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(gestureEnabled) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Every case rewrites the trimmed text, so leading and trailing whitespace is dropped. Mode 2
     * converts the text with toCheckedText and colors it at alpha 102 of 255. Modes outside 1 to 3
     * leave both the text and its color unchanged.
     */
    public void updateTextStyle(int mode, ColorTheme colorTheme, int colorTag) {
        String text = getTextTrimmed();
        switch(mode) {
            case 1:
                setTextKeepState(text);
                editText.setTextColor(colorTheme.getTextPrimary());
                break;
            case 2:
                setTextKeepState(DisplayUtils.toCheckedText(text));
                editText.setTextColor(DisplayUtils.withAlpha(102, colorTheme.getTextColor(colorTag)));
                break;
            case 3:
                setTextKeepState(text);
                editText.setTextColor(colorTheme.getTextColor(colorTag));
                break;
        }
    }

    public void bindLinks(MenuBuilder linkMenu) {
        // The first toolbar item becomes the link button itself, taking its title as content
        // description and its icon tinted with colorScheme.
        if(linkMenu.getToolbarItems().size() != 0) {
            emptyState = false;
            linkButton.setVisibility(View.VISIBLE);
            MenuItemModel item = linkMenu.getToolbarItems().get(0);
            this.linkButton.setContentDescription(context.getString(item.getTitleRes()));
            this.linkButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(item.getIconRes(), colorScheme));
            this.linkButton.setOnClickListener(linkMenu.getClickListener());
        } else {
            // With no toolbar item, the button is hidden if there are no popup items, and also
            // hidden on tablets. Otherwise it becomes a more-actions button that opens the popup
            // items at the toolbar anchor view.
            emptyState = true;
            if(linkMenu.getPopupItems().size() == 0) {
                linkButton.setVisibility(View.GONE);
            } else if(ScreenSizes.isTablet(context)) {
                linkButton.setVisibility(View.GONE);
            } else {
                this.linkButton.setContentDescription(context.getString(R.string.show_more_actions));
                this.linkButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(2131755053, colorScheme));
                this.linkButton.setVisibility(View.VISIBLE);

                this.linkButton.setOnClickListener(linkMenu.createPopupClickListener((AnchorView) rootView.findViewById(R.id.toolbar_anchor_view)));
            }
        }
    }

    public void enterViewMode() {
        // Gestures are turned on, and the field stays enabled but cannot take focus, so touches go
        // to the detector instead of starting an edit.
        this.editState = 2;
        this.setTouchEnabled(true);
        this.editText.setSelected(false);
        this.editText.setFocusable(false);
        this.editText.setFocusableInTouchMode(false);
        this.editText.setEnabled(true);

        if (ScreenSizes.isTablet(context) && ScreenSizes.isOptionEnabled(context)) {
            this.menuButton.setVisibility(View.GONE);
            this.colorButton.setVisibility(View.GONE);
            if(emptyState) {
                linkButton.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                linkButton.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else {
            // Outside the tablet option, the menu button shows again, enabled and with its
            // view-mode icon, while the fill button is removed.
            this.menuButton.setImageDrawable(IconDrawableCache.getInstance().getColoredIcon(2131755052, colorScheme));
            this.menuButton.setEnabled(true);
            this.menuButton.setVisibility(View.VISIBLE);

            this.colorButton.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        }
        // Focus moves to the root, because the text field was just made unable to hold it.
        this.rootView.requestFocus();
        this.updateButtons();
    }

    public void setProgressVisible(boolean visible) {
        if(visible) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the bar's height, so the toolbar does not shift when progress ends.
            this.progressBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public EditText getEditText() {
        // Always returns null. The text field itself is reached through getEditor.
        return null;
    }

    @Override
    public AnchorView getAnchorView() {
        return this.anchorView;
    }

    public void addTextWatcher(TextWatcher watcher) {
        this.editText.addTextChangedListener(watcher);
    }

    public EditText getEditor() {
        return this.editText;
    }

    public String getTextTrimmed() {
        // Used by updateTextStyle, so any restyle drops surrounding whitespace from the field.
        return editText.getText().toString().trim();
    }

    public void focusEditor() {
        editText.requestFocus();
    }

    public void setEditClickListener(View.OnClickListener listener) {
        this.editButton.setOnClickListener(listener);
    }

    public void setFillClickListener(View.OnClickListener listener) {
        this.colorButton.setOnClickListener(listener);
    }

    void tintDrawable(Drawable drawable, int color) {
        if(drawable == null) return;
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public void setDeleteClickListener(View.OnClickListener listener) {
        this.menuButton.setOnClickListener(listener);
    }

    public void setTouchEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    public void setTextKeepState(CharSequence text) {
        editText.setTextKeepState(text);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener listener) {
        this.editText.setOnEditorActionListener(listener);
    }

}
