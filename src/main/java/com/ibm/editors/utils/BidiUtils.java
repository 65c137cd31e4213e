package com.ibm.editors.utils;

import com.ibm.editors.swt.VisualStyledTextSwitcher;
import com.ibm.editors.swt.VisualText;

import java.util.Hashtable;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;

/**
 * Helpers for Bidi text: language listeners of StyledText widgets and
 * character range checks.
 */
public class BidiUtils {

    public static Class bidiUtil;

    public static final int KEYBOARD_NON_BIDI = 0;

    public static final int KEYBOARD_BIDI = 1;

    /**
     * Keys are Long window handles from VisualText.getWindowHandle, and put, get and remove must
     * all build the key the same way.
     */
    static Hashtable listsMap = new Hashtable(); // window handle -> VisualStyledTextSwitcher

    /**
     * Adds the language listener to the StyledText object, with Bidi
     * disabled and no resource bundle.
     */
    public static void addLanguageListener(StyledText styledtext) {
        BidiUtils.addLanguageListener(styledtext, false, null);
    }

    /**
     * Adds the language listener with the parameters : - StyledText object. -
     * Bidi Enabled : true or false , depending on if bidi is enabled or not.
     * Only done on Windows platforms.
     */
    public static void addLanguageListener(StyledText styledtext,
            boolean bidiEnabled, ResourceBundle bundle) {
        // Listeners are registered only on Windows platforms. Elsewhere this method and both
        // remove methods return without doing anything.
        if (!SWT.getPlatform().startsWith("win")) //$NON-NLS-1$
            return;
        // listsMap is not final, so other code in the package may set it to null; it is recreated
        // here in that case.
        if (listsMap == null) {
            listsMap = new Hashtable();
        }
        listsMap.put(new Long(VisualText.getWindowHandle(styledtext)),
                new VisualStyledTextSwitcher(styledtext, bidiEnabled, bundle));
    }

    /**
     * Removes the language listener of the passed StyledText object
     */
    public static void removeLanguageListener(StyledText styledText) {
        if (!SWT.getPlatform().startsWith("win")) //$NON-NLS-1$
            return;
        VisualStyledTextSwitcher listener = BidiUtils
                .getLanguageListener(styledText);
        if (listener != null) {
            // The listener is detached before its entry is removed. Nothing happens when the
            // handle has no entry.
            listener.detach();
            listsMap.remove(new Long(VisualText.getWindowHandle(styledText)));
        }
    }

    public static void removeLanguageListener(long windowHandle) {
        if (!SWT.getPlatform().startsWith("win")) //$NON-NLS-1$
            return;
        VisualStyledTextSwitcher listener = BidiUtils
                .getLanguageListener(windowHandle);
        if (listener != null) {
            listener.detach();
            listsMap.remove(new Long(windowHandle));
        }
    }

    /**
     * Retrieve the language Listener from the table.
     *
     * @param styledText
     *            StyledText object
     * @return the VisualStyledTextSwitcher corresponding to this StyledText
     */
    public synchronized static VisualStyledTextSwitcher getLanguageListener(
            StyledText styledText) {
        return (VisualStyledTextSwitcher) listsMap.get(new Long(VisualText
                .getWindowHandle(styledText)));
    }

    /**
     * Retrieve the language Listener from the table.
     *
     * @param windowHandle
     *            the handle of the editor
     * @return the VisualStyledTextSwitcher corresponding to this window handle
     */
    public synchronized static VisualStyledTextSwitcher getLanguageListener(
            long windowHandle) {
        return (VisualStyledTextSwitcher) listsMap
                .get(new Long(windowHandle));
    }

    /**
     * Checks if the string contains Arabic characters.
     *
     * @param toCheck
     * @return true if at least one character is Arabic
     */
    public static boolean hasArabicChar(String toCheck) {
        // A null or empty string gives false.
        if (toCheck == null)
            return false;
        for (int index = 0; index < toCheck.length(); index++) {
            if (BidiUtils.isArabicChar(toCheck.charAt(index))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if the string contains some characters from the Bidi range
     * (Arabic, Hebrew or directional marks).
     *
     * @param toCheck
     * @return true if at least one character is a Bidi character
     */
    public static boolean hasBidiChar(String toCheck) {
        if (toCheck == null)
            return false;
        for (int index = 0; index < toCheck.length(); index++) {
            if (BidiUtils.isBidiChar(toCheck.charAt(index))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if this character is in the Arabic Range. Shaped Arabic
     * characters will also return true.
     *
     * @param c
     *            to check
     * @return true if the character is Arabic, otherwise false
     */
    public static boolean isArabicChar(char c) {
        // Covers the Arabic block U+0600–U+06FF and Arabic Presentation Forms-B U+FE70–U+FEFF,
        // where shaped forms live. Presentation Forms-A, U+FB50–U+FDFF, is not included.
        if ((0x0600 <= c && c <= 0x06FF) || (0xfe70 <= c && c <= 0xFEFF)) {
            return true;
        }
        return false;
    }

    /**
     * Checks if the character is in the Bidi range, i.e. Arabic, Hebrew or a
     * directional formatting character.
     *
     * @param c
     *            to check
     * @return true if the character is a Bidi character, otherwise false
     */
    public static boolean isBidiChar(char c) {
        // Hebrew U+0590–U+05FF, the Arabic ranges above, the marks LRM and RLM (U+200E–U+200F),
        // and the embedding and override controls U+202A–U+202E.
        if ((0x0590 <= c && c <= 0x05FF) || (0x0600 <= c && c <= 0x06FF)
                || (0xfe70 <= c && c <= 0xFEFF)
                || (0x200E <= c && c <= 0x200F)
                || (0x202A <= c && c <= 0x202E)) {
            return true;
        }
        return false;
    }

    /**
     * Sets the system property editors.bidi.enabled to enable or disable Bidi
     * related features.
     *
     * @param bidiEnabled
     *            true if Bidi is to be enabled, false if Bidi is to be
     *            disabled
     */
    public static void setBidiEnabled(boolean bidiEnabled) {
        if (bidiEnabled) {
            // Stored as the string "true" or "false", so
            // Boolean.getBoolean("editors.bidi.enabled") reads it back.
            System.getProperties().put("editors.bidi.enabled", //$NON-NLS-1$
                    "true"); //$NON-NLS-1$
        } else {
            System.getProperties().put("editors.bidi.enabled", //$NON-NLS-1$
                    "false"); //$NON-NLS-1$
        }
    }
}
