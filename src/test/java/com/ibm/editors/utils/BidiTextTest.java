/*
 * Runs BidiText.transform between flag sets and compares the output strings, built from Hebrew
 * letters, Latin letters, digits and the Arabic word in SALAM. A BidiText pairs a text with flags
 * that describe how it is stored. transform takes a target BidiFlagSet, or a BidiTransform whose
 * public fields add marker and round-trip options, optionally with a boolean that turns on
 * shaping. The result's flags field records the target. The transform helper builds both flag sets
 * from strings, so each case reads as source flags, input and target flags.
 */
package com.ibm.editors.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * BidiText.transform with BidiOrder and BidiShape: reordering, orientations, swapping, numerals,
 * marker options and shaping.
 */
public class BidiTextTest {
    // Hebrew alef, bet, gimel
    private static final String A = "\u05d0", B = "\u05d1", G = "\u05d2";
    /**
     * Left-to-right mark, which the marker test looks for.
     */
    private static final String LRM = "\u200e";
    // Arabic seen, lam, alef, meem: "salam"
    private static final String SALAM = "\u0633\u0644\u0627\u0645";

    /**
     * Implicit text with a left-to-right paragraph, the source flags for most cases.
     */
    private static final BidiFlagSet IMPLICIT_LTR = new BidiFlagSet("typeoftext=implicit, orientation=ltr");

    private static String transform(BidiFlagSet in, String text, String out) {
        return new BidiText(in, text).transform(new BidiFlagSet(out)).toString();
    }

    @Test
    public void implicitToVisualReversesRightToLeftRunsAndKeepsDigitsInReadingOrder() {
        BidiText result = new BidiText(IMPLICIT_LTR, "abc " + A + B + G + " 123")
                .transform(new BidiFlagSet("typeoftext=visual"));
        // The Hebrew run is reversed to gimel, bet, alef and placed after the digits, which keep
        // their order: "abc 123 " then G, B, A.
        assertEquals("abc 123 " + G + B + A, result.toString());
        assertSame(BidiFlag.TYPE_VISUAL, result.flags.getType());
    }

    @Test
    public void visualRightToLeftIsStoredFromTheRightAndReadsBack() {
        String visual = transform(IMPLICIT_LTR, "ab " + A + B, "typeoftext=visual, orientation=rtl");
        // Stored from the right, the Hebrew comes first in its own order and "ab" is reversed to
        // "ba".
        assertEquals(A + B + " ba", visual);
        BidiFlagSet visualRtl = new BidiFlagSet("typeoftext=visual, orientation=rtl");
        assertEquals("ab " + A + B, transform(visualRtl, visual, "typeoftext=implicit"));
    }

    @Test
    public void contextualOrientationFollowsTheFirstStrongCharacterElseTheContext() {
        // A Hebrew start makes a right-to-left paragraph: the Latin run lands on the left.
        BidiFlagSet contextLtr = new BidiFlagSet("typeoftext=implicit, orientation=contextual, context=ltr");
        // Because the text starts with alef, the paragraph is right to left despite context=ltr,
        // giving "ab " then bet, alef.
        assertEquals("ab " + B + A, transform(contextLtr, A + B + " ab", "typeoftext=visual"));
        // No strong character: the context's direction decides where the neutrals go.
        BidiFlagSet contextRtl = new BidiFlagSet("orientation=contextual, context=rtl");
        // With only digits and neutrals, context=rtl moves the dash to the left, while context=ltr
        // keeps the input order.
        assertEquals("- 12", transform(contextRtl, "12 -", "typeoftext=visual"));
        assertEquals("12 -", transform(contextLtr, "12 -", "typeoftext=visual"));
    }

    @Test
    public void mirroredCharactersAreSwappedOnlyWhereTheSwappingDiffers() {
        String text = A + "(" + B + ")";
        // With swapping=no the parentheses keep their glyphs after reordering. With swapping=yes
        // each is mirrored, so ")" now comes first.
        assertEquals("(" + B + ")" + A, transform(IMPLICIT_LTR, text, "typeoftext=visual, swapping=no"));
        assertEquals(")" + B + "(" + A, transform(IMPLICIT_LTR, text, "typeoftext=visual, swapping=yes"));
    }

