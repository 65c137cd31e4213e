/*
 * Tests VisualText by reading back the override characters it supplies for layout, through a
 * synthetic SWT.Segments event. Visual fields answer with one override per line: LRO for left to
 * right and RLO for right to left. A field created with SWT.NONE answers null. The stored text
 * never contains these characters. Key tests send presses through press, which the switcher test
 * also uses. The shaping tests call flush before reading text that was set after a code page was
 * chosen.
 */
package com.ibm.editors.swt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * VisualText's display order, field-reverse key, overwrite mode and code-page shaping.
 */
public class VisualTextTest {
    /**
     * Left-to-right and right-to-left override characters, as overrides returns them in
     * segmentsChars.
     */
    private static final char LRO = 0x202d, RLO = 0x202e;
    private static final String SALAM = "\u0633\u0644\u0627\u0645";

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void closeShell() {
        shell.dispose();
    }

    /**
     * The characters that the field puts before its lines when it lays out its text.
     */
    private static char[] overrides(VisualText field) {
        // SWT sends Segments so a widget can add layout characters. The field's listener fills
        // segmentsChars, and it stays null when the field adds none.
        Event event = new Event();
        event.text = field.getText();
        field.notifyListeners(SWT.Segments, event);
        return event.segmentsChars;
    }

    private static void flush() {
        // readAndDispatch returns false once the queue is empty, so the loop runs every pending
        // event and then stops.
        while (Display.getDefault().readAndDispatch()) {
            // the field shapes its text once a change is through
        }
    }

    /**
     * Sends a key press to the control's listeners and returns it.
     */
    static Event press(Control field, int keyCode, int stateMask, char character) {
        // notifyListeners calls the listeners before it returns, so any change they make to doit
        // is visible to the caller.
        Event event = new Event();
        event.keyCode = keyCode;
        event.stateMask = stateMask;
        event.character = character;
        field.notifyListeners(SWT.KeyDown, event);
        return event;
    }

    @Test
    public void visualFieldsShowEachLineInStoredOrderAndLogicalFieldsDoNot() {
        VisualText ltr = new VisualText(shell, SWT.LEFT_TO_RIGHT | SWT.MULTI);
        ltr.setText("ab\ncd");
        // Two lines get two LROs, and getText still returns the plain text.
        assertArrayEquals(new char[] { LRO, LRO }, overrides(ltr));
        assertEquals("ab\ncd", ltr.getText());
        VisualText rtl = new VisualText(shell, SWT.RIGHT_TO_LEFT);
        rtl.setText("ab");
        assertArrayEquals(new char[] { RLO }, overrides(rtl));
        assertNull(overrides(new VisualText(shell, SWT.NONE)));
    }

    @Test
    public void setVisualOrientationMakesAFieldVisualAndOrientationNoneLogicalAgain() {
        VisualText field = new VisualText(shell, SWT.BORDER);
        field.setText("text");
        // setVisualOrientation turns a logical field into a visual one, and
        // setOrientation(SWT.NONE) turns it back without touching the text.
        field.setVisualOrientation(SWT.LEFT_TO_RIGHT);
        assertArrayEquals(new char[] { LRO }, overrides(field));
        field.setOrientation(SWT.NONE);
        assertNull(overrides(field));
        assertEquals("text", field.getText());
    }

    @Test
    public void theFieldReverseKeySwitchesAVisualFieldAndIsConsumed() {
        VisualText field = new VisualText(shell, SWT.LEFT_TO_RIGHT);
        field.redefineHotKeyFieldReverse(SWT.KEYPAD_2, SWT.ALT, "KEYPAD_2+ALT");
        // Alt+Keypad 2 is consumed and flips the field from LTR to RTL. A second press flips it
        // back.
        assertFalse(press(field, SWT.KEYPAD_2, SWT.ALT, '\0').doit);
        assertArrayEquals(new char[] { RLO }, overrides(field));
        press(field, SWT.KEYPAD_2, SWT.ALT, '\0');
        assertArrayEquals(new char[] { LRO }, overrides(field));
        // Without its modifier the key is an ordinary one.
        assertTrue(press(field, SWT.KEYPAD_2, SWT.NONE, '2').doit);
        assertArrayEquals(new char[] { LRO }, overrides(field));
    }

    @Test
    public void inOverwriteModeATypedCharacterReplacesTheNextButNotALineEnd() {
        VisualText field = new VisualText(shell, SWT.LEFT_TO_RIGHT | SWT.MULTI);
        field.setText("abc\nd");
        // Places the caret after "a", so the insert-mode X goes in before "b".
        field.setSelection(1);
        typeAt(field, 'X');
        assertEquals("aXbc\nd", field.getText());
        field.setOverWriteMode(true);
        // The caret now sits after X, and in overwrite mode Y takes the place of "b".
        typeAt(field, 'Y');
        assertEquals("aXYc\nd", field.getText());
        // Position 4 is just before the newline, so Z is inserted there and the line end is kept.
        field.setSelection(4);
        typeAt(field, 'Z');
        assertEquals("aXYcZ\nd", field.getText());
    }

    /**
     * Types a character as the native field does after the key press: into the selection.
     */
    private static void typeAt(VisualText field, char c) {
        // Inserts only when no listener consumed the press. In overwrite mode any replacement
        // therefore comes from the field's own key handling.
        if (press(field, c, SWT.NONE, c).doit)
            field.insert(String.valueOf(c));
    }

    @Test
    public void anArabicCodePageKeepsTheLettersOfAVisualFieldJoined() {
        VisualText ltr = new VisualText(shell, SWT.LEFT_TO_RIGHT);
        ltr.setText(SALAM);
        // Choosing code page 420 reshapes text that is already in the visual field at once, with
        // no flush.
        ltr.setCodePage(420);
        // Read from the right: meem initial, alef final, lam initial, seen final.
        assertEquals("\ufeb2\ufedf\ufe8e\ufee3", ltr.getText());
        ltr.setText(SALAM + "\u0628");
        flush();
        // After the flush the whole text is reshaped, so the letter next to the added one changes
        // form too.
        assertEquals("\ufeb2\ufedf\ufe8e\ufee4\ufe91", ltr.getText());

        VisualText rtl = new VisualText(shell, SWT.RIGHT_TO_LEFT);
        rtl.setCodePage(420);
        rtl.setText(SALAM);
        flush();
        // The right-to-left field gives the same stored-from-the-right result that BidiTextTest
        // expects for its rtl transform.
        assertEquals("\ufeb3\ufefc \ufee1", rtl.getText());

        VisualText latin = new VisualText(shell, SWT.LEFT_TO_RIGHT);
        latin.setCodePage(37);
        latin.setText(SALAM);
        VisualText logical = new VisualText(shell, SWT.NONE);
        logical.setCodePage(420);
        logical.setText(SALAM);
        flush();
        // Code page 37 on a visual field, and code page 420 on a logical field, both leave the
        // letters as they were entered.
        assertEquals(SALAM, latin.getText());
        assertEquals(SALAM, logical.getText());
    }
}
