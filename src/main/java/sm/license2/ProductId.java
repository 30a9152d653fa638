/*
 * Immutable key pairing a ProductType with an id string, with value equality and a matching hash.
 */
package sm.license2;

import java.io.Serializable;

public final class ProductId implements Serializable {
  public final ProductType type;
  public final String id;

  public ProductId(ProductType type, String id) {
    this.type = type;
    this.id = id;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    } else if (o == this) {
      return true;
    } else if (!ProductId.class.equals(o.getClass())) {
      return false;
    }
    ProductId other = (ProductId)o;
    // Both fields are dereferenced here and in hashCode, so a null type or id makes these methods
    // throw NullPointerException.
    return type.equals(other.type) && id.equals(other.id);
  }

  @Override
  public int hashCode() {
    int hashCode = 17;
    hashCode = 31 * hashCode + type.hashCode();
    hashCode = 31 * hashCode + id.hashCode();
    return hashCode;
  }

  @Override
  public String toString() {
    return String.format("SkuId(type=%s id=%s)", type, id);
  }
}
