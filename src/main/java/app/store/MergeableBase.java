/*
 * Empty abstract base that mergeable records such as MergeableNote extend.
 */
package app.store;

public abstract class MergeableBase {
}
