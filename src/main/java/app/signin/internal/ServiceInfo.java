/*
 * Holds a service's name, action, exported flag and flags as immutable values, with package-level
 * getters for the name, action and flags.
 */
package app.signin.internal;

public final class ServiceInfo {

  private final String name;

  private final String action;

  private final boolean exported;

  private final int flags;

  public ServiceInfo(String name, String action, boolean exported, int flags) {
    this.name = name;
    this.action = action;
    this.exported = exported;
    // The flags argument is stored as given.
    this.flags = flags;
  }

  final String getName() {
    return name;
  }

  final int getFlags() {
    return flags;
  }

  final String getAction() {
    return action;
  }


}
