package com.ibm.editors.utils;

import com.ibm.icu.text.ArabicShaping;
import com.ibm.icu.text.Bidi;

/**
 * Reorders text from the layout that its flags describe into the layout of a transform's flags:
 * implicit or visual type, orientation, symmetric swapping and numerals. Visual text is kept in
 * display order, and visual right-to-left text is stored from the right. The Unicode bidi
 * algorithm is ICU4J's.
 */
public class BidiOrder {

    /**
     * Writes the window of src, read with src.flags, into dst's data, offset and count, laid out
     * for transform.flags. Implicit text is put in display order by the Unicode bidi algorithm,
     * and display order is put back into implicit text by its inverse. A contextual orientation
     * is that of the first strong character, else the context's own. Mirrored characters are
     * swapped in right-to-left runs where the two sides' swapping differs, and nominal and
     * national digits are converted where the numerals differ.
     *
     * @param src
     *            the text and its layout
     * @param dst
     *            receives the result
     * @param transform
     *            the layout of the result and the marker options
     */
    public void order(BidiText src, BidiText dst, BidiTransform transform) {
        BidiFlagSet in = src.flags;
        BidiFlagSet out = transform.flags;
        String text = new String(src.data, src.offset, src.count);
        boolean inVisual = in.getType() == BidiFlag.TYPE_VISUAL;
        boolean outVisual = out.getType() == BidiFlag.TYPE_VISUAL;
        boolean inRtl = isRtl(in.getOrientation(), text);
        boolean outRtl = isRtl(out.getOrientation(), text);
        int mirroring = in.getSwap() != out.getSwap() ? Bidi.DO_MIRRORING : 0;
        // With insertMarkers the source is the display that the result must give once ordered, so
        // it is read like visual text.
        boolean fromDisplay = inVisual || transform.insertMarkers;
        if (inVisual && inRtl) {
            text = reverse(text);
        }
        text = convertDigits(text, in.getNumerals(), out.getNumerals(), fromDisplay);
        String result;
        if (!fromDisplay && !outVisual && inRtl == outRtl) {
            result = text;
        } else {
            String display = fromDisplay ? text : reorder(text, inRtl,
                    transform.roundTrip ? Bidi.REORDER_GROUP_NUMBERS_WITH_R : Bidi.REORDER_DEFAULT,
                    0, mirroring);
            if (outVisual && !transform.insertMarkers) {
                result = outRtl ? reverse(display) : display;
            } else {
                result = reorder(display, outRtl, transform.roundTrip
                        ? Bidi.REORDER_INVERSE_LIKE_DIRECT : Bidi.REORDER_INVERSE_NUMBERS_AS_L,
                        transform.insertMarkers ? Bidi.OPTION_INSERT_MARKS : 0,
                        fromDisplay ? mirroring : 0);
            }
        }
        if (transform.removeMarkers) {
            result = result.replaceAll("[\u200e\u200f\u202a-\u202e]", "");
        }
        dst.setCharsRef(result.toCharArray(), 0, result.length());
    }

    private static boolean isRtl(BidiFlag orientation, String text) {
        if (orientation == BidiFlag.ORIENTATION_LTR || orientation == BidiFlag.ORIENTATION_RTL) {
            return orientation == BidiFlag.ORIENTATION_RTL;
        }
        byte direction = Bidi.getBaseDirection(text);
        return direction == Bidi.NEUTRAL ? orientation == BidiFlag.ORIENTATION_CONTEXT_RTL
                : direction == Bidi.RTL;
    }

    private static String reorder(String text, boolean rtl, int mode, int options, int write) {
        Bidi bidi = new Bidi();
        bidi.setReorderingMode(mode);
        bidi.setReorderingOptions(options);
        bidi.setPara(text, rtl ? Bidi.RTL : Bidi.LTR, null);
        return bidi.writeReordered(write);
    }

    private static String reverse(String text) {
        return new StringBuilder(text).reverse().toString();
    }

    /**
     * Converts the digits for the numerals of the result; contextual numerals are national after
     * an Arabic letter. Any numerals on the result's side keep the digits as they are.
     */
    private static String convertDigits(String text, BidiFlag from, BidiFlag to, boolean display) {
        int options;
        if (from == to || to == BidiFlag.NUMERALS_ANY) {
            return text;
        } else if (to == BidiFlag.NUMERALS_NATIONAL) {
            options = ArabicShaping.DIGITS_EN2AN;
        } else if (to == BidiFlag.NUMERALS_NOMINAL) {
            options = ArabicShaping.DIGITS_AN2EN;
        } else {
            options = ArabicShaping.DIGITS_EN2AN_INIT_LR;
        }
        options |= display ? ArabicShaping.TEXT_DIRECTION_VISUAL_LTR
                : ArabicShaping.TEXT_DIRECTION_LOGICAL;
        return BidiShape.arabicShaping(options, text);
    }
}
