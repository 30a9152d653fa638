/*
 * Shows a `NotesOptions` panel in a dialog. The panel is set up once in the constructor with the
 * host, the title, `singleBar` and `divider`. It is attached in `onStart` and detached in
 * `onStop`, so it is active only while the dialog is started.
 */
package sm.dialog;

import android.app.Dialog;

import app.backuplocal.ListRefresher;

import com.sylalor.colornote.R;
import com.sylalor.colornote.view.NotesOptions;

/**
 * オプションパネルを表示するダイアログ。
 */
public class NotesOptionsDialog extends Dialog {

	NotesOptions optionsView;
	ListRefresher host;

	public NotesOptionsDialog(ListRefresher screen, int theme, int title, int singleBar, int divider) {
		super(screen.getActivity(), theme);
		setContentView(R.layout.dialog_options);
		host = screen;
		setCanceledOnTouchOutside(true);

		optionsView = findViewById(R.id.options_panel);
		optionsView.setup(host, this, title, singleBar, divider);
	}

	@Override
	protected void onStart() {
		super.onStart();

		optionsView.attachOptionPanel();
	}

	@Override
	protected void onStop() {
		super.onStop();

		optionsView.detachOptionPanel();
	}

}
