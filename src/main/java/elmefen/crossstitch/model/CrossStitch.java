/*
 * Stores one cross-stitch pattern and the progress on it in a Serializable form, packing its
 * character grids, boolean grids, per-color data and order list into byte arrays through ByteUtil.
 * The packing constructor and resetProgress encode arrays and maps into those bytes, and decoding
 * getters such as getPieceArr, getFillArr, getCharMapOnePiece and getProtectArr rebuild new arrays
 * from them on each call. The field-by-field constructor and the setters store raw bytes and
 * numbers exactly as given. rows, columns and colorNum are shared by every decode, so they must
 * describe the same sizes the byte arrays were built from.
 */
package elmefen.crossstitch.model;

import android.graphics.Bitmap;

import elmefen.crossstitch.bean.OnePiece;
import elmefen.crossstitch.util.BitmapUtil;
import elmefen.crossstitch.util.ByteUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CrossStitch implements Serializable {
    /**
     * A fixed value stops Java serialization from computing its own identifier from the class
     * shape; changing it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 871238749032L;


    private Long id;
    /**
     * Encoded piece grid; it is only read back through rows and columns, so those two must match
     * the grid it was built from.
     */
    private byte[] pieces;
    private byte[] fills;
    private byte[] errors;
    private byte[] errorPieces;
    /**
     * One encoded flag per color; getProtectArr decodes colorNum flags from it.
     */
    private byte[] protectes;

    //Info
    private String name;
    private String pSize;
    private int offsetX;
    private int offsetY;
    private int state;
    private int prices;
    private int remainNum;
    private int errorNum;
    private int collected;
    private int rows;
    private String savePath;

    private String category;
    private int columns;
    private int colorNum;
    private byte[] chars;
    private byte[] colors;
    /**
     * Remaining count per color, at the same color index as chars and colors; resetProgress
     * rewrites this array but leaves chars and colors as they are.
     */
    private byte[] colorRemains;
    private byte[] order;
    private int noAssert;

    private int isLock;
    private int isNew;
    private int width;
    private int height;

    private int scaleCtrlpanel;
    /**
     * Stored as an int although the packing constructor takes a char; getCharIdx narrows it back
     * to a char.
     */
    private int charPos;
    private int isWeek;
    private int complete;
    private int isDraw;

    private int extend;

    /**
     * Builds the stored form of a new pattern. Fields that are not parameters here (id, name,
     * prices, the flags, width, height and the other info fields) stay at 0 or null until their
     * setters run.
     */
    public CrossStitch(char[][] pieceArr, boolean[][] fillArr, boolean[][] errorArr, char[][] errorPieceArr,
                       int state, int offsetX, int offsetY, int remainNum, int errorNum,
                       char charPos, boolean[] protectArr, ArrayList<Integer> orderArr, Map<Character, OnePiece> charMapOnePiece) {

        this.pieces = ByteUtil.charMatrixToBytes(pieceArr);
        this.fills = ByteUtil.boolMatrixToBytes(fillArr);
        this.errors = ByteUtil.boolMatrixToBytes(errorArr);
        this.errorPieces = ByteUtil.charMatrixToBytes(errorPieceArr);
        this.state = state;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.remainNum = remainNum;
        this.errorNum = errorNum;
        this.charPos = charPos;
        this.protectes = ByteUtil.boolsToBytes(protectArr);

        // Both sizes come from the piece grid alone: an empty pieceArr throws at pieceArr[0], and
        // the other grids are encoded without checking that they share this size.
        this.rows = pieceArr.length;
        this.columns = pieceArr[0].length;

        this.colorNum = charMapOnePiece.size();
        this.scaleCtrlpanel =  0;

        // each piece is stored at the index given by its char key
        char[] tempChars = new char[colorNum];
        int[] tempColors = new int[colorNum];
        int[] tempRemains = new int[colorNum];
        // The arrays have colorNum slots and map keys are distinct, so the keys must be exactly
        // the chars 0 to colorNum-1; a key of colorNum or more throws
        // ArrayIndexOutOfBoundsException. With keys 0, 1 and 2, the piece under key 1 lands at
        // index 1 in all three arrays.
        for (char ch : charMapOnePiece.keySet()) {
            OnePiece onePiece = charMapOnePiece.get(ch);
            tempChars[ch] = onePiece.getWord();
            tempColors[ch] = onePiece.getColor();
            tempRemains[ch] = onePiece.getRemainNum();
        }

        this.chars = ByteUtil.charsToBytes(tempChars);
        this.colors = ByteUtil.intsToBytes(tempColors);
        this.colorRemains = ByteUtil.intsToBytes(tempRemains);
        this.order = ByteUtil.integerListToBytes(orderArr);
    }

    /**
     * Replaces only the progress of the same pattern. pieces, chars, colors, rows, columns and
     * colorNum are kept, so the grids passed in must have the stored rows and columns for the
     * decoding getters to read them back.
     */
    public void resetProgress(boolean[][] fillArr, boolean[][] errorArr, char[][] errorPieceArr,
                                       int state, int offsetX, int offsetY, int remainNum, int errorNum,
                                       char charPos, boolean[] protectArr, ArrayList<Integer> orderArr, Map<Character, OnePiece> charMapOnePiece) {

        this.fills = ByteUtil.boolMatrixToBytes(fillArr);
        this.errors = ByteUtil.boolMatrixToBytes(errorArr);
        this.errorPieces = ByteUtil.charMatrixToBytes(errorPieceArr);
        this.state = state;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.remainNum = remainNum;
        this.errorNum = errorNum;
        this.charPos = charPos;
        this.protectes = ByteUtil.boolsToBytes(protectArr);
        this.scaleCtrlpanel =  0;

        // Sized from the stored colorNum, not from the map, so the map keys must again be the
        // chars 0 to colorNum-1.
        int[] tempRemains = new int[colorNum];
        for (char ch : charMapOnePiece.keySet()) {
            OnePiece onePiece = charMapOnePiece.get(ch);
            tempRemains[ch] = onePiece.getRemainNum();
        }
        this.colorRemains = ByteUtil.intsToBytes(tempRemains);
        this.order = ByteUtil.integerListToBytes(orderArr);


    }

    public String getCategory() {
        return this.category;
    }

    public char getCharIdx() {
        return (char) this.charPos;
    }

    /**
     * Reverses the constructor's packing: slot i of chars, colors and colorRemains becomes the
     * entry under key (char) i, so the keys run from 0 to colorNum-1. Each call tints stdBitmap
     * once per color and builds new OnePiece objects, and the stored remaining count is passed as
     * both of the last two OnePiece arguments.
     */
    public Map<Character, OnePiece> getCharMapOnePiece(Bitmap stdBitmap) {
        Map<Character, OnePiece> result = new HashMap<>(colorNum);

        char[] charsInfo = ByteUtil.bytesToChars(this.chars);
        int[] colorsInfo = ByteUtil.byteToInt(this.colors);
        int[] colorRemainsInfo = ByteUtil.byteToInt(this.colorRemains);

        for (int i = 0; i < colorNum; i++) {
            result.put((char) i, new OnePiece(charsInfo[i], colorsInfo[i],
                    BitmapUtil.tintColor(stdBitmap, colorsInfo[i]), colorRemainsInfo[i], colorRemainsInfo[i]));
        }

        return result;
    }

    public int getCharPos() {
        return this.charPos;
    }

    public byte[] getChars() {
        // Returns the stored array itself, as the other byte[] getters do, so writing into it
        // changes this object.
        return this.chars;
    }

    public int getCollected() {
        return this.collected;
    }

    public int getColorNum() {
        return this.colorNum;
    }

    public byte[] getColorRemains() {
        return this.colorRemains;
    }

    public byte[] getColors() {
        return this.colors;
    }

    public int getColumns() {
        return this.columns;
    }

    public int getComplete() {
        return this.complete;
    }

    public boolean[][] getErrorArr() {
        // Decodes a new matrix on each call from rows and columns, so writing into the result
        // leaves the stored bytes unchanged.
        return ByteUtil.bytesToBoolMatrix(this.errors, rows, columns);
    }


    public int getErrorNum() {
        return this.errorNum;
    }

    public char[][] getErrorPieceArr() {
        return ByteUtil.bytesToCharMatrix(this.errorPieces, rows, columns);
    }

    public byte[] getErrorPieces() {
        return this.errorPieces;
    }

    public byte[] getErrors() {
        return this.errors;
    }

    public int getExtend() {
        return this.extend;
    }

    public boolean[][] getFillArr() {
        return ByteUtil.bytesToBoolMatrix(this.fills, rows, columns);
    }

    public byte[] getFills() {
        return this.fills;
    }

    public int getHeight() {
        return this.height;
    }

    public Long getId() {
        return this.id;
    }

    public int getIsDraw() {
        return this.isDraw;
    }

    public int getIsLock() {
        return this.isLock;
    }

    public int getIsNew() {
        return this.isNew;
    }

    public int getIsWeek() {
        return this.isWeek;
    }

    public String getName() {
        return this.name;
    }

    public int getNoAssert() {
        return this.noAssert;
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public byte[] getOrder() {
        return this.order;
    }

    /**
     * Decodes a new list from the order bytes on each call.
     */
    public ArrayList<Integer> getOrderList() {
        return ByteUtil.bytesToIntegerList(order);
    }

    public String getPSize() {
        return this.pSize;
    }

    public char[][] getPieceArr() {
        return ByteUtil.bytesToCharMatrix(this.pieces, rows, columns);
    }

    public byte[] getPieces() {
        return this.pieces;
    }

    public int getPrices() {
        return this.prices;
    }

    /**
     * The decode length is colorNum, so the stored flags are read as one per color.
     */
    public boolean[] getProtectArr() {
                return ByteUtil.bytesToBools(this.protectes, colorNum);
    }

    public byte[] getProtectes() {
        return this.protectes;
    }


    public int getRemainNum() {
        return this.remainNum;
    }

    public int getRows() {
        return this.rows;
    }

    public String getSavePath() {
        return this.savePath;
    }

    public int getScaleCtrlpanel() {
        return this.scaleCtrlpanel;
    }

    public int getState() {
        return this.state;
    }

    public int getWidth() {
        return this.width;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCharPos(int charPos) {
        this.charPos = charPos;
    }

    public void setChars(byte[] chars) {
        this.chars = chars;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }

    /**
     * The decoding getters use this count, so it must stay equal to the number of entries packed
     * into chars, colors, colorRemains and protectes.
     */
    public void setColorNum(int colorNum) {
        this.colorNum = colorNum;
    }

    public void setColorRemains(byte[] colorRemains) {
        this.colorRemains = colorRemains;
    }

    public void setColors(byte[] colors) {
        this.colors = colors;
    }

    /**
     * Every matrix decode uses columns together with rows, so both must match the byte arrays in
     * pieces, fills, errors and errorPieces.
     */
    public void setColumns(int columns) {
        this.columns = columns;
    }

    public void setComplete(int complete) {
        this.complete = complete;
    }

    public void setErrorNum(int errorNum) {
        this.errorNum = errorNum;
    }

    public void setErrorPieces(byte[] errorPieces) {
        this.errorPieces = errorPieces;
    }

    public void setErrors(byte[] errors) {
        this.errors = errors;
    }

    public void setExtend(int extend) {
        this.extend = extend;
    }

    public void setFills(byte[] fills) {
        this.fills = fills;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIsDraw(int isDraw) {
        this.isDraw = isDraw;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public void setIsNew(int isNew) { this.isNew = isNew; }

    public void setIsWeek(int isWeek) { this.isWeek = isWeek;}

    public void setName(String name) {
        this.name = name;
    }

    public void setNoAssert(int noAssert) {
        this.noAssert = noAssert;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public void setOrder(byte[] order) {
        this.order = order;
    }

    public void setPSize(String pSize) {
        this.pSize = pSize;
    }

    public void setPieces(byte[] pieces) {
        this.pieces = pieces;
    }

    public void setPrices(int prices) {
        this.prices = prices;
    }

    public void setProtectes(byte[] protectes) {
        this.protectes = protectes;
    }

    public void setRemainNum(int remainNum) {
        this.remainNum = remainNum;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setScaleCtrlpanel(int scaleCtrlpanel) {
        this.scaleCtrlpanel = scaleCtrlpanel;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Restores every field exactly as given, byte arrays included, with no decoding or size check;
     * rows, columns and colorNum must agree with those arrays for the decoding getters to work.
     */
    public CrossStitch(int charPos, byte[] chars, int colorNum, byte[] colorRemains, byte[] colors,
            int columns, int errorNum, byte[] errorPieces, byte[] errors, byte[] fills, Long id, int offsetX,
            int offsetY, byte[] order, byte[] pieces, byte[] protectes, int remainNum, int rows,
            int scaleCtrlpanel, String category, int prices, int isNew, int extend, String name,
            int isLock, int collected, int isDraw, String savePath, int width, int height, int isWeek,
            int noAssert, String pSize, int complete) {
        this.charPos = charPos;
        this.chars = chars;
        this.colorNum = colorNum;
        this.colorRemains = colorRemains;
        this.colors = colors;
        this.columns = columns;
        this.errorNum = errorNum;
        this.errorPieces = errorPieces;
        this.errors = errors;
        this.fills = fills;
        this.id = id;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.order = order;
        this.pieces = pieces;
        this.protectes = protectes;
        this.remainNum = remainNum;
        this.rows = rows;
        this.scaleCtrlpanel = scaleCtrlpanel;
        this.category = category;
        this.prices = prices;
        this.isNew = isNew;
        this.extend = extend;
        this.name = name;
        this.isLock = isLock;
        this.collected = collected;
        this.isDraw = isDraw;
        this.savePath = savePath;
        this.width = width;
        this.height = height;
        this.isWeek = isWeek;
        this.noAssert = noAssert;
        this.pSize = pSize;
        this.complete = complete;
    }

    /**
     * Leaves every field at 0 or null; the byte arrays and sizes must be set before the decoding
     * getters have anything to read.
     */
    public CrossStitch() {
    }


}
