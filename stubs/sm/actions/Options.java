/* Stand-in for the metadata of a Firebase user action (see ShareClient). */
package sm.actions;

import android.os.Bundle;

public class Options {
    public final boolean uploadable;
    public final String scope;
    public final String accountName;
    public final Bundle extras;
    public final boolean local;

    public Options(boolean uploadable, String scope, String accountName, Bundle extras, boolean local) {
        this.uploadable = uploadable;
        this.scope = scope;
        this.accountName = accountName;
        this.extras = extras;
        this.local = local;
    }
}
