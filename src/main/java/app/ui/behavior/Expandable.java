/*
 * Lets a component report whether it is currently expanded.
 */
package app.ui.behavior;

public interface Expandable {
    boolean isExpanded();
}
