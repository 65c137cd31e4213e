/*
 * Tests BidiFlagSet's text form: comma-separated keyword=value pairs parsed into one flag per
 * field, printed back in the same form, and rejected as a whole when a value is unknown. It also
 * checks that a set holds one value per field and that BidiUtils classifies Arabic and bidi
 * characters. Flags are compared with assertSame, which passes only when the same BidiFlag
 * constant is returned.
 */
package com.ibm.editors.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * BidiFlagSet's parse, toString, set2AllFlags and flag rules, and BidiUtils' character checks.
 */
public class BidiFlagSetTest {

    @Test
    public void parsesEveryFieldAndPrintsWhatParsesBack() {
        // Each keyword fills its own field. Given in this order, the fields print back exactly as
        // the input text.
        BidiFlagSet set = new BidiFlagSet(
                "typeoftext=visual, orientation=rtl, swapping=no, numerals=national, shaping=shaped");
        assertSame(BidiFlag.TYPE_VISUAL, set.getType());
        assertSame(BidiFlag.ORIENTATION_RTL, set.getOrientation());
        assertSame(BidiFlag.SWAP_NO, set.getSwap());
        assertSame(BidiFlag.NUMERALS_NATIONAL, set.getNumerals());
        assertSame(BidiFlag.TEXT_SHAPED, set.getText());
        assertEquals("typeoftext=visual, orientation=rtl, swapping=no, numerals=national, "
                + "shaping=shaped", set.toString());
        // context=rtl on its own yields the contextual right-to-left orientation, and its printed
        // form parses to an equal set.
        BidiFlagSet contextual = new BidiFlagSet("context=rtl");
        assertSame(BidiFlag.ORIENTATION_CONTEXT_RTL, contextual.getOrientation());
        assertTrue(contextual.equals(new BidiFlagSet(contextual.toString())));
        // A plain orientation is not overridden by a later context.
        assertSame(BidiFlag.ORIENTATION_RTL,
                new BidiFlagSet("orientation=rtl, context=ltr").getOrientation());
    }

    @Test
    public void aFailingParseThrowsAndKeepsTheOldFlags() {
        BidiFlagSet set = new BidiFlagSet("orientation=rtl");
        try {
            // "maybe" is not a swapping value. After the exception the set still has its old
            // orientation and its default implicit type, so the typeoftext=visual from the same
            // string was not applied.
            set.setAllFlags("typeoftext=visual, swapping=maybe");
            fail();
        } catch (IllegalArgumentException expected) {
            assertSame(BidiFlag.ORIENTATION_RTL, set.getOrientation());
            assertSame(BidiFlag.TYPE_IMPLICIT, set.getType());
        }
        try {
            new BidiFlagSet("visual");
            fail("a value before its keyword");
        } catch (IllegalArgumentException expected) {
        }
        // Words after implicitalg are dropped.
        assertTrue(new BidiFlagSet("implicitalg whatever").equals(new BidiFlagSet()));
    }

    @Test
    public void set2AllFlagsSplitsTheWordsAroundAColon() {
        BidiFlagSet flags = new BidiFlagSet();
        BidiFlagSet extRef = new BidiFlagSet();
        // For swapping, the word before the colon goes to flags and the word after it to extRef.
        // numerals=any has no colon, so both sets get it.
        BidiFlagSet.set2AllFlags(flags, extRef, "swapping=yes:no, numerals=any");
        assertSame(BidiFlag.SWAP_YES, flags.getSwap());
        assertSame(BidiFlag.SWAP_NO, extRef.getSwap());
        assertSame(BidiFlag.NUMERALS_ANY, flags.getNumerals());
        assertSame(BidiFlag.NUMERALS_ANY, extRef.getNumerals());
    }

    @Test
    public void flagsReplaceOnlyTheirOwnFieldAndTwoValuesOfOneFieldAreRefused() {
        // setOneFlag changes only the orientation. The type keeps its default, implicit.
        BidiFlagSet set = new BidiFlagSet(BidiFlag.ORIENTATION_CONTEXT_LTR);
        set.setOneFlag(BidiFlag.ORIENTATION_RTL);
        assertSame(BidiFlag.ORIENTATION_RTL, set.getOrientation());
        assertSame(BidiFlag.TYPE_IMPLICIT, set.getType());
        try {
            // Two values of the same field in one constructor call are rejected.
            new BidiFlagSet(BidiFlag.ORIENTATION_LTR, BidiFlag.ORIENTATION_RTL);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void bidiUtilsTellArabicAndBidiCharacters() {
        assertTrue(BidiUtils.isArabicChar('\u0633'));
        assertTrue(BidiUtils.isArabicChar('\ufeb3'));
        assertFalse(BidiUtils.isArabicChar('\ufb50'));
        assertFalse(BidiUtils.isArabicChar('\u05d0'));
        assertTrue(BidiUtils.isBidiChar('\u05d0'));
        assertTrue(BidiUtils.isBidiChar('\u200f'));
        assertTrue(BidiUtils.isBidiChar('\u202e'));
        assertFalse(BidiUtils.isBidiChar('\u2066'));
        assertTrue(BidiUtils.hasArabicChar("ab\u0644"));
        // A null string reports no Arabic character instead of throwing.
        assertFalse(BidiUtils.hasArabicChar(null));
        assertFalse(BidiUtils.hasBidiChar("abc"));
    }
}
