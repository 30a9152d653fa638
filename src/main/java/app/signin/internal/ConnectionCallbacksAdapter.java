package app.signin.internal;

import android.os.Bundle;

import sm.api.ApiConnection;

final class ConnectionCallbacksAdapter implements ConnectionEvents.ConnectionCallbacks {

  private final ApiConnection.ConnectionCallbacks callbacks;

  /**
   * Forwards both connection callbacks unchanged to the ApiConnection callbacks.
   */
  ConnectionCallbacksAdapter(ApiConnection.ConnectionCallbacks connectionCallbacks) {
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
