package sm.sync;

/**
 * Holds the authentication returned by a device change request.
 */
class DeviceChangeAuthenticationResult {
    /**
     * Holds the authentication parsed by AuthenticationMapper.
     */
    public final Authentication authentication;

    DeviceChangeAuthenticationResult(Authentication authentication) {
        this.authentication = authentication;
    }

    @Override
    public String toString() {
        return String.format("DeviceChangeAuthenticationResult(%s)", authentication);
    }

}
