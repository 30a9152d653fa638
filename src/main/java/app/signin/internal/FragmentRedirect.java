/*
 * Starts a resolution Intent from a support Fragment, for a result under the stored request code,
 * when its redirect listener is clicked; the result goes back to that fragment.
 */
package app.signin.internal;

import android.content.Intent;

import androidx.fragment.app.Fragment;

final class FragmentRedirect extends RedirectDialogListener {

  private final Intent intent;

  private final Fragment fragment;

  private final int requestCode;

  @Override
  public final void startResolution() {
    Intent intent = this.intent;
    // A null intent starts nothing.
    if (intent != null) {
      fragment.startActivityForResult(intent, requestCode);
    }
  }

  FragmentRedirect(Intent intent, Fragment fragment, int requestCode) {
    this.intent = intent;
    this.fragment = fragment;
    this.requestCode = requestCode;
  }

}
