/*
 * Adapts an OnConnectionFailedListener to the BaseGmsClient failure listener interface, handing
 * each ConnectionResult on unchanged.
 */
package app.signin.internal;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;

final class ConnectionFailedAdapter implements BaseGmsClient.BaseOnConnectionFailedListener {

  private final OnConnectionFailedListener listener;

  ConnectionFailedAdapter(OnConnectionFailedListener connectionFailedListener) {
    listener = connectionFailedListener;
  }

  @Override
  public final void onConnectionFailed(ConnectionResult connectionResult) {
    // The result is forwarded as received, with no filtering or copying.
    listener.onConnectionFailed(connectionResult);
  }

}
