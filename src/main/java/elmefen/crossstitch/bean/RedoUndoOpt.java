/*
 * Records one cell change for undo and redo: the cell row and column, whether a stitch was added,
 * and the cell's character. All values are fixed at construction, and only getters exist.
 */
package elmefen.crossstitch.bean;

public class RedoUndoOpt {

    private int row;    //作品row（与格子row保持一致）
    private int column; //作品column（与格子column保持一致）
    private boolean cut;    //true增加，false减少
    private char charPos; //格子上是否有字符

    public RedoUndoOpt(int row, int column, boolean cut, char charPos) {
        this.row = row;
        this.column = column;
        this.cut = cut;
        this.charPos = charPos;
    }

    public char getCharPos() {
        return charPos;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public boolean isCut() {
        return cut;
    }
}
