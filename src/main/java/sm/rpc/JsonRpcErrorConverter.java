/*
 * Converts between the error object of a JSON-RPC reply and RemoteException2, in both directions.
 */
package sm.rpc;

import java.util.HashMap;
import java.util.Map;

import sm.converter.NullSafeConverter;

/**
 * The "error" object of a JSON-RPC reply: {code, message, data}.
 */
public class JsonRpcErrorConverter extends NullSafeConverter<Map<String, Object>, RemoteException2> {
    @Override
    public RemoteException2 parseNotNull(Map<String, Object> map) throws Exception {
        // code must be present and numeric: a missing code throws NullPointerException and a
        // string code throws ClassCastException.
        int code = ((Number) map.get("code")).intValue();
        return new RemoteException2(code, (String) map.get("message"), map.get("data"));
    }

    @Override
    public Map<String, Object> formatNotNull(RemoteException2 e) {
        Map<String, Object> map = new HashMap<>();
        map.put("code", e.getCode());
        map.put("message", e.getErrorMessage());
        // data is left out when it is null, so an error without data formats to just code and
        // message.
        if (e.getData() != null) {
            map.put("data", e.getData());
        }
        return map;
    }
}
