/*
 * Holds the child views of one checklist row and styles them for a CheckItem supplied by
 * NoteAdapter. The constructor sets the icons once, chosen by theme, and adds a hover listener
 * that paints the row with highlightColor. bind refreshes that color, resets the row to its
 * collapsed form and colors the title from the adapter's selected id. Some child views are
 * null-checked because the layout may lack them, but bindClickListeners, setExpanded and
 * showCollapsed use theirs without checks.
 */
package app.gallarix;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalor.colornote.R;

import app.icons.IconDrawableCache;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import app.layout.ScreenSizes;
import app.store.CheckItem;
import sm.util.FeatureFlags;

public class NoteRowHolder {
	private ImageView leftIcon;
	private ImageView centerIcon;
	private ImageView rightIcon;
	private ImageView topIcon;
	private TextView subtitleView;
	private TextView titleView;
	private View rowView;
	private View bodyView;
	private View footerView;
	private NoteAdapter adapter;
	private int highlightColor;

	public NoteRowHolder(NoteAdapter adapter, View rowView, boolean darkTheme) {
		this.adapter = adapter;
		this.rowView = rowView;
		titleView = rowView.findViewById(R.id.item_title);
		subtitleView = rowView.findViewById(R.id.item_summary);
		bodyView = rowView.findViewById(R.id.item_body);
		footerView = rowView.findViewById(R.id.item_footer);
		leftIcon = rowView.findViewById(R.id.note_left_menu);
		centerIcon = rowView.findViewById(R.id.note_check);
		rightIcon = rowView.findViewById(R.id.note_right_menu);
		topIcon = rowView.findViewById(R.id.note_top_menu);
		if (topIcon != null) {
			topIcon.setImageDrawable(IconDrawableCache.getInstance().getMenuIcon(R.drawable.ic_schedule_black_24dp));
		}
		if (rightIcon != null) {
			rightIcon.setImageDrawable(IconDrawableCache.getInstance().getSizedTintIcon(R.drawable.ic_alert_circle_black_24dp, Color.RED));
		}

		// Dark theme hides the left and center icons. Light theme hides the top icon and gives
		// left and center up and down arrows. The center icon is only touched under the leftIcon
		// null check, so the two must be present together.
		if( darkTheme ) {
			if (leftIcon != null) {
				leftIcon.setVisibility(View.GONE);
				centerIcon.setVisibility(View.GONE);
			}
		} else {
			if (topIcon != null) {
				topIcon.setVisibility(View.GONE);
			}
			if (leftIcon != null) {
				leftIcon.setImageDrawable(IconDrawableCache.getInstance().getMenuIcon(R.drawable.ic_arrow_upward_black_24dp));
				centerIcon.setImageDrawable(IconDrawableCache.getInstance().getMenuIcon(R.drawable.ic_arrow_downward_black_24dp));
			}
		}
		if (titleView != null) {
			titleView.setMinHeight(ScreenSizes.getSpacing(rowView.getContext()));
		}
		if (subtitleView != null) {
			subtitleView.setMinHeight(ScreenSizes.getSpacing(rowView.getContext()));
		}
		// The listener reads highlightColor when each event arrives, so it follows the value bind
		// last stored. Other hover actions return false and are left unhandled.
		rowView.setOnHoverListener(new View.OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent e) {
				switch(e.getAction()) {
				case MotionEvent.ACTION_HOVER_ENTER:
					setHighlight(true);
					return true;
				case MotionEvent.ACTION_HOVER_EXIT:
					setHighlight(false);
					return true;
				default:
					return false;
				}
			}
		});
	}

	private void setTitleStyle(boolean complete) {
		int color = AppSettings.getInstance(adapter.getContext()).getColorFor(adapter.getSelectedId());
		// A checked item keeps the adapter color at alpha 102 of 255, about 40 percent opacity,
		// with its text run through DisplayUtils.toCheckedText.
		if (complete) {
			titleView.setTextColor(DisplayUtils.withAlpha(102, color));
			String value = titleView.getText().toString();
			titleView.setText(DisplayUtils.toCheckedText(value));
		} else {
			// Resetting the text from its plain String form drops any styling that a recycled view
			// kept from an earlier checked item.
			String value = titleView.getText().toString();
			titleView.setTextColor(color);
			titleView.setText(value);
		}
	}
	
	private void setHighlight(boolean show) {
		if(show) {
			rowView.setBackgroundColor(highlightColor);
		} else {
			rowView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	public void setExpanded(boolean expand, Drawable background) {
		// Height is reset to wrap content first, so a row whose height was set elsewhere takes its
		// natural size again. The footer stays visible in both cases. The body background is only
		// replaced when expanding.
		DisplayUtils.setViewHeight(rowView, ViewGroup.LayoutParams.WRAP_CONTENT);
		if( expand ) {
			subtitleView.setVisibility(View.VISIBLE);
			bodyView.setVisibility(View.VISIBLE);
            footerView.setVisibility(View.VISIBLE);
			bodyView.setBackgroundDrawable(background);
		} else {
			subtitleView.setVisibility(View.GONE);
			bodyView.setVisibility(View.GONE);
            footerView.setVisibility(View.VISIBLE);
		}
	}

	public void bindClickListeners(int position,
								   View.OnClickListener titleClickListener,
								   View.OnClickListener checkClickListener,
								   View.OnClickListener menuClickListener) {
		// Each icon's tag holds the row position, which lets one shared listener tell which row
		// was clicked.
		leftIcon.setTag(position);
		leftIcon.setOnClickListener(titleClickListener);
		centerIcon.setTag(position);
		centerIcon.setOnClickListener(checkClickListener);
		rightIcon.setTag(position);
		rightIcon.setOnClickListener(menuClickListener);
	}

	public void bind(CheckItem item) {
		highlightColor = AppSettings.getInstance(adapter.getContext()).getHighlightColor();
		setExpanded(false, null);
		// The title text is set before setTitleStyle, because that method reads the text back to
		// restyle it.
		titleView.setText(item.getTitle());
		setTitleStyle(item.isChecked());
		// On recycled rows this skips any running state-change animation of the icons' drawables.
		if (FeatureFlags.canJumpDrawables()) {
			if (rightIcon != null) {
				rightIcon.jumpDrawablesToCurrentState();
			}
			if (leftIcon != null) {
				leftIcon.jumpDrawablesToCurrentState();
				centerIcon.jumpDrawablesToCurrentState();
			}
		}
	}

    public void showCollapsed() {
        footerView.setVisibility(View.GONE);
        subtitleView.setVisibility(View.VISIBLE);
        bodyView.setVisibility(View.GONE);
    }

	public void setTextSizeValue(int textSize) {
		titleView.setTextSize(textSize);
	}
}
