package app.signin.internal;

import android.content.Context;
import android.util.SparseIntArray;

import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.internal.Preconditions;

public class ApiAvailabilityCache {

  /**
   * Availability result codes keyed by the clients' minimum versions.
   */
  private final SparseIntArray cache = new SparseIntArray();

  private GoogleApiAvailabilityLight availability;

  public ApiAvailabilityCache(GoogleApiAvailabilityLight availability) {
    Preconditions.checkNotNull(availability);
    this.availability = availability;
  }

  /**
   * Returns the result code from the API availability check for the specified client, caching it
   * per minimum version.
   *
   * @param context An Android context.
   * @param client a Api.ApiClient to check for Availability.
   * @return zero if the client does not need the check, otherwise the availability result code.
   */
  public int getStatusCode(Context context, Api.Client client) {
    Preconditions.checkNotNull(context);
    Preconditions.checkNotNull(client);

    // Clients that skip the check return 0 without touching the cache.
    if (!client.requiresGooglePlayServices()) {
      return 0;
    }
    int clientSdk = client.getMinApkVersion();
    // Check if we have the result of the availability check cached for this min version.
    // SparseIntArray has no containsKey() so we're using an arbitrary default value
    // that's pretty unlikely to be the value we're looking for.
    // Also note that we're checking for the presence of an entry rather than doing a
    // >0 comparison. This is because a result of '0' (SUCCESS) is still valid and
    // worth noting.
    int availabilityCode = cache.get(clientSdk, -1);
    if (availabilityCode != -1) {
      return availabilityCode;
    }
    // Look for a cached successful result for a higher version.
    for (int index = 0; index < cache.size(); index++) {
      int key = cache.keyAt(index);
      // A success (0) cached for a higher minimum version also counts as success for this lower
      // one. For example, a cached 5→0 answers a request for 3 with 0.
      if (key > clientSdk && cache.get(key) == 0) {
          // If we have a cache result for a higher version, and the
          // API was available at that version, we can infer that the current
          // version is available, as well.
          availabilityCode = 0;
          break;
        }
    }
    if (availabilityCode == -1) {
      availabilityCode = availability.isGooglePlayServicesAvailable(context, clientSdk);
    }
    // Inferred results are cached too, so a later call for this version returns at once.
    cache.put(clientSdk, availabilityCode);
    return availabilityCode;
  }

  /**
   * Clears any previous cache results.
   */
  public void clear() {
    cache.clear();
  }

}
