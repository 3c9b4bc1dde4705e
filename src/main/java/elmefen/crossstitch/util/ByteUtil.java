/*
 * Converts between byte arrays and int lists, int arrays, chars, char matrices, boolean arrays and
 * boolean matrices. Ints are stored big-endian, four bytes each, both when written by hand in
 * intsToBytes and through DataOutputStream, so byteToInt and bytesToIntegerList can read either
 * output. Booleans are packed one per bit, least significant bit first, with matrices flattened
 * row by row. The packed bytes carry no length, so readers must be given the size or the row and
 * column counts. Chars keep only their low eight bits.
 */
package elmefen.crossstitch.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 字节数组工具
 */
public class ByteUtil {
    /**
     * Returns null for a null list. A null element throws on unboxing, and an IOException leaves
     * the result null. Three elements give twelve bytes.
     */
    public static byte[] integerListToBytes(ArrayList<Integer> list) {
        if (list == null) {
            return null;
        }
        byte[] bytes = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            bos = new ByteArrayOutputStream();
            dos = new DataOutputStream(bos);
            for (int i = 0; i < list.size(); i++) {
                dos.writeInt(list.get(i));
            }
            bytes = bos.toByteArray();
        } catch (IOException e) {
        } finally {
            try {
                if (bos != null)
                    bos.close();
            } catch (IOException e) {
            }
            try {
                if (dos != null)
                    dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * Each byte is sign-extended into the char, so 0x41 becomes 'A' but -1 becomes char 0xFFFF;
     * charsToBytes undoes this.
     */
    public static char[] bytesToChars(byte[] data) {
        char[] chars = new char[data.length];
        for (int i = 0; i < data.length; i++) {
            chars[i] = (char) data[i];
        }
        return chars;
    }

    public static int[] byteToInt(byte[] data) {
        // Bytes beyond the last full group of four are ignored, so a 10-byte array yields two
        // ints.
        int[] ints = new int[data.length / 4];
        for (int j = 0; j < ints.length; j++) {
            // The masks strip the sign extension each byte gets when shifted; for example
            // {0x00,0x00,0x01,0x02} gives 258.
            int number = (data[j * 4] << 24) & 0xFF000000;
            number |= (data[j * 4 + 3] << 0) & 0x000000FF;
            number |= (data[j * 4 + 2] << 8) & 0x0000FF00;
            number |= (data[j * 4 + 1] << 16) & 0x00FF0000;
            ints[j] = number;
        }
        return ints;
    }

    public static boolean[][] bytesToBoolMatrix(byte[] data, int row, int column) {
        boolean[][] matrix = new boolean[row][column];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                // Cells are numbered row by row: in a 5-column matrix, cell (1,2) is bit 7 of byte
                // 0. The data must hold at least (row*column+7)/8 bytes.
                int number = i * column + j;
                int bytePosition = number / 8;
                int bitPosition = number % 8;
                int iBitOfByte = 0x01 << bitPosition;
                int iByte = data[bytePosition];
                int iBit = (iBitOfByte & iByte) >> bitPosition;
                matrix[i][j] = (iBit == 1);
            }
        }
        return matrix;
    }

    public static byte[] charMatrixToBytes(char[][] data) {
        // The column count comes from the first row, so an empty outer array throws, and a shorter
        // later row throws an index error.
        int column = data[0].length;
        int row = data.length;
        byte[] bytes = new byte[column * row];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                bytes[i * column + j] = (byte) data[i][j];
            }
        }
        return bytes;
    }

    public static byte[] charsToBytes(char[] data) {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return bytes;
    }

    public static byte[] boolMatrixToBytes(boolean[][] data) {
        int column = data[0].length;
        int row = data.length;
        // Rounds up to whole bytes: a 3x5 matrix has 15 bits and needs 2 bytes.
        byte[] bytes = new byte[(column * row + 7) / 8];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < column; j++) {
                if (data[i][j]) {
                    int number = i * column + j;
                    int bytePosition = number / 8;
                    int bitPosition = number % 8;
                    // ORs the new bit into the bits already set in this byte; the cast back to
                    // byte drops the sign extension.
                    int iBitOfByte = 0x01 << bitPosition | bytes[bytePosition];
                    bytes[bytePosition] = (byte) iBitOfByte;
                }
            }
        }
        return bytes;
    }

    public static byte[] boolsToBytes(boolean[] data) {
        // Uses the same packing as boolMatrixToBytes, for a single row; the length is lost, so
        // bytesToBools needs it passed back.
        byte[] bytes = new byte[(data.length + 7) / 8];
        for (int i = 0; i < data.length; i++) {
            if (data[i]) {
                int bytePosition = i / 8;
                int bitPosition = i % 8;
                int iBitOfByte = 0x01 << bitPosition | bytes[bytePosition];
                bytes[bytePosition] = (byte) iBitOfByte;
            }
        }
        return bytes;
    }

    public static byte[] intsToBytes(int[] data) {
        byte[] bytes = new byte[data.length * 4];
        for (int i = 0; i < data.length; i++) {
            // Most significant byte first, matching DataOutputStream.writeInt: 258 becomes 00 00
            // 01 02.
            bytes[i * 4 + 3] = (byte) ((data[i] >> 0) & 0xFF);
            bytes[i * 4 + 2] = (byte) ((data[i] >> 8) & 0xFF);
            bytes[i * 4 + 1] = (byte) ((data[i] >> 16) & 0xFF);
            bytes[i * 4 + 0] = (byte) ((data[i] >> 24) & 0xFF);
        }
        return bytes;
    }

    public static ArrayList<Integer> bytesToIntegerList(byte[] data) {
        if (data == null) {
            return null;
        }
        ArrayList<Integer> list = new ArrayList<>();
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        // Any Throwable stops reading and returns the ints read so far; only a null input returns
        // null.
        try {
            bis = new ByteArrayInputStream(data);
            dis = new DataInputStream(bis);
            // available() on a byte array stream is the unread byte count, so trailing bytes short
            // of four are skipped.
            int size = dis.available() / 4;
            for (int i = 0; i < size; i++) {
                try {
                    list.add(dis.readInt());
                } catch (EOFException e) {

                }
            }
        } catch (Throwable e) {
        } finally {
            try {
                if (dis != null)
                    dis.close();
            } catch (IOException e1) {
            }
            try {
                if (bis != null)
                    bis.close();
            } catch (IOException e2) {
            }
        }
        return list;
    }

    public static char[][] bytesToCharMatrix(byte[] data, int row, int column) {
        char[][] array = new char[row][column];
        for (int y = 0; y < row; y++) {
            for (int x = 0; x < column; x++) {
                int i = y * column + x;
                array[y][x] = (char) data[i];
            }
        }
        return array;
    }

    public static boolean[] bytesToBools(byte[] data, int size) {
        boolean[] array = new boolean[size];
        for (int i = 0; i < size; i++) {
            int iByte = data[i / 8];
            // Shifting right and then masking with 1 reads bit i%8 of byte i/8, matching
            // boolsToBytes; data must cover size bits.
            int iBit = 1 & (iByte >> (i % 8));
            array[i] = (iBit == 1);
        }
        return array;

    }
}
