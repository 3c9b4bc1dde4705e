/*
 * Carries one weekly entry's display and state fields (name, colors, images, price, lock, collect,
 * times) between JSON, a database and Android components. Gson can fill imgArray from the
 * image_array key, and the Parcelable code writes and reads the fields in one shared order so
 * instances can be passed in a Parcel. The nested StringConverter lets greenDAO store a list of
 * strings as one comma-joined text value. A few getters return an empty string in place of null;
 * the rest return fields as stored.
 */
package elmefen.crossstitch.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.greendao.converter.PropertyConverter;

public class WeeklyBean implements Parcelable {

    private Long id;
    private String name;
    private String bgimg;
    private String bgcolor;             /*背景颜色*/
    private String fontcolor;           /*字体颜色*/
    private int uploadtime;
    private int freelimit;
    private int unitprice;
    private List<String> drawFinished;
    private int no_assets;
    private String weeklyFileId;

    private int collect;
    private int lock;
    private String bgUrl;
    private String weeklyName;
    private String weeklySubName;
    private String weeklyDescribe;     /*描述*/
    private long startTime;

    private long endTime;



    private long dataId;
    private long dataInsertTime;
    private int isHeader;
    /**
     * A String array parcelled with writeStringArray, kept apart from the imgArray list.
     */
    private String[] img;


    /**
     * Gson fills this from the JSON key image_array rather than from the field name.
     */
    @SerializedName(value = "image_array")
    private List<String> imgArray;

    public WeeklyBean() {
    }

