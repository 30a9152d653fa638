/*
 * Serializable record of a purchased subscription license. It holds the product, the account, the
 * license and expiry times as raw longs, the verified in-app purchase data, and optional payment
 * and consumption state codes. isValidAt and needsLicenseUpdate use these to decide whether the
 * license still counts and whether it should be refreshed, and the getters wrap the raw times in
 * AccountTime.
 */
package sm.license;

import com.sylalor.colornote.ColorNote;
import com.sylalor.commons.inapppurchase.billing.datatypes.InAppPurchaseData;

import java.io.Serializable;

import app.billing.LicenseCheckable;
import sm.license2.LicenseState;
import sm.license2.ProductId;
import sm.sync.AccountTime;
import sm.sync.RepositoryCodec;

public class PurchasedLicense implements LicenseCheckable, Serializable {
    final ProductId productId;
    final String productCategory;
    final String productVariation;
    final long accountId;
    final long licenseTime;
    final long expiryTime;
    final InAppPurchaseData inAppPurchaseData;
    /**
     * Null when the record had no payment state; otherwise it is compared with the STATE_
     * constants below.
     */
    final Integer paymentState;
    final Integer consumptionState;
    final LicenseState licenseState;
    /**
     * Never assigned, so it holds the int default 0, next to STATE_PAUSED at 1.
     */
    public static int STATE_ON_HOLD;
    public static int STATE_PAUSED = 1;
    public static int STATE_CANCELED = 2;
    public static int STATE_EXPIRED = 3;


    public PurchasedLicense(ProductId productId, String productCategory, String productVariation,
                            long accountId, long licenseTime, long expiryTime,
                            InAppPurchaseData inAppPurchaseData, Integer paymentState, Integer consumptionState, LicenseState licenseState) {
        super();
        this.productId = productId;
        this.productVariation = productVariation;
        this.productCategory = productCategory;
        this.accountId = accountId;
        this.licenseTime = licenseTime;
        this.expiryTime = expiryTime;
        this.inAppPurchaseData = inAppPurchaseData;
        this.paymentState = paymentState;
        this.consumptionState = consumptionState;
        this.licenseState = licenseState;
    }

    public boolean isValidNow() {
        return this.isValidAt(System.currentTimeMillis());
    }

    /**
     * Example: with expiryTime 1000, time 1000 is still valid and 1001 is not, since the
     * comparison includes equality.
     */
    public boolean isValidAt(long time) {
        // A license whose license time is later than its expiry time counts as valid at any time.
        if (this.isLicenseAfterExpiry()) {
            return true;
        } else {
            // true until the expiry time lies before the given time
            return this.expiryTime >= time;
        }
    }

    /**
     * Returns false for a license that is not valid at the given time and true otherwise. The
     * exception is a license issued after expiry: it needs no update when its payment state is
     * absent, or when it is on hold or paused while autoRenewing is set.
     */
    public boolean needsLicenseUpdate(long time) {
        // if product is valid it needs updating
        if (!isValidAt(time)) {
            return false;
        }
        if (isLicenseAfterExpiry()) {
            if (this.paymentState == null) {
                return false;
            }
            int state = this.paymentState;
            // The purchase data must be present on this path, because its autoRenewing flag is
            // read directly.
            boolean autoRenewing = getInAppPurchaseData().autoRenewing;
            if (state == STATE_ON_HOLD && autoRenewing) {
                ColorNote.log("needToUpdateLicense: false (ON_HOLD)");
                return false;
            }
            if (state == STATE_PAUSED && autoRenewing) {
                ColorNote.log("needToUpdateLicense: false (PAUSED)");
                return false;
            }
        }
        return true;
    }

    public String toString() {
        RepositoryCodec adapter = RepositoryCodec.INSTANCE;
        // Both times are printed through the shared RepositoryCodec, and absent payment and
        // consumption states show as null.
        return String.format("LicensePurchased(productId=%s productCategory=%s productVariation=%s accountId=%s licenseTime=%s expiryTime=%s inAppPurchaseData=%s paymentState=%s consumptionState=%s)",
                this.productId, this.productCategory, this.productVariation, this.accountId, adapter.formatNotNull(this.getLicenseTime()),
                adapter.format(this.getExpiryTime()), this.inAppPurchaseData,
                this.paymentState, this.consumptionState);
    }

    public long getAccountId() {
        return this.accountId;
    }

    public AccountTime getExpiryTime() {
        return new AccountTime(this.expiryTime);
    }

    public AccountTime getLicenseTime() {
        return new AccountTime(this.licenseTime);
    }

    public Integer getPaymentState() {
        return this.paymentState;
    }

    public ProductId getProductId() {
        return this.productId;
    }

    public InAppPurchaseData getInAppPurchaseData() {
        return this.inAppPurchaseData;
    }

    /**
     * True only when licenseTime is strictly greater than expiryTime, so equal times give false.
     */
    public boolean isLicenseAfterExpiry() {
        return this.licenseTime > this.expiryTime;
    }

}
