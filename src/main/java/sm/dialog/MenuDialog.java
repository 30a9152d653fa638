/*
 * Menu dialog whose content is driven by a `GallaRixController` over the inflated layout. The
 * toggle and action buttons appear only when the host's list has a selected item. The toggle
 * switches editing on and off. Entering editing blocks cancel-on-outside-touch and hides the
 * action button. Leaving it hides the soft keyboard, saves the controller's changes and restores
 * both. Between `onStart` and `onStop` the controller is reloaded and registered as an observer of
 * the host.
 */
package sm.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sylalor.colornote.R;

import app.backuplocal.ListRefresher;
import app.gallarix.DebouncedClickListener;
import app.gallarix.GallaRixController;
import app.notify.ColorUtils;

public class MenuDialog extends androidx.appcompat.app.AlertDialog {
	private ListRefresher screen;
	private TextView titleView;
	private ImageButton toggleButton;
	private ImageButton actionButton;
	private GallaRixController menu;
	private boolean expanded;
	private boolean showActions;

	public MenuDialog(ListRefresher screen) {
		super(screen.getActivity());
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.activity_menu, null);

		titleView = view.findViewById(R.id.heading_text);
		titleView.setText(R.string.menu_title);
		toggleButton = view.findViewById(R.id.menu_plus_minus);
		actionButton = view.findViewById(R.id.menu_action_button);

		// The inflated view is handed to setView before the listeners and the controller are set up.
		setView(view);

		setCanceledOnTouchOutside(true);

		expanded = false;
		this.screen = screen;
		// A `selectedId` of -1 hides both buttons for the life of the dialog.
		showActions = (screen.getListState().selectedId != -1);
		if (showActions) {
			actionButton.setVisibility(View.VISIBLE);
			toggleButton.setVisibility(View.VISIBLE);
		} else {
			actionButton.setVisibility(View.GONE);
			toggleButton.setVisibility(View.GONE);
		}
		menu = new GallaRixController(getContext(), screen, this, view, "MENU");

		toggleButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View view) {
				toggleExpanded();
			}
		});
		actionButton.setOnClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View view) {
				menu.toggleExpanded();
			}
		});
	}

	private void toggleExpanded() {
		if (expanded) {
			setCanceledOnTouchOutside(true);
			expanded = false;
			toggleButton.setImageResource(R.drawable.ic_remove_circle);
			menu.setEditing(false);
			// The keyboard is hidden before `saveChanges`, and the action button returns only if
			// it was shown to begin with.
			ColorUtils.setSoftInputVisible(getContext(), toggleButton.getApplicationWindowToken(), false);
			menu.saveChanges();

			if (showActions) {
				actionButton.setVisibility(View.VISIBLE);
			}
		} else {
			setCanceledOnTouchOutside(false);
			expanded = true;
			toggleButton.setImageResource(R.drawable.ic_remove_circle_grayred);
			menu.setEditing(true);
			actionButton.setVisibility(View.GONE);
		}
	}

	/**
	 * In editing mode, Back leaves editing (saving changes) instead of closing the dialog.
	 */
	@Override
	public void onBackPressed() {
		if (expanded) {
			toggleExpanded();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Window window = getWindow();
		// `AlertDialog` may set `FLAG_ALT_FOCUSABLE_IM`, which keeps the soft keyboard from
		// showing; clearing it lets the keyboard appear for text input in this dialog.
		window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	}

	@Override
	protected void onStart() {
		super.onStart();
		menu.reload();
		// Registration here is paired with unregistration in `onStop`, so the controller receives
		// host updates only while the dialog is started.
		screen.registerObserver(menu);
	}

	@Override
	protected void onStop() {
		super.onStop();
		screen.unregisterObserver(menu);
	}
}
