/*
 * Sends one JSON-RPC 2.0 request per call as an HTTP POST and turns the reply into a result or a
 * RemoteException2. The envelope is built as a map and formatted by JsonCodec, and the reply is
 * parsed back into maps. Request ids come from a counter shared by all endpoints. An error member
 * in the reply takes priority over any result.
 */
package sm.rpc;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.jalvovia.BodyFactory;
import net.jalvovia.Headers;
import net.jalvovia.HttpStack;
import net.jalvovia.Request;
import net.jalvovia.Response;
import sm.json.JsonCodec;
import sm.sync.AccountRequest;
import sm.sync.SyncProtocolException;

/**
 * JSON-RPC over HTTP POST: sends {jsonrpc, id, method, params} to the server's RPC path, with the
 * device id and token headers when the call is authenticated, and answers the reply's "result"
 * or throws its "error".
 */
public class RpcEndpoint implements ProviderFactory<AccountRequest> {
    /**
     * Static, so ids are unique across every endpoint in the process; AtomicLong keeps them unique
     * across threads as well.
     */
    private static final AtomicLong nextId = new AtomicLong(1);

    private final HttpStack stack;
    private final URI uri;
    private final JsonCodec json = new JsonCodec(true);

    public RpcEndpoint(HttpStack stack, URI serverUri, String path) {
        this.stack = stack;
        // resolve follows URI rules: a path starting with / replaces the server's whole path, and
        // a relative path replaces only its last segment.
        this.uri = serverUri.resolve(path);
    }

    @Override
    public Object invoke(String method, Object params, AccountRequest auth) throws RemoteException2, IOException, SyncProtocolException {
        Map<String, Object> envelope = new HashMap<>();
        envelope.put("jsonrpc", "2.0");
        envelope.put("id", nextId.getAndIncrement());
        envelope.put("method", method);
        envelope.put("params", params);

        Headers headers = new Headers();
        headers.set("Content-Type", "application/json");
        if (auth != null) {
            headers.set("X-COLORNOTE-DEVICE-ID", auth.deviceId);
            // Without a token, only the device id header is sent; the token supplies its own
            // header name.
            if (auth.authToken != null) {
                headers.set(auth.authToken.headerName(), auth.authToken.token);
            }
        }
        Request request = new Request("POST", uri, headers, new BodyFactory().fromString(json.format(envelope)));
        Response response = stack.execute(request);
        String body;
        // The response is closed even when reading the body fails.
        try {
            body = response.getString("UTF-8");
        } finally {
            response.close();
        }
        Object parsed = json.parse(body);
        // A body that parses to something other than an object, such as a JSON array or a bare
        // value, ends here, and the HTTP status goes into the message.
        if (!(parsed instanceof Map)) {
            throw new SyncProtocolException("HTTP " + response.getStatusCode() + ": not a JSON-RPC reply");
        }
        Map<String, Object> reply = (Map<String, Object>) parsed;
        Object error = reply.get("error");
        // A reply carrying both error and result is treated as an error; a reply with no result
        // returns null.
        if (error != null) {
            throw new JsonRpcErrorConverter().parse((Map<String, Object>) error);
        }
        return reply.get("result");
    }
}
