package com.ibm.editors.swt;

import com.ibm.editors.utils.BidiShape;

import java.util.Arrays;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SegmentEvent;
import org.eclipse.swt.events.SegmentListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * Text field for visual bidi text. A field whose orientation, given by its style or by
 * setVisualOrientation, is SWT.LEFT_TO_RIGHT or SWT.RIGHT_TO_LEFT is a visual field: its
 * characters are shown in the order they are stored, from the left or from the right edge, with
 * no bidi reordering. Without either it is a logical field, a plain Text.
 */
public class VisualText extends Text {

    private final static char LRO = 0x202d, RLO = 0x202e;

    /**
     * The Arabic code pages: EBCDIC 420, PC 864, ISO-8859-6 (1089) and Windows 1256.
     */
    private final static Set<Integer> arabicCodePages = Set.of(420, 864, 1089, 1256);

    /**
     * SWT.LEFT_TO_RIGHT or SWT.RIGHT_TO_LEFT for a visual field, SWT.NONE for a logical one.
     */
    private int visualOrientation;

    private int reverseKeyCode;

    private int reverseStateMask;

    private boolean overWrite;

    private boolean arabic;

    /**
     * Puts an override, LRO or RLO, at the start of each line of a visual field, so its
     * characters are shown in stored order from the left or from the right.
     */
    private final SegmentListener visualSegments = new SegmentListener() {
        public void getSegments(SegmentEvent event) {
            if (visualOrientation == SWT.NONE)
                return;
            String text = event.lineText;
            int[] segments = new int[text.length() + 1];
            int count = 1;
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\n')
                    segments[count++] = i + 1;
            }
            event.segments = Arrays.copyOf(segments, count);
            event.segmentsChars = new char[count];
            Arrays.fill(event.segmentsChars,
                    visualOrientation == SWT.RIGHT_TO_LEFT ? RLO : LRO);
        }
    };

    public VisualText(Composite parent, int style) {
        super(parent, style);
        visualOrientation = style & (SWT.LEFT_TO_RIGHT | SWT.RIGHT_TO_LEFT);
        addSegmentListener(visualSegments);
        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (reverseKeyCode != 0 && e.keyCode == reverseKeyCode
                        && (e.stateMask & SWT.MODIFIER_MASK) == reverseStateMask) {
                    if (visualOrientation != SWT.NONE)
                        setVisualOrientation(visualOrientation == SWT.LEFT_TO_RIGHT
                                ? SWT.RIGHT_TO_LEFT : SWT.LEFT_TO_RIGHT);
                    e.doit = false;
                } else if (overWrite && !Character.isISOControl(e.character)
                        && getSelectionCount() == 0) {
                    // The typed character replaces the selected one, unless that ends the line.
                    int caret = getCaretPosition();
                    if (caret < getCharCount() && "\r\n".indexOf(getText(caret, caret)) < 0)
                        setSelection(caret, caret + 1);
                }
            }
        });
        addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                // Shaped once the change is through: setting the text inside a modify event would
                // lay out the overrides twice.
                if (arabic)
                    getDisplay().asyncExec(() -> shapeArabic());
            }
        });
    }

    /**
     * SWT API
     */
    protected void checkSubclass() {
        // no custom code
    }

    /**
     * Makes this a visual field of the given orientation, or a logical one for SWT.NONE.
     *
     * @param orientation
     *            SWT.LEFT_TO_RIGHT, SWT.RIGHT_TO_LEFT or SWT.NONE
     */
    public void setVisualOrientation(int orientation) {
        visualOrientation = orientation;
        super.setOrientation(orientation);
        removeSegmentListener(visualSegments);
        addSegmentListener(visualSegments);
        shapeArabic();
    }

    /**
     * SWT.NONE makes this a logical field again; other values are Text's.
     */
    public void setOrientation(int orientation) {
        if (orientation == SWT.NONE)
            setVisualOrientation(SWT.NONE);
        else
            super.setOrientation(orientation);
    }

    /**
     * Lets a key reverse the field: a visual field switches between left-to-right and
     * right-to-left. The key press is consumed.
     *
     * @param keyCode
     *            the key, such as SWT.KEYPAD_2
     * @param stateMask
     *            the modifiers held with it, such as SWT.ALT
     * @param keyName
     *            the name of the key combination, such as "KEYPAD_2+ALT"
     */
    public void redefineHotKeyFieldReverse(int keyCode, int stateMask, String keyName) {
        reverseKeyCode = keyCode;
        reverseStateMask = stateMask;
    }

    /**
     * In overwrite mode a typed character replaces the one after the caret.
     */
    public void setOverWriteMode(boolean overWrite) {
        this.overWrite = overWrite;
    }

    /**
     * With an Arabic code page, a visual field keeps its Arabic letters in the forms that join
     * them as they stand in visual order, which the display does not do for text kept in that
     * order.
     */
    public void setCodePage(int codePage) {
        arabic = arabicCodePages.contains(codePage);
        shapeArabic();
    }

    private void shapeArabic() {
        if (isDisposed() || !arabic || visualOrientation == SWT.NONE)
            return;
        String text = getText();
        String shaped = new BidiShape().ara_type(
                (byte) (visualOrientation == SWT.RIGHT_TO_LEFT ? 1 : 0), text, true);
        if (!shaped.equals(text)) {
            Point selection = getSelection();
            setText(shaped);
            setSelection(selection);
        }
    }

    /**
     * Returns the native window handle of the control where SWT runs on win32, and 0 elsewhere.
     */
    public static long getWindowHandle(Control control) {
        return "win32".equals(SWT.getPlatform()) ? control.handle : 0;
    }

    /**
     * Windows stand-in: calls GetWindowLongPtr of SWT's win32 OS class; where that class is
     * absent, returns 0.
     */
    public static long GetWindowLongPtr(long hwnd, int index) {
        return callWin32("GetWindowLongPtr", new Class[] {long.class, int.class}, hwnd, index);
    }

    /**
     * Windows stand-in: calls SetWindowLongPtr of SWT's win32 OS class; where that class is
     * absent, changes nothing and returns 0.
     */
    public static long SetWindowLongPtr(long hwnd, int index, long value) {
        return callWin32("SetWindowLongPtr", new Class[] {long.class, int.class, long.class},
                hwnd, index, value);
    }

    private static long callWin32(String name, Class[] types, Object... args) {
        try {
            return (Long) Class.forName("org.eclipse.swt.internal.win32.OS")
                    .getMethod(name, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }
}
