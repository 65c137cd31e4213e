package com.ibm.editors.utils;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.ArabicShapingException;

/**
 * Puts the Arabic letters of visual text into the presentation forms that join them to their
 * neighbours, or takes them back out. ICU4J's ArabicShaping does the work.
 */
public class BidiShape {

    /**
     * Shapes the Arabic letters of data in place, keeping its length: a lam-alef ligature leaves
     * a space beside it.
     *
     * @param textAttr
     *            the attributes of the shaped text
     * @param spaceAttr
     *            the attributes of the space; bit 0x10000 of its value tells that data is
     *            stored from the right, as visual right-to-left text is, so that a letter's
     *            preceding neighbour stands before it in data and not after it
     * @param data
     *            the text in visual order
     */
    public void shape(BidiAttribute textAttr, BidiAttribute spaceAttr, char[] data) {
        byte orientation = (byte) ((spaceAttr.value & 0x10000) != 0 ? 1 : 0);
        ara_type(orientation, new String(data), true).getChars(0, data.length, data, 0);
    }

    /**
     * Returns a copy of a visual text with its Arabic letters shaped, or with their shaping taken
     * off.
     *
     * @param orientation
     *            0 for text stored from the left, any other value for text stored from the right
     * @param text
     *            the text in visual order
     * @param shape
     *            true to shape the letters, which keeps the length; false to take shaping off,
     *            which gives a lam-alef ligature back as two letters
     * @return the shaped or unshaped text
     */
    public String ara_type(byte orientation, String text, boolean shape) {
        int options = orientation == 0 ? ArabicShaping.TEXT_DIRECTION_VISUAL_LTR
                : ArabicShaping.TEXT_DIRECTION_LOGICAL;
        options |= shape ? ArabicShaping.LETTERS_SHAPE | ArabicShaping.LENGTH_FIXED_SPACES_NEAR
                : ArabicShaping.LETTERS_UNSHAPE;
        return arabicShaping(options, text);
    }

    /**
     * Runs ICU4J's ArabicShaping with the given options, for letters or for digits.
     */
    static String arabicShaping(int options, String text) {
        try {
            return new ArabicShaping(options).shape(text);
        } catch (ArabicShapingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
