/*
 * Serializable value of four strings that describe this client to the server; the fields are set
 * once in the constructor.
 */
package sm.sync;

import java.io.Serializable;

/**
 * What the server is told about this client: platform, screen type, app version and user agent.
 */
public class ClientInfo implements Serializable {
    public final String platform;
    public final String type;
    public final String version;
    public final String userAgent;

    public ClientInfo(String platform, String type, String version, String userAgent) {
        this.platform = platform;
        this.type = type;
        this.version = version;
        this.userAgent = userAgent;
    }
}
