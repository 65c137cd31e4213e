/*
 * Tests VisualStyledTextSwitcher attached to a StyledText in a new Shell. The field initializers
 * build the shell, the text and the switcher, and closeShell disposes the shell after each test.
 * Key presses go through VisualTextTest.press, which hands the event to the text's KeyDown
 * listeners and returns it so the test can read doit. The menu helpers index the context menu that
 * the switcher builds from the bundle: item 0 is the visual-mode check item and item 1 opens the
 * dialog. Each dialog test queues its answer before the call that opens the dialog.
 */
package com.ibm.editors.swt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.editors.actions.SetTextVisualAction;

import java.lang.reflect.Proxy;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.junit.After;
import org.junit.Test;

/**
 * VisualStyledTextSwitcher on a StyledText with the plug-in's bundle: the mode by key and by menu,
 * the dialog, the property events, the bidi-enabled property and reshaping.
 */
public class VisualStyledTextSwitcherTest {
    /**
     * Three Hebrew letters. With no bidi mode they are drawn right to left, so the first letter
     * lies right of the second.
     */
    private static final String HEBREW = "\u05d0\u05d1\u05d2";

    /**
     * JUnit 4 creates a new test instance for each test method, so every test gets its own shell
     * and widgets.
     */
    private final Shell shell = new Shell(Display.getDefault());

    private final StyledText text = new StyledText(shell, SWT.BORDER);

    /**
     * Built with the plug-in's resource bundle, which gives the switcher the labels that the menu
     * item tests read back.
     */
    private final VisualStyledTextSwitcher switcher = new VisualStyledTextSwitcher(text, false,
            SlifActivator.getDefault().getResourceBundle());

    @After
    public void closeShell() {
        // Disposing the shell also disposes every child created on it, including the extra
        // StyledTexts some tests make.
        shell.dispose();
    }

    private Event press(int keyCode, int stateMask) {
        // Passes no typed character, so only the key code and the modifiers reach the switcher.
        return VisualTextTest.press(text, keyCode, stateMask, '\0');
    }

    private MenuItem menuItem(int index) {
        // Valid only on a text whose switcher added menu items: 0 is the mode check item and 1 is
        // the dialog item.
        return text.getMenu().getItems()[index];
    }

    /**
     * True when the first character is drawn left of the second, as in stored order.
     */
    private boolean shownInStoredOrder() {
        // Compares the left x of characters 0 and 1. For the Hebrew text drawn right to left,
        // character 0 lies to the right, so this returns false.
        return text.getTextBounds(0, 0).x < text.getTextBounds(1, 1).x;
    }

    @Test
    public void shiftNumLockAndTheMenuSwitchBidiModeWhichShowsStoredOrder() {
        text.setSize(300, 40);
        text.setText(HEBREW);
        assertFalse(shownInStoredOrder());
        // The part after the tab is the accelerator shown beside the label.
        assertEquals("Visual Mode\tShift+NumLock", menuItem(0).getText());

        // Shift+NumLock is consumed, so doit comes back false. The mode turns on, the check item
        // follows it, and the letters are drawn in stored order while the text stays editable.
        assertFalse(press(SWT.NUM_LOCK, SWT.SHIFT).doit);
        assertTrue(switcher.getBidi());
        assertTrue(menuItem(0).getSelection());
        assertTrue(shownInStoredOrder());
        assertTrue(text.getEditable());

        // Unchecking the item and then firing Selection does what a user click would do, and the
        // mode follows the item back to off.
        menuItem(0).setSelection(false);
        menuItem(0).notifyListeners(SWT.Selection, new Event());
        assertFalse(switcher.getBidi());
        assertFalse(shownInStoredOrder());
        // Pause works as NumLock does; a plain NumLock does nothing.
        press(SWT.PAUSE, SWT.SHIFT);
        assertTrue(switcher.getBidi());
        // Without Shift the key is passed on with doit still true, and the mode does not change.
        assertTrue(press(SWT.NUM_LOCK, SWT.NONE).doit);
        assertTrue(switcher.getBidi());

        // Without a bundle there is no menu, and the key still switches the mode.
        StyledText plain = new StyledText(shell, SWT.BORDER);
        // The one-argument constructor takes no bundle.
        VisualStyledTextSwitcher noMenu = new VisualStyledTextSwitcher(plain);
        VisualTextTest.press(plain, SWT.NUM_LOCK, SWT.SHIFT, '\0');
        assertTrue(noMenu.getBidi());
    }

    @Test
    public void theBidiItemsJoinAMenuWhoseItemsHoldOtherData() {
        // A text that already has a menu, whose single push item carries Integer data.
        StyledText managed = new StyledText(shell, SWT.BORDER);
        Menu menu = new Menu(managed);
        new MenuItem(menu, SWT.PUSH).setData(Integer.valueOf(1));
        managed.setMenu(menu);
        // The switcher appends to the existing menu. The menu ends with four items, and the item
        // at index 2 holds the data string BIDI.
        new VisualStyledTextSwitcher(managed, false, SlifActivator.getDefault().getResourceBundle());
        assertEquals(4, menu.getItemCount());
        assertEquals("BIDI", menu.getItems()[2].getData());
    }

