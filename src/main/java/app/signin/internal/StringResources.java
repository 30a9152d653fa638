/*
 * Looks up string resources by name in the package that owns a fixed resource id, returning null
 * when no such name exists.
 */
package app.signin.internal;

import android.content.Context;
import android.content.res.Resources;

import javax.annotation.Nullable;

import app.security.ResourceIds;
import com.google.android.gms.common.internal.Preconditions;

/**
 * Looks up string resources by name.
 */
public class StringResources {

  private final Resources resources;

  private final String packageName;

  public StringResources(Context context) {
    Preconditions.checkNotNull(context);
    resources = context.getResources();
    // The package is resolved once from ResourceIds.defaultResourceId and reused for every lookup.
    packageName = resources.getResourcePackageName(ResourceIds.defaultResourceId);
  }

  @Nullable
  public String getString(String name) {
    int id = resources.getIdentifier(name, "string", packageName);
    // getIdentifier returns 0 for an unknown name.
    if (id == 0) {
      return null;
    }
    return resources.getString(id);
  }

}
