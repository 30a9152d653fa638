/*
 * Provides a process-wide service connection manager, created lazily as a
 * DefaultConnectionManager, and turns an action, package and user id into a ConnectionKey before
 * handing unbinds to the subclass implementation. ConnectionKey's equals and hashCode both use
 * action, package, component and user id, so keys built from the same values match.
 */
package app.signin.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Manages connections to services identified by action and package.
 */
public abstract class ConnectionManager {

  private static final Object lock = new Object();

  private static ConnectionManager instance;

  /**
   * Gets the shared instance of ConnectionManager.
   */
  public static ConnectionManager getInstance(Context context) {
    // The lock makes the null check and creation one step, so concurrent first calls build one
    // instance.
    synchronized (lock) {
      if (instance == null) {
        // Keeping the application context stops the singleton from holding a short-lived context
        // such as an activity.
        instance = new DefaultConnectionManager(context.getApplicationContext());
      }
    }
    return instance;
  }

  /**
   * Unbinds the connection from the service identified by the given action and package.
   */
  public final void unbindService(String action, String packageId, int userId,
      ServiceConnection connection, String text) {
    // A new key is built per call; it matches an earlier key made from the same action, package
    // and user id through equals.
    unbindServiceImpl(new ConnectionKey(action, packageId, userId), connection, text);
  }

  /**
   * Binds the connection to the service identified by the key under the given alias.
   */
  protected abstract boolean bindServiceImpl(ConnectionKey key,
      ServiceConnection connection, String alias);

  protected abstract void unbindServiceImpl(ConnectionKey key,
      ServiceConnection connection, String alias);

  /**
   * Identifies a service by action, package and user id.
   */
  protected static final class ConnectionKey {

    private final String action;

    private final String packageName;

    private final ComponentName component;

    private final int userId;

    public ConnectionKey(String action, String packageName, int userId) {
      // checkNotEmpty rejects null or empty values, so keys made here always carry both strings
      // and a null component.
      this.action = Preconditions.checkNotEmpty(action);
      this.packageName = Preconditions.checkNotEmpty(packageName);
      component = null;
      this.userId = userId;
    }

    /**
     * With an action, the intent targets that action limited to the package; the component branch
     * applies only when action is null.
     */
    public final Intent toIntent(Context context) {
      return action != null ? new Intent(action).setPackage(packageName)
          : new Intent().setComponent(component);
    }

    @Override
    public final boolean equals(Object obj) {
      if (this == obj) {
        return true;
      }
      if (!(obj instanceof ConnectionKey)) {
        return false;
      }
      ConnectionKey key = (ConnectionKey) obj;
      return ObjectUtils.equal(action, key.action)
        && ObjectUtils.equal(packageName, key.packageName)
        && ObjectUtils.equal(component, key.component) && userId == key.userId;
    }

    public final ComponentName getComponent() {
      return component;
    }

    public final String getPackageName() {
      return packageName;
    }

    public final int getUserId() {
      return userId;
    }

    @Override
    public final int hashCode() {
      return ObjectUtils.hash(action, packageName, component, userId);
    }

    @Override
    public final String toString() {
      String str = action;
      if (str == null) {
        return component.flattenToString();
      }
      return str;
    }

  }

}
