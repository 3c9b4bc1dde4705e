/*
 * Justifies a TextView's text by padding the spaces between words. justify splits the text into
 * paragraphs. lineBreak fills each line greedily up to innerWidth as measured with the view's
 * paint. justifyLine spreads the leftover width, counted in space widths, across the gaps, and the
 * last line of each paragraph stays unpadded. The padded lines of a paragraph are joined with
 * single spaces, not line breaks, and each paragraph ends with a newline.
 */
package com.synotix.ui.utils;

import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;

public class TextJustUtil {

    /**
     * 将TextView中的内容两端对齐
     *
     * @param mTextView
     * @param innerWidth
     */
    public static void justify(TextView mTextView, float innerWidth) {
        String oldText = mTextView.getText().toString();
        TextPaint paint = mTextView.getPaint();
        ArrayList<String> textArray = TextJustUtil.paraBreak(oldText, mTextView);
        String newText = "";
        for (int i = 0; i < textArray.size(); i++) {
            ArrayList<String> lines = TextJustUtil.lineBreak(textArray.get(i).trim(), paint, innerWidth);
            // Strips leading whitespace from the joined paragraph; blank lines between paragraphs
            // are lost, since paraBreak splits on runs of newlines.
            newText += TextUtils.join(" ", lines).replaceFirst("\\s*", "").replaceFirst("\\s*", "") + "\n";
        }
        mTextView.setText(newText);
    }

    /**
     * justifyTimes is the number of extra spaces that fit. Each whole round adds one space to
     * every gap, and the remainder goes one each to the first words. Example: three words with
     * justifyTimes 5 take two rounds and leave 1, so space becomes three spaces; the first word
     * gets four spaces after it and the others three. A separator is also appended after the last
     * word.
     */
    private static String justifyLine(String line, int justifyTimes) {
        String[] words = line.split("\\s");
        String space = " ";
        // 单个词时无法分配空格
        for (; words.length > 1 && justifyTimes >= words.length - 1; justifyTimes -= words.length - 1)
            space += " ";
        String newLine = "";
        int index = 0;
        for (String word : words) {
            if (index < justifyTimes)
                newLine += word + " " + space;
            else
                newLine += word + space;
            index++;
        }
        return newLine;
    }

    private static ArrayList<String> lineBreak(String para, Paint paint, float innerWidth) {
        String[] words = para.split("\\s");
        ArrayList<String> mArrayList = new ArrayList<>();
        String line = "";
        for (String word : words) {
            // A word that alone exceeds innerWidth on an empty line first flushes a blank entry
            // and then starts its own line.
            if (paint.measureText(line.isEmpty() ? word : line + " " + word) <= innerWidth)
                line += (line.isEmpty() ? "" : " ") + word;
            else {
                // The leftover width is divided by the width of one space and truncated: 20 px
                // spare with 6 px spaces gives 3.
                mArrayList.add(TextJustUtil.justifyLine(line, (int) ((innerWidth - paint.measureText(line)) / paint.measureText(" "))));
                line = word;
            }
        }
        // The final line of each paragraph is added without justification.
        mArrayList.add(line);
        return mArrayList;
    }

    public static ArrayList<String> paraBreak(String text, TextView mTextView) {
        ArrayList<String> mArrayList = new ArrayList<>();
        String[] paras = text.split("\\n+");
        for (String para : paras) {
            mArrayList.add(para);
        }
        return mArrayList;
    }
}
