/*
 * Builds the JSON parts of a report and logs each finished report. describeThrowable turns a
 * throwable into its class, message, filtered stack and, if asked, its chain of causes.
 * packageInfo describes the app and buildInfo the device. submit picks a log level from the event
 * type and writes the whole report as one log line. Prefixes passed to addPackagePrefix go to the
 * stack filter that describeThrowable applies.
 */
package sm.log;

import android.os.Build;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Turns reports into JSON and writes them to the log; nothing leaves the device.
 */
public class ReportDispatcher {
    /**
     * Every report goes through this one logger; the class has no network code, so the log is the
     * only output.
     */
    private static final Logger logger = Logger.getLogger("snmcommons.Reporter");

    public static class ThreadNameResolver {
        public String resolve(String input) {
            // Numbered threads of one kind share a name: "Thread-12" becomes "Thread".
            return input == null ? null : input.replaceAll("[-_ #]?\\d+$", "");
        }
    }

    private final String name;
    private final int build;
    private final String version;
    private final String path;
    private final StackTraceFilter filter = new StackTraceFilter();
    ThreadNameResolver threadNameResolver = new ThreadNameResolver();
    /**
     * Boxed so that an unknown state stays distinct from false; packageInfo passes it to
     * putOrNull.
     */
    private Boolean signatureValid;

    /** {@code endpoint} is where a report server would be; reports stay in the log. */
    public ReportDispatcher(String name, int build, String version, String path, URI endpoint) {
        this.name = name;
        this.build = build;
        this.version = version;
        this.path = path;
    }

    public void addPackagePrefix(String prefix) {
        filter.addIgnoredPrefix(prefix);
    }

    public void initialize() {
        logger.fine("reports of " + name + " go to the log (" + path + ")");
    }

    public void setThreadNameResolver(ThreadNameResolver resolver) {
        this.threadNameResolver = resolver;
    }

    public void setSignatureValid(Boolean valid) {
        this.signatureValid = valid;
    }

    /**
     * The throwable's class, message and filtered frames (skipping the first {@code depth}), with
     * its causes when {@code withCauses} is set; {@code param} rides along.
     */
    public Object describeThrowable(Throwable t, int depth, Object param, boolean withCauses)
            throws JSONException {
        JSONObject json = new JSONObject();
        json.put("class", t.getClass().getName());
        ReportBuilder.putOrNull(json, "message", t.getMessage());
        StackTraceElement[] frames = t.getStackTrace();
        // Frames are skipped only when depth leaves at least one. With 10 frames and depth 3,
        // frames 3 to 9 are kept; a depth of 0, below 0, or 10 and above keeps the whole trace.
        if (depth > 0 && depth < frames.length) {
            StackTraceElement[] rest = new StackTraceElement[frames.length - depth];
            System.arraycopy(frames, depth, rest, 0, rest.length);
            frames = rest;
        }
        JSONArray stack = new JSONArray();
        for (StackTraceElement frame : filter.filter(frames)) {
            // A null entry among the filtered frames is written as "..." so the loop does not fail
            // on it.
            stack.put(frame == null ? "..." : frame.toString());
        }
        json.put("stack", stack);
        if (param != null) {
            json.put("param", param);
        }
        // The check against t itself stops a throwable that is its own cause from recursing
        // forever. Each cause is described with its full trace and no param.
        if (withCauses && t.getCause() != null && t.getCause() != t) {
            json.put("cause", describeThrowable(t.getCause(), 0, null, true));
        }
        return json;
    }

    public JSONObject packageInfo() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("build", build);
        json.put("version", version);
        ReportBuilder.putOrNull(json, "signatureValid", signatureValid);
        return json;
    }

    /**
     * Static because it reads only android.os.Build, which is the same for every dispatcher.
     */
    public static JSONObject buildInfo() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("brand", Build.BRAND);
        json.put("model", Build.MODEL);
        json.put("sdk", Build.VERSION.SDK_INT);
        return json;
    }

    public void submit(JSONObject data) {
        JSONObject event = data.optJSONObject("event");
        // A missing event, or an event without a type, gives an empty type, because optString
        // answers "" for a missing key; the level is then INFO.
        String type = event != null ? event.optString("type") : "";
        // The match is exact: "ERROR" logs at SEVERE and "WARNING" at WARNING, but a lowercase
        // "error" logs at INFO.
        Level level = "CRITICAL".equals(type) || "EXCEPTION".equals(type) || "ERROR".equals(type)
                ? Level.SEVERE : "WARNING".equals(type) ? Level.WARNING : Level.INFO;
        logger.log(level, data.toString());
    }
}
