/*
 * Holds one coin-store entry as plain values, set in the constructor and changeable through
 * setters. These are an int commodity and discount, price and original price as strings, an
 * introduction text and a border color string. Nothing here parses or checks the strings, so their
 * format is up to whoever fills and shows them.
 */
package elmefen.crossstitch.bean;

public class CoinsBean {

    private int commodity;
    private int discount;
    private String price;
    private String introduce;
    private String originalPrice;
    private String borderColor;

    /**
     * Arguments are stored as given, with no null or range checks.
     */
    public CoinsBean(int commodity, int discount, String price, String introduce, String originalPrice, String borderColor) {
        this.commodity = commodity;
        this.discount = discount;
        this.price = price;
        this.introduce = introduce;
        this.originalPrice = originalPrice;
        this.borderColor = borderColor;
    }

    public String getBorderColor() {
        return borderColor;
    }

    public int getCommodity() {
        return commodity;
    }

    public int getDiscount() {
        return discount;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public String getPrice() {
        return price;
    }

    public void setBorderColor(String borderColor) {
        this.borderColor = borderColor;
    }

    public void setCommodity(int commodity) {
        this.commodity = commodity;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
