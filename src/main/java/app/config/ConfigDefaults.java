package app.config;

/**
 * Holds no members.
 */
final class ConfigDefaults {
}
