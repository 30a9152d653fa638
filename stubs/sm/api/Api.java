/* Stand-in for Play services' Api client delegate (the older Api.SimpleClient, not in the served
 * play-services-basement 18), with the members TypedClient calls. */
package sm.api;

import android.os.IBinder;
import android.os.IInterface;

public final class Api {

    private Api() {
    }

    /** Creates the service interface of a client and hears of its connection state. */
    public interface ClientBuilder<T extends IInterface> {
        T createServiceInterface(IBinder service);

        void setState(int state, T service);

        String getStartServiceAction();

        String getServiceDescriptor();
    }
}
