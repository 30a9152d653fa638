/*
 * Adapts a ConnectionCallbacks listener to the BaseGmsClient callback interface by passing
 * connected and suspended events straight through, with the bundle and cause unchanged.
 */
package app.signin.internal;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient;

final class ConnectionCallbacksAdapter implements BaseGmsClient.BaseConnectionCallbacks {

  /**
   * Every event is forwarded to this listener without checks.
   */
  private final ConnectionCallbacks callbacks;

  ConnectionCallbacksAdapter(ConnectionCallbacks connectionCallbacks) {
    callbacks = connectionCallbacks;
  }

  @Override
  public final void onConnectionSuspended(int cause) {
    callbacks.onConnectionSuspended(cause);
  }

  @Override
  public final void onConnected(Bundle bundle) {
    callbacks.onConnected(bundle);
  }

}
