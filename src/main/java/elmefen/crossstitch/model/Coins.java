/*
 * Holds one record of an id, a kind and a coin number kept as text, with a getter and setter for
 * each field and an empty constructor beside the full one.
 */
package elmefen.crossstitch.model;

public class Coins {
    Long id;
    String kind;
    /**
     * Kept as a String, so nothing here enforces a numeric format or range.
     */
    String coinNumber;

    public Coins(Long id, String kind, String coinNumber) {
        this.id = id;
        this.kind = kind;
        this.coinNumber = coinNumber;
    }

    public String getCoinNumber() {
        return this.coinNumber;
    }

    public Long getId() {
        return this.id;
    }

    public String getKind() {
        return this.kind;
    }

    public void setCoinNumber(String coinNumber) {
        this.coinNumber = coinNumber;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public Coins() {
    }
}
