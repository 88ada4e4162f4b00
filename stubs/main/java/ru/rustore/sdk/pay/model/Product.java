// Stand-in for the RuStore pay SDK's Product: a catalog entry.
package ru.rustore.sdk.pay.model;

public class Product {
    private final ProductId productId;
    private final ProductType type;
    private final Title title;
    private final AmountLabel amountLabel;
    private final Currency currency;
    private final Description description;
    private final Url imageUrl;

    public Product(String productId, ProductType type, String title, String amountLabel, String currency,
            String description, String imageUrl) {
        this.productId = new ProductId(productId);
        this.type = type;
        this.title = new Title(title);
        this.amountLabel = new AmountLabel(amountLabel);
        this.currency = new Currency(currency);
        this.description = new Description(description);
        this.imageUrl = new Url(imageUrl);
    }

    public ProductId getProductId() {
        return productId;
    }

    public ProductType getType() {
        return type;
    }

    public Title getTitle() {
        return title;
    }

    public AmountLabel getAmountLabel() {
        return amountLabel;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Description getDescription() {
        return description;
    }

    public Url getImageUrl() {
        return imageUrl;
    }
}
