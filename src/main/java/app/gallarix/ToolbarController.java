/*
 * Builds a toolbar by inflating one item layout per entry into the toolbar_container of a given
 * root view, with an optional PopupMenu behind an overflow item. Item clicks pass through a
 * DebouncedClickListener and reach the OnItemSelectedListener by view id; the overflow item opens
 * the menu instead. Long presses show the item's title in a toast near it. Enable and visibility
 * calls apply by id to both toolbar views and menu entries. A BottomBarCradle drawable can be set
 * as the root view's background.
 */
package app.gallarix;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import com.sylalor.colornote.R;

import app.icons.IconDrawableCache;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import app.notify.ColorUtils;
import sm.log.ErrorReporter;
import sm.util.Toaster;

public class ToolbarController {
	public interface OnItemSelectedListener {
		boolean onItemSelected(int id);
	}
	public static int DEFAULT_ICON_SIZE = 28;
	private OnItemSelectedListener itemCallback;
	private LayoutInflater inflater;
	private LinearLayout container;
	private int layoutRes;
	private View rootView;
	private int iconSize = DEFAULT_ICON_SIZE;
	private Context activity;
	private Context appContext;
	private BottomBarCradle swipeHelper;
	private Toast toast;
	private PopupMenu popupMenu;
    private float disabledAlpha;
    private int textColor;

    public ToolbarController(FragmentActivity activity, View rootView, int layoutRes) {
		this.activity = activity;
		appContext = activity.getApplicationContext();
		textColor = AppSettings.getInstance(appContext).getColor(11);
		this.layoutRes = layoutRes;
		this.rootView = rootView;
		container = rootView.findViewById(R.id.toolbar_container);
		inflater = LayoutInflater.from(activity);
		disabledAlpha = ColorUtils.getThemeFloat(activity, android.R.attr.disabledAlpha, 0.3f);
	}
	
	/**
	 * Disabled views are dimmed to disabledAlpha and restored to full opacity when enabled. A null
	 * view, such as one for an id not in the container, is ignored.
	 */
	private void setViewEnabled(View view, boolean enabled) {
		if( view == null ) return;
		if (enabled) {
			view.setAlpha(1.0f);
		} else {
			view.setAlpha(disabledAlpha);
		}

        view.setEnabled(enabled);
	}
	
	public View addItem(int id, int titleRes, int iconRes) {
		// All-zero arguments make a spacer: no id is assigned here, and it is neither clickable,
		// focusable nor enabled, so setAllEnabled skips it.
		if (id == 0 && titleRes == 0 && iconRes == 0) {
			View view = inflater.inflate(layoutRes, container, false);
			container.addView(view);
			view.setClickable(false);
			view.setFocusable(false);
			view.setEnabled(false);
			return view;
		}
		CharSequence title = activity.getText(titleRes);
		View view = inflater.inflate(layoutRes, container, false);
		view.setId(id);
		TextView titleView = view.findViewById(R.id.item_title);
		if (titleView != null) {
			titleView.setText(title);
			titleView.setTextColor(textColor);
		}
		// The layout must contain an item_icon view, since it is used without a null check. The
		// title view is optional.
		ImageView iconView = view.findViewById(R.id.item_icon);
		Drawable icon = IconDrawableCache.getInstance(appContext).getSizedIcon(iconRes, iconSize, textColor);
		iconView.setImageDrawable(icon);
		container.addView(view);
		view.setContentDescription(title);
		view.setOnClickListener(itemClickListener);
		view.setOnLongClickListener(itemLongClickListener);
		return view;
	}

