/*
 * Describes one pattern image through plain getters and setters. It holds an id, name, category,
 * tag, url, country code, level, free flag, three extra ints, and show, click and subscribe
 * counters. localName and localPath are transient, so Java serialization skips them; this class
 * only stores and returns them.
 */
package elmefen.crossstitch.bean;

public class ImageBean {

    /**
     * docId: dog,
     * name: dog,
     * subscribeCount: 0,
     * category: Animal,
     * showCount: 0,
     * tag: animal,dog,
     * clickCount: 0,
     * url: uri,
     * countryCode: US,Others
     * level: 1,
     * isFree: 0,
     * extend1: 0,
     * extend2: 0,
     * extent3: 0
     */

    private String docId;
    private transient String localName;
    private String name;
    private int subscribeCount;        //订阅数
    private String category;
    private int showCount;      //展示数
    /**
     * The sample shows several tags joined with commas, e.g. animal,dog.
     */
    private String tag;
    private int clickCount;     //点击数
    private String url;
    /**
     * Like tag, the sample holds several comma-joined codes, e.g. US,Others.
     */
    private String countryCode; //国家码
    private int level;          //难度等级
    /**
     * Kept as an int flag, 0 in the sample, rather than a boolean.
     */
    private int isFree;
    /**
     * extend1, extend2 and extent3 are plain ints, 0 in the sample, that this class only stores.
     */
    private int extend1;
    private int extend2;
    private int extent3;
    private transient String localPath;


    public String getCategory() {
        return category;
    }

    public int getClickCount() {
        return clickCount;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getDocId() {
        return docId;
    }

    public int getExtend1() {
        return extend1;
    }

    public int getExtend2() {
        return extend2;
    }

    public int getExtent3() {
        return extent3;
    }

    public int getIsFree() {
        return isFree;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getShowCount() {
        return showCount;
    }

    public int getSubscribeCount() {
        return subscribeCount;
    }

    public String getTag() {
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setExtend1(int extend1) {
        this.extend1 = extend1;
    }

    public void setExtend2(int extend2) {
        this.extend2 = extend2;
    }

    public void setExtent3(int extent3) {
        this.extent3 = extent3;
    }

    public void setIsFree(int isFree) {
        this.isFree = isFree;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setSubscribeCount(int subscribeCount) {
        this.subscribeCount = subscribeCount;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * Prints isFree under the label isUnFree and leaves out docId, localName and localPath, so a
     * logged line does not carry the document id.
     */
    @Override
    public String toString() {
        return "ImageBean{" +
                "subscribeCount=" + subscribeCount +
                ", category='" + category + '\'' +
                ", isUnFree=" + isFree +
                ", showCount=" + showCount +
                ", tag='" + tag + '\'' +
                ", clickCount=" + clickCount +
                ", url='" + url + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", level=" + level +
                ", name='" + name + '\'' +
                ", extend1=" + extend1 +
                ", extend2=" + extend2 +
                ", extent3=" + extent3 +
                '}';
    }
}
