/*
 * Starts a resolution Intent from an Activity, for a result under the stored request code, when
 * its redirect listener is clicked.
 */
package app.signin.internal;

import android.app.Activity;
import android.content.Intent;

final class ActivityRedirect extends RedirectDialogListener {

  private final Intent intent;

  private final Activity activity;

  private final int requestCode;

  @Override
  public final void startResolution() {
    Intent intent = this.intent;
    // A null intent leaves nothing to start.
    if (intent != null) {
      activity.startActivityForResult(intent, requestCode);
    }
  }

  ActivityRedirect(Intent intent, Activity activity, int requestCode) {
    this.intent = intent;
    this.activity = activity;
    this.requestCode = requestCode;
  }

}
