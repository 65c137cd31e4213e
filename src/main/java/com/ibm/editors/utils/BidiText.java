package com.ibm.editors.utils;

/**
 * A BidiText is a collection of a dedicated array of Unicode characters
 * also called a string, a range of this array to be processed, and a flag set
 * describing the domain from which the string has originated, or to which the
 * string is to be transformed. The range and flagSet fields are public in order
 * to allow quick and easy modification. There are methods for the clients to
 * maintain their own storage or to use each other's, without having to reallocate.
 */
public class BidiText {
    /**
     * The characters to be processed.
     */
    public char[] data;

    /**
     * The offset of the snippet to be processed.
     */
    public int offset;

    /**
     * The number of characters to be processed.
     */
    public int count;

    /**
     * This flag set describes the domain from which or to which the string is
     * transformed.
     */
    public BidiFlagSet flags;

    /**
     * The default constructor just allocates an instance of BidiFlagSet. Data,
     * offset, count are set to zero.
     */
    public BidiText() {
        // data stays null, so toString and toCharArray throw until setCharsRef supplies an array.
        flags = new BidiFlagSet();
    }

    /**
     * This constructor uses the given flag set by reference.
     * Data, offset, count remain zero.
     *
     * @param fs
     *            the desired flag set
     */
    public BidiText(BidiFlagSet fs) {
        // fs is shared, not copied, so changes made through either reference are seen by both.
        flags = fs;
    }

    /**
     * This constructor allocates an instance of BidiFlagSet with given values
     * and an array for the data to be processed. Offset = 0, count = data.length
     *
     * @param fs
     *            the desired flag set
     * @param text
     *            the array of characters to be processed
     */
    public BidiText(BidiFlagSet fs, char[] text) {
        this(fs, text, 0, text.length, text.length);
    }

    /**
     * This constructor allocates an instance of BidiFlagSet with given values
     * and an array for the data to be processed. Offset = 0, count = length
     *
     * @param fs
     *            the desired flag set
     * @param text
     *            the array containing characters to be processed
     * @param begin
     *            the begin of the relevant part
     * @param length
     *            the number of relevant characters
     * @param capacity
     *            the size of the allocated data array
     */
    public BidiText(BidiFlagSet fs, char[] text, int begin, int length, int capacity) {
        // The flags are copied rather than shared. capacity must be at least length, and begin
        // plus length must lie within text; otherwise the copy throws IndexOutOfBoundsException.
        // offset stays 0, so the text always starts at index 0 of the new array.
        flags = new BidiFlagSet(fs);
        data = new char[capacity];
        System.arraycopy(text, begin, data, 0, length);
        count = length;
    }

    /**
     * This constructor allocates an instance of BidiFlagSet with given values
     * and a string for the data to be processed.
     *
     * @param fs
     *            the desired flag set
     * @param text
     *            the string to be processed
     */
    public BidiText(BidiFlagSet fs, String text) {
        flags = new BidiFlagSet(fs);
        // The array is exactly the string's length with offset 0, so the window covers the whole
        // array.
        count = text.length();
        data = new char[count];
        text.getChars(0, count, data, 0);
    }

