package com.ibm.editors.swt;

import static com.ibm.editors.swt.VisualTextTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * SmartLogicalInputField's jobs: visual and logical text in and out, typing into embeddings,
 * copy, cut and paste, and the text limit.
 */
public class SmartLogicalInputFieldTests {
    private static final char LRE = 0x202a, RLE = 0x202b, PDF = 0x202c, LRM = 0x200e;
    private static final char ALEF = 0x05d0, BET = 0x05d1;

    private final Shell shell = new Shell(Display.getDefault());

    @After
    public void closeShell() {
        shell.dispose();
    }

    private static String s(char... chars) {
        return new String(chars);
    }

    /**
     * A field as the user finds it: emptied, then clicked, which places the caret.
     */
    private SmartLogicalInputField emptyField() {
        SmartLogicalInputField field = new SmartLogicalInputField(shell, SWT.NONE);
        field.setText("");
        field.setSelection(0);
        field.notifyListeners(SWT.MouseUp, new Event());
        return field;
    }

    /**
     * Types as the native field does: the key press, the character at the caret, the release.
     */
    private static void type(SmartLogicalInputField field, String text) {
        for (char c : text.toCharArray()) {
            if (press(field, c, SWT.NONE, c).doit)
                field.insert(String.valueOf(c));
            field.notifyListeners(SWT.KeyUp, new Event());
        }
    }

    private static String clipboard() throws Exception {
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard()
                .getData(DataFlavor.stringFlavor);
    }

    @Test
    public void visualTextBecomesEmbeddingsAndComesBackVisual() {
        SmartLogicalInputField field = new SmartLogicalInputField(shell, SWT.NONE, true);
        field.setText("a" + BET + ALEF + "b");
        assertEquals(s(LRE, 'a', PDF, LRM, RLE, ALEF, BET, PDF, LRM, LRE, 'b', PDF),
                field.getTextInternal().toString());
        assertEquals("a" + BET + ALEF + "b", field.getText());
        // A right-to-left start leaves no empty embedding in front.
        field.setText(s(BET, ALEF, ' ', 'x'));
        assertEquals(s(LRM, RLE, ALEF, BET, PDF, LRM, LRE, ' ', 'x', PDF),
                field.getTextInternal().toString());
        field.setText("");
        assertEquals(s(LRE, PDF), field.getTextInternal().toString());
    }

    @Test
    public void logicalTextKeepsItsLrmsOutsideTheEmbeddings() {
        SmartLogicalInputField field = new SmartLogicalInputField(shell, SWT.NONE);
        field.setText(s(ALEF, BET, LRM, ' ', '1', '2'));
        assertEquals(s(LRE, ALEF, BET, PDF, LRM, LRE, ' ', '1', '2', PDF),
                field.getTextInternal().toString());
        // Without its LRM the number would join the Hebrew run.
        assertEquals(s(ALEF, BET, LRM), field.getText().substring(0, 3));
        assertEquals(s(ALEF, BET, ' ', '1', '2'), BidiFunctions.dropBidiMarks(field.getText()));
    }

    @Test
    public void typedCharactersLandInEmbeddingsOfTheirDirectionByContext() {
        SmartLogicalInputField field = emptyField();
        press(field, 'w', SWT.CTRL, '\u0017');
        type(field, "ab" + ALEF + BET + " 1c");
        assertEquals(s(LRE, 'a', 'b', PDF, LRM, RLE, ALEF, BET, ' ', '1', PDF, LRM, LRE, 'c', PDF),
                field.getTextInternal().toString());
        assertEquals(s('a', 'b', '1', ' ', LRM, ALEF, BET, 'c'), field.getText());
        // Ctrl+K goes back to the keyboard's direction, a non-bidi one here.
        press(field, 'k', SWT.CTRL, '\u000b');
        type(field, s(ALEF));
        assertEquals(s(LRE, 'c', ALEF, PDF), field.getTextInternal().substring(12));
    }

