/*
 * Describes one daily pattern as a category, name, int price and size string, with plain getters
 * and setters and no checks.
 */
package elmefen.crossstitch.bean;

/**
 * Field names keep the capital letters of the sample keys below; the size is text such as 10*10
 * and is not parsed here.
 */
public class DailyBean {
    /**
     * Category : easy
     * Name : easy1
     * Price : 10
     * Size : 10*10
     */

    private String Category;
    private String Name;
    private int Price;
    private String Size;

    public String getCategory() {
        return Category;
    }

    public String getName() {
        return Name;
    }

    public int getPrice() {
        return Price;
    }

    public String getSize() {
        return Size;
    }

    public String getpSize() {
        return pSize;
    }

    /**
     * pSize is not in the sample above; it is only stored and returned.
     */
    private String pSize;

    public void setCategory(String Category) {
        this.Category = Category;
    }

    public void setName(String Name) {
        this.Name = Name;
    }

    public void setPrice(int Price) {
        this.Price = Price;
    }

    public void setSize(String Size) {
        this.Size = Size;
    }

    public void setpSize(String pSize) {
        this.pSize = pSize;
    }

}
