/*
 * Offers null-tolerant equality, varargs hashing and a small builder that formats an object as its
 * simple class name followed by name=value pairs in braces.
 */
package app.signin.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import com.google.android.gms.common.internal.Preconditions;

public final class ObjectUtils {

  public static boolean equal(Object a, Object b) {
    // Two nulls are equal, and a null never equals a non-null value.
    return a == b || (a != null && a.equals(b));
  }

  public static int hash(Object... objects) {
    // Order matters, so hash(a, b) and hash(b, a) usually differ; primitive arguments are boxed
    // first.
    return Arrays.hashCode(objects);
  }

  /**
   * Creates an instance of ToStringHelper.
   */
  public static ToStringHelper toStringHelper(Object self) {
    return new ToStringHelper(self);
  }

  /**
   * Helper class to simplify implementations of {@link Object#toString()}.
   */
  public static final class ToStringHelper {

    private final Object instance;

    private final List<String> fields;

    private ToStringHelper(Object instance) {
      this.instance = Preconditions.checkNotNull(instance);
      this.fields = new ArrayList<>();
    }

    @Override
    public final String toString() {
      // For fields x=1 and y=null on a Point object this gives Point{x=1, y=null}.
      StringBuilder builder = new StringBuilder(100).append(instance.getClass().getSimpleName())
          .append('{');
      int size = fields.size();
      for (int i = 0; i < size; i++) {
        builder.append(fields.get(i));
        if (i < size - 1) {
          builder.append(", ");
        }
      }
      return builder.append('}').toString();
    }

    /**
     * Adds a field to the resulting {@code String}.
     */
    public final ToStringHelper add(String name, Object value) {
      // A null value prints as null; a null name throws.
      fields.add(Preconditions.checkNotNull(name) + "=" + value);
      return this;
    }

  }

}
