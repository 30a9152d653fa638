package app.signin.internal;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

/**
 * Dialog click listener that starts a resolution intent and then dismisses the dialog.
 */
public abstract class RedirectDialogListener implements DialogInterface.OnClickListener {

  /**
   * Dismissal sits in the finally block, so the dialog closes whether the resolution started,
   * failed to find an activity, or threw.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      startResolution();
    } catch (ActivityNotFoundException e) {
      // Only a missing target activity is caught and logged; any other exception from
      // startResolution still propagates after the dialog is dismissed.
      Log.e("DialogRedirect", "Failed to start resolution intent", e);
    } finally {
      dialog.dismiss();
    }
  }

  protected abstract void startResolution();

  /**
   * Create a RedirectDialogListener for an Activity
   */
  public static RedirectDialogListener forActivity(Activity activity,
      Intent intent, int requestCode) {
    return new ActivityRedirect(intent, activity, requestCode);
  }

  /**
   * Create a RedirectDialogListener for a Fragment
   */
  public static RedirectDialogListener forFragment(Fragment fragment,
      Intent intent, int requestCode) {
    // The returned listener starts the intent through the fragment, so the result is delivered to
    // that fragment.
    return new FragmentRedirect(intent, fragment, requestCode);
  }

}
