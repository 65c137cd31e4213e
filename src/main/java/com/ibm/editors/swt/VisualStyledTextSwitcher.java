/*
 * Adds a switchable bidi mode to an SWT StyledText. In bidi mode a segment listener makes every
 * character its own segment. Key strokes and context menu items toggle the mode or open a modal
 * dialog whose entered text is inserted at the selection. The constructor replaces the control's
 * native window procedure so that an input-language change reruns a runnable, which makes the text
 * read-only while bidi mode and a bidi keyboard are both active. Static tables keyed by window
 * handle map each handle to its switcher and to the previous procedure, which the static window
 * procedures forward messages to and which detach restores; mode changes are reported to
 * registered property change listeners.
 */
package com.ibm.editors.swt;

import com.ibm.editors.jface.VisualTextCellEditor;
import com.ibm.editors.utils.BidiShape;
import com.ibm.editors.utils.BidiUtils;

import java.util.Hashtable;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BidiSegmentEvent;
import org.eclipse.swt.custom.BidiSegmentListener;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.internal.BidiUtil;
import org.eclipse.swt.internal.Callback;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class VisualStyledTextSwitcher implements IPropertyChangeListener
{
	StyledText text;
	Runnable	runnable;
	BidiSegmentListener segListener;
	
	//WINDOWS code
	long hwnd;
	long proc;	
	/**
	 * bidi is the current mode; visual is recomputed by the runnable and is true while the
	 * keyboard language is a bidi one.
	 */
	boolean bidi;
	boolean visual;
	/**
	 * Only blocks switching bidi on; setBidi(false) still works while this is false.
	 */
	boolean bidiEnabled = true; // "soft" flag
	static Object callbackObj = null;	
	static Class osClass;
	static Class callbackClass;
	static Callback callback;
	int GWL_WNDPROC = -4;
	/**
	 * Both tables are static so the static window procedures can find the instance and the
	 * previous procedure from a bare handle; keys are Long-boxed handles.
	 */
	static Hashtable switchers = new Hashtable();
	static Hashtable procs = new Hashtable();
	KeyAdapter keyAdapter;
	public static int DIALOG_WIDTH = 500;
	public static int DIALOG_HEIGHT = 56;
	
	/** the Bidi enabled property is the property that softly
	 *  denotes whether the bidi funcitons should be made avalable to
	 *  this text field.
	 */
	String bidiEnabledProperty;
	
	/**
	 *  boolean field to flag whether or not Bidi reshaping
	 *  will be done when switching to bidi.
	 */	
	boolean reshape = false;
	boolean isStandAlone = true;
	/**
	 *  The resource bundle for retrieving strings.
	 */
	/*package*/ ResourceBundle fBundle;	
    private ListenerList stateChangeListeners= new ListenerList();

	Menu menu;
	MenuItem orderItem;
	public static boolean is64bit = false;
 	
 	static  {
 		try {
 			// The match must not start at index 0, e.g. "amd64" gives index 3 and so true, while
 			// "x86" gives -1 and so false.
 			is64bit = System.getProperty("os.arch").indexOf("64") > 0;
 			// The callback targets the 4-argument window procedure that matches the detected word
 			// size.
 			callback = new Callback (Class.forName("com.ibm.editors.swt.VisualStyledTextSwitcher"), is64bit?"windowProc64":"windowProc32", 4);
 			osClass = Class.forName("org.eclipse.swt.internal.win32.OS");
			} 
		catch(ClassNotFoundException e) {
			System.err.println("com.ibm.editors.swt.VisualStyledTextSwitcher not found");
			}
		}
	
	public VisualStyledTextSwitcher(StyledText text) {
		this(text, false, null);
	}
	
	/**
	 * @param   text storage for switcher
	 * @param   rtl not used
	 * 
	 * Create a switcher for the text.
	 */
	public VisualStyledTextSwitcher(StyledText text, boolean rtl, ResourceBundle bundle) {
		this.text = text;
		this.hwnd = VisualText.getWindowHandle(text);
		if (callbackObj == null) {
			bidiEnabled = true;
		}
		if (bundle != null)
			setResourceBundle(bundle);
		// When bidi is on, a line of length n gets segments {0, 1, ..., n}; for "abc" that is
		// {0,1,2,3}. When it is off, segments stays unset and the default layout applies.
		segListener = new BidiSegmentListener() {
  			public void lineGetSegments(BidiSegmentEvent event) {
  				if(!bidi)
  					return;
  				String lineText = event.lineText;
  				event.segments = new int[lineText.length() + 1];
  				for(int i = 0; i < lineText.length() + 1; i++)
  					event.segments[i] = i;
  				}
  			};
		text.addBidiSegmentListener(segListener);

		keyAdapter = 
		new KeyAdapter() {
			// The selection is read before any action so the dialog opens pre-filled with it. The
			// Ctrl test runs first, so Ctrl+Shift+NumLock opens the dialog rather than toggling.
			public void keyPressed(KeyEvent e) {	
				String s = "";
				Point pt = VisualStyledTextSwitcher.this.text.getSelection();
				if (pt.x != pt.y)
					s = VisualStyledTextSwitcher.this.text.getSelectionText();
					
				if (isBidiDialogNeeded(e.keyCode, e.stateMask)) {
					String result = new BidiDialog(VisualStyledTextSwitcher.this, text.getShell(), SWT.NONE, s).open();
					if (result != null)
						text.insert(result);
					e.doit = false;
				} else {
					if (isChangeOrderKey(e.keyCode, e.stateMask)) {
						setBidi(!bidi);
						// Restores the caret and selection, which a reshaping setBidi moves by
						// replacing the whole text.
						text.setSelection(pt);
						// The menu's check item, where the menu was built, shows the mode that
						// setBidi left, which stays off while bidi is disabled.
						if (isStandAlone && orderItem != null)
							orderItem.setSelection(bidi);
						e.doit = false;
					}
				}		
			}			
			public void keyReleased(KeyEvent e) {
			}
		};
		text.addKeyListener(keyAdapter);
		// Run by setBidi and on each input-language change, so the editable state follows both the
		// mode and the keyboard.
		runnable = new Runnable() {
			public void run() {
				visual = BidiUtil.getKeyboardLanguage() == BidiUtil.KEYBOARD_BIDI;
				text.setEditable(!(visual && bidi));
				}};

		// If getAddress cannot be read, address stays 0 and the window procedure is left as it is.
		long address = 0;
		try {
			// Read by reflection because getAddress yields a Long on 64-bit and an Integer on
			// 32-bit, as the casts below expect.
			Object obj = callback.getClass().getMethod("getAddress", null).invoke(callback, null);
			if (is64bit) 
				address = ((Long) obj).longValue();
			else 
				address = ((Integer) obj).intValue();
			} 
		catch (Exception e) {
			System.err.println("Cannot invoke Callback.getAddress(): " + e);
			}
		// The current procedure is saved in procs even when it is not replaced, so forwarding and
		// detach still find an entry.
		this.proc = VisualText.GetWindowLongPtr(hwnd, GWL_WNDPROC);
		if (address != 0)
			VisualText.SetWindowLongPtr(hwnd, GWL_WNDPROC, address);
		switchers.put(new Long(hwnd) , this);
		procs.put(new Long(hwnd) , new Long(proc));		
		}
		
		// IPropertyChangeListener interface
		public void propertyChange(PropertyChangeEvent e) {
			// With no property name set, property events never change bidiEnabled.
			if (bidiEnabledProperty == null || bidiEnabledProperty.length() == 0)
				return;
			// Matches by substring, e.g. a set name "bidiEnabled" reacts to "editor.bidiEnabled";
			// the new value is expected to be a Boolean.
			if (e.getProperty().indexOf(bidiEnabledProperty) >= 0) {
				bidiEnabled = ((Boolean)e.getNewValue()).booleanValue();
				if (!bidiEnabled) {
					// Turn off Bidi function.
					setBidi(false);
					}
				}
			}

		/**
		* Set text to bidi/implicit_bidi or non-bidi mode
		* @param b  boolean
		*/		
		public void setBidi(boolean b) {
			// Returns when enabling is blocked or the mode is unchanged, so listeners only hear of
			// real changes.
			if ((!bidiEnabled && b) || b == bidi)
				return;
			bidi = b;
			// Shaping happens only when switching into bidi mode with Arabic text present. The
			// whole text is selected and overwritten with its shaped form. The selection colors
			// are set to the normal colors for that moment, so the select-all is not shown
			// highlighted.
			if(reshape && bidi && BidiUtils.hasArabicChar(text.getText()))
			{
				Point selPoint = text.getSelection();
				String newText = new BidiShape().ara_type((byte)0, text.getText(), true);
				Color bg = text.getSelectionBackground();
				Color fg = text.getSelectionForeground();
				text.setSelectionBackground(text.getBackground());
				text.setSelectionForeground(text.getForeground());
				text.setSelection(0,text.getCharCount());
				text.insert(newText);
				text.setSelectionBackground(bg);
				text.setSelectionForeground(fg);
				text.setSelection(selPoint);
			}
			text.redraw();
			runnable.run();
			// The old value is always the opposite of b, since equal values returned above.
			firePropertyChanged(new PropertyChangeEvent(VisualStyledTextSwitcher.this, "bidi", new Boolean(!b), new Boolean(b)));
		}
		
		public Runnable getRunnable() {
			return runnable;
		}
			
    /**
     * The listeners are removed even when no saved procedure exists for the handle.
     */
    public void detach() {
		text.removeBidiSegmentListener(segListener);
		text.removeKeyListener(keyAdapter);		
    	switchers.remove(new Long(hwnd));
    	Long val = (Long) procs.get(new Long(hwnd));
    	if (val == null) return;
    	VisualText.SetWindowLongPtr(hwnd, GWL_WNDPROC, val.longValue());
    	procs.remove(new Long(hwnd));
    	}
    
	// Note: this is for compilation on Windows only
	static int windowProc32(int hwnd, int msg, int wParam, int lParam) {
		switch (msg) {
		case 81: { // WM_INPUTLANGCHANGE
			VisualStyledTextSwitcher switcher = (VisualStyledTextSwitcher) switchers.get(new Long(hwnd));
			if (switcher != null)
				switcher.getRunnable().run();
			break;
			}
		}
		Long val = (Long) procs.get(new Long(hwnd));
		Integer val0 = new Integer(val.intValue());
		try {
			Class cpt[] = new Class[] {Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
			Object args[] = new Object[] {val0, new Integer(hwnd), new Integer(msg), new Integer(wParam), new Integer(lParam)};			
			return (Integer)osClass.getMethod("CallWindowProc", cpt).invoke(null, args);
			}
		catch (Exception e) {
			}
		return 0;
		}
	static long windowProc64(long hwnd, long msg, long wParam, long lParam) {
		switch ((int)msg) {
		case 81: { // WM_INPUTLANGCHANGE
			VisualStyledTextSwitcher switcher = (VisualStyledTextSwitcher) switchers.get(new Long(hwnd));
			if (switcher != null)
				switcher.getRunnable().run();
			break;
			}
		}
		Long val = (Long) procs.get(new Long(hwnd));
		try {
			// The CallWindowProc signature differs by word size, so the parameter types and boxed
			// argument types must match the one the OS class declares. The message goes in as an
			// int in both branches.
			if (is64bit) {
				Class cpt[] = new Class[] {Long.TYPE, Long.TYPE, Integer.TYPE, Long.TYPE, Long.TYPE};
				Object args[] = new Object[] {val, new Long(hwnd), new Integer((int)msg), new Long(wParam), new Long(lParam)};			
				return ((Long)osClass.getMethod("CallWindowProc", cpt).invoke(null, args)).longValue();
				}
			else {
				Class cpt[] = new Class[] {Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE};
				Object args[] = new Object[] {new Integer(val.intValue()), new Integer((int)hwnd), new Integer((int)msg), 
						new Integer((int)wParam), new Integer((int)lParam)};			
				return ((Integer)osClass.getMethod("CallWindowProc", cpt).invoke(null, args)).intValue();
				}
			}
		catch (Exception e) {
			System.err.println("Cannot call CallWindowProc():" + e);
			}
		return 0;
		}
	
	/**
	* Is the key stroke right to show the Bidi dialog?
	* @param int keyCode
	* @param int stateMask
	*/   
	public static boolean isBidiDialogNeeded(int keyCode, int stateMask) {
		// Ctrl with NumLock or Pause opens the dialog.
		if ((keyCode == SWT.NUM_LOCK || keyCode == SWT.PAUSE) && 
			(stateMask & SWT.CTRL) != 0)
			return true;
		return false;
	}
		
	/**
	* Is the key stroke right to do reorder?
	* @param int keyCode
	* @param int stateMask
	*/  	
	public static boolean isChangeOrderKey(int keyCode, int stateMask) {
		// Shift with NumLock or Pause toggles the mode.
		if ((keyCode == SWT.NUM_LOCK || keyCode == SWT.PAUSE) &&
			(stateMask & SWT.SHIFT) != 0)
			return true;
		return false;
	}

	/**
	* Set the bidi enabled property
	* @param String bidiEnabledProperty
	*/		
	public void setBidiEnabledProperty(String bidiEnabledProperty) {
		this.bidiEnabledProperty = bidiEnabledProperty;
	}
 	
 	/**
 	* Set whether the switcher should do shaping when switching
 	* to Bidi from non-Bidi mode.
 	* @param boolean b
 	*/
 	public void setReshape(boolean b) {
 		reshape = b;
 	}
 	/**
 	 * Retrieve whether or not we are in Bidi mode - false
 	 * if we are in non-Bidi mode
 	 * @return boolean 
 	 */ 	
 	public boolean getBidi() {
 		return bidi;
 	}
	/**
	 * Modal single-line editor. open blocks in its own event loop until the shell is disposed.
	 * result is set only on Return, so Escape or closing the window yields null and nothing is
	 * inserted.
	 */
	public static class BidiDialog extends Dialog implements TraverseListener {
		String	result;
		String	initValue;
		VisualTextCellEditor	editor;
		Text		textInfo;
		Shell		shell;
		private final VisualStyledTextSwitcher switcher;

		public BidiDialog(VisualStyledTextSwitcher switcher, Shell parent, int style, String s) {
			super(parent, style);
			this.switcher = switcher;
			initValue = "";
			// Replaces the empty default with the caller's text, which callers pass as "" when
			// nothing is selected.
			initValue = s;
			}
		public BidiDialog(VisualStyledTextSwitcher switcher, Shell parent, int style) {
			super(parent, style);
			this.switcher = switcher;
			initValue = "";
			}

		public BidiDialog(VisualStyledTextSwitcher switcher, Shell parent) {
			this(switcher, parent, 0);
			}
			
		public String open() {
			Shell	parent = getParent();
			shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
			FillLayout	layout = new FillLayout();
			GridData	gridData = new GridData(GridData.FILL_BOTH);
			shell.setLayout(layout);	
			// The title comes from the switcher's bundle, or is empty when no bundle was set.
			shell.setText(switcher.fBundle != null ? switcher.fBundle.getString("VisualSwitcherDialog.title") : "");
			editor = new VisualTextCellEditor(shell, SWT.BORDER);
			editor.setValue(initValue);
			textInfo = (Text)editor.getControl();
			textInfo.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));
			textInfo.setLayoutData(gridData);
			textInfo.addTraverseListener(this);
			editor.activate();
			textInfo.setVisible(true);
			shell.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
			// center
			int x = shell.getDisplay().getClientArea().width/2 - DIALOG_WIDTH/2;
			int y = shell.getDisplay().getClientArea().height/2 - DIALOG_HEIGHT/2;
			shell.setLocation(x, y);
			shell.open();
			Display display = parent.getDisplay();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) display.sleep();
				}
			return result;
			}
		public void keyTraversed(TraverseEvent ke) {
			if (ke.detail == SWT.TRAVERSE_RETURN || ke.detail == SWT.TRAVERSE_ESCAPE) {
				if (ke.detail == SWT.TRAVERSE_RETURN) {
					result = (String) editor.getValue();
					}
				shell.close();
				}
			}
		}
		
