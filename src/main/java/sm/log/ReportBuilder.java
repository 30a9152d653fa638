/*
 * Collects one report's fields through chained setters and, on send, turns them into a JSON object
 * holding package info, build info and an event, then passes it to the dispatcher. Level helpers
 * such as error or warning set both the name and the level string. The thread name is taken when
 * the builder is created, not when it is sent. A report marked once is dropped if a once report
 * with the same name was already sent in this process, tracked through a static set shared by all
 * builders.
 */
package sm.log;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportBuilder {
	/**
	 * Holds the names of once reports; names are never removed, and reports not marked once
	 * neither add to it nor consult it.
	 */
	static Set<String> sentKeys = new HashSet<String>();

	private final ReportDispatcher dispatcher;

	String level = "DEBUG";
	String name = "UNNAMED";
	Object content = "";
	Object param = null;
	Throwable throwable = null;
	int stackDepth = 0;
	boolean dedupe = false;
	boolean includeBuild = true;
	boolean unlimitedParams = false;
	boolean enabled = true;

	private String threadName;

	static void putOrNull(JSONObject json, String key, Object value)
			throws JSONException {
		if (value == null) {
			json.put(key, JSONObject.NULL);
		} else {
			json.put(key, value);
		}
	}

	public ReportBuilder(ReportDispatcher dispatcher) {
		this.dispatcher = dispatcher;
		// Captured here, so a builder created on one thread and sent from another reports the
		// creating thread.
		captureThreadName();
	}

	private ReportBuilder captureThreadName() {
		try {
			Thread thread = Thread.currentThread();
			resolveThreadName(thread.getName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	JSONObject toJson() throws JSONException {
		JSONObject data = new JSONObject();
		JSONObject build = buildInfoJson();
		JSONObject packageInfo = packageInfoJson();
		JSONObject event = buildEventJson();
		putOrNull(data, "packageInfo", packageInfo);
		putOrNull(data, "event", event);
		// Build info has already been computed at this point, even when it is left out.
		if (includeBuild) {
			putOrNull(data, "build", build);
		} else {
			putOrNull(data, "build", null);
		}
		putOrNull(data, "unlimitedParams", unlimitedParams);
		return data;
	}

	JSONObject buildEventJson() throws JSONException {
		JSONObject event = new JSONObject();
		putOrNull(event, "type", level);
		putOrNull(event, "content", content);
		putOrNull(event, "name", name);
		putOrNull(event, "thread", threadName);
		// With a throwable set, param is not written directly but passed to describeThrowable
		// together with the throwable and stackDepth.
		if (throwable != null) {
			try {
				putOrNull(event, "param",
						dispatcher.describeThrowable(throwable, stackDepth, param, true));
			} catch (JSONException e) {
				// On a formatting failure the event still carries a string with the throwable's
				// simple class name and param, ending for example in "IllegalStateException,null"
				// when no param was set.
				putOrNull(
						event, "param",
						"Reporter Formatting Exception Ocurred : "
								+ throwable.getClass().getSimpleName() + ","
								+ param);
				e.printStackTrace();
			}
		} else {
			putOrNull(event, "param", param);
		}
		return event;
	}

	public ReportBuilder setException(Throwable t) {
		level = "EXCEPTION";
		try {
			// Sets only the description content and the level; throwable and param stay as they
			// were. If describing fails, content keeps its previous value.
			content = dispatcher.describeThrowable(t, 0, null, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public ReportBuilder critical(String name) {
		try {
			return setName(name).setLevel("CRITICAL");
		} catch (Exception e) {
			e.printStackTrace();
			return this;
		}
	}

	public ReportBuilder error(String name) {
		try {
			return setName(name).setLevel("ERROR");
		} catch (Exception e) {
			e.printStackTrace();
			return this;
		}
	}

	public ReportBuilder info(String message) {
		try {
			return setName(message).setLevel("INFO");
		} catch (Exception e) {
			e.printStackTrace();
			return this;
		}
	}

	public void send() {
		if (!enabled)
			return;
		// The name is recorded before the JSON is built, so a once report whose building or
		// submission fails still blocks later ones with that name.
		if (dedupe) {
			if (sentKeys.contains(name)) {
				return;
			} else {
				sentKeys.add(name);
			}
		}

		try {
			JSONObject data = toJson();
			dispatcher.submit(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ReportBuilder withStackTrace() {
		// Created here, so its stack trace shows the call path at this point; stackDepth 1 is
		// passed to describeThrowable where setThrowable uses 0.
		throwable = new Throwable("STACKTRACE");
		stackDepth = 1;
		return this;
	}

	ReportBuilder resolveThreadName(String name) {
		try {
			threadName = dispatcher.threadNameResolver.resolve(name);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this;
	}

	public ReportBuilder setThrowable(Throwable t) {
		throwable = t;
		stackDepth = 0;
		return this;
	}

	public ReportBuilder warning(String name) {
		try {
			return setName(name).setLevel("WARNING");
		} catch (Exception e) {
			e.printStackTrace();
			return this;
		}
	}

	JSONObject packageInfoJson() throws JSONException {
		return dispatcher.packageInfo();
	}

	JSONObject buildInfoJson() throws JSONException {
		return ReportDispatcher.buildInfo();
	}

	public ReportBuilder setContent(String content) {
		this.content = content;
		return this;
	}

	public ReportBuilder debug(String name) {
		try {
			return setName(name).setLevel("DEBUG");
		} catch (Exception e) {
			return this;
		}
	}

	public ReportBuilder setName(String name) {
		this.name = name;
		return this;
	}

	public ReportBuilder once() {
		this.dedupe = true;
		return this;
	}

	public ReportBuilder setParam(Object param) {
		this.param = param;
		return this;
	}

	/**
	 * Not chainable; newReport sets it from the reporter's global switch, and when false, send
	 * returns without building or submitting anything.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public ReportBuilder setLevel(String level) {
		this.level = level;
		return this;
	}

	public ReportBuilder title(String name) {
		return setName(name);
	}

	public ReportBuilder message(String message) {
		return setContent(message);
	}

	public ReportBuilder detail(Object detail) {
		return setParam(detail);
	}

	public ReportBuilder exception(Throwable t) {
		return setThrowable(t);
	}

	/** Marks a report worth a look: sent at error level. */
	public ReportBuilder flagged() {
		return setLevel("ERROR");
	}

	public ReportBuilder severe() {
		return setLevel("CRITICAL");
	}

	public ReportBuilder setUnlimitedParams(boolean unlimeted) {
		this.unlimitedParams = unlimeted;
		return this;
	}
}
