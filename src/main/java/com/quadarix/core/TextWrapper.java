/*
 * Breaks text into lines that fit a pixel width measured with an Android Paint, and joins the
 * lines with newlines.
 */
package com.quadarix.core;

import android.graphics.Paint;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

final class TextWrapper {

    /**
     * Wrap text to fit a given pixel width
     * @param text the text to split into multiple lines
     * @param textSize in dp
     * @param maxLineSize maximum size of line in dp
     */
    static String wrapText(String text, float textSize, int maxLineSize ) {
        Paint textPaint = new Paint();
        // The size is cut to an int before the dp conversion, so 12.7 is measured as 12.
        textPaint.setTextSize(DensityUtils.dpToPx((int) textSize));

        // A width of 0 turns wrapping off and returns the text unchanged.
        if (maxLineSize != 0) {

            // No line is allowed to be wider than the screen, whatever width is requested.
            maxLineSize = Math.min(DensityUtils.dpToPx(maxLineSize), DensityUtils.getScreenWidth());
            StringBuilder stringBuilder = new StringBuilder();
            String[] words = text.split(" ");

            ArrayList<String> lines = new ArrayList<>(10);
            for (int i = 0; i < words.length; i++) {
                String word = words[i];
                // The builder already ends with a space after each word, so this measures the line
                // as it would look with this word added.
                float lineSize = textPaint.measureText(stringBuilder + word);
                if (lineSize <= maxLineSize) {
                    stringBuilder.append(word).append(" ");
                    // If last word, just add the thing
                    if (i == words.length - 1) {
                        lines.add(stringBuilder.toString());
                    }
                } else {
                    String lineStr = stringBuilder.toString();
                    // Line already holds words: finish it and retry this word on a new line
                    if (lineStr.contains(" ")) {
                        lines.add(stringBuilder.toString());
                        stringBuilder = new StringBuilder();
                        i--;
                    } else {
                        // No space and word won't fit, break words
                        Deque<Character> charStack = new ArrayDeque<>(word.length());
                        // Trailing characters are pushed until the rest fits or only one character
                        // remains; that last character is kept even if it is still too wide.
                        while (textPaint.measureText(word) >= maxLineSize && word.length() > 1) {
                            int index = word.length() - 1;
                            char c = word.charAt(index);
                            word = word.substring(0, index);
                            charStack.push(c);
                        }

                        stringBuilder.append(word);
                        lines.add(stringBuilder.toString());
                        stringBuilder = new StringBuilder();

                        StringBuilder remainingWord = new StringBuilder();
                        // Popping reverses the push order, so the removed tail comes back in its
                        // original order; for example, 'abcd' cut to 'ab' gives 'cd'.
                        while (!charStack.isEmpty()) {
                            remainingWord.append(charStack.pop());
                        }

                        // re-allocate words array
                        if (remainingWord.length() > 0) {
                            int newWordsIndex = 0;
                            String[] newWords = new String[words.length + 1];
                            for (int j = 0; j < words.length; j++) {
                                // Words up to index i keep their slot and later ones shift by one,
                                // leaving slot i+1 free for the tail. With words a, b, c and i = 1
                                // the array becomes a, b, tail, c, so the next pass wraps the
                                // tail.
                                newWordsIndex = j < i + 1 ? j : j + 1;
                                newWords[newWordsIndex] = words[j];
                            }
                            newWords[i + 1] = remainingWord.toString();
                            words = newWords;
                        }

                    }
                }
            }
            StringBuilder newText = new StringBuilder();
            for (String line : lines) {
                // Null, empty and whitespace-only lines are dropped; lines built from whole words
                // keep their trailing space.
                if (line != null && !line.isEmpty() && !line.replace("\n", "").trim().isEmpty()) {
                    newText.append(line);
                    if (!line.contains("\n")) {
                        newText.append("\n");
                    }
                }
            }

            // Removes the newline after the last line.
            if (newText.length() != 0 && (newText.length() - 1) == newText.lastIndexOf("\n")) {
                newText.deleteCharAt(newText.length() - 1);
            }
            return newText.toString();
        }
        return text;
    }


}
