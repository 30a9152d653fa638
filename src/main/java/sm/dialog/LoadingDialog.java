/*
 * Non-cancelable loading dialog using the splash style; only code can dismiss it.
 */
package sm.dialog;

import android.app.Dialog;
import android.content.Context;

import com.sylalor.colornote.R;

public class LoadingDialog extends Dialog {
	public LoadingDialog(Context context) {
		super(context, R.style.SplashDialog);
		setContentView(R.layout.loading_dialog);
		setCancelable(false);
	}
}
