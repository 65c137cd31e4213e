package com.ibm.editors.utils;

/**
 * One value of one field of a BidiFlagSet: the type of text, the orientation, the symmetric
 * swapping, the numerals or the text shaping. There is exactly one instance of each value, so
 * flags may be compared with ==.
 *
 * @see BidiFlagSet
 */
public class BidiFlag {
    public static final BidiFlag TYPE_IMPLICIT = new BidiFlag(BidiFlagSet.ITYPE_IMPLICIT,
            BidiFlagSet.TYPE_MASK);

    public static final BidiFlag TYPE_VISUAL = new BidiFlag(BidiFlagSet.ITYPE_VISUAL,
            BidiFlagSet.TYPE_MASK);

    public static final BidiFlag ORIENTATION_LTR = new BidiFlag(BidiFlagSet.IORIENTATION_LTR,
            BidiFlagSet.ORIENTATION_MASK);

    public static final BidiFlag ORIENTATION_RTL = new BidiFlag(BidiFlagSet.IORIENTATION_RTL,
            BidiFlagSet.ORIENTATION_MASK);

    public static final BidiFlag ORIENTATION_CONTEXT_LTR = new BidiFlag(
            BidiFlagSet.IORIENTATION_CONTEXT_LTR, BidiFlagSet.ORIENTATION_MASK);

    public static final BidiFlag ORIENTATION_CONTEXT_RTL = new BidiFlag(
            BidiFlagSet.IORIENTATION_CONTEXT_RTL, BidiFlagSet.ORIENTATION_MASK);

    public static final BidiFlag SWAP_YES = new BidiFlag(BidiFlagSet.ISWAP_YES,
            BidiFlagSet.SWAP_MASK);

    public static final BidiFlag SWAP_NO = new BidiFlag(BidiFlagSet.ISWAP_NO,
            BidiFlagSet.SWAP_MASK);

    public static final BidiFlag NUMERALS_NOMINAL = new BidiFlag(BidiFlagSet.INUMERALS_NOMINAL,
            BidiFlagSet.NUMERALS_MASK);

    public static final BidiFlag NUMERALS_NATIONAL = new BidiFlag(
            BidiFlagSet.INUMERALS_NATIONAL, BidiFlagSet.NUMERALS_MASK);

    public static final BidiFlag NUMERALS_CONTEXTUAL = new BidiFlag(
            BidiFlagSet.INUMERALS_CONTEXTUAL, BidiFlagSet.NUMERALS_MASK);

    public static final BidiFlag NUMERALS_ANY = new BidiFlag(BidiFlagSet.INUMERALS_ANY,
            BidiFlagSet.NUMERALS_MASK);

    public static final BidiFlag TEXT_NOMINAL = new BidiFlag(BidiFlagSet.ITEXT_NOMINAL,
            BidiFlagSet.TEXT_MASK);

    public static final BidiFlag TEXT_SHAPED = new BidiFlag(BidiFlagSet.ITEXT_SHAPED,
            BidiFlagSet.TEXT_MASK);

    public static final BidiFlag TEXT_INITIAL = new BidiFlag(BidiFlagSet.ITEXT_INITIAL,
            BidiFlagSet.TEXT_MASK);

    public static final BidiFlag TEXT_MIDDLE = new BidiFlag(BidiFlagSet.ITEXT_MIDDLE,
            BidiFlagSet.TEXT_MASK);

    public static final BidiFlag TEXT_FINAL = new BidiFlag(BidiFlagSet.ITEXT_FINAL,
            BidiFlagSet.TEXT_MASK);

    public static final BidiFlag TEXT_ISOLATED = new BidiFlag(BidiFlagSet.ITEXT_ISOLATED,
            BidiFlagSet.TEXT_MASK);

    /**
     * The bits of this value, inside its field.
     */
    final int value;

    /**
     * The bits of the field that this value belongs to.
     */
    final int mask;

    private BidiFlag(int value, int mask) {
        this.value = value;
        this.mask = mask;
    }
}
