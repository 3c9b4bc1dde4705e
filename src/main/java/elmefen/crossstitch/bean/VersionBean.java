/*
 * Holds a version string and an update flag, both stored as set, with no comparison or parsing.
 */
package elmefen.crossstitch.bean;

public class VersionBean {
    private String version;
    private boolean update;

    public String getVersion() {
        return version;
    }

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
