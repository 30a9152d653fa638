package sm.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.l;
import androidx.fragment.app.s;

import sm.compat.ThemedDialog;
import sm.log.ErrorReporter;
import sm.util.Preconditions;

/**
 * Restore を行なわない DialogFragment のスーパークラス。
 */
public abstract class NoRestoreDialogFragment extends androidx.fragment.app.d {

	/**
	 * Restore されているときには {@link #createFallbackDialog()} でフォールバックする。
	 */
	@Override
	public final Dialog A2(Bundle savedInstanceState) {
		// After a restore, and when y2 is false, no real dialog is built; a fallback that closes
		// itself is returned.
		if (savedInstanceState != null) {
			return createFallbackDialog();
		}
		if (!y2()) {
			return createFallbackDialog();
		}
		return createDialog();
	}

	/**
	 * トランザクションでこのフラグメントを追加する。
	 */
	@Override
	public void I2(l manager, String tag) {
		// The commit from i is asynchronous, so the fragment is not shown yet when this returns.
		s trans = manager.n();
		trans.d(this, tag);
		trans.i();
	}

	@Override
	public final void J0(Bundle savedInstanceState) {
		// A missing dialog is reported, and the fragment is closed without state loss before the
		// superclass runs.
		if (x2() == null) {
			ErrorReporter
					.getDefault()
					.newReport()
					.title("Dialog null onActivityCreated")
					.detail("class:" + this.getClass().getName() + ",savedInstance:" + (savedInstanceState != null))
					.send();
			F2(false);
			v2();
		}
		super.J0(savedInstanceState);
		// onDialogCreated runs only on a fresh creation that has a dialog.
		if (savedInstanceState == null && x2() != null) {
			onDialogCreated();
		}
	}

	/**
	 * UI部品を初期化する。
	 */
	public void onDialogCreated() {
	}

	/**
	 * Restore が発生した場合にダイアログを作らずにかわりに返す。<br/>
	 * このメソッドでは閉じることだけする。
	 */
	protected Dialog createFallbackDialog() {
		// Closes right away; the themed dialog only meets the non-null return rule.
		F2(false);
		v2();
		return new ThemedDialog(P(), z2());
	}



	/**
	 * Arguments を読み取る。
	 */
	public void readArguments() {
	}

	/**
	 * 引数が読み込まれているので固有の部品を初期化する。
	 */
	public abstract Dialog createDialog();

	@Override
	public final void P0(Bundle savedInstanceState) {
		super.P0(savedInstanceState);
		// On restore the arguments are not read and the fragment closes itself.
		if (savedInstanceState != null) {
			F2(false);
			v2();
		} else {
			readArguments();
		}
	}

	/**
	 * Restore時をのぞく通常のコンテンツView作成時に呼ばれる。
	 */
	public View createContentView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public final View T0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On restore no content view is created, to match the fallback dialog.
		if (savedInstanceState != null) {
			return null;
		}

		return createContentView(inflater, container);
	}

	/**
	 * 無効にした H2 のかわりに元の実装を呼ぶ。
	 */
	public int showFragmentLegacy(s transaction, String tag) {
		return super.H2(transaction, tag);
	}

	@Override
	public int H2(s transaction, String tag) {
		// H2 is turned off; callers must use I2 or showFragmentLegacy.
		Preconditions.fail("This method is not supported in NoRestoreDialog");
		return 0;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		CancelListener listener = null;
		// Listener lookup order: d0 first, then the host I, then q0; the first that implements
		// CancelListener gets the call.
		if (d0() instanceof CancelListener) {
			listener = (CancelListener) d0();
		} else if (this.I() instanceof CancelListener) {
			listener = (CancelListener) this.I();
		} else if (q0() instanceof CancelListener) {
			listener = (CancelListener) q0();
		}
		if (listener != null) {
			listener.onCancelled(this);
		}
	}
}
