/*
 * Holds the product ids of the premium basic plan and turns the yearly one into a subscription
 * ProductId. The weekly and monthly ids are carried but not used here.
 */
package sm.license;

import java.util.ArrayList;
import java.util.List;

import sm.license2.ProductId;
import sm.license2.ProductType;
import app.notify.Strings;

public class ProductCatalog {
    public final ProductIds ids;

    ProductCatalog(ProductIds ids) {
        this.ids = ids;
    }

    /**
     * Returns all supported product ids.
     */
    public List<String> getProductIds() {
        // The list has at most one entry and is empty when no yearly id is set.
        List<String> products = new ArrayList<>();
        ProductId yearlyProduct = getYearlyProduct();
        if (yearlyProduct != null) {
            products.add(yearlyProduct.id);
        }
        return products;
    }

    /**
     * Returns the yearly product.
     */
    public ProductId getYearlyProduct() {
        if (this.ids.yearly == null) {
            return null;
        }

        // The store id is assembled from fixed parts, with the yearly id at the end.
        String productId = Strings.join(".", "com.sylalor.colornote", "premium_basic", "yearly", this.ids.yearly);
        return new ProductId(ProductType.SUBSCRIPTION, productId);
    }

    public String toString() {
        return String.format("ProductCatalog(premiumBasic=%s)", this.ids);
    }
}
