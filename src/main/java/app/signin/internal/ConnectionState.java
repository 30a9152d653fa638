/*
 * Tracks one service binding shared by several ServiceConnections: bindService starts the bind and
 * arms a timeout message on the owner's handler, and the connect and disconnect callbacks cancel
 * that message, store the binder and component, and forward the event to every registered
 * connection. State moves from 2 to 3 on a bind attempt, to 1 on connect, and back to 2 on
 * disconnect, failed bind or unbind. The callbacks hold the owner's lock while they update fields
 * and forward.
 */
package app.signin.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;

import java.util.HashSet;
import java.util.Set;

import sm.connection.ServiceRegistry;

/**
 * Tracks the bind state and the registered connections for one connection key.
 */
final class ConnectionState implements ServiceConnection {

  private final ConnectionManager.ConnectionKey key;

  private final Set<ServiceConnection> connections;

  // 1 = connected, 2 = disconnected, 3 = connecting
  private int state;

  private IBinder binder;

  private ComponentName componentName;

  private boolean bound;

  private final DefaultConnectionManager owner;

  public ConnectionState(DefaultConnectionManager owner, ConnectionManager.ConnectionKey key) {
    this.owner = owner;
    this.key = key;
    this.connections = new HashSet<>();
    this.state = 2;
  }

  public final void addConnection(ServiceConnection connection, String action) {
    ServiceRegistry registry = owner.serviceRegistry;
    Context context = owner.context;
    key.toIntent(owner.context);
    // The set ignores a connection added twice, so it receives each event once.
    connections.add(connection);
  }

  public final void removeConnection(ServiceConnection connection, String action) {
    ServiceRegistry registry = owner.serviceRegistry;
    Context context = owner.context;
    connections.remove(connection);
  }

  public final void bindService(String action) {
    state = 3;
    bound = owner.serviceRegistry
        .bindWithTag(owner.context, action, key.toIntent(owner.context), this, key.getUserId());
    if (bound) {
      // Message code 1 carries the key as its object so removeMessages(1, key) can cancel just
      // this binding's timeout.
      Message message = owner.handler.obtainMessage(1, key);
      owner.handler.sendMessageDelayed(message, owner.bindTimeout);
    } else {
      // A failed bind returns to disconnected and still releases the connection; an
      // IllegalArgumentException from that release is swallowed.
      state = 2;
      try {
        owner.serviceRegistry.unbindService(owner.context, this);
      } catch (IllegalArgumentException e) {
      }
    }
  }

  public final void unbindService(String action) {
    // The pending timeout is cancelled first so it cannot fire for a binding that is already
    // released.
    owner.handler.removeMessages(1, key);
    owner.serviceRegistry.unbindService(owner.context, this);
    bound = false;
    state = 2;
  }

  @Override
  public final void onServiceConnected(ComponentName componentName, IBinder binder) {

    synchronized (owner.lock) {
      owner.handler.removeMessages(1, key);
      this.binder = binder;
      this.componentName = componentName;
      for (ServiceConnection connection : connections) {
        connection.onServiceConnected(componentName, binder);
      }
      // The state becomes connected only after every registered connection has been notified.
      state = 1;
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentName) {
    synchronized (owner.lock) {
      owner.handler.removeMessages(1, key);
      binder = null;
      this.componentName = componentName;

      for (ServiceConnection connection : connections) {
        connection.onServiceDisconnected(componentName);
      }
      state = 2;
    }
  }

  public final IBinder getBinder() {
    return binder;
  }

  public final ComponentName getComponentName() {
    return componentName;
  }

  public final int getState() {
    return state;
  }

  public final boolean isBound() {
    return bound;
  }

  public final boolean containsConnection(ServiceConnection connection) {
    return connections.contains(connection);
  }

  public final boolean isEmpty() {
    return connections.isEmpty();
  }

}
