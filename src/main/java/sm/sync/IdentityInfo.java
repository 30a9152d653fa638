/*
 * Pairs a device id string with the client info reported for it.
 */
package sm.sync;

import java.io.Serializable;

public class IdentityInfo implements Serializable {
    public final String id;
    public final ClientInfo info;

    IdentityInfo(String id, ClientInfo info) {
        this.id = id;
        this.info = info;
    }
}
