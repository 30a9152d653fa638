package app.security;

public final class ResourceIds {
    public static final int defaultResourceId;

    static {
        defaultResourceId = R.id.security_module_id;
    }
}
