/* Stand-in for Firebase's base exception (FirebaseException), under the name the app's copies of Firebase code use. */
package sm.core;

public class BaseIdentifier extends Exception {
    public BaseIdentifier(String message) {
        super(message);
    }

    public BaseIdentifier(String message, Throwable cause) {
        super(message, cause);
    }
}