	private DebouncedClickListener itemClickListener = new DebouncedClickListener(400L) {
        @Override
        public void onDebouncedClick(View v) {
        	// The overflow item opens the popup itself rather than going to the callback.
        	if( v.getId() == R.id.action_more ) {
				showMenu();
				return;
			}
        	if( itemCallback != null) {
        		itemCallback.onItemSelected(v.getId());
        	}
        }
    };
    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int[] location = new int[2];
			v.getLocationOnScreen(location);
			CharSequence desc = v.getContentDescription();
			// Any earlier toast is cancelled so that repeated long presses replace the hint rather
			// than queue.
			if (toast != null) {
				toast.cancel();
			}
			int height = v.getHeight();
			int dpToPx = DisplayUtils.dpToPx(rootView.getContext(), 20);
			toast = Toaster.makeText(rootView.getContext(), desc, Toast.LENGTH_SHORT);
			// x is the item's left edge on screen, and y places the toast the item's height plus
			// 20dp above the bottom. For example, a 48px item at density 2 gives y = 48 + 40 = 88.
			toast.setGravity(Gravity.LEFT | Gravity.BOTTOM, location[0], height+dpToPx);
			toast.show();
			return true;
		}
	};

	/**
	 * This must run before addMenuItem, which does nothing while popupMenu is null.
	 */
	public View addOverflowMenu() {
		View view = addItem(R.id.action_more, R.string.more_menu, R.drawable.ic_more_overflow);
		popupMenu = new PopupMenu(activity, view);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				dismissMenu();
				if (itemCallback != null) {
					return itemCallback.onItemSelected(menuItem.getItemId());
				}
				return false;
			}
		});
		return view;
	}

	public void addMenuItem(int id, int order, int title, int iconRes) {
		if (popupMenu != null) {
			popupMenu.getMenu().add(Menu.NONE, id, order, title);
		}
	}

	/**
	 * The PopupMenu object is kept, and only its entries are cleared.
	 */
	public void clearItems() {
		dismissMenu();
		container.removeAllViews();
		if (popupMenu != null) {
			popupMenu.getMenu().clear();
		}
	}
	
	public void dismissMenu() {
		if (popupMenu != null) {
			popupMenu.dismiss();
		}
	}

	public void setAllEnabled(boolean enabled) {
		for (int i=0; i<container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			// Ids 0 and -1 mark views without a real id, such as spacers, and those views keep
			// their state.
			if (child.getId() == 0 || child.getId() == -1)
				continue;
			setViewEnabled(child, enabled);
		}
	}

	/**
	 * The same id is looked up in both the toolbar row and the popup menu, so an action can live
	 * in either place.
	 */
	public void setItemEnabled(int id, boolean enabled) {
		View item = container.findViewById(id);
		setViewEnabled(item, enabled);
		if (popupMenu != null) {
			MenuItem menuItem = popupMenu.getMenu().findItem(id);
			if (menuItem != null) {
				menuItem.setEnabled(enabled);
			}
		}
	}

	public void setItemVisible(int id, boolean visible) {
		View item = container.findViewById(id);
		if (item != null) {
			if (visible) {
				item.setVisibility(View.VISIBLE);
			} else {
				item.setVisibility(View.GONE);
			}
		}
		if (popupMenu != null) {
			MenuItem menuItem = popupMenu.getMenu().findItem(id);
			if (menuItem != null) {
				menuItem.setVisible(visible);
			}
		}
	}

	/**
	 * Both helper setters do nothing until attachSwipeHelperStart or attachSwipeHelperEnd has
	 * created the cradle.
	 */
	public void setHelperPosition(int position) {
		if( swipeHelper != null ) {
			swipeHelper.setTint(position);
		}
	}
	
	public void setHelperSize(int size) {
		if( swipeHelper != null ) {
			swipeHelper.setTintColor(size);
		}
	}
	
	public void showMenu() {
		if (popupMenu != null) {
			// The menu is dismissed before showing, so a call while it is already open shows it
			// anew. A BadTokenException, raised when the window token is no longer valid, is
			// reported instead of thrown.
			try {
				popupMenu.dismiss();
				popupMenu.show();
			} catch (WindowManager.BadTokenException e) {
				ErrorReporter.defaultReport()
						.title("BADTOKEN")
						.detail("activestate:")
						.send();
			}
		}
	}

	public void startAnimation() {
		Animation animation = AnimationUtils.loadAnimation(rootView.getContext(), R.anim.top_down_animation);
		container.setAnimation(animation);
		animation.start();
	}
	
	public void attachSwipeHelperStart() {
		swipeHelper = new BottomBarCradle(activity, true);
		ViewCompat.setBackground(rootView, swipeHelper.getDrawable());
	}
	
	public void attachSwipeHelperEnd() {
		swipeHelper = new BottomBarCradle(activity, false);
		ViewCompat.setBackground(rootView, swipeHelper.getDrawable());
	}
	
	public View getRootView() {
		return rootView;
	}

	public void setItemCallback(OnItemSelectedListener callback) {
		itemCallback = callback;
	}

	/**
	 * textColor is applied to titles and icons inside addItem, so a new color only affects items
	 * added afterwards.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	/**
	 * Enables or disables the overflow item and any menu entry sharing its id.
	 */
	public void setShareEnabled(boolean enabled) {
		setItemEnabled(R.id.action_more, enabled);
	}

	public void setVisibility(int visibility) {
		rootView.setVisibility(visibility);
	}

}
