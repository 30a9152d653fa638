package app.config;

/**
 * Interface for config values.
 */
public interface ConfigValues {

    /**
     * Returns the long value of the param.
     *
     * @throws IllegalArgumentException if param is not a long.
     */
    public long getLong() throws IllegalArgumentException;

    /**
     * Returns the boolean value of the param.
     *
     * @throws IllegalArgumentException if param is not a boolean.
     */
    public boolean getBoolean() throws IllegalArgumentException;

    /**
     * Returns where the value came from, as an integer code.
     */
    public int getSource();
}