    @Test
    public void digitsAreConvertedWhereTheNumeralsDiffer() {
        // The national forms of 1 and 2, as the assertions pair them with "12".
        String national = "\u0661\u0662";
        assertEquals("a " + national,
                transform(IMPLICIT_LTR, "a 12", "typeoftext=visual, numerals=national"));
        assertEquals("a 12", transform(new BidiFlagSet("numerals=national"), "a " + national,
                "typeoftext=visual, numerals=nominal"));
        // numerals=any keeps the digits as they are.
        assertEquals("a " + national, transform(new BidiFlagSet("numerals=national"), "a " + national,
                "typeoftext=visual, numerals=any"));
        // Contextual numerals are national after an Arabic letter only.
        assertEquals("1 \u0633 \u0662", transform(IMPLICIT_LTR, "1 \u0633 2", "numerals=contextual"));
    }

    @Test
    public void markerOptionsRemoveControlsOrMarkWhatTheReverseNeeds() {
        BidiTransform remove = new BidiTransform();
        remove.flags = new BidiFlagSet("typeoftext=visual");
        // removeMarkers drops the directional controls before and around "b", leaving "ab".
        remove.removeMarkers = true;
        assertEquals("ab", new BidiText(IMPLICIT_LTR, "\u202aa\u200eb\u202c").transform(remove, false).toString());

        // A visual line whose digits stand right of Hebrew needs a mark to order back into it.
        BidiTransform insert = new BidiTransform();
        insert.flags = new BidiFlagSet("typeoftext=visual");
        insert.insertMarkers = true;
        String logical = new BidiText(IMPLICIT_LTR, A + B + " 12").transform(insert, false).toString();
        assertTrue(logical.contains(LRM));
        // Read as implicit text, the marked string reorders back to alef, bet and then the digits.
        // Without the mark, the next line shows the digits moving left of the Hebrew.
        assertEquals(A + B + " 12", transform(IMPLICIT_LTR, logical, "typeoftext=visual").replace(LRM, ""));
        assertEquals("12 " + A + B, transform(IMPLICIT_LTR, logical.replace(LRM, ""), "typeoftext=visual"));
    }

    @Test
    public void roundTripReorderingIsUndoneByItsReverse() {
        BidiTransform roundTrip = new BidiTransform();
        roundTrip.flags = new BidiFlagSet("typeoftext=visual");
        // roundTrip asks for a reordering that the same transform, applied again, undoes.
        roundTrip.roundTrip = true;
        String source = "abc 123 " + A + B;
        String visual = new BidiText(IMPLICIT_LTR, source).transform(roundTrip, false).toString();
        // Only the Hebrew pair is reversed; "123" keeps its place after "abc", unlike a plain
        // visual transform.
        assertEquals("abc " + B + A + " 123", visual);
        // Applying the same transform to the visual string, read as implicit, gives the source
        // back.
        assertEquals(source, new BidiText(IMPLICIT_LTR, visual).transform(roundTrip, false).toString());
    }

    @Test
    public void arabicIsShapedOnlyWhenAskedAndOnlyForVisualResults() {
        BidiFlagSet visual = new BidiFlagSet("typeoftext=visual");
        BidiText text = new BidiText(IMPLICIT_LTR, SALAM);
        // Visual left-to-right, read from the right: seen initial, lam-alef ligature with the
        // space it leaves, meem alone.
        assertEquals("\ufee1 \ufefc\ufeb3", text.transform(visual, true).toString());
        // With false, the letters are only reversed and keep their base forms.
        assertEquals("\u0645\u0627\u0644\u0633", text.transform(visual, false).toString());
        // An implicit target is not shaped even when the boolean is true.
        assertEquals(SALAM, text.transform(IMPLICIT_LTR, true).toString());
        // Stored from the right, the same forms in the other order.
        String rtl = text.transform(new BidiFlagSet("typeoftext=visual, orientation=rtl"), true).toString();
        assertEquals("\ufeb3\ufefc \ufee1", rtl);
    }
}
