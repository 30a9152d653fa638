/*
 * A single-method callback that receives one String, usable as a lambda target.
 */
package sm.sync;

public interface StringCallback {
    void accept(String value);
}
