/*
 * Builds an IdentityInfo from the current device id and newly created client info, callable
 * directly or as a Callable.
 */
package sm.sync;

import java.util.concurrent.Callable;

public class IdentityInfoTask implements Callable<IdentityInfo> {
    private final ClientInfoFactory infoSource;
    private final DeviceIdControl accountSource;

    public IdentityInfoTask(DeviceIdControl accountSource,
                            ClientInfoFactory infoSource) {
        this.accountSource = accountSource;
        this.infoSource = infoSource;
    }

    public IdentityInfo loadIdentityInfo() {
        String id = accountSource.deviceId();
        // Client info is created anew on each call, not cached.
        ClientInfo info = infoSource.createClientInfo();
        return new IdentityInfo(id, info);
    }

    @Override
    public IdentityInfo call() {
        return loadIdentityInfo();
    }
}
