/*
 * An empty implementation of Platform.Callback that adds no behaviour of its own.
 */
package sm.callback;

import sm.platform.Platform;

public final class NoOpCallback implements Platform.Callback {
}
