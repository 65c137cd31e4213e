/*
 * Builds a single-tab window that shows several VisualText fields and a VisualTextCellEditor, then
 * runs the SWT event loop until the shell is closed. main creates its own Display and sets
 * internalCall, so runDemo disposes that display at the end; a caller that passes its own Display
 * keeps it open. One push button switches two of the fields between a visual left-to-right
 * orientation and no orientation, and its own label records the current mode.
 */
package com.ibm.editors.examples;

import com.ibm.editors.jface.VisualTextCellEditor;
import com.ibm.editors.swt.VisualText;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

public class VisualTextDemo {

    /**
     * Shared display, replaced by whichever Display runDemo receives.
     */
    public static Display myDisplay;
    /**
     * True only when the demo starts through main, which owns the display and must dispose it.
     */
    public static boolean internalCall = false;

    /**
     * Constructor for VisualTextDemo.
     */
    public VisualTextDemo() 
    {
        super();
    }

    public static void main(String args[]) {
        internalCall=true;
        myDisplay = new Display();
        VisualTextDemo vf = new VisualTextDemo();
        vf.runDemo(myDisplay);
    }

    public void runDemo(Display display) {
        myDisplay = display;

        Shell shell = new Shell(myDisplay);
        shell.setSize(700, 700);
        shell.setText("VisualTextDemo");

        // tabFolder contains each of the fields demos in their own composite
        TabFolder tabFolder = new TabFolder(shell, SWT.NULL);

        Composite composite = new Composite(tabFolder, SWT.NULL);

        // left-to-right visual field
        VisualText ltor = new VisualText(composite, SWT.LEFT_TO_RIGHT | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        // The newline gives this field two lines, which its MULTI style allows.
        ltor.setText("Visual left-to-right\nmultiline field");
        ltor.setTextLimit(35);
        ltor.setBounds(50, 50, 150, 125);
        ltor.redefineHotKeyFieldReverse(SWT.KEYPAD_2,SWT.ALT, "KEYPAD_2+ALT"); 
                                                // ALT+KEYPAD_2 toggles field reverse
        ltor.setOverWriteMode(true);
		
        // right-to-left visual field
        VisualText rtol = new VisualText(composite, SWT.RIGHT_TO_LEFT | SWT.BORDER);
        rtol.setBounds(250, 50, 150, 25);
        rtol.setText("Visual right-to-left field");
        rtol.setTextLimit(27);
        // Selects code page 420 for this field; the cell editor below uses the same setting.
        rtol.setCodePage(420);

        // visual table editor cell	
        CellEditor cellEditor = new VisualTextCellEditor(composite, SWT.LEFT_TO_RIGHT | SWT.BORDER);
        // The cast holds because VisualTextCellEditor builds its control as a VisualText.
        VisualText cellText = (VisualText) cellEditor.getControl();
        cellText.setBounds(50, 250, 150, 25);
        cellText.setText("Visual Text Cell Editor");
       	cellText.setCodePage(420);

		// logical field
        final VisualText logicalField = new VisualText(composite, SWT.BORDER);
        logicalField.setBounds(250, 250, 150, 25);
        logicalField.setText("Logical Text Editor");

        // multiline field
        final VisualText multilineField = new VisualText(composite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI);
        multilineField.setBounds(50, 300, 150, 125);
        multilineField.setText("first string\r\nsecond string");

        final Button makeVisual = new Button(composite, SWT.PUSH );
        makeVisual.setText("Logical Style");
        makeVisual.setBounds(250, 300, 70, 25);
        makeVisual.addSelectionListener(new SelectionListener(){
        	public void widgetDefaultSelected(SelectionEvent e) {
        	}
        	public void widgetSelected(SelectionEvent e) {
        		Button b = (Button) e.widget;
        		String makeButtonString = b.getText();
        		// The label decides the branch: while it reads Logical Style, the fields are
        		// switched to visual left-to-right and the label flips, so the next click takes
        		// the other branch and clears the orientation with SWT.NONE.
        		if (makeButtonString.equalsIgnoreCase("Logical Style")) {
					logicalField.setVisualOrientation(SWT.LEFT_TO_RIGHT);
					multilineField.setVisualOrientation(SWT.LEFT_TO_RIGHT);
        			b.setText("Visual Style");
        		} else if (makeButtonString.equalsIgnoreCase("Visual Style")) {
					logicalField.setOrientation(SWT.NONE);
        			multilineField.setOrientation(SWT.NONE);
        			b.setText("Logical Style");
        		}
        	}
        });

        TabItem tabItem = new TabItem(tabFolder, SWT.NULL);
        tabItem.setText("Visual Fields");
        tabItem.setControl(composite);
        // Sized once the tab holds its composite, so that the composite gets the tab's area.
        tabFolder.setBounds(10, 10, 670, 650);

        shell.open();
        // Dispatches pending events and sleeps when none remain, until the shell is disposed.
        while (!shell.isDisposed()) {
            if (!myDisplay.readAndDispatch())
                myDisplay.sleep();
        }
        // A Display supplied by the caller is left open for that caller to dispose.
        if (internalCall) {
            myDisplay.dispose();
        }
    }
}
