/*
 * Converts Profile to and from a map. The age bounds travel as one nested ageRange entry handled
 * by RangeMapper, and the picture URL is stored under the key picture.
 */
package sm.sync;

import java.util.Map;

import sm.converter.MapRecordConverter;

public class ProfileMapper extends MapRecordConverter<Profile> {

    private static final RangeMapper ageRangeMapper = new RangeMapper();

    @Override
    public void formatNotNull(Profile obj, Map<String, Object> m) {
        put(m, "etag", obj.etag);
        put(m, "fullName", obj.fullName);
        put(m, "firstName", obj.firstName);
        put(m, "lastName", obj.lastName);
        put(m, "gender", obj.gender);
        put(m, "locale", obj.locale);
        put(m, "ageRange", obj.getAgeRange(), ageRangeMapper);
        put(m, "picture", obj.pictureUrl);
    }

    @Override
    public Profile parseNotNull(Map<String, Object> obj) throws Exception {
        // Every field is read with get rather than require, unlike ClientInfoMapper.
        String etag = get(obj, "etag", String.class);
        String fullName = get(obj, "fullName", String.class);
        String firstName = get(obj, "firstName", String.class);
        String lastName = get(obj, "lastName", String.class);
        String gender = get(obj, "gender", String.class);
        String locale = get(obj, "locale", String.class);
        Range ageRange = get(obj, "ageRange", ageRangeMapper);
        // When no ageRange is read, both bounds stay null instead of parsing failing.
        Number ageMin = ageRange != null ? ageRange.min : null;
        Number ageMax = ageRange != null ? ageRange.max : null;
        String pictureUrl = get(obj, "picture", String.class);
        return new Profile(etag, fullName, firstName, lastName,
                gender, locale, ageMin, ageMax, pictureUrl);
    }

}
