package com.ibm.editors.swt;

import com.ibm.editors.utils.BidiFlag;
import com.ibm.editors.utils.BidiFlagSet;
import com.ibm.editors.utils.BidiText;
import com.ibm.editors.utils.BidiTransform;

import java.util.Set;
import java.util.StringTokenizer;

/**
 * Stateless Bidi arabic extensions utilities
 * You may also be interested in:
 *	
 *			<li>com.ibm.editors.swt.SmartLogicalInputField</li> 
 *			<li>com.ibm.editors.swt.SlifActivator</li>
 *			 
 *
 */
public class BidiFunctions {
	
	/**
	 * special bidirectional characters : left/right-to-left mark
	 */
	private final static char LRE = 0x202a, RLE = 0x202b, PDF = 0x202c, LRO = 0x202d, LRM = 0x200e, RLM = 0x200f;
	
	//bidi transforms reused by the functions
	
	private static final BidiFlagSet flagsVis 	 = new BidiFlagSet(BidiFlag.TYPE_VISUAL, BidiFlag.ORIENTATION_LTR, BidiFlag.SWAP_NO,  BidiFlag.TEXT_SHAPED, BidiFlag.NUMERALS_NOMINAL);
	private static final BidiFlagSet flagsLogLTR = new BidiFlagSet(BidiFlag.TYPE_IMPLICIT, BidiFlag.ORIENTATION_LTR, BidiFlag.SWAP_YES, BidiFlag.TEXT_NOMINAL, BidiFlag.NUMERALS_NOMINAL);
	private static final BidiFlagSet flagsLogRTL = new BidiFlagSet(BidiFlag.TYPE_IMPLICIT, BidiFlag.ORIENTATION_RTL, BidiFlag.SWAP_YES, BidiFlag.TEXT_NOMINAL, BidiFlag.NUMERALS_NOMINAL);
	
	/**
	 * visual2logical and visual2SmartLogicalL read their input with this set, so as implicit
	 * left-to-right text; only l2v_para can choose right-to-left.
	 */
	private static final BidiFlagSet flagsLog = flagsLogLTR;

	/**
	 * Arabic-Indic digits count as right-to-left here, so a string made only of such digits is a
	 * bidi string.
	 */
	private static final Set<Byte> rtl_dirs = Set.of(
	    Character.DIRECTIONALITY_ARABIC_NUMBER,
	    Character.DIRECTIONALITY_RIGHT_TO_LEFT,
	    Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);
	/**
	 * Exactly the six controls declared above; any other directional control passes through
	 * dropBidiMarks unchanged.
	 */
	private static final Set<Character> markers = Set.of(
	    LRE, RLE, LRM, RLM, PDF, LRO);

    /**
     * removes all non displayable characters
     * @param text the text to process
     * @return the replaced text
     */	
    public static String dropBidiMarks(String text) {
        // Empty text gives an empty string; null text throws at toCharArray.
        StringBuffer result = new StringBuffer();
        for (char c : text.toCharArray()) {
            if (!markers.contains(c)) {
                result.append(c);
            }
        }
        return result.toString();
    }
    /**
     * Check the Bidi string.
     * @param text the String to check
     * @return true if the text contains a right-to-left or arabic number character
     */

    public static boolean isBidiString(String text) {
        for (char c : text.toCharArray()) {
            if (rtl_dirs.contains(Character.getDirectionality(c))) {
                return true;
            }
        }
        return false;
    }

    public static String enforceVisualView(String text) {

		// Null and one-character strings are returned as given, even when they are right-to-left.
		if (text == null || text.length() < 2)
			return text;
        
		if (!isBidiString(text)) {
            return text;
		}
		// A leading LRO means the text is already wrapped, so it is not wrapped a second time.
		if (text.charAt(0) == LRO) {
            return text;
        }

        // The output is LRO, LRM, the text without bidi marks, then PDF, so five plain characters
        // become eight.
        StringBuffer result = new StringBuffer();
        result.append(LRO);
        result.append(LRM);
        result.append(dropBidiMarks(text));
        result.append(PDF);
        return result.toString();
    }

