/*
 * Keeps one server address in three static fields, which setServer always sets together.
 */
package app.layout;

import java.net.URI;

/**
 * The sync server's address. It is a setting: the system property colornote.server, or this
 * machine's port 8080 when that is not set. Both regions use it; tests point it at their own
 * server with setServer.
 */
public class ApiEndpoints {
    public static URI DEFAULT_URI;
    public static URI CHINA_URI;
    public static URI baseUri;

    static {
        // Runs once when the class loads, so a later change to the system property needs a call to
        // setServer.
        setServer(URI.create(System.getProperty("colornote.server", "http://127.0.0.1:8080")));
    }

    public static void setServer(URI server) {
        DEFAULT_URI = server;
        CHINA_URI = server;
        baseUri = server;
    }
}