/**
 * Reuses the control's existing menu. If any item there is tagged "BIDI", the menu is returned
 * unchanged, so repeated calls add no duplicates. A separator is added only when extending a menu
 * that already existed. fBundle must be set before this runs.
 */
protected Menu createContextMenu() {
		menu = text.getMenu();
		boolean add = false;
		if (menu == null) {
			menu = new Menu(text);
			add = true;
			}
		else {
			MenuItem[] items = menu.getItems();
			if (items != null && items.length > 0) {
				for (int i = 0; i < items.length; i++) {
					if ("BIDI".equals(items[i].getData()))
						return menu;
					}
				}
			}		
		if (!add) 
			new MenuItem(menu, SWT.SEPARATOR);
		orderItem = new MenuItem(menu, SWT.CHECK);
		orderItem.setText(fBundle.getString("VisualSwitcherMenu.modeItem") + "Shift+NumLock");
		orderItem.setData("BIDI");
		orderItem.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Keeps the check mark in step with the mode that setBidi left, which stays off
				// while bidi is disabled.
				setBidi(!bidi);			
				orderItem.setSelection(bidi);
				}
			});
			
		MenuItem item = new MenuItem(menu, SWT.CASCADE);
		item.setText(fBundle.getString("VisualSwitcherMenu.typeItem") + "Ctrl+NumLock");
		item.setData("BIDI");		
		item.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Pre-fills the dialog with the current selection and inserts the result in its
				// place, as the Ctrl+NumLock key path does.
				String s = "";
				Point pt = text.getSelection();
				if (pt.x != pt.y)
					s = text.getSelectionText();
				String result = new BidiDialog(VisualStyledTextSwitcher.this, text.getShell(), SWT.NONE, s).open();
				if (result != null)
					text.insert(result);				
				}
			});
				
		return menu;
		}
		
		/**
		 * Edit the visual text within the styled text provided in a dialog
		 */
		public void editVisualText() {
			// Same flow as the menu's type item, callable from outside.
			String s = "";
			Point pt = text.getSelection();
			if (pt.x != pt.y)
				s = text.getSelectionText();
			if (text.getShell() == null)
				System.out.println("FUUUUUUUUUUUUUUUUUUUU");
			String result = new BidiDialog(VisualStyledTextSwitcher.this, text.getShell(), SWT.NONE, s).open();
			if (result != null)
				text.insert(result);				
		}
		
    public void addPropertyChangeListener(IPropertyChangeListener listener) {
        stateChangeListeners.add(listener);
    }

    public void removePropertyChangeListener(IPropertyChangeListener listener) {
        stateChangeListeners.remove(listener);
    }

    protected void firePropertyChanged(final PropertyChangeEvent event) {
        // Iterates the array returned by getListeners; each listener gets the same event instance.
        Object[] listeners= stateChangeListeners.getListeners();
        for (int i= 0; i < listeners.length; ++i) {
        	final IPropertyChangeListener listener= (IPropertyChangeListener) listeners[i];
			listener.propertyChange(event);
        }
    }	
    
    /**
     * Internalize a resource bundle to use, and build the context menu from it.
     */
     
    public void setResourceBundle(ResourceBundle bundle) {
    	// The constructor calls this only with a non-null bundle, so a switcher made without one
    	// gets no bidi menu items.
    	fBundle = bundle;
    	text.setMenu(createContextMenu());
    }
	}
