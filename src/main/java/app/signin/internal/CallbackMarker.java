/*
 * Declares an empty binder interface type with no methods of its own.
 */
package app.signin.internal;

import android.os.IInterface;

public interface CallbackMarker extends IInterface {

}
