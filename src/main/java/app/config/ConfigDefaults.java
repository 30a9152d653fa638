package app.config;

/**
 * Defaults of the config fetch settings.
 */
final class ConfigDefaults {
    /** Twelve hours, the shortest gap between fetches unless the settings ask for another. */
    static final long MINIMUM_FETCH_INTERVAL_SECONDS = 12 * 60 * 60L;
}
