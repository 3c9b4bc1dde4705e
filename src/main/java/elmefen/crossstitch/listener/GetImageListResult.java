/*
 * Plain holder for an image list result: a result string, a code, and separate free and unfree
 * ImageBean lists with their totals. Setters keep the given list references as they are and
 * getters return them. OnNetCompleteListener hands an instance over when loading completes.
 */
package elmefen.crossstitch.listener;

import elmefen.crossstitch.bean.ImageBean;

import java.util.List;

public class GetImageListResult {
    private String result;
    private int code;
    /**
     * The totals are stored separately from the lists, so nothing ties them to the lists' sizes.
     */
    private int totalfreeSize;
    private int totalunfreeSize;
    private java.util.List<ImageBean> unfreeList;
    private java.util.List<ImageBean> freeList;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public List<ImageBean> getFreeList() {
        return freeList;
    }

    public void setFreeList(List<ImageBean> freeList) {
        this.freeList = freeList;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getTotalfreeSize() {
        return totalfreeSize;
    }

    public void setTotalfreeSize(int totalfreeSize) {
        this.totalfreeSize = totalfreeSize;
    }

    public int getTotalunfreeSize() {
        return totalunfreeSize;
    }

    public void setTotalunfreeSize(int totalunfreeSize) {
        this.totalunfreeSize = totalunfreeSize;
    }

    public List<ImageBean> getUnfreeList() {
        return unfreeList;
    }

    public void setUnfreeList(List<ImageBean> unfreeList) {
        this.unfreeList = unfreeList;
    }
}
