/*
 * Abstract contract for launching an activity. A subclass builds the Intent from an input and
 * turns the returned result code and Intent into an output. It may also supply a result up front
 * without launching anything.
 */
package sm.permission;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {
  public abstract Intent createIntent(Context context, @SuppressLint({"UnknownNullness"}) I input);

  @SuppressLint({"UnknownNullness"})
  public abstract O parseResult(int resultCode, Intent intent);

  /**
   * The base returns null, meaning there is no immediate result and a launch is needed. Subclasses
   * override this to skip the launch.
   */
  public ActivityResultContract.SynchronousResult<O> getSynchronousResult(Context context, @SuppressLint({"UnknownNullness"}) I input) {
    return null;
  }

  public static final class SynchronousResult<T> {
    @SuppressLint({"UnknownNullness"})
    private final T value;

    public SynchronousResult(@SuppressLint({"UnknownNullness"}) T value) {
      this.value = value;
    }

    @SuppressLint({"UnknownNullness"})
    public T getValue() {
      return this.value;
    }
  }
}
