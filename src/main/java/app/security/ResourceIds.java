/*
 * Exposes the security module id resource as a constant.
 */
package app.security;

import com.sylalor.colornote.R;

public final class ResourceIds {
    public static final int defaultResourceId;

    static {
        defaultResourceId = R.id.security_module_id;
    }
}
