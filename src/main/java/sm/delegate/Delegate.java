package sm.delegate;

/**
 * What a PermissionCheckerHolder holds; its users call nothing on it.
 */
public interface Delegate {
}
