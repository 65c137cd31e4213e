/*
 * Provides a JFace text cell editor whose widget is a VisualText instead of a plain Text.
 * Inherited construction calls createControl. It builds the VisualText in the constructor's style,
 * forwards default selection and key presses to the cell editor's handlers, blocks escape and
 * return traversal, and reports each text change through one lazily created modify listener.
 */
package com.ibm.editors.jface;

import com.ibm.editors.swt.VisualText;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class VisualTextCellEditor extends TextCellEditor {

    private ModifyListener modifyListener;

    public VisualTextCellEditor(Composite parent) {
        super(parent,SWT.BORDER);
    }

    public VisualTextCellEditor(Composite parent, int style) {
        // SWT.BORDER is always added, so every instance has a border whatever style the caller
        // passes.
        super(parent,style|SWT.BORDER);
        // Runs after the superclass constructor has created the control, so the text field is
        // already set when it is made visible here.
        text.setVisible(true);
    }

    protected Control createControl(Composite parent) {
        text = new VisualText(parent, getStyle());
        text.addSelectionListener(new SelectionAdapter() {
            public void widgetDefaultSelected(SelectionEvent event) {
                handleDefaultSelection(event);
            }
        });
        text.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                keyReleaseOccured(e);

				if(getControl() != null && !getControl().isDisposed()) {
				}
			}
        });

        // keep escape and return traversals from leaving the editor
        text.addTraverseListener(new TraverseListener() {
            public void keyTraversed(TraverseEvent e) {
                if( e.detail == SWT.TRAVERSE_ESCAPE 
					|| e.detail == SWT.TRAVERSE_RETURN )
                    e.doit = false;
            }
        });
        text.setFont(parent.getFont());
        // The text is cleared before the modify listener is attached, so this initial clear does
        // not report an edit.
        text.setText("");
        text.addModifyListener(getModifyListener());
        return text;
    }

    /**
     * Creates the listener on first use and returns the same instance afterwards; each
     * modification calls editOccured.
     */
    private ModifyListener getModifyListener() {
        if (modifyListener == null) {
            modifyListener = new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    editOccured(e);
                }
            };
        }
        return modifyListener;
    }

} // VisualTextCellEditor
