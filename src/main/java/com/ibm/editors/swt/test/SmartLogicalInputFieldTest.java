package com.ibm.editors.swt.test;

import com.ibm.editors.swt.SmartLogicalInputField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Manual demo: shows a SmartLogicalInputField and, on Submit, copies its text into labels in
 * logical and forced visual order.
 */
public class SmartLogicalInputFieldTest {
    public static Display myDisplay;

    private static final char LRM = 0x200E;    // Left to right text marker
    private static final char LRE = 0x202A;    // Left to right explicit
    private static final char RLE = 0x202B;    // Right to left explicit
    private static final char PDF = 0x202C;    // Pop directional formatting
    private static final char LRO = 0x202D;    // Left to right override
    /**
     * Override first, then a left-to-right mark, so the override opens with a strong left-to-right
     * character.
     */
    private static final String LRO_LRM = String.valueOf(LRO)+LRM;    // LRO + LRM

    public static void main(String args[]) {
        myDisplay = new Display();
        final Shell shell = new Shell(myDisplay);
        shell.setSize(700, 150);
        shell.setText("WordishTextField");

        // Constant false, so textStyle is 0 and the field is 25 pixels high.
        final boolean multiline = false;
        // Add border and scroll bars for multi-line text field only
        final int textStyle = multiline?SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI:0;
        final SmartLogicalInputField text = new SmartLogicalInputField(shell, textStyle, true);
        text.setBounds(20, 20, 540, multiline?125:25);
        // Use a monospaced font, for easier readability
        Font font = new Font(myDisplay, new FontData("Courier New", 12, SWT.NORMAL));

        text.setText("");

        // Create a composite to hold the "submit" button
        final Composite btnComposite = new Composite(shell, SWT.NONE);
        RowLayout rowLayout = new RowLayout();
        rowLayout.type = SWT.HORIZONTAL;
        btnComposite.setLayout(rowLayout);
        btnComposite.setBounds(50, 50, 540, 80);

        final Button submit = new Button(btnComposite, SWT.PUSH);
        submit.setText("Submit");

        // Create labels that will hold the text field value when the Submit button is clicked
        new Label(shell, SWT.NONE).setText("Smart Logical representation");
        final Label result = new Label(shell, SWT.NONE);
        text.setFont(font);
        result.setFont(font);
        new Label(shell, SWT.NONE).setText("Visual representation");
        final Label visual_result = new Label(shell, SWT.NONE);
        visual_result.setFont(font);

        // Attach a selection listener to the submit button
        submit.addSelectionListener(new SelectionListener() {

            // Default selection does nothing, so only a real Submit selection updates the labels.
            public void widgetDefaultSelected(SelectionEvent e) {}

            public void widgetSelected(SelectionEvent e) {
                // The button has been clicked. Get the text field's text and set it in the appropriate labels
                result.setText(text.getText());
                // Force the resulting string to be displayed in visual order:
                // use the directional override LRO [left-to-right override] followed by LRM [left-to-right mark],
                // followed by the logical order text,
                // and finally conclude with PDF [Pop directional formatting] to close the override.
                visual_result.setText(LRO_LRM + text.getText() + PDF);
                // The leading LRM gives each console line a left-to-right base direction before
                // the right-to-left text.
                System.out.println(text.getTextInternal().toString() + "\n ==> "+LRM+text.getText() + "\n ==> "+LRM+LRO_LRM+text.getText() + PDF);
            }
        });

        // Layout and open the shell
        FillLayout fillLayout = new FillLayout();
        fillLayout.type = SWT.VERTICAL;
        // FillLayout replaces the earlier setBounds sizes once the shell lays out. Its six
        // children (field, button row, four labels) share the height equally.
        shell.setLayout(fillLayout);
        shell.open();
        // Standard SWT event loop; runs until the shell is closed.
        while (!shell.isDisposed()) {
            if (!myDisplay.readAndDispatch())
                myDisplay.sleep();
        }
        myDisplay.dispose();
    }
}
