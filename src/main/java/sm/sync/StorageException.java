/*
 * Checked exception type that adds nothing beyond a serial version id and the default constructor.
 */
package sm.sync;

public class StorageException extends Exception {

	private static final long serialVersionUID = -8598459976132033066L;
}
