package com.ibm.editors.utils;

/**
 * A pair of attribute words for BidiShape: the bits that are meaningful, and their values.
 */
public class BidiAttribute {
    /**
     * The bits of value that are meaningful.
     */
    public final long mask;

    /**
     * The attribute values. Bit 0x10000 of the space attribute tells that the text is stored from
     * the right, as visual right-to-left text is.
     */
    public final long value;

    public BidiAttribute(long mask, long value) {
        this.mask = mask;
        this.value = value;
    }
}
