/*
 * An immutable holder of three sequence numbers, with no checks on them.
 */
package sm.license;

/**
 * The sequence numbers of the weekly, monthly and yearly products of a category; each may be null.
 */
public class ProductIds {
    public final String weekly;
    public final String monthly;
    public final String yearly;

    public ProductIds(String weekly, String monthly, String yearly) {
        this.weekly = weekly;
        this.monthly = monthly;
        this.yearly = yearly;
    }

    @Override
    public String toString() {
        // A missing number prints as null: with only yearly set to 3, the result is
        // ProductIds(weekly=null monthly=null yearly=3).
        return String.format("ProductIds(weekly=%s monthly=%s yearly=%s)", weekly, monthly, yearly);
    }
}
