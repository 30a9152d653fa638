/*
 * Three modes, declared as SIGNUP, LOGIN, RELOGIN; this order fixes their ordinals.
 */
package sm.sync;

public enum LoginMode {
    SIGNUP,

    LOGIN,

    RELOGIN
}
