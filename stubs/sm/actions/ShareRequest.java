/* Stand-in for Firebase's user action record (see ShareClient): holds what Request.Builder sets. */
package sm.actions;

import android.os.Bundle;

import app.request.Request;

public class ShareRequest implements Request {
    private final String key;
    private final String name;
    private final String url;
    private final String title;
    private final Options options;
    private final String label;
    private final Bundle extras;

    public ShareRequest(String key, String name, String url, String title, Options options, String label, Bundle extras) {
        this.key = key;
        this.name = name;
        this.url = url;
        this.title = title;
        this.options = options;
        this.label = label;
        this.extras = extras;
    }

    @Override
    public String toString() {
        return String.format("Action(key=%s name=%s url=%s title=%s label=%s)", key, name, url, title, label);
    }
}
