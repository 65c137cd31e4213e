/*
 * Toggles a visual-text (bidi) mode on the active editor's text widget and mirrors that state in
 * the action's check mark. setActiveEditor reads the editor's StyledText and native window handle,
 * fetches the switcher registered for that handle in BidiUtils, registers one if there is none,
 * and subscribes this action to its property changes. run flips the switcher's bidi flag, and
 * propertyChange copies the new value onto the action. Disposing the widget unsubscribes the
 * action and unregisters the handle.
 */
package com.ibm.editors.actions;

import com.ibm.editors.swt.SlifActivator;
import com.ibm.editors.swt.VisualStyledTextSwitcher;
import com.ibm.editors.swt.VisualText;
import com.ibm.editors.utils.BidiUtils;

import java.util.ResourceBundle;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;

public class SetTextVisualAction
		implements
			IEditorActionDelegate,
			IPropertyChangeListener {
	IEditorPart textEditor;
	StyledText text;
	IAction action;
	long handle;
	ResourceBundle fBundle = SlifActivator.getDefault().getResourceBundle();

	public SetTextVisualAction() {
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Cleared before any checks, so an editor without a StyledText leaves the action inert
		// instead of pointing at the previous editor's widget.
		handle = 0;
		text = null;
		if (targetEditor == null)
			return;

		textEditor = targetEditor;
		// Kept so propertyChange can set the check mark on the same action the framework passed
		// in.
		this.action = action;

		if (textEditor instanceof AbstractTextEditor) {
			// get the SWT widget from the AbstractTextEditor
			text = (StyledText) textEditor.getAdapter(Control.class);
		}
		if (text == null)
			return;

		// get the native edit window handle
		handle = VisualText.getWindowHandle(text);
		// Final copy for the dispose listener, because the handle field is overwritten when
		// another editor becomes active and the listener must still unregister this widget's
		// handle.
		final long hwnd = handle;
		VisualStyledTextSwitcher textSwitcher = BidiUtils.getLanguageListener(hwnd);
		if (textSwitcher == null) {
			BidiUtils.addLanguageListener(text);
			text.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					BidiUtils.getLanguageListener(hwnd).removePropertyChangeListener(SetTextVisualAction.this);
					BidiUtils.removeLanguageListener(hwnd);
				}
			});

			// get the VisualText switcher class from the listener list for the handle
			textSwitcher = BidiUtils.getLanguageListener(hwnd);
			textSwitcher.setResourceBundle(fBundle);
		}

		if (textSwitcher != null) {
			textSwitcher.addPropertyChangeListener(this);
		}
	}

	public void run(IAction action) {

		if (handle == 0)
			return;
		// get the VisualText switcher class from the listener list for the editor hwnd
		VisualStyledTextSwitcher textSwitcher = BidiUtils.getLanguageListener(handle);
		if (textSwitcher == null) {
			BidiUtils.addLanguageListener(text);
			final long hwnd = handle;
			text.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					BidiUtils.getLanguageListener(hwnd).removePropertyChangeListener(SetTextVisualAction.this);
					BidiUtils.removeLanguageListener(hwnd);
				}
			});

			// get the VisualText switcher class from the listener list for the handle
			textSwitcher = BidiUtils.getLanguageListener(handle);
			if (textSwitcher != null) {
				textSwitcher.addPropertyChangeListener(this);
				textSwitcher.setResourceBundle(fBundle);
			}
		}
		// toggle VisualText
		textSwitcher.setBidi(!textSwitcher.getBidi());
	}

	public void selectionChanged(IAction action, ISelection selection) {

		action.setEnabled(true);
	}

	public void propertyChange(PropertyChangeEvent event) {
		// Expects the event's new value to be a Boolean; for example, true after run turns the
		// visual mode on, which checks the action.
		action.setChecked(((Boolean) event.getNewValue()).booleanValue());
	}
}
