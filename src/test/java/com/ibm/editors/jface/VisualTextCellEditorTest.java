/*
 * Builds a VisualTextCellEditor with SWT.LEFT_TO_RIGHT style on a fresh shell and logs its
 * listener callbacks by name, so each test can drive the VisualText control directly and check the
 * log. One test checks that a value set on the editor shows in the field and that an insert comes
 * back through getValue with a "changed" report. The other checks that Return and Escape
 * traversals are consumed while Tab is not, and that Escape and default selection end in cancel
 * and apply.
 */
package com.ibm.editors.jface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.editors.swt.VisualText;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Test;

/**
 * VisualTextCellEditor: its VisualText, value in and out, edits reported, Return and Escape.
 */
public class VisualTextCellEditorTest {
    private final Shell shell = new Shell(Display.getDefault());

    /**
     * Callback names in arrival order, shared by the editor's listener and the assertions.
     */
    private final List<String> events = new ArrayList<String>();

    @After
    public void closeShell() {
        // Disposing the shell disposes the editor's control with it, so no widget outlives its
        // test.
        shell.dispose();
    }

    private VisualTextCellEditor editor() {
        VisualTextCellEditor editor = new VisualTextCellEditor(shell, SWT.LEFT_TO_RIGHT);
        editor.addListener(new ICellEditorListener() {
            public void applyEditorValue() {
                events.add("apply");
            }

            public void cancelEditor() {
                events.add("cancel");
            }

            public void editorValueChanged(boolean oldValidState, boolean newValidState) {
                events.add("changed");
            }
        });
        return editor;
    }

    @Test
    public void givesBackWhatWasTypedAndReportsTheEdit() {
        VisualTextCellEditor editor = editor();
        VisualText text = (VisualText) editor.getControl();
        assertTrue(text.getVisible());
        editor.setValue("abc");
        assertEquals("abc", text.getText());
        // Cleared so the "changed" checked below can only come from the insert, not from setValue.
        events.clear();
        // The expected "xabc" needs the caret to be at the start after setValue.
        text.insert("x");
        assertTrue(events.contains("changed"));
        assertEquals("xabc", editor.getValue());
    }

    @Test
    public void returnAndEscapeStayInTheEditorAndApplyOrCancel() {
        VisualTextCellEditor editor = editor();
        VisualText text = (VisualText) editor.getControl();
        for (int detail : new int[] { SWT.TRAVERSE_RETURN, SWT.TRAVERSE_ESCAPE }) {
            Event traverse = new Event();
            traverse.detail = detail;
            traverse.doit = true;
            text.notifyListeners(SWT.Traverse, traverse);
            // doit false means the field keeps the key instead of letting SWT move the focus.
            assertFalse(traverse.doit);
        }
        Event tab = new Event();
        tab.detail = SWT.TRAVERSE_TAB_NEXT;
        tab.doit = true;
        text.notifyListeners(SWT.Traverse, tab);
        // Tab traversal is left alone, so focus can still leave the editor.
        assertTrue(tab.doit);

        Event escape = new Event();
        escape.character = SWT.ESC;
        text.notifyListeners(SWT.KeyDown, escape);
        // Only the last entry is checked, because earlier steps may already have logged events.
        assertEquals("cancel", events.get(events.size() - 1));
        // Return in a single-line field is its default selection.
        text.notifyListeners(SWT.DefaultSelection, new Event());
        assertEquals("apply", events.get(events.size() - 1));
    }
}
