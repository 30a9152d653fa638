/*
 * Passes a client's service setup to a ClientBuilder delegate: the service interface, start action
 * and descriptor come from it, and connect state changes are forwarded to it.
 */
package app.signin.internal;

import android.os.IBinder;
import android.os.IInterface;

import sm.api.Api;

/**
 * Client that delegates its service calls to an {@link Api.ClientBuilder}.
 */
public class TypedClient<T extends IInterface> extends BaseClient<T> {

  private Api.ClientBuilder<T> delegate;

  protected TypedClient() {
    // The base client is built with null and zero arguments, so the service details come through
    // the overrides below.
    super(null, null, 0, null, null, null);
  }

  @Override
  public int getMinVersion() {
    return super.getMinVersion();
  }

  @Override
  protected T createServiceInterface(IBinder service) {
    return delegate.createServiceInterface(service);
  }

  @Override
  protected void onConnectStateSet(int code, T service) {
    delegate.setState(code, service);
  }

  public Api.ClientBuilder<T> getDelegate() {
    return delegate;
  }

  @Override
  protected String getStartServiceAction() {
    return delegate.getStartServiceAction();
  }

  @Override
  protected String getServiceDescriptor() {
    return delegate.getServiceDescriptor();
  }

}
