package app.signin.internal;

import sm.api.ApiConnection;

final class ConnectionFailedAdapter implements ConnectionEvents.OnConnectionFailedListener {

  private final ApiConnection.ConnectionFailedListener listener;

  /**
   * Forwards the connection result unchanged to the ApiConnection listener.
   */
  ConnectionFailedAdapter(ApiConnection.ConnectionFailedListener connectionFailedListener) {
    listener = connectionFailedListener;
  }

  @Override
  public final void onConnectionFailed(com.google.android.gms.common.a connectionResult) {
    listener.onConnectionFailed(connectionResult);
  }

}
