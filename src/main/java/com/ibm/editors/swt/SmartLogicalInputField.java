package com.ibm.editors.swt;

import com.ibm.editors.utils.BidiFlag;
import com.ibm.editors.utils.BidiFlagSet;
import com.ibm.editors.utils.BidiText;
import com.ibm.editors.utils.BidiTransform;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.BidiUtil;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

/**
 * Smart Input field (SIF) in logical order
 */
public class SmartLogicalInputField extends Text {
    private final static char LRE = 0x202a, RLE = 0x202b, PDF = 0x202c, LRO = 0x202d, LRM = 0x200e,
            RLM = 0x200f;
    private final static String LRO_LRM = new String(LRO + "" + LRM);
    private final static String LRE_PDF = new String(LRE + "" + PDF);
    private final static String RLE_PDF = new String(RLE + "" + PDF);
    private final static char[]  LRM_LRE_PDF_CHARS ={LRM, LRE, PDF};
    private final static String  LRM_LRE_PDF       = new String(LRM_LRE_PDF_CHARS); 
    private final static char[]  LRM_RLE_PDF_CHARS ={LRM, RLE, PDF};
    private final static String  LRM_RLE_PDF       = new String(LRM_RLE_PDF_CHARS); 
    /**
     * An opener closed right away, with or without an LRM in front, is an empty embedding that
     * rectify and rectify_buffer delete, the forms with the LRM first so that it goes too.
     */
    private final static List<String> empty_par = List.of(
        LRM_LRE_PDF, LRM_RLE_PDF, LRE_PDF, RLE_PDF);
    private final static Set<Character> markers =
            Set.of(LRE, RLE, LRM, RLM, PDF, LRO);
    /**
     * PDF is left out, so a caret moving right stops before a closing PDF.
     */
    private final static Set<Character> markersToSkipRight = Set.of(LRE, RLE, LRM);
    private boolean rtlChar = false; // RTL char - flag
    private boolean dirByContext = false; 
    private boolean visualInput = false;
	private boolean keyReleaseHandler = false;

