/*
 * Keeps one ConnectionState per ConnectionKey, so many ServiceConnections share one binding. Binds
 * and unbinds change the map under lock; the last unbind for a key queues a delayed MSG_UNBIND on
 * the main-thread handler, and a new bind for that key cancels it. handleMessage then drops the
 * binding only if the state is still empty, and turns MSG_BIND_TIMEOUT into a disconnect callback
 * while the state is 3.
 */
package app.signin.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;

import sm.connection.ServiceRegistry;

/**
 * Shares one service binding per connection key between its clients. An unused binding is
 * dropped after a short delay; a bind that never connects is reported as a disconnection.
 */
final class DefaultConnectionManager extends ConnectionManager implements Handler.Callback {
  private static final int MSG_UNBIND = 0;
  private static final int MSG_BIND_TIMEOUT = 1;

  /**
   * Guards states and each ConnectionState in it; the bind and unbind methods and handleMessage
   * all take it.
   */
  final Object lock = new Object();
  final Context context;
  /**
   * Bound to the main looper, so delayed unbinds and timeouts are handled there; each message
   * carries its ConnectionKey as obj.
   */
  final Handler handler;
  final ServiceRegistry serviceRegistry;
  final long bindTimeout = 300000L;
  /**
   * Grace period of 5000 ms in which a fresh bind for the same key reuses the binding.
   */
  private final long unbindDelay = 5000L;
  private final HashMap<ConnectionKey, ConnectionState> states = new HashMap<>();

  DefaultConnectionManager(Context context) {
    this.context = context.getApplicationContext();
    this.handler = new Handler(context.getMainLooper(), this);
    this.serviceRegistry = ServiceRegistry.getInstance();
  }

  @Override
  protected boolean bindServiceImpl(ConnectionKey key, ServiceConnection connection, String alias) {
    synchronized (lock) {
      ConnectionState state = states.get(key);
      if (state == null) {
        // A key seen for the first time starts its own bind; later connections for the key share
        // this state.
        state = new ConnectionState(this, key);
        state.addConnection(connection, alias);
        state.bindService(alias);
        states.put(key, state);
      } else {
        // Cancels only this key's pending unbind, since removeMessages matches the key as the
        // message object.
        handler.removeMessages(MSG_UNBIND, key);
        if (state.containsConnection(connection)) {
          throw new IllegalStateException("Connection already bound: " + key);
        }
        state.addConnection(connection, alias);
        // In state 1 the new connection is told at once with the stored component and binder; in
        // state 2 the bind is started again; in other states it waits for the bind under way.
        if (state.getState() == 1) {
          connection.onServiceConnected(state.getComponentName(), state.getBinder());
        } else if (state.getState() == 2) {
          state.bindService(alias);
        }
      }
      return state.isBound();
    }
  }

  @Override
  protected void unbindServiceImpl(ConnectionKey key, ServiceConnection connection, String alias) {
    synchronized (lock) {
      ConnectionState state = states.get(key);
      // Unbinding a connection never bound for this key is a caller error.
      if (state == null || !state.containsConnection(connection)) {
        throw new IllegalStateException("Connection not bound: " + key);
      }
      state.removeConnection(connection, alias);
      if (state.isEmpty()) {
        // Example: two clients share a key; the first unbind leaves one and queues nothing, and
        // the second empties the state, so the binding is dropped 5000 ms later unless a bind for
        // the key comes first.
        handler.sendMessageDelayed(handler.obtainMessage(MSG_UNBIND, key), unbindDelay);
      }
    }
  }

  @Override
  public boolean handleMessage(Message msg) {
    if (msg.what != MSG_UNBIND && msg.what != MSG_BIND_TIMEOUT) {
      // Other message codes are not handled here; false lets the Handler treat them as unhandled.
      return false;
    }
    synchronized (lock) {
      ConnectionKey key = (ConnectionKey) msg.obj;
      ConnectionState state = states.get(key);
      if (state == null) {
        // The state was already removed, so there is nothing left to do.
        return true;
      }
      // Emptiness is checked again under the lock before the binding is dropped.
      if (msg.what == MSG_UNBIND && state.isEmpty()) {
        if (state.isBound()) {
          state.unbindService("ConnectionManager");
        }
        states.remove(key);
      } else if (msg.what == MSG_BIND_TIMEOUT && state.getState() == 3) {
        // The name passed to onServiceDisconnected falls back from the state's component to the
        // key's, then to the key's package with class name "unknown", so it is never null.
        ComponentName name = state.getComponentName();
        if (name == null) {
          name = key.getComponent();
        }
        if (name == null) {
          name = new ComponentName(key.getPackageName(), "unknown");
        }
        state.onServiceDisconnected(name);
      }
    }
    return true;
  }
}
