/*
 * Carries the server's error fields. The exception message joins code and message, so code -32601
 * with "Method not found" gives "-32601: Method not found". getErrorCode and getErrorData return
 * the same values as getCode and getData.
 */
package sm.rpc;

/**
 * A JSON-RPC error answered by the server: its code, message and optional data.
 */
public class RemoteException2 extends Exception {
    private final int code;
    private final String errorMessage;
    private final Object data;

    public RemoteException2(int code, String errorMessage, Object data) {
        super(code + ": " + errorMessage);
        this.code = code;
        this.errorMessage = errorMessage;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    public Object getData() {
        return data;
    }

    public Object getErrorData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
