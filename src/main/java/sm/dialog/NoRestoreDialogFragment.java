package sm.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.AppCompatDialog;
import sm.log.ErrorReporter;
import sm.assertion.Preconditions;

/**
 * Restore を行なわない DialogFragment のスーパークラス。
 */
public abstract class NoRestoreDialogFragment extends androidx.fragment.app.DialogFragment {

	/**
	 * Restore されているときには {@link #createFallbackDialog()} でフォールバックする。
	 */
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		// After a restore, and when getShowsDialog() is false, no real dialog is built; a fallback that closes
		// itself is returned.
		if (savedInstanceState != null) {
			return createFallbackDialog();
		}
		if (!getShowsDialog()) {
			return createFallbackDialog();
		}
		return createDialog();
	}

	/**
	 * トランザクションでこのフラグメントを追加する。
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		// The commit is asynchronous, so the fragment is not shown yet when this returns.
		FragmentTransaction trans = manager.beginTransaction();
		trans.add(this, tag);
		trans.commitAllowingStateLoss();
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		// A missing dialog is reported, and the fragment is closed without state loss before the
		// superclass runs.
		if (getDialog() == null) {
			ErrorReporter
					.getDefault()
					.newReport()
					.title("Dialog null onActivityCreated")
					.detail("class:" + this.getClass().getName() + ",savedInstance:" + (savedInstanceState != null))
					.send();
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
		super.onActivityCreated(savedInstanceState);
		// onDialogCreated runs only on a fresh creation that has a dialog.
		if (savedInstanceState == null && getDialog() != null) {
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
		setShowsDialog(false);
		dismissAllowingStateLoss();
		return new AppCompatDialog(getContext(), getTheme());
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
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On restore the arguments are not read and the fragment closes itself.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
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
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// On restore no content view is created, to match the fallback dialog.
		if (savedInstanceState != null) {
			return null;
		}

		return createContentView(inflater, container);
	}

	/**
	 * 無効にした show(FragmentTransaction, String) のかわりに元の実装を呼ぶ。
	 */
	public int showFragmentLegacy(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}

	@Override
	public int show(FragmentTransaction transaction, String tag) {
		// show(FragmentTransaction, String) is turned off; callers must use show(FragmentManager, String) or showFragmentLegacy.
		Preconditions.fail("This method is not supported in NoRestoreDialog");
		return 0;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		CancelListener listener = null;
		// Listener lookup order: the parent fragment first, then the host activity, then the target fragment; the first that implements
		// CancelListener gets the call.
		if (getParentFragment() instanceof CancelListener) {
			listener = (CancelListener) getParentFragment();
		} else if (this.getActivity() instanceof CancelListener) {
			listener = (CancelListener) this.getActivity();
		} else if (getTargetFragment() instanceof CancelListener) {
			listener = (CancelListener) getTargetFragment();
		}
		if (listener != null) {
			listener.onCancelled(this);
		}
	}
}
