/*
 * Holds a dialog's title, labels for a left and a right button, a needAgain flag and an integer
 * type. Each field has a plain getter and setter with no checks.
 */
package com.synotix.ui.bean;

public class PvtPcyDialogDetail {
    private String title;
    private String leftBtn;
    private String rightBtn;
    /**
     * Defaults to false, and type to 0, until set; no range is enforced for type.
     */
    private boolean needAgain;
    private int type;

    public String getLeftBtn() {
        return leftBtn;
    }

    public String getRightBtn() {
        return rightBtn;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public boolean isNeedAgain() {
        return needAgain;
    }

    public void setLeftBtn(String leftBtn) {
        this.leftBtn = leftBtn;
    }

    public void setNeedAgain(boolean needAgain) {
        this.needAgain = needAgain;
    }

    public void setRightBtn(String rightBtn) {
        this.rightBtn = rightBtn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Quotes the three string fields but not the boolean or the int, so a null title prints as
     * 'null'.
     */
    @Override
    public String toString() {
        return "PvtPcyDialogDetail{" +
                "title='" + title + '\'' +
                ", leftBtn='" + leftBtn + '\'' +
                ", rightBtn='" + rightBtn + '\'' +
                ", needAgain=" + needAgain +
                ", type=" + type +
                '}';
    }
}