    /**
     * Types into the dialog once it is open, then presses Return or Escape there.
     */
    private void answerDialog(final String typed, final int key, final String[] shown) {
        // asyncExec runs the runnable only at the next event dispatch, which the open dialog's own
        // loop performs. By then the dialog shell exists.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                for (Shell dialog : Display.getDefault().getShells()) {
                    // Finds the dialog by its title and takes its first child to be the entry
                    // field.
                    if ("Visual Text".equals(dialog.getText())) {
                        Text field = (Text) dialog.getChildren()[0];
                        // Records what the field held on opening, so the test can check what text
                        // the dialog started with.
                        shown[0] = field.getText();
                        field.setText(typed);
                        Event event = new Event();
                        event.detail = key;
                        // A Traverse event with detail Return accepts the dialog and one with
                        // Escape cancels it, as the tests below show.
                        field.notifyListeners(SWT.Traverse, event);
                    }
                }
            }
        });
    }

    @Test
    public void theDialogOpensWithTheSelectionAndReturnInsertsWhatWasEntered() {
        text.setText("one two");
        // Selects characters 4 to 7, the word "two".
        text.setSelection(4, 7);
        String[] shown = new String[1];
        answerDialog("2", SWT.TRAVERSE_RETURN, shown);
        // Ctrl+NumLock is consumed and opens the dialog. Return replaces the selected "two" with
        // the typed "2", giving "one 2".
        assertFalse(press(SWT.NUM_LOCK, SWT.CTRL).doit);
        assertEquals("two", shown[0]);
        assertEquals("one 2", text.getText());

        assertEquals("Type Visual Text...\tCtrl+NumLock", menuItem(1).getText());
        // Escape cancels, so the typed "3" never reaches the text.
        answerDialog("3", SWT.TRAVERSE_ESCAPE, shown);
        menuItem(1).notifyListeners(SWT.Selection, new Event());
        assertEquals("one 2", text.getText());

        // The editor action's way in.
        answerDialog("!", SWT.TRAVERSE_RETURN, shown);
        // The typed "!" goes in at the caret, which sits at the end after the earlier replacement.
        switcher.editVisualText();
        assertEquals("one 2!", text.getText());
    }

    @Test
    public void setBidiFiresAnEventThatChecksTheToggleAction() {
        // An anonymous subclass, because Action is abstract. AS_CHECK_BOX gives the action a
        // checked state to test.
        IAction action = new Action("Visual Mode", IAction.AS_CHECK_BOX) {
        };
        SetTextVisualAction delegate = new SetTextVisualAction();
        // A dynamic proxy that implements IEditorPart and answers every call with null.
        IEditorPart editor = (IEditorPart) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IEditorPart.class }, (proxy, method, args) -> null);
        delegate.setActiveEditor(action, editor);
        // Each setBidi below fires a property event, and the delegate turns it into the action's
        // checked state.
        switcher.addPropertyChangeListener(delegate);
        switcher.setBidi(true);
        assertTrue(action.isChecked());
        switcher.setBidi(false);
        assertFalse(action.isChecked());
    }

    @Test
    public void turningTheBidiEnabledPropertyOffEndsBidiModeAndRefusesIt() {
        switcher.setBidiEnabledProperty("editors.bidi.enabled");
        switcher.setBidi(true);
        // An event named "other" leaves the mode on, while one named "my.editors.bidi.enabled",
        // which ends with the set name, turns it off.
        switcher.propertyChange(new PropertyChangeEvent(this, "other", Boolean.TRUE, Boolean.FALSE));
        assertTrue(switcher.getBidi());
        switcher.propertyChange(new PropertyChangeEvent(this, "my.editors.bidi.enabled",
                Boolean.TRUE, Boolean.FALSE));
        assertFalse(switcher.getBidi());
        // Once the property has gone false, setBidi(true) is refused.
        switcher.setBidi(true);
        assertFalse(switcher.getBidi());
        // The check item stays off with the refused mode, by key and by menu.
        press(SWT.NUM_LOCK, SWT.SHIFT);
        assertFalse(menuItem(0).getSelection());
        // Checking the item by hand is undone, so the item stays in line with the refused mode.
        menuItem(0).setSelection(true);
        menuItem(0).notifyListeners(SWT.Selection, new Event());
        assertFalse(menuItem(0).getSelection());
    }

    @Test
    public void withReshapeArabicIsShapedWhenBidiModeComesOn() {
        String salam = "\u0633\u0644\u0627\u0645";
        text.setText(salam);
        // Turning the mode on and off without reshape leaves the stored letters as they were.
        switcher.setBidi(true);
        switcher.setBidi(false);
        assertEquals(salam, text.getText());
        // With reshape on, turning the mode on replaces the text with the same four forms that
        // VisualTextTest expects from its shaped left-to-right field.
        switcher.setReshape(true);
        switcher.setBidi(true);
        assertEquals("\ufeb2\ufedf\ufe8e\ufee3", text.getText());
    }
}
