/*
 * Wraps epoch milliseconds as an immutable value whose equality depends only on millis. It
 * converts to and from Date, and through FROM_MILLIS to and from the Long kept in database columns
 * and preferences.
 */
package sm.sync;

import java.util.Date;
import java.util.TimeZone;

import sm.converter.NullSafeConverter;

/**
 * A point in time as epoch milliseconds, as the sync server and the local records store it.
 */
public class AccountTime {
    /** The server writes and reads times in UTC. */
    public static final TimeZone TIME_ZONE = TimeZone.getTimeZone("UTC");

    /** Epoch milliseconds, as stored in the database columns and preferences. */
    public static final NullSafeConverter<Long, AccountTime> FROM_MILLIS = new NullSafeConverter<Long, AccountTime>() {
        @Override
        public AccountTime parseNotNull(Long millis) {
            return new AccountTime(millis);
        }

        @Override
        public Long formatNotNull(AccountTime time) {
            return time.millis;
        }
    };

    public final long millis;

    public AccountTime(long millis) {
        this.millis = millis;
    }

    public static AccountTime now() {
        return new AccountTime(System.currentTimeMillis());
    }

    public static AccountTime fromDate(Date date) {
        return new AccountTime(date.getTime());
    }

    public Date toDate() {
        return new Date(millis);
    }

    @Override
    public boolean equals(Object o) {
        // Two times are equal exactly when their millis match; any other object, null included, is
        // unequal.
        return o instanceof AccountTime && ((AccountTime) o).millis == millis;
    }

    @Override
    public int hashCode() {
        // Folds the high and low 32 bits together, the same value Long.hashCode gives, so equal
        // millis give equal hashes; for example (1L << 32) | 5 hashes to 1 ^ 5 = 4.
        return (int) (millis ^ (millis >>> 32));
    }

    @Override
    public String toString() {
        return String.valueOf(millis);
    }
}