    /**
     * Returns an empty string in place of null, as getBgimg, getName and getWeeklyName also do;
     * the other String getters can return null.
     */
    public String getBgUrl() {
        return bgUrl==null?"":bgUrl;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public String getBgimg() {
        return bgimg==null?"":bgimg;
    }

    public int getCollect() {
        return collect;
    }

    public long getDataId() {
        return dataId;
    }

    public long getDataInsertTime() {
        return dataInsertTime;
    }

    public List<String> getDrawFinished() {
        return drawFinished;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getFontcolor() {
        return fontcolor;
    }

    public int getFreelimit() {
        return freelimit;
    }

    public Long getId() {
        return id;
    }

    public String[] getImg() {
        return img;
    }

    public List<String> getImgArray() {
        return imgArray;
    }

    public int getIsHeader() {
        return isHeader;
    }

    public int getLock() {
        return lock;
    }

    public String getName() {
        return name==null?"":name;
    }

    public int getNo_assets() {
        return no_assets;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getUnitprice() {
        return unitprice;
    }

    public int getUploadtime() {
        return uploadtime;
    }

    public String getWeeklyDescribe() {
        return weeklyDescribe;
    }

    public String getWeeklyFileId() {
        return weeklyFileId;
    }

    public String getWeeklyName() {
        return weeklyName==null?"":weeklyName;
    }

    public String getWeeklySubName() {
        return weeklySubName;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public void setBgimg(String bgimg) {
        this.bgimg = bgimg;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    public void setDataInsertTime(long dataInsertTime) {
        this.dataInsertTime = dataInsertTime;
    }

    public void setDrawFinished(List<String> drawFinished) {
        this.drawFinished = drawFinished;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setFontcolor(String fontcolor) {
        this.fontcolor = fontcolor;
    }

    public void setFreelimit(int freelimit) {
        this.freelimit = freelimit;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setImg(String[] img) {
        this.img = img;
    }

    public void setImgArray(List<String> imgArray) {
        this.imgArray = imgArray;
    }

    public void setIsHeader(int isHeader) {
        this.isHeader = isHeader;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNo_assets(int no_assets) {
        this.no_assets = no_assets;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setUnitprice(int unitprice) {
        this.unitprice = unitprice;
    }

    public void setUploadtime(int uploadtime) {
        this.uploadtime = uploadtime;
    }

    public void setWeeklyDescribe(String weeklyDescribe) {
        this.weeklyDescribe = weeklyDescribe;
    }

    public void setWeeklyFileId(String weeklyFileId) {
        this.weeklyFileId = weeklyFileId;
    }

    public void setWeeklyName(String weeklyName) {
        this.weeklyName = weeklyName;
    }

    public void setWeeklySubName(String weeklySubName) {
        this.weeklySubName = weeklySubName;
    }

    /**
     * Prints the raw fields, with img expanded by Arrays.toString; null Strings print as null, not
     * as the empty text some getters give.
     */
    @Override
    public String toString() {
        return "WeeklyBean{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", bgimg='" + bgimg + '\'' +
                ", bgcolor='" + bgcolor + '\'' +
                ", fontcolor='" + fontcolor + '\'' +
                ", uploadtime=" + uploadtime +
                ", freelimit=" + freelimit +
                ", unitprice=" + unitprice +
                ", dataInsertTime=" + dataInsertTime +
                ", img=" + Arrays.toString(img) +
                ", collect=" + collect +
                ", lock=" + lock +
                ", drawFinished=" + drawFinished +
                ", no_assets=" + no_assets +
                ", weeklyFileId='" + weeklyFileId + '\'' +
                ", bgUrl='" + bgUrl + '\'' +
                ", weeklyName='" + weeklyName + '\'' +
                ", weeklySubName='" + weeklySubName + '\'' +
                ", weeklyDescribe='" + weeklyDescribe + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", dataId=" + dataId +
                ", isHeader=" + isHeader +
                ", imgArray=" + imgArray +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed sequence that the Parcel constructor reads back in the same
     * sequence; a field added in one place but not at the same position in the other shifts every
     * later read. id is not written, so an unparcelled copy has a null id.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.bgimg);
        dest.writeString(this.bgcolor);
        dest.writeString(this.fontcolor);
        dest.writeInt(this.uploadtime);
        dest.writeInt(this.freelimit);
        dest.writeInt(this.unitprice);
        dest.writeStringArray(this.img);
        dest.writeInt(this.collect);
        dest.writeInt(this.lock);
        dest.writeString(this.weeklyFileId);
        dest.writeString(this.bgUrl);
        dest.writeString(this.weeklyName);
        dest.writeString(this.weeklySubName);
        dest.writeString(this.weeklyDescribe);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.dataInsertTime);
        dest.writeLong(this.dataId);
        dest.writeInt(this.no_assets);
        dest.writeInt(this.isHeader);
        dest.writeList(this.imgArray);
        dest.writeList(this.drawFinished);
    }

    /**
     * Reads in exactly the writeToParcel sequence; the two lists are created empty first because
     * readList adds into a list it is given.
     */
    protected WeeklyBean(Parcel in) {
        this.name = in.readString();
        this.bgimg = in.readString();
        this.bgcolor = in.readString();
        this.fontcolor = in.readString();
        this.uploadtime = in.readInt();
        this.freelimit = in.readInt();
        this.unitprice = in.readInt();
        this.img = in.createStringArray();
        this.collect = in.readInt();
        this.lock = in.readInt();
        this.weeklyFileId = in.readString();
        this.bgUrl = in.readString();
        this.weeklyName = in.readString();
        this.weeklySubName = in.readString();
        this.weeklyDescribe = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.dataInsertTime = in.readLong();
        this.dataId = in.readLong();
        this.no_assets = in.readInt();
        this.isHeader = in.readInt();
        this.imgArray = new ArrayList<String>();
        in.readList(this.imgArray, WeeklyBean.class.getClassLoader());
        this.drawFinished = new ArrayList<String>();
        in.readList(this.drawFinished, WeeklyBean.class.getClassLoader());
    }

    /**
     * Parcelable requires this so the platform can rebuild single instances and arrays from a
     * Parcel.
     */
    public static final Creator<WeeklyBean> CREATOR = new Creator<WeeklyBean>() {
        @Override
        public WeeklyBean createFromParcel(Parcel source) {
            return new WeeklyBean(source);
        }

        @Override
        public WeeklyBean[] newArray(int size) {
            return new WeeklyBean[size];
        }
    };

    /**
     * Sets only the listed fields; weeklyName, weeklySubName, weeklyDescribe, startTime, dataId,
     * isHeader and img stay at null or 0.
     */
    public WeeklyBean(Long id, String name, String bgimg, String bgcolor,
                      String fontcolor, int uploadtime, int freelimit, int unitprice,
                      long dataInsertTime, int collect, int lock,
                      List<String> drawFinished, int no_assets, String weeklyFileId, String bgUrl,
                      long endTime, List<String> imgArray) {
        this.id = id;
        this.name = name;
        this.bgimg = bgimg;
        this.bgcolor = bgcolor;
        this.fontcolor = fontcolor;
        this.uploadtime = uploadtime;
        this.freelimit = freelimit;
        this.unitprice = unitprice;
        this.dataInsertTime = dataInsertTime;
        this.collect = collect;
        this.lock = lock;
        this.drawFinished = drawFinished;
        this.no_assets = no_assets;
        this.weeklyFileId = weeklyFileId;
        this.bgUrl = bgUrl;
        this.endTime = endTime;
        this.imgArray = imgArray;
    }

    /**
     * Converts between a list of strings and one comma-joined database value for greenDAO, keeping
     * null as null in both directions.
     */
    public static class StringConverter implements PropertyConverter<List<String>, String> {

        @Override
        public List<String> convertToEntityProperty(String databaseValue) {
            if (databaseValue == null) {
                return null;
            }
            // The list is fixed-size because it is backed by the array, so add and remove on it
            // throw UnsupportedOperationException. An empty string reads back as an empty list,
            // and trailing empty items are dropped by split.
            if (databaseValue.isEmpty()) {
                return new ArrayList<String>();
            }
            // For the stored value a,b this returns a two-item list holding a and b.
            return Arrays.asList(databaseValue.split(","));
        }

        @Override
        public String convertToDatabaseValue(List<String> value) {
            if (value == null) {

                return null;
            }
            // Items are joined without escaping, so an item that contains a comma comes back
            // split: the single item a,b is written as a,b and read as two items. A list holding
            // one empty item is written as an empty string and read back as an empty list.
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < value.size(); i++) {
                sb.append(value.get(i));
                // The separator goes only between items, so two items give a,b with no trailing
                // comma, and splitting on read yields the same count.
                if (i < value.size() - 1) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }

    }

}
