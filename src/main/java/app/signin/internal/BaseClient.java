/*
 * Adapts BaseGmsClient to the package's names: the constructor passes every argument through, and
 * getMinVersion renames getMinApkVersion.
 */
package app.signin.internal;

import android.content.Context;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.internal.BaseGmsClient;

/**
 * Play services' BaseGmsClient under the names the package's clients use.
 */
public abstract class BaseClient<T extends IInterface> extends BaseGmsClient<T> {

  protected BaseClient(Context context, Looper looper, int serviceId,
      BaseConnectionCallbacks connectionCallbacks,
      BaseOnConnectionFailedListener connectionFailedListener, String realClientName) {
    // realClientName is forwarded unchanged together with the service id and both callbacks.
    super(context, looper, serviceId, connectionCallbacks, connectionFailedListener, realClientName);
  }

  public int getMinVersion() {
    // Reports whatever getMinApkVersion gives, with no change of its own.
    return getMinApkVersion();
  }

  /** Hears of a change of the connection state; nothing by default. */
  protected void onConnectStateSet(int state, T service) {
  }
}
