package com.ibm.editors.actions;

import com.ibm.editors.swt.SlifActivator;
import com.ibm.editors.swt.VisualStyledTextSwitcher;
import com.ibm.editors.swt.VisualText;
import com.ibm.editors.utils.BidiUtils;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/**
 * Editor action that opens VisualText editing for the active editor. It shares one switcher per
 * native window handle through BidiUtils.
 */
public class EditVisualTextAction
		implements
			IEditorActionDelegate {
	IEditorPart textEditor;
	StyledText text;
	long handle;

	ResourceBundle fBundle = SlifActivator.getDefault().getResourceBundle();

	public EditVisualTextAction() {
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// A handle of 0 means no usable editor, and run returns at once in that case.
		handle = 0;
		text = null;

		if (targetEditor == null)
			return;

		textEditor = targetEditor;

		if (textEditor instanceof AbstractTextEditor) {
			// get the SWT widget from the AbstractTextEditor
			text = (StyledText) textEditor.getAdapter(Control.class);
		}
		if (text == null)
			return;

		// get the native edit window handle
		handle = VisualText.getWindowHandle(text);
		// Copied to a final local so the dispose listener keeps this editor's handle even after a
		// later setActiveEditor resets the field.
		final long hwnd = handle;
		VisualStyledTextSwitcher textSwitcher = BidiUtils.getLanguageListener(hwnd);
		// Registers a switcher only once per handle. When this editor becomes active again, the
		// existing switcher is reused and no second dispose listener is added.
		if (textSwitcher == null) {
			BidiUtils.addLanguageListener(text);
			// Dropping the switcher when the widget is disposed stops BidiUtils from keeping one
			// for a destroyed window.
			text.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					BidiUtils.removeLanguageListener(hwnd);
				}
			});

			// get the VisualText switcher class from the listener list for the handle
			textSwitcher = BidiUtils.getLanguageListener(hwnd);
			if (textSwitcher != null) {
				textSwitcher.setResourceBundle(fBundle);
			}
		}
	}

	public void run(IAction action) {

		if (handle == 0)
			return;

		// get the VisualText switcher class from the listener list for the editor handle
		VisualStyledTextSwitcher textSwitcher = BidiUtils.getLanguageListener(handle);
		if (textSwitcher == null) {
			BidiUtils.addLanguageListener(text);
			final long hwnd = handle;
			text.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					BidiUtils.removeLanguageListener(hwnd);
				}
			});

			// get the VisualText switcher class from the listener list for the handle
			textSwitcher = BidiUtils.getLanguageListener(handle);
			textSwitcher.setResourceBundle(fBundle);
		}
		textSwitcher.editVisualText();
	}

	public void selectionChanged(IAction action, ISelection selection) {

		// Always enabled, because run itself does nothing when no handle was found.
		action.setEnabled(true);
	}

}
