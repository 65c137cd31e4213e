/*
 * Checks BidiFunctions' static conversions between visual and logical text, using Hebrew letters
 * and the embedding, override and mark controls. They cover reversing right-to-left runs, ordering
 * embeddings, building logical text that reorders back to a given visual string, wrapping bidi
 * strings in an override, and dropping marks. The last test checks that SlifActivator is a single
 * shared instance and looks up resource strings by key.
 */
package com.ibm.editors.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ibm.icu.text.Bidi;

import org.junit.Test;

/**
 * BidiFunctions' conversions and SlifActivator's strings.
 */
public class BidiFunctionsTest {
    /**
     * Hebrew alef and bet, strong right-to-left letters.
     */
    private static final String A = "\u05d0", B = "\u05d1";
    private static final char LRE = 0x202a, RLE = 0x202b, PDF = 0x202c, LRO = 0x202d, LRM = 0x200e;

    @Test
    public void visual2logicalReversesRightToLeftRuns() {
        // The visual run A B is reversed to B A, and the LRM in front of it is dropped.
        assertEquals("ab " + B + A, BidiFunctions.visual2logical("ab " + LRM + A + B));
    }

    @Test
    public void logical2visualOrdersEachEmbeddingInItsOwnDirection() {
        String logical = RLE + "(" + A + ")" + B + PDF + LRM + LRE + "cd" + PDF;
        // The right-to-left segment comes out reversed, with its brackets swapped.
        assertEquals(B + "(" + A + ")cd", BidiFunctions.logical2visual(logical));
        assertEquals("ab", BidiFunctions.logical2visual("ab"));
        // A mark after the last PDF is a segment of its own, which adds nothing.
        assertEquals("ab", BidiFunctions.logical2visual(LRE + "ab" + PDF + LRM));
    }

    @Test
    public void visual2SmartLogicalLPlacesAnLrmWhereOneIsNeeded() {
        String visual = A + B + " 12";
        String logical = BidiFunctions.visual2SmartLogicalL(visual);
        assertEquals(B + A, logical.substring(0, 2));
        // The mark is present and does not come first; the two reversed letters come first.
        assertTrue(logical.indexOf(LRM) > 0);
        Bidi bidi = new Bidi(logical, Bidi.LTR);
        // Reordering the result as left-to-right text and removing the controls must give back the
        // original visual string.
        assertEquals(visual, bidi.writeReordered(Bidi.REMOVE_BIDI_CONTROLS));
        assertEquals("abc", BidiFunctions.visual2SmartLogicalL("abc"));
    }

    @Test
    public void enforceVisualViewWrapsBidiStringsOnce() {
        String wrapped = BidiFunctions.enforceVisualView("a" + LRM + A);
        // The LRM is moved out of the text to stand right after the LRO.
        assertEquals("" + LRO + LRM + "a" + A + PDF, wrapped);
        // An already wrapped string comes back as the same object, not wrapped a second time.
        assertSame(wrapped, BidiFunctions.enforceVisualView(wrapped));
        assertEquals("abc", BidiFunctions.enforceVisualView("abc"));
        assertEquals(A, BidiFunctions.enforceVisualView(A));
        assertNull(BidiFunctions.enforceVisualView((String) null));
        // Arabic-Indic digits alone make a bidi string.
        assertTrue(BidiFunctions.isBidiString("\u0661\u0662"));
        String[] rows = { "ab", A + B, null };
        // Rows are wrapped in place; a null row is passed over and a row without bidi characters
        // is left as it is.
        BidiFunctions.enforceVisualView(rows);
        assertEquals(LRO, rows[1].charAt(0));
        assertEquals("ab", rows[0]);
    }

    @Test
    public void dropBidiMarksKeepsOtherControls() {
        // LRE, LRM and PDF are removed, while the RLO stays.
        assertEquals("ab\u202e", BidiFunctions.dropBidiMarks("" + LRE + "a" + LRM + "b" + PDF + "\u202e"));
        assertFalse(BidiFunctions.isBidiString("a1"));
    }

    @Test
    public void slifActivatorGivesItsBundleStringsOrTheKey() {
        assertSame(SlifActivator.getDefault(), SlifActivator.getDefault());
        assertEquals("Visual Text", SlifActivator.getResourceString("VisualSwitcherDialog.title"));
        // An unknown key comes back unchanged as the result.
        assertEquals("No.such.key", SlifActivator.getResourceString("No.such.key"));
    }
}