	/**
	 * Works in place: the passed array is changed and returned, and null entries stay null.
	 */
	public static String[] enforceVisualView(String[] rowValues) {
        for (int i = 0; i < rowValues.length; i++) {
            rowValues[i] = enforceVisualView(rowValues[i]);
        }
        return rowValues;
    }

	/**
	 * Transform from visual to logical View
	 * @param text  Line of text in visual order
	 * @return string Line of text in (Arabic) logically order
	 */
	public static String visual2logical(String text) {
		
		// Remove special Markers from incoming text
		text=dropBidiMarks(text);
		
		BidiTransform bdx = new BidiTransform();
		
		BidiFlagSet in  = flagsLog;
		BidiFlagSet out = flagsVis;
		
		BidiText textIn = new BidiText(in, text);
		
		bdx.flags = out;
		bdx.removeMarkers = true;
		bdx.insertMarkers = false;
		BidiText textOut = textIn.transform(bdx, false);
		text = textOut.toString();
		
		return text;
	}

	/**
	 * Transform from logical to visual View
	 * @param text  Line of text in (Arabic) logically order
	 * @return string Line of text in visual order
	 */

    private static String l2v_para(String text, boolean rtl) {

		BidiTransform bdx = new BidiTransform();

		BidiFlagSet in = rtl ? flagsLogRTL : flagsLogLTR;
		BidiFlagSet out = flagsVis;

		BidiText textIn = new BidiText(in, text);

		bdx.flags = out;
		bdx.removeMarkers = true;
		bdx.insertMarkers = false;
		BidiText textOut = textIn.transform(bdx, false);
		text = textOut.toString();

		return text;
	}

 	/**
	 * Transform from visual line to logical view, with placement of LRMs  
 	 * @param text visual line
 	 * @return string Line of text with LRM's set
	 */
	public static String visual2SmartLogicalL(String text) {
		
		 BidiTransform bdx = new BidiTransform();
		
		 BidiFlagSet in  = flagsLog;
		 BidiFlagSet out = flagsVis;
		
		 BidiText textIn = new BidiText(in, text);
		
		 bdx.flags = out;
		 bdx.removeMarkers = false;  
		 bdx.insertMarkers = true;
		 bdx.roundTrip = true;
		
		 BidiText textOut = textIn.transform(bdx, false);
		
		 text = textOut.toString();
		
		return text;
		
	}
	
 	/**
	* (Reverse) Transform from logical view to visual for Bidi Applications
 	 * @param text a logical line
 	 * @return string Line of text in visual order
	*/
	public static String logical2visual(String text) {
		
		// Each PDF ends a segment. An optional leading LRM and then an LRE or RLE opener are
		// stripped, and RLE selects right-to-left. RLE 'ab' PDF LRM LRE 'cd' PDF gives
		// l2v_para('ab', true) + l2v_para('cd', false). Text without any PDF is one segment.
		StringTokenizer st= new StringTokenizer(text,String.valueOf(PDF));
		StringBuffer result= new StringBuffer();
		
		boolean rtl = false;

		while(st.hasMoreTokens()) 
		{
		
			StringBuffer item=new StringBuffer(st.nextToken());
			if (item.charAt(0) == LRM)
				item.deleteCharAt(0);
			if (item.length() == 0)
				continue; // the segment was only an LRM

			rtl = item.charAt(0) == RLE;
			
			if(item.charAt(0) == LRE || item.charAt(0) == RLE) 
				item.deleteCharAt(0);
			
			// A segment left empty after stripping adds nothing to the result.
			if (item.length() != 0)
				result.append(l2v_para(item.toString(), rtl));
		}	
		
		return result.toString();
	}
		
	
}