	/**
	 * Returns the sticky rtlChar, not this character's own direction. Only strong LTR or RTL
	 * characters change it, so digits, spaces and punctuation report the last strong direction
	 * seen.
	 */
	public boolean isBidiChar(char c){
		byte dir = Character.getDirectionality(c);
        if (dir == Character.DIRECTIONALITY_LEFT_TO_RIGHT)
			rtlChar = false;
		if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
            dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
			rtlChar = true;
		}
        return rtlChar;
    }
	
	public boolean isBidiChar(KeyEvent event){
		return isBidiChar(event.character);
	}

    /**
     * Creates a new Smart logical input field in SWT style default
     * @param parent Parent Composite
     * @param style -any combination of Bit Style constants
     */
    public SmartLogicalInputField(Composite parent, int style) {
        this(parent, style, false);
	}

    /**
     * Creates a new Smart logical input field in SWT style default and visual mode optional
	 * @param parent - a Composite as its Parent
	 * @param style - any combination of Bit Style constants
     * @param visualInput - true if the view input is visual vs logical (default)
	 */
    public SmartLogicalInputField(Composite parent, int style, boolean visualInput) {
		super(parent, style);
        this.visualInput = visualInput;

		initParagraph(false);

		addKeyListener(new KeyListener() {
            public void keyPressed(KeyEvent event) {
				// Only plain Ctrl matches, not Ctrl+Shift. Every such combination is consumed,
				// including letters not listed below.
				if (event.stateMask == SWT.CTRL) {
					switch ((char) event.keyCode) {
					case 'c':
					case 'C':
						performCopy();
						break;
					case 'x':
					case 'X':
						performCut();
						break;
					case 'v':
					case 'V':
						performPaste();
						break;
					case 'a':
					case 'A':
						performSelectAll();
						break;
                    case 'w':
                    case 'W':
                        dirByContext = true;
                        break;
                    case 'k':
                    case 'K':
                        dirByContext = false;
                        break;
					}
                    event.doit = false;
					return;
				} else if (Set.of('\0', '\b', '\u007f').contains(event.character)) {
					stepOverMarker(event);
                } else {
					// Before a printable character is inserted, it replaces the selection and the
					// caret is placed in an embedding of the typed direction.
					if (!Character.isISOControl(event.character))
						deleteSelection();
					if (getTextInternal().length() == 0)
						initParagraph(false); // an emptied field gets its embedding back
					initParagraph( isBidiChar(event) );
				}                
			}

            public void keyReleased(KeyEvent event) {
				// While this is set, initParagraph returns at once, so the clean-up below cannot
				// open new embeddings.
				keyReleaseHandler = true;
				rectify();
				adjustPosAfterClick();
                keyReleaseHandler = false;
			}
			});

		addVerifyListener(new VerifyListener() {
            public void verifyText(VerifyEvent event) {
                StringBuffer text = getTextInternal();
				int markers_count = 0;
				for (int i=0; i < text.length(); i++)
                    if (markers.contains( text.charAt(i) ))
                        markers_count ++;
				// Markers do not count toward the limit. With limit 10, LRE 'abcdefgh' PDF has 8
				// visible characters and further input is refused.
				event.doit = text.length() - markers_count < getTextLimit() - 1;
    		}
			});

		addMouseListener(new MouseListener() {
            public void mouseDoubleClick(MouseEvent e) {/* nothing to do */
            }

            public void mouseDown(MouseEvent e) {/* nothing to do */
            }

            public void mouseUp(MouseEvent e) {
        			adjustPosAfterClick();
    		}
			});

		setMenu(createContextMenu());
	}
	
	/**
	 * SWT API
	 */
	protected void checkSubclass()
	{
		// no custom code
	}

    private void setTextInternal(StringBuffer text) {
		// internal Text.setText()
		super.setText(text.toString());
    }

	/**
	 * Returns a copy; changes only take effect through setTextInternal.
	 */
	public StringBuffer getTextInternal() {
		// internal Text.getText()
		return new StringBuffer(super.getText());
	}

	/**
	 * Splits the text into paragraphs with logical2visual, runs the implicit-LTR to visual
	 * transform with marker insertion, then adds LRMs between digits and RTL letters.
	 */
	private static String applyLRMs(String text){
		text = BidiFunctions.logical2visual(text);
		
		 BidiTransform bdx = new BidiTransform();
		
		 BidiFlagSet in  = flagsLog;
		 BidiFlagSet out = flagsVis;
		
		 BidiText textIn = new BidiText(in, text);
		
		 bdx.flags = out;
		 bdx.removeMarkers = false;  
		 bdx.insertMarkers = true;
		
		 BidiText textOut = textIn.transform(bdx, false);
		
		 text = textOut.toString();
		 text = insertMarkersForWinCompart(text);
		
		return text;
		
	}

	/**
	 * Puts an LRM before every RTL letter that directly follows a European digit, so '12' R
	 * becomes '12' LRM R. Any character in between, even a space, prevents it.
	 */
	private static String insertMarkersForWinCompart(String text){
		ArrayList<Integer> list = new ArrayList<Integer>();
		int index = 0;
		boolean isDigit = false;
		for (int i=0; i < text.length(); i++) {
			byte dir = Character.getDirectionality(text.charAt(i));
			if(dir ==  Character.DIRECTIONALITY_EUROPEAN_NUMBER ) {
				isDigit = true;
			} else if(isDigit){
				if(dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT ||
                   dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
					list.add(index, i);
					index++;
				}
				isDigit = false;
			}
		}

		if(index>0){
			StringBuffer buf = new StringBuffer(text);
			// Inserting from the highest index down keeps the lower recorded indexes valid.
			for( int i=index-1; i>=0; i--){
				buf.insert(list.get(i).intValue(), LRM);
			}
			text = buf.toString();
		}
		return text;
	}
	public static BidiFlagSet flagsVis    = new BidiFlagSet(BidiFlag.TYPE_VISUAL, BidiFlag.ORIENTATION_LTR, BidiFlag.SWAP_NO,  BidiFlag.TEXT_SHAPED, BidiFlag.NUMERALS_NOMINAL);
	public static BidiFlagSet flagsLog    = new BidiFlagSet(BidiFlag.TYPE_IMPLICIT, BidiFlag.ORIENTATION_LTR, BidiFlag.SWAP_YES, BidiFlag.TEXT_NOMINAL, BidiFlag.NUMERALS_NOMINAL);
	public static BidiFlagSet flagsLogRTL = new BidiFlagSet(BidiFlag.TYPE_IMPLICIT, BidiFlag.ORIENTATION_RTL, BidiFlag.SWAP_YES, BidiFlag.TEXT_NOMINAL, BidiFlag.NUMERALS_NOMINAL);
	public static BidiFlagSet flagsLogLTR = new BidiFlagSet(BidiFlag.TYPE_IMPLICIT, BidiFlag.ORIENTATION_LTR, BidiFlag.SWAP_YES, BidiFlag.TEXT_NOMINAL, BidiFlag.NUMERALS_NOMINAL);

    public void setText(String text) {
        if (visualInput) {
            setVisualText(text);
        } else {
            setSLText(text);
        }
    }

    /**
     * Wraps the text in LRE ... PDF and turns each LRM into PDF LRM LRE so it stays outside any
     * embedding: 'ab' LRM 'cd' gives LRE 'ab' PDF LRM LRE 'cd' PDF. Empty text gives LRE PDF.
     */
    public void setSLText(String text) {
		// assuming logical (direction-sensitive) input

		StringBuffer tmp = new StringBuffer();

		tmp.append(LRE);

		for(char c : text.toCharArray()) {
			if (c != LRM)
				tmp.append(c);
			else {
				// avoid taken LRM as IFES context marker
				tmp.append(PDF);
				tmp.append(LRM);
				tmp.append(LRE);
			}
		}

		tmp.append(PDF);
        setTextInternal(tmp);
	}

	/**
	 * Returns the converted form; super.getText gives the raw marked text.
	 */
	public String getText(){
        String text = super.getText();
        if (visualInput) {
            return BidiFunctions.logical2visual(text);
        } else {
            return applyLRMs(text);
        }
    }

    private void setVisualText(String text) {

        StringBuffer buffer = new StringBuffer();
        text = BidiFunctions.dropBidiMarks(text);

        if (text.length() != 0) {

            // default direction: L
            buffer.append(LRE);

            StringBuffer rtlSegment = new StringBuffer();
            boolean isRTLSegment = false;
            // Runs of strong RTL characters are reversed into RLE embeddings. Any other character,
            // spaces and digits included, closes the run and goes into an LRE embedding. Visual
            // 'a' R2 R1 'b' becomes LRE 'a' PDF LRM RLE R1 R2 PDF LRM LRE 'b' PDF.
            for (char c : text.toCharArray()) {

                byte dir = Character.getDirectionality(c);

                if (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT
                        || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC) {
                    if (!isRTLSegment) {

                        isRTLSegment = true;
                        buffer.append(PDF);

                        // avoid taken LRM as IFES context marker
                        buffer.append(LRM);
                        buffer.append(RLE);
                    }
                    rtlSegment.append(c);

                } else {

                    if (isRTLSegment) {
                        isRTLSegment = false;
                        buffer.append(rtlSegment.reverse());
                        rtlSegment.delete(0, rtlSegment.length()); // reset
                        buffer.append(PDF);

                        // avoid taken LRM as IFES context marker
                        buffer.append(LRM);
                        buffer.append(LRE);
                    }
                    buffer.append(c);
                }
            }
            if (isRTLSegment) {
                // text ends inside an RTL segment
                buffer.append(rtlSegment.reverse());
            }
            buffer.append(PDF);
            // Removes the empty LRE PDF left at the front when the text starts with an RTL run.
            buffer = rectify_buffer(buffer);
            
        } else {
            buffer.append(LRE_PDF);
        }
        setTextInternal(buffer);

        setCaretPosition(1);
    }

    private void adjustPosAfterClick() {
		int p = getCaretPosition();
		StringBuffer text = getTextInternal();

		// The caret may not sit at either edge: from position 0 it steps over the opening
		// markers below, and the end moves back before the closing PDF.
		if (p == text.length()) {
			setCaretPosition(p-1);
			return;
		}

		// step over all the characters as long they are context markers
        while (p < text.length()) {
            if (!markersToSkipRight.contains(text.charAt(p)))
                break;
            p++;
        }

		// step backward if necessary
		while (p > 0) {
			if (text.charAt(p-1) == PDF) {
				p--;
			} else {
				break;
			}
		}

		setCaretPosition (p);
	}

    private void stepOverMarker(KeyEvent event) {
		int p = getCaretPosition();
		StringBuffer text = getTextInternal();

        if (text.length() == 0) {
			initParagraph(false);
			return;
		}

		// BACKWARD_KEY || BS_CHAR
        if (event.keyCode == SWT.ARROW_LEFT || event.keyCode == SWT.BS) {
			if (p == 0) {
				event.doit = false;
				return;
            }

			// step left over markers
			while (markers.contains(text.charAt(p-1))) {
				if (p - 1 == 0) {
					event.doit = false;
					return;
				}

				p--;
			}
		}

		// FORWARD_KEY || DEL_CHAR
        if (event.keyCode == SWT.ARROW_RIGHT || event.keyCode == SWT.DEL) {
			if (p >= text.length() - 1) {
				event.doit = false;
				return;
			}

			// step right over markers
			while (markers.contains(text.charAt(p))) {
                if (p == text.length() - 1) {
					event.doit = false;
					return;
				}

				p++;
			}
		}

        setCaretPosition(p);
	}

    /**
     * Keeps the caret inside an embedding of the current input direction. The direction is
     * this.rtlChar when dirByContext is set, otherwise the keyboard language; the parameter is not
     * read.
     */
    private void initParagraph(boolean rtlChar) {
		// initialize paragraph

		if (keyReleaseHandler)
			return;

		int p = getCaretPosition();
		StringBuffer text = getTextInternal();

		if (text.length() == 0) {
			super.setText(LRE_PDF);
			setCaretPosition(1);
			return;
		}

		boolean rtl = dirByContext ? this.rtlChar : (BidiUtil.getKeyboardLanguage() == BidiUtil.KEYBOARD_BIDI);
		char necessaryMark = rtl ? RLE : LRE;
		char oppositeMark  = rtl ? LRE : RLE;

        if (p > text.length() - 1)
			p = text.length() - 1;

		// The scan starts at the character right of the caret and moves left; the first opener
		// found decides.
		for (int i = p; i >= 0; i--) {
			char c = text.charAt(i);

            if (c == necessaryMark)
                return; // already in place

            if (c == oppositeMark)
                break; // opposite mark found
        }

		// insert marks
		text.insert(p, necessaryMark);
		text.insert(p, LRM);
		text.insert(p, PDF);
		p += 3;
		text.insert(p, oppositeMark);
		text.insert(p, LRM);
		text.insert(p, PDF);

		setTextInternal(text);
		setCaretPosition(p);
	}

	private static StringBuffer rectify_buffer(StringBuffer text){
		// internal context encoding rules
		// rectify empty paragraphs, sequences, etc.

		if (text.length() > 2 ) {
            for (String s : empty_par) {
				int i = 0;
				while ( (i = text.indexOf(s)) >= 0 ) {
					text.delete(i, i + s.length());
				}
			}
		}
		return text;
	}

    private void rectify() {
		// internal context encoding rules
		// rectify empty paragraphs, sequences, etc.

		StringBuffer text = getTextInternal();
		int p = getCaretPosition();

		if (text.length() > 2 ) {
            for (String s : empty_par) {
				int i = 0;
				while ( (i = text.indexOf(s)) >= 0 ) {
					text.delete(i, i + s.length());
					// Each removal before the caret moves it left by the removed length.
					if (i < p)
						p -= s.length();
				}
			}
		}

		setTextInternal(text);
		setCaretPosition(p);
	}

    public void performCopy() {
		// get plain text
		Point selection = getSelection();
		String plainText = BidiFunctions.dropBidiMarks(getTextInternal().substring(selection.x, selection.y));

		// copy to clipboard
        StringSelection stringSelection = new StringSelection(plainText);
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        clipboard.setContents(stringSelection, null);
	}

    public void performCut() {
		Point selection = getSelection();
        if (selection.x == selection.y)
			return; // yes, there is no selection

		performCopy(); // copy before the selected text is removed
		deleteSelection();
	}

    private void deleteSelection() {
		Point selection = getSelection();
        if (selection.x == selection.y)
			return; // yes, there is no selection

		StringBuffer text = new StringBuffer(super.getText());

		// insert internal context marker - required by cut from reset markers
        for (int i = Math.min(selection.y, text.length() - 1); i >= selection.x; i--) {
            char c = text.charAt(i);
            if (c == PDF)
                break; // no embedding to reopen after the selection
            if (c == LRE || c == RLE) {
				text.insert(selection.y, c);
				text.insert(selection.y, LRM);
				text.insert(selection.y, PDF);
				break;
            }
        }

		text.delete(selection.x, selection.y);
		// internal Text.setText()
		super.setText(text.toString());
		setSelection (selection.x);
	}

    private void performPaste() {
        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable t = clipboard.getContents(this);

		String newText = null;
		try {
            newText = (String) t.getTransferData(DataFlavor.stringFlavor);
        } catch (UnsupportedFlavorException e) {
			e.printStackTrace();
        } catch (IOException e) {
			e.printStackTrace();
		}

		if (newText == null) {
			super.paste();
			return;
		}

		deleteSelection();
		if (getTextInternal().length() == 0)
			initParagraph(false); // an emptied field gets its embedding back
		int p = getCaretPosition();

		StringBuffer fullText = new StringBuffer(getTextInternal().toString());

		char marker = LRE;

        // The nearest opener at or left of the caret is reopened after the pasted text; LRE is
        // used if none is found.
        for (int i = Math.min(p, fullText.length() - 1); i >= 0; i--) {
            char c = fullText.charAt(i);
            if (c == RLE || c == LRE) {
                marker = c;
                break;
            }
        }

		StringBuffer buffer = new StringBuffer();

		buffer.append(PDF);
		buffer.append(LRM); // avoid taken LRM as IFES context marker
		buffer.append(LRE);

		buffer.append(newText);

		buffer.append(PDF);
		buffer.append(LRM); // avoid taken LRM as IFES context marker
		buffer.append(marker);

		fullText.insert(p, buffer);
		setTextInternal(fullText);
        setCaretPosition(p + newText.length() + 3);
	}

	private void performSelectAll() {
		// internal Text.SelectAll()
		super.selectAll();
	}

    protected Menu createContextMenu() {
		// create context menu
        Menu menu = new Menu(this);

		MenuItem copy = new MenuItem(menu, SWT.CASCADE);
		copy.setText ("&Copy");
        copy.setAccelerator(SWT.CTRL + 'C');
		copy.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
				performCopy();
				e.doit = false;
			}
			});

		MenuItem cut = new MenuItem(menu, SWT.CASCADE);
		cut.setText ("Cu&t");
        cut.setAccelerator(SWT.CTRL + 't');
		cut.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
				performCut();
				e.doit = false;
			}
			});

		MenuItem paste = new MenuItem(menu, SWT.CASCADE);
		paste.setText ("&Paste");
        paste.setAccelerator(SWT.CTRL + 'P');
		paste.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
				performPaste();
				e.doit = false;
			}
			});

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem selectall = new MenuItem(menu, SWT.CASCADE);
		selectall.setText ("Select &All");
        selectall.setAccelerator(SWT.CTRL + 'A');
		selectall.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
				performSelectAll();
				e.doit = false;
			}
			});

        new MenuItem(menu, SWT.SEPARATOR);

        final MenuItem contextual = new MenuItem(menu, SWT.CHECK);
        contextual.setText("Direction by context");
        contextual.setAccelerator(SWT.CTRL + 'W');
		contextual.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event e) {
                // This runs after the item toggles, so checked sets dirByContext true.
                dirByContext = contextual.getSelection();
                e.doit = false;
            }
        });

		return menu;
	}

	/**
	 * Moves the caret to the given position unless text is selected.
	 */
	public void setCaretPosition(int pos) {

		// Every caret move in this class goes through here, so none happens while text is
		// selected.
		Point selection = getSelection();

		// abort if text is selected
        if (selection.x != selection.y)
			return;

		setSelection (pos);
	}
}
