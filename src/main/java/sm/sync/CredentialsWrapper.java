/*
 * Holds one GoogleCredential, encoded as a record by CredentialsWrapperCodec.
 */
package sm.sync;

class CredentialsWrapper {
    public final GoogleCredential credentials;

    CredentialsWrapper(GoogleCredential credentials) {
        this.credentials = credentials;
    }
}
