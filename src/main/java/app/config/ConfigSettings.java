package app.config;

/**
 * {@link ConfigSettings} holds the settings for config fetch operations.
 */
public class ConfigSettings {
    private final boolean developerModeEnabled;
    private final long minimumFetchIntervalInSeconds;
    private final long fetchTimeoutInSeconds;

    /**
     * Copies builder values, so later builder changes do not affect this instance.
     */
    private ConfigSettings(ConfigSettings.Builder builder) {
        this.developerModeEnabled = builder.developerModeEnabled;
        this.fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        this.minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    /**
     * The fetch timeout in seconds.
     *
     * @return Length of the fetch timeout in seconds.
     */
    public long getFetchTimeoutInSeconds() {
        return this.fetchTimeoutInSeconds;
    }

    /**
     * The minimum interval in seconds between subsequent fetch operations.
     *
     * @return Value of the minimum interval in seconds between subsequent fetch operations.
     */
    public long getMinimumFetchIntervalInSeconds() {
        return this.minimumFetchIntervalInSeconds;
    }

    /**
     * Check if the {@link ConfigSettings} indicate Developer Mode Enabled or not.
     *
     * @return Returns {@code true} if {@link ConfigSettings} are configured for Developer Mode.
     * {@code false} otherwise.
     */
    public boolean isDeveloperModeEnabled() {
        return this.developerModeEnabled;
    }

    /**
     * Defaults are developer mode off, the shared minimum fetch interval, and a 5 second timeout.
     */
    public static class Builder {
        private boolean developerModeEnabled = false;
        private long minimumFetchIntervalInSeconds = ConfigDefaults.MINIMUM_FETCH_INTERVAL_SECONDS;
        /**
         * The timeout has no setter here, so it always stays at 5 seconds.
         */
        private long fetchTimeoutInSeconds = 5;

        /**
         * Defines the minimum interval between subsequent fetch operations.
         *
         * @param minimumFetchIntervalInSeconds Sets the minimum interval in seconds between subsequent fetch operations.
         * @return Builder who's minimum fetch interval has been changed.
         * @throws IllegalArgumentException If {@code minimumFetchIntervalInSeconds < 0}.
         */
        public Builder setMinimumFetchIntervalInSeconds(long minimumFetchIntervalInSeconds) {
            // Zero is allowed, which means no minimum interval between fetches.
            if (minimumFetchIntervalInSeconds < 0) {
                // Builder capacity 109 is only a size hint for the message.
                throw new IllegalArgumentException(new StringBuilder(109).append("Minimum interval between fetches has to " + "be a non-negative number. ").append(minimumFetchIntervalInSeconds).append(" is an invalid argument").toString());
            } else {
                this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
                return this;
            }
        }

        /**
         * Sets whether Developer Mode is enabled.
         *
         * @param developerModeEnabled Determines if Developer Mode is enabled or not.
         * @return Builder who's Developer Mode state has been changed.
         */
        public ConfigSettings.Builder setDeveloperModeEnabled(boolean developerModeEnabled) {
            this.developerModeEnabled = developerModeEnabled;
            return this;
        }

        /**
         * Creates a ConfigSettings instance based on this Builder's configuration.
         */
        public ConfigSettings build() {
            // Each call returns a new instance holding the current builder values.
            return new ConfigSettings(this);
        }
    }
}
