/*
 * Empty serializable base type. TextValue extends it, and the AccountType constructor bounds a
 * type parameter by it.
 */
package sm.sync;

import java.io.Serializable;

public class ValueBase implements Serializable {
}
