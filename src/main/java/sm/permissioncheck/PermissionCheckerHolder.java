/*
 * Holds a Delegate passed in at construction and exposes nothing else.
 */
package sm.permissioncheck;

import sm.delegate.Delegate;

public class PermissionCheckerHolder {
  private Delegate delegate;

  public PermissionCheckerHolder(Delegate delegate) {
    this.delegate = delegate;
  }
}
