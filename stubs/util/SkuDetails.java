// Stand-in for the in-app billing helper's product details (util.SkuDetails): see IabHelper.java.
package util;

public class SkuDetails {
    private final String sku;
    private final String description;
    private final String price;

    public SkuDetails(String sku, String description, String price) {
        this.sku = sku;
        this.description = description;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }
}
