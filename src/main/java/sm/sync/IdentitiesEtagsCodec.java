/*
 * Converts between the per-authority etag map and its string-keyed map form, with
 * AuthMethodConverter turning AccountType keys into names and back.
 */
package sm.sync;

import java.util.HashMap;
import java.util.Map;

import sm.converter.NullSafeConverter;

/**
 * The etags of the linked identities, keyed by authority name and then identity id.
 */
public class IdentitiesEtagsCodec extends NullSafeConverter<Map<String, Object>, Map<AccountType, Map<String, String>>> {
    private final AuthMethodConverter authorityConverter = new AuthMethodConverter();

    @Override
    public Map<String, Object> formatNotNull(Map<AccountType, Map<String, String>> etags) {
        Map<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<AccountType, Map<String, String>> entry : etags.entrySet()) {
            // Each inner id-to-etag map is copied into a new HashMap, so later changes to the
            // source do not show in the formatted map.
            map.put(authorityConverter.format(entry.getKey()), new HashMap<String, Object>(entry.getValue()));
        }
        return map;
    }

    @Override
    public Map<AccountType, Map<String, String>> parseNotNull(Map<String, Object> map) throws Exception {
        Map<AccountType, Map<String, String>> etags = new HashMap<AccountType, Map<String, String>>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            // The inner map is taken as it came from the parsed map, with no copy and no check of
            // its values.
            etags.put(authorityConverter.parse(entry.getKey()), (Map<String, String>) entry.getValue());
        }
        return etags;
    }
}