    @Test
    public void theDirectionByContextMenuItemTakesTheDirectionFromTheText() {
        SmartLogicalInputField field = emptyField();
        MenuItem contextual = field.getMenu().getItems()[6];
        contextual.setSelection(true);
        contextual.notifyListeners(SWT.Selection, new Event());
        type(field, s('a', ALEF));
        assertEquals(s(LRE, 'a', PDF, LRM, RLE, ALEF, PDF), field.getTextInternal().toString());
    }

    @Test
    public void theCaretStepsOverMarkersAndStopsAtTheEdges() {
        SmartLogicalInputField field = emptyField();
        type(field, "ab");
        field.setSelection(0);
        field.notifyListeners(SWT.MouseUp, new Event());
        assertEquals(1, field.getCaretPosition());
        assertFalse(press(field, SWT.BS, SWT.NONE, '\b').doit);
        assertFalse(press(field, SWT.ARROW_LEFT, SWT.NONE, '\0').doit);
        field.setSelection(field.getCharCount());
        field.notifyListeners(SWT.MouseUp, new Event());
        assertEquals(3, field.getCaretPosition());
        assertFalse(press(field, SWT.DEL, SWT.NONE, '\u007f').doit);
        assertEquals("ab", field.getText());
    }

    @Test
    public void copyCutAndPasteGoThroughTheClipboardWithoutMarkers() throws Exception {
        SmartLogicalInputField field = emptyField();
        type(field, "abc");
        press(field, 'a', SWT.CTRL, '\u0001');
        assertEquals(new Point(0, 5), field.getSelection());
        press(field, 'c', SWT.CTRL, '\u0003');
        assertEquals("abc", clipboard());

        field.setSelection(2, 3);
        field.getMenu().getItems()[1].notifyListeners(SWT.Selection, new Event());
        assertEquals("b", clipboard());
        assertEquals("ac", BidiFunctions.dropBidiMarks(field.getTextInternal().toString()));

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(
                new StringSelection(s(ALEF, BET)), null);
        field.setSelection(2);
        press(field, 'v', SWT.CTRL, '\u0016');
        assertEquals(s(LRE, 'a', PDF, LRM, LRE, ALEF, BET, PDF, LRM, LRE, 'c', PDF),
                field.getTextInternal().toString());
        assertEquals(7, field.getCaretPosition());

        // A cut from 'a' into the Hebrew embedding removes just that; BET stays in its own.
        field.setSelection(1, 6);
        press(field, 'x', SWT.CTRL, '\u0018');
        assertEquals(s('a', ALEF), clipboard());
        assertEquals(s(LRE, PDF, LRM, LRE, BET, PDF, LRM, LRE, 'c', PDF),
                field.getTextInternal().toString());

        // A selection that ends after its last embedding is closed is removed with no reopening.
        press(field, 'a', SWT.CTRL, '\u0001');
        press(field, 'x', SWT.CTRL, '\u0018');
        assertEquals(s(BET, 'c'), clipboard());
        assertEquals("", field.getTextInternal().toString());

        // A typed character replaces the selection in an embedding of its direction; so does a
        // paste, in a left-to-right one.
        type(field, "ab");
        press(field, 'w', SWT.CTRL, '\u0017');
        press(field, 'a', SWT.CTRL, '\u0001');
        type(field, s(ALEF));
        assertEquals(s(LRM, RLE, ALEF, PDF), field.getTextInternal().toString());
        press(field, 'a', SWT.CTRL, '\u0001');
        press(field, 'v', SWT.CTRL, '\u0016');
        field.notifyListeners(SWT.KeyUp, new Event());
        assertEquals(s(LRM, LRE, BET, 'c', PDF), field.getTextInternal().toString());
    }

    @Test
    public void theTextLimitRefusesInputPastIt() {
        SmartLogicalInputField field = emptyField();
        field.setTextLimit(10);
        type(field, "abcdefghij");
        assertEquals(s(LRE, 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', PDF),
                field.getTextInternal().toString());
        // A full field can still be emptied.
        field.setSelection(1, 9);
        field.insert("");
        assertEquals(s(LRE, PDF), field.getTextInternal().toString());
    }
}
