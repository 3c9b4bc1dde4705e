package elmefen.crossstitch.model;

/**
 * One daily sign-in: the row id and the time of the sign in milliseconds.
 */
public class SignBean {
    Long id;
    long date;

    public SignBean(Long id, long date) {
        this.id = id;
        this.date = date;
    }

    public long getDate() {
        return this.date;
    }

    public Long getId() {
        return this.id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public SignBean() {
    }
}
