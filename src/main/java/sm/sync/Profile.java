/*
 * Serializable value holding a user's profile in fields set once by the constructor. toString and
 * ProfileMapper read the age bounds only through getAgeRange.
 */
package sm.sync;

import java.io.Serializable;

public class Profile implements Serializable {
    final String etag;
    final String fullName;
    final String firstName;
    final String lastName;
    final String gender;
    public final String locale;
    final Number ageMin;
    final Number ageMax;
    final String pictureUrl;

    public Profile(String etag, String fullName,
                    String firstName, String lastName,
                    String gender, String locale,
                    Number ageMin, Number ageMax,
                    String pictureUrl) {
        super();
        this.etag = etag;
        this.fullName = fullName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.gender = gender;
        this.locale = locale;
        this.ageMin = ageMin;
        this.ageMax = ageMax;
        this.pictureUrl = pictureUrl;
    }

    @Override
    public String toString() {
        return String.format("Profile(etag=%s fullName=%s "
                + "firstName=%s lastName=%s gender=%s locale=%s"
                + " ageRange=%s pictureURL=%s)",
                etag, fullName, firstName, lastName,
                gender, locale, getAgeRange(), pictureUrl);
    }

    public Range getAgeRange() {
        // Builds a new Range on each call; either bound may be null, as ProfileMapper produces
        // when the map has no ageRange.
        return new Range(ageMin, ageMax);
    }

    public String getFullName() {
        return fullName;
    }
}
