/*
 * Builds the ClientInfo that describes this client: platform android, the screen-size name as
 * type, the version from the sync environment and the user agent.
 */
package sm.sync;

import android.content.Context;

import app.layout.ScreenSizes;

public class ClientInfoFactory {

    private final Context context;
    private final DatabaseProvider versionSource;
    private final UserAgentBuilder idSource;

    public ClientInfoFactory(Context context, DatabaseProvider versionSource, UserAgentBuilder idSource) {
        this.context = context;
        this.versionSource = versionSource;
        this.idSource = idSource;
    }

    public ClientInfo createClientInfo() {
        String type = ScreenSizes.getScreenSizeName(context);
        // Each call reads the version and user agent anew; nothing is cached.
        SyncEnvironment version = versionSource.getDatabase();
        String userAgent = idSource.getUserAgent();

        return new ClientInfo("android", type, version.getVersion(), userAgent);
   }

}
