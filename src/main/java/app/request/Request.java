/*
 * Builder for share requests. Name and url are required and are also copied into the extras
 * bundle, and label is optional. build() falls back to factory-default Options when none are set,
 * then wraps everything in a ShareRequest.
 */
package app.request;

import android.os.Bundle;

import sm.actions.Options;
import sm.actions.ShareRequest;
import sm.bundles.BundleUtils;
import com.google.android.gms.common.internal.Preconditions;

public interface Request {

	class Builder {
		private final Bundle extras = new Bundle();
		private final String key;
		private String name, url, title, label;
		private Options options;

		public Builder(String key) {
			this.key = key;
		}

		public Request build() {
			// Both fields start null, so build() throws unless setName and setUrl have both been
			// called.
			Preconditions.checkNotNull(name, "setObject is required before calling build().");
			Preconditions.checkNotNull(url, "setObject is required before calling build().");

			Options options;

			// With no explicit options, OptionsFactory supplies its defaults, so enabled is true.
			if (this.options != null) {
				options = this.options;
			} else {
				options = new OptionsFactory().createOptions();
			}

			return new ShareRequest(key, name, url, title, options, label, extras);
		}

		/**
		 * Values go through BundleUtils.put under the given key; what a repeated key does is up to
		 * that helper.
		 */
		public Builder addExtras(String key, String... value) {
			BundleUtils.put(extras, key, value);
			return this;
		}

		public Builder setLabel(String label) {
			// checkNotEmpty rejects a null or empty label before it is stored.
			Preconditions.checkNotEmpty(label);
			this.label = label;
			return this;
		}

		/**
		 * The name is stored in the field and also written to the "name" extra, so it reaches
		 * ShareRequest twice.
		 */
		public final Builder setName(String name) {
			Preconditions.checkNotEmpty(name);
			this.name = name;
			return addExtras("name", name);
		}

		/**
		 * As with setName, the url goes into both the field and the "url" extra.
		 */
		public final Builder setUrl(String url) {
			Preconditions.checkNotEmpty(url);
			this.url = url;
			return addExtras("url", url);
		}
	}
}
