/*
 * Tracks one palette entry for stitching: its symbol character, color int, bitmap and a remaining
 * count against a total. The count changes only one step at a time through addRemainNum and
 * reduceRemainNum, or drops to 0 through clearRemainNum. It has no bounds here, so reducing below
 * 0 gives negative values, and total is set separately and never compared with it.
 */
package elmefen.crossstitch.bean;

import android.graphics.Bitmap;

public class OnePiece {

    private char word;
    private int color;
    private Bitmap bitmap;
    private int remainNum;
    private int total;

    public OnePiece(char word, int color, Bitmap bitmap, int remainNum, int total) {
        this.word = word;
        this.color = color;
        this.bitmap = bitmap;
        this.remainNum = remainNum;
        this.total = total;
    }

    public void addRemainNum() {
        this.remainNum++;
    }

    public void clearRemainNum() {
        this.remainNum = 0;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getColor() {
        return color;
    }

    public int getRemainNum() {
        return remainNum;
    }

    public int getTotal() {
        return total;
    }

    public char getWord() {
        return word;
    }

    public void reduceRemainNum() {
        this.remainNum--;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
