/*
 * Contract that launches a caller-supplied Intent unchanged. It wraps the returned result code and
 * Intent, including a null Intent, into an ActivityResult with no further interpretation.
 */
package sm.permission;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class StartActivityForResult extends ActivityResultContract<Intent, ActivityResult> {
  public StartActivityForResult() {
  }

  @Override
  public Intent createIntent(Context context, Intent input) {
    return input;
  }

  @Override
  public ActivityResult parseResult(int resultCode, Intent intent) {
    return new ActivityResult(resultCode, intent);
  }
}
