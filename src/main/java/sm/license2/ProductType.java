/*
 * Names the two product kinds and the short string each one carries in value.
 */
package sm.license2;

public enum ProductType {
  MANAGED("inapp"), SUBSCRIPTION("subs");

  public final String value;

  private ProductType(String value) {
    this.value = value;
  }
}