    /**
     * Determines if the entire text contained in this object (i.e. all the data
     * that can be addresses with offset and count) and its flags are equal to
     * the text contained in txt.
     *
     * @param txt
     *            the text to compare with this text
     * @return true if the texts are equal
     */
    public boolean equals(BidiText txt) {
        if (txt == null) {
            return false;
        } else if (count != txt.count) {
            return false;
        } else if (flags.value != txt.flags.value) {
            return false;
        } else {
            for (int i = 0; i < count; i++) {
                if (data[offset + i] != txt.data[txt.offset + i]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This method sets a new array of characters for the processing, and the
     * note is to be understood as the Java notation x = y, i.e. by reference.
     * This operation is very efficient, but of course the array is not copied,
     * so that the new array should not be modified by the client before the
     * method call has returned.
     *
     * @param data
     *            the array of characters to be processed.
     * @param offset
     *            the offset of the snippet of this data to be processed.
     * @param count
     *            the number of characters in data to be processed.
     */
    public void setCharsRef(char[] data, int offset, int count) {
        // Neither the array nor the range is checked here. A bad range shows up later as an
        // IndexOutOfBoundsException in toCharArray, toString or equals.
        this.data = data;
        this.offset = offset;
        this.count = count;
    }

    /**
     * Returns an array of type char containing all characters between the
     * offset and the count. This is a copy operation. If the chunk has an
     * inconsistency between the flags and the data, it will not be recognized
     * here.
     *
     * @return the array of characters containing a copy of data
     */
    public char[] toCharArray() {
        char[] result = new char[count];
        System.arraycopy(data, offset, result, 0, count);
        return result;
    }

    /**
     * Returns a new String, allocated by data, offset and count.
     *
     * @return the new String constructed from data, offset and count
     */
    public String toString() {
        return new String(data, offset, count);
    }

    /**
     * Transforms the text according to the given flagSet, without shaping.
     *
     * @param flagSet
     *            the region of the result
     */
    public BidiText transform(BidiFlagSet flagSet) {
        // A new BidiTransform is built on each call. The overload that takes a BidiTransform lets
        // a caller keep one and reuse the order and shape objects it creates lazily.
        BidiTransform bidiTrans = new BidiTransform();
        bidiTrans.flags.setAllFlags(flagSet);
        return transform(bidiTrans, false);
    }

    /**
     * Transforms the text according to the given flagSet.
     *
     * @param flagSet
     *            the region of the result
     * @param bShape
     *            whether visual results are also shaped
     */
    public BidiText transform(BidiFlagSet flagSet, boolean bShape) {
        BidiTransform bidiTrans = new BidiTransform();
        bidiTrans.flags.setAllFlags(flagSet);
        return transform(bidiTrans, bShape);
    }
    /**
     * Transforms the text with the transform already preallocated
     * objects, according to the FlagSet in transform. Visual results are
     * shaped when requested.
     *
     * @param transform
     *            the object to transform Arabic
     * @param bShape
     *            whether visual results are also shaped
     */
    public BidiText transform(BidiTransform transform, boolean bShape) {
        BidiText result = new BidiText();
        // result.flags is a new set that receives a copy of the transform's flags, so the two are
        // not shared.
        result.flags.setAllFlags(transform.flags);
        if (transform.myOrder == null) {
            transform.myOrder = new BidiOrder();
        }
        transform.myOrder.order(this, result, transform);
        // Shaping runs only when it is requested and the target type is visual; other results are
        // returned as ordered.
        if (bShape == true
                && transform.flags.getType() == BidiFlag.TYPE_VISUAL) {
            if (transform.myShape == null) {
                transform.myShape = new BidiShape();
                transform.flags1 = new BidiFlagSet();
                transform.flags2 = new BidiFlagSet();
            }
            transform.flags1.setAllFlags(this.flags);
            transform.flags2.setAllFlags(result.flags);

            char[] inData;
            // Shaping works on an array that holds exactly the window. That is the result array
            // itself when offset is 0 and count fills it, and a copy otherwise.
            if (result.offset == 0 && result.data.length == result.count) {
                inData = result.data;
            } else {
                inData = new char[result.count];
                System.arraycopy(result.data, result.offset, inData, 0
                        , result.count);
            }
            final long flagSet = 0x10333ff;
            long textFlag = 0x1003000;
            long spaceFlag = 0x1000000;
            // The extra space bit is added only for plain rtl; contextual rtl does not match this
            // comparison.
            if (transform.flags.getOrientation() == BidiFlag.ORIENTATION_RTL) {
                spaceFlag |= 0x10000;
            }

            BidiAttribute attr = new BidiAttribute(flagSet, textFlag);
            BidiAttribute spaceAttr = new BidiAttribute(flagSet, spaceFlag);

            transform.myShape.shape(attr, spaceAttr, inData);
            result.count = inData.length;
            // With offset 0, inData can simply become result.data, because it is either that array
            // or a copy starting at index 0. Otherwise the window is written back at offset, and
            // the array is replaced by a larger one only when offset plus count exceeds its
            // length, keeping the characters before offset.
            if (result.offset == 0) {
                result.data = inData;
            } else {
                if (result.offset + result.count <= result.data.length) {
                    System
                            .arraycopy(inData, 0, result.data, result.offset,
                                    result.count);
                } else {
                    char[] outData = new char[result.offset + result.count];
                    System.arraycopy(result.data, 0, outData, 0
                            , result.offset);
                    System.arraycopy(inData, 0, outData, result.offset,
                            result.count);
                    result.data = outData;
                }
            }
        }
        return result;
    }
}
