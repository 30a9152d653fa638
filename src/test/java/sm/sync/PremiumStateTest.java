/*
 * Checks that an ActiveAccountTracker reports FREE both when no account is active and when the
 * active account's state carries a licence token that was never verified. The token goes through
 * AccountManager.verifyLicense with a null first argument. Its result becomes the state's
 * authority before the account is built around that state.
 */
package sm.sync;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

import sm.sync.ActiveAccountTracker.PremiumState;

/**
 * Premium takes a licence that the licence server's key verified; no such key ships.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumStateTest {

    @Test
    public void withoutAVerifiedLicenceTheAccountIsFree() {
        assertEquals(PremiumState.FREE, tracker(null).getPremiumState());

        // Signed in, and the sync server sent a licence token; with no key there is no verifier,
        // so no licence is stored.
        AccountState common = new AccountState(1, new EncryptionKeys(new byte[16], new byte[32]), null, null, null,
                0, null, "header.payload.signature", false, null);
        AccountStateLocal state = new AccountStateLocal(common, false, null)
                .withAuthority(new AccountManager().verifyLicense(null, common.licenseTokenString));
        Account2 account = new Account2(1, 0, UUID.randomUUID(), new AuthToken("device-token"), null, state, null);
        assertEquals(PremiumState.FREE, tracker(account).getPremiumState());
    }

    /**
     * Wraps the given account, null included, in a supplier, so each test fixes which account the
     * tracker sees.
     */
    private static ActiveAccountTracker tracker(final Account2 account) {
        return new ActiveAccountTracker(() -> account, null);
    }
}
