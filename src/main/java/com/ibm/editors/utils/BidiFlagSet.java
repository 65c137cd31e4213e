package com.ibm.editors.utils;

import java.util.StringTokenizer;

/**
 * An instance of this class retains a set of bidi options which provide all the
 * information which is needed to parameterize the BidiOrder and BidiShape
 * operations. All of these options are stored in an internal integer value and
 * therefore setting them is very cheap. Options are provided to access the
 * individual values or to reset them, and to present the entire set or to
 * construct from a string notation.
 *
 * @see BidiFlag
 */
public class BidiFlagSet {
    /**
     * Mask to extract the type flag.
     */
    final static int TYPE_MASK = 0x03000000;

    /**
     * Flag value for the implicit type.
     */
    final static int ITYPE_IMPLICIT = 0x01000000;

    /**
     * Flag value for the visual type.
     */
    final static int ITYPE_VISUAL = 0x03000000;

    /**
     * Mask to extract the orientation flag.
     */
    final static int ORIENTATION_MASK = 0x00700000;

    /**
     * Flag value for the ltr orientation.
     */
    final static int IORIENTATION_LTR = 0x00100000;

    /**
     * Flag value for the rtl orientation.
     */
    final static int IORIENTATION_RTL = 0x00300000;

    /**
     * Flag value for the contextual ltr orientation.
     */
    final static int IORIENTATION_CONTEXT_LTR = 0x00500000;

    /**
     * Flag value for the contextual rtl orientation.
     */
    final static int IORIENTATION_CONTEXT_RTL = 0x00700000;

    /**
     * Mask to extract the swapping flag.
     */
    final static int SWAP_MASK = 0x00030000;

    /**
     * Flag value for the swapping enabled state.
     */
    final static int ISWAP_YES = 0x00010000;

    /**
     * Flag value for the swapping disabled state.
     */
    final static int ISWAP_NO = 0x00030000;

    /**
     * Mask to extract the numerals flag.
     */
    final static int NUMERALS_MASK = 0x00000700;

    /**
     * Flag value for the nominal state of the numerals flag.
     */
    final static int INUMERALS_NOMINAL = 0x00000100;

    /**
     * Flag value for the national state of the numerals flag.
     */
    final static int INUMERALS_NATIONAL = 0x00000300;

    /**
     * Flag value for the contextual state of the numerals flag.
     */
    final static int INUMERALS_CONTEXTUAL = 0x00000500;

    /**
     * Flag value for the any state of the numerals flag.
     */
    final static int INUMERALS_ANY = 0x00000700;

    /**
     * Mask to extract the text flag.
     */
    final static int TEXT_MASK = 0x0000000F;

    /**
     * Flag value for the nominal state of the text flag.
     */
    final static int ITEXT_NOMINAL = 1;

    /**
     * Flag value for the shaped state of the text flag.
     */
    final static int ITEXT_SHAPED = 3;

    /**
     * Flag value for the initial state of the text flag.
     */
    final static int ITEXT_INITIAL = 5;

    /**
     * Flag value for the middle state of the text flag.
     */
    final static int ITEXT_MIDDLE = 7;

    /**
     * Flag value for the final state of the text flag.
     */
    final static int ITEXT_FINAL = 9;

    /**
     * Flag value for the isolated state of the text flag.
     */
    final static int ITEXT_ISOLATED = 11;

    /**
     * Default value for all flags. This is "implicit ltr nominal swapping yes".
     *
     * @see #toString
     */
    final static int DEFAULT = 0x01110101;

    /**
     * This field stores all the options.
     */
    int value;

    /**
     * Creates a new flag set with default values. The value of the newly
     * created object reads "implicit ltr nominal swapping yes".
     */
    public BidiFlagSet() {
        // DEFAULT holds the lowest value of every field: 0x01 in the type byte, 0x1 in the
        // orientation and swapping nibbles, 0x1 in numerals and 0x1 in text. Every valid field
        // value has that lowest bit set, so ORing DEFAULT into a value leaves set fields unchanged
        // and fills only the fields that are still zero.
        value = DEFAULT;
    }

    /**
     * Creates a new flag set with the same values as the old set.
     *
     * @param old
     *            the old flag set
     */
    public BidiFlagSet(BidiFlagSet old) {
        // Only the int is copied, so later changes to either set do not affect the other.
        value = old.value;
    }

    /**
     * Creates a new flag set with default values except for the result.
     *
     * @param result
     *            the flag to be set
     */
    public BidiFlagSet(BidiFlag result) {
        // Fields the flag leaves at zero receive their default. Example: a flag whose value is
        // 0x00300000 gives 0x00300000 | 0x01110101 = 0x01310101.
        value = result.value | DEFAULT;
    }

    /**
     * Creates a new flag set with default values except for the results.
     *
     * @param result1
     *            a flag to be set
     * @param result2
     *            a flag to be set
     */
    public BidiFlagSet(BidiFlag result1, BidiFlag result2) {
        value = result1.value;
        // Each new flag is checked against all bits gathered so far, and any overlap throws
        // IllegalArgumentException. Two values of one field that share that field's low bit
        // overlap in this way. The result does not depend on the order of the arguments.
        if ((value & result2.value) != 0) {
            throw new IllegalArgumentException();
        }
        value = (value | result2.value | DEFAULT);
    }

    /**
     * Creates a new flag set with default values except for the results.
     *
     * @param result1
     *            a flag to be set
     * @param result2
     *            a flag to be set
     * @param result3
     *            a flag to be set
     */
    public BidiFlagSet(BidiFlag result1, BidiFlag result2, BidiFlag result3) {
        value = result1.value;
        // Same overlap check as the two-flag constructor, made against the earlier flags combined.
        if ((value & result2.value) != 0) {
            throw new IllegalArgumentException();
        }
        value |= result2.value;
        if ((value & result3.value) != 0) {
            throw new IllegalArgumentException();
        }
        value = (value | result3.value | DEFAULT);
    }

    /**
     * Creates a new flag set with default values except for the results.
     *
     * @param result1
     *            a flag to be set
     * @param result2
     *            a flag to be set
     * @param result3
     *            a flag to be set
     * @param result4
     *            a flag to be set
     */
    public BidiFlagSet(BidiFlag result1, BidiFlag result2, BidiFlag result3,
            BidiFlag result4) {
        value = result1.value;
        if ((value & result2.value) != 0) {
            throw new IllegalArgumentException();
        }
        value |= result2.value;
        if ((value & result3.value) != 0) {
            throw new IllegalArgumentException();
        }
        value |= result3.value;
        if ((value & result4.value) != 0) {
            throw new IllegalArgumentException();
        }
        value = (value | result4.value | DEFAULT);
    }

    /**
     * Creates a new flag set from the given flags only.
     *
     * @param result1
     *            a flag to be set
     * @param result2
     *            a flag to be set
     * @param result3
     *            a flag to be set
     * @param result4
     *            a flag to be set
     * @param result5
     *            a flag to be set
     */
    public BidiFlagSet(BidiFlag result1, BidiFlag result2, BidiFlag result3,
            BidiFlag result4, BidiFlag result5) {
        value = result1.value;
        if ((value & result2.value) != 0) {
            throw new IllegalArgumentException();
        }
        value |= result2.value;
        if ((value & result3.value) != 0) {
            throw new IllegalArgumentException();
        }
        value |= result3.value;
        if ((value & result4.value) != 0) {
            throw new IllegalArgumentException();
        }
        value |= result4.value;
        if ((value & result5.value) != 0) {
            throw new IllegalArgumentException();
        }
        // DEFAULT is not ORed in here, so a field that none of the five flags sets stays zero. The
        // getters report that field's default, but equals and hashCode compare the raw value, so
        // such a set differs from one holding the explicit default.
        value = (value | result5.value);
    }

    /**
     * Creates a new flag set with default values, overridden by the given
     * character codes.
     *
     * @param charSpec
     *            type, orientation, swapping, text and numerals codes, one
     *            character each
     */
    public BidiFlagSet(char[] charSpec) {
        // Positions are fixed: 0 type (V, I), 1 orientation (L, R, C, D), 2 swapping (Y, N), 3
        // text (N, S, I, M, F, B), 4 numerals (N, H, C, A). A short array or an unknown character
        // keeps that field's default, and characters past index 4 are ignored, so nothing is ever
        // rejected. Example: {'V','R','N'} gives 0x03330101, which is visual, rtl, no swapping and
        // nominal text and numerals.
        int setupValue = DEFAULT;
        int length = charSpec.length;
        if (length > 0 && 'V' == charSpec[0]) {
            // The field is cleared before the new value is set because values of one field share
            // bits. ORing rtl 0x3 into a contextual ltr 0x5 field without clearing would give 0x7,
            // which is contextual rtl.
            setupValue = (setupValue & (~TYPE_MASK)) | ITYPE_VISUAL;
        } else if (length > 0 && 'I' == charSpec[0]) {
            setupValue = (setupValue & (~TYPE_MASK)) | ITYPE_IMPLICIT;
        }
        if (length > 1 && 'L' == charSpec[1]) {
            setupValue = (setupValue & (~ORIENTATION_MASK))
                    | IORIENTATION_LTR;
        } else if (length > 1 && 'R' == charSpec[1]) {
            setupValue = (setupValue & (~ORIENTATION_MASK))
                    | IORIENTATION_RTL;
        } else if (length > 1 && 'C' == charSpec[1]) {
            setupValue = (setupValue & (~ORIENTATION_MASK))
                    | IORIENTATION_CONTEXT_LTR;
        } else if (length > 1 && 'D' == charSpec[1]) {
            setupValue = (setupValue & (~ORIENTATION_MASK))
                    | IORIENTATION_CONTEXT_RTL;
        }
        if (length > 2 && 'Y' == charSpec[2]) {
            setupValue = (setupValue & (~SWAP_MASK)) | ISWAP_YES;
        } else if (length > 2 && 'N' == charSpec[2]) {
            setupValue = (setupValue & (~SWAP_MASK)) | ISWAP_NO;
        }
        if (length > 3 && 'N' == charSpec[3]) {
            setupValue = (setupValue & (~TEXT_MASK)) | ITEXT_NOMINAL;
        } else if (length > 3 && 'S' == charSpec[3]) {
            setupValue = (setupValue & (~TEXT_MASK)) | ITEXT_SHAPED;
        } else if (length > 3 && 'I' == charSpec[3]) {
            setupValue = (setupValue & (~TEXT_MASK)) | ITEXT_INITIAL;
        } else if (length > 3 && 'M' == charSpec[3]) {
            setupValue = (setupValue & (~TEXT_MASK)) | ITEXT_MIDDLE;
        } else if (length > 3 && 'F' == charSpec[3]) {
            setupValue = (setupValue & (~TEXT_MASK)) | ITEXT_FINAL;
        } else if (length > 3 && 'B' == charSpec[3]) {
            setupValue = (setupValue & (~TEXT_MASK)) | ITEXT_ISOLATED;
        }
        if (length > 4 && 'N' == charSpec[4]) {
            setupValue = (setupValue & (~NUMERALS_MASK))
                    | INUMERALS_NOMINAL;
        } else if (length > 4 && 'H' == charSpec[4]) {
            setupValue = (setupValue & (~NUMERALS_MASK))
                    | INUMERALS_NATIONAL;
        } else if (length > 4 && 'C' == charSpec[4]) {
            setupValue = (setupValue & (~NUMERALS_MASK))
                    | INUMERALS_CONTEXTUAL;
        } else if (length > 4 && 'A' == charSpec[4]) {
            setupValue = (setupValue & (~NUMERALS_MASK))
                    | INUMERALS_ANY;
        }
        value = setupValue;
    }

    /**
     * Creates a new flag set, using the given string to describe all required
     * values.
     *
     * @param spec
     *            a <code>String</code> specifying a new flag set
     * @exception IllegalArgumentException
     *                is thrown if the string cannot be parsed completely. This
     *                check is not made in the performance critical methods, but
     *                only when creating or when modifying all flags.
     */
    public BidiFlagSet(String spec) throws IllegalArgumentException {
        int i = parseBidiFlagSet(spec);
        // A successful parse is never negative, because no field value or DEFAULT reaches bit 31.
        // A negative result is therefore always a failing token's position.
        if (i < 0) {
            throw new IllegalArgumentException();
        }
        value = i;
    }

    /**
     * Determines if the value of this entire flag set is equal to the value of
     * the parameter flag set.
     *
     * @param flags
     *            the flag set to compare the value of with this flag set
     * @return true if the set flags are equal
     */
    public boolean equals(BidiFlagSet flags) {
        if (flags == null) {
            return false;
        }
        return this.value == flags.value;
    }

    /**
     * Returns the numerals selector flag of this flag set which is an object of
     * the class BidiFlag.
     *
     * @return the numerals flag
     */
    public BidiFlag getNumerals() {
        // numerals flag
        switch (value & NUMERALS_MASK) {
        case INUMERALS_NOMINAL:
            return BidiFlag.NUMERALS_NOMINAL;
        case INUMERALS_NATIONAL:
            return BidiFlag.NUMERALS_NATIONAL;
        case INUMERALS_CONTEXTUAL:
            return BidiFlag.NUMERALS_CONTEXTUAL;
        case INUMERALS_ANY:
            return BidiFlag.NUMERALS_ANY;
        // Reached when the numerals field is zero or even, for instance after the five-flag
        // constructor; such a field reads as nominal.
        default:
            return BidiFlag.NUMERALS_NOMINAL;
        }
    }

    /**
     * Returns the orientation flag of this flag set which is an object of the
     * class BidiFlag.
     *
     * @return the orientation flag
     */
    public BidiFlag getOrientation() {
        // orientation flag
        switch (value & ORIENTATION_MASK) {
        case IORIENTATION_LTR:
            return BidiFlag.ORIENTATION_LTR;
        case IORIENTATION_RTL:
            return BidiFlag.ORIENTATION_RTL;
        case IORIENTATION_CONTEXT_LTR:
            return BidiFlag.ORIENTATION_CONTEXT_LTR;
        case IORIENTATION_CONTEXT_RTL:
            return BidiFlag.ORIENTATION_CONTEXT_RTL;
        // A zero or even orientation field reads as ltr.
        default:
            return BidiFlag.ORIENTATION_LTR;
        }
    }

    /**
     * Returns the mirror swapping flag of this flag set which is an object of
     * the class BidiFlag.
     *
     * @return the mirror swapping flag
     */
    public BidiFlag getSwap() {
        // swapping flag
        switch (value & SWAP_MASK) {
        case ISWAP_YES:
            return BidiFlag.SWAP_YES;
        case ISWAP_NO:
            return BidiFlag.SWAP_NO;
        // A zero swapping field reads as yes.
        default:
            return BidiFlag.SWAP_YES;
        }

    }

    /**
     * Returns the text flag for this flag set which is an object of the class
     * BidiFlag.
     *
     * @return the text flag
     */
    public BidiFlag getText() {
        switch (value & TEXT_MASK) {
        case ITEXT_NOMINAL:
            return BidiFlag.TEXT_NOMINAL;
        case ITEXT_SHAPED:
            return BidiFlag.TEXT_SHAPED;
        case ITEXT_INITIAL:
            return BidiFlag.TEXT_INITIAL;
        case ITEXT_MIDDLE:
            return BidiFlag.TEXT_MIDDLE;
        case ITEXT_FINAL:
            return BidiFlag.TEXT_FINAL;
        case ITEXT_ISOLATED:
            return BidiFlag.TEXT_ISOLATED;
        // A zero or even text field, or the unnamed values 13 and 15, reads as nominal.
        default:
            return BidiFlag.TEXT_NOMINAL;
        }
    }

    /**
     * Returns the type flag of this flag set which is an object of the class
     * BidiFlag.
     *
     * @return the type flag
     */
    public BidiFlag getType() {
        // Type flag
        switch (value & TYPE_MASK) {
        case ITYPE_IMPLICIT:
            return BidiFlag.TYPE_IMPLICIT;
        case ITYPE_VISUAL:
            return BidiFlag.TYPE_VISUAL;
        // A type field that is neither implicit nor visual reads as implicit.
        default:
            return BidiFlag.TYPE_IMPLICIT;
        }
    }

    /**
     * Returns the hash code for this flag set.
     *
     * @return the integer value that represents all values in the flag set
     */
    public int hashCode() {
        // Equal packed values give equal hash codes, matching equals(BidiFlagSet).
        return value;
    }

    /**
     * Parses the string representation of a BidiFlagSet and returns it as an
     * integer, or a negative value if the parsing failed.
     *
     * @param bidiFlagSetSpec
     *            the string representation of a BidiFlagSet, made of
     *            keyword [=] value pairs separated by commas or blanks:
     *            typeoftext = visual|implicit,
     *            orientation = ltr|rtl|contextual,
     *            context = ltr|rtl,
     *            swapping = yes|no,
     *            shaping = nominal|shaped|shform1|shform2|shform3|shform4,
     *            numerals = nominal|national|contextual|any;
     *            values following implicitalg, checkmode or shapcharset are
     *            ignored
     * @return the flag value, or the negated position of the first token that
     *         could not be parsed
     */
    private static int parseBidiFlagSet(String bidiFlagSetSpec) {
        // The parse starts from zero, not DEFAULT, so the context checks below see a zero
        // orientation field until an orientation is given. DEFAULT is ORed in only after the loop.
        int currentValue = 0;
        String context = "";
        int parseState = 0;
        // Tab, space, comma and '=' are delimiters and are not returned, so '=' is optional and
        // "orientation=rtl" parses the same as "orientation rtl". An empty or blank spec has no
        // tokens and yields DEFAULT.
        StringTokenizer token = new StringTokenizer(bidiFlagSetSpec, "\t ,=");
        while (token.hasMoreElements()) {
            // Counts tokens down from -1, so a failure returns minus the 1-based position of the
            // offending token, with skipped tokens such as @ls included. Example:
            // "typeoftext=visual, swapping=maybe" fails on the fourth token and returns -4.
            parseState--;
            String nextToken = token.nextToken();

            // compare token
            if (nextToken.equals("@ls")) {
                continue;
            } else if (nextToken.equals("implicitalg")) {
                // After implicitalg, checkmode or shapcharset, any unknown token is accepted and
                // dropped until the next keyword replaces the context. Recognized value words are
                // still checked against that context and fail there.
                context = "allowed";
                continue;
            } else if (nextToken.equals("checkmode")) {
                context = "allowed";
                continue;
            } else if (nextToken.equals("shapcharset")) {
                context = "allowed";
                continue;
            } else if (nextToken.equals("typeoftext") || nextToken.equals("orientation")
                    || nextToken.equals("context") || nextToken.equals("swapping")
                    || nextToken.equals("numerals") || nextToken.equals("shaping")) {
                // The context stays in force until the next keyword, so several values may follow
                // one keyword and the last one wins.
                context = nextToken;
                continue;
            } else if (nextToken.equals("visual")) {
                if (!context.equals("typeoftext")) {
                    return parseState;
                }
                currentValue = (currentValue & (~TYPE_MASK)) | ITYPE_VISUAL;
                continue;
            } else if (nextToken.equals("implicit")) {
                if (!context.equals("typeoftext")) {
                    return parseState;
                }
                currentValue = (currentValue & (~TYPE_MASK)) | ITYPE_IMPLICIT;
                continue;
            } else if (nextToken.equals("ltr")) {
                if (context.equals("orientation")) {
                    currentValue = (currentValue & (~ORIENTATION_MASK))
                            | IORIENTATION_LTR;
                } else if (context.equals("context")) {
                    // A context value takes effect only while orientation is not plain ltr or rtl,
                    // meaning still zero or already contextual. So "orientation=rtl, context=ltr"
                    // stays rtl, while "context=rtl" alone selects contextual rtl.
                    if ((currentValue & ORIENTATION_MASK) != IORIENTATION_LTR
                            && (currentValue & ORIENTATION_MASK) != IORIENTATION_RTL) {
                        currentValue = (currentValue & (~ORIENTATION_MASK))
                                | IORIENTATION_CONTEXT_LTR;
                    }
                } else {
                    return parseState;
                }
                continue;
            } else if (nextToken.equals("rtl")) {
                if (context.equals("orientation")) {
                    currentValue = (currentValue & (~ORIENTATION_MASK))
                            | IORIENTATION_RTL;
                } else if (context.equals("context")) {
                    if ((currentValue & ORIENTATION_MASK) != IORIENTATION_LTR
                            && (currentValue & ORIENTATION_MASK) != IORIENTATION_RTL) {
                        currentValue = (currentValue & (~ORIENTATION_MASK))
                                | IORIENTATION_CONTEXT_RTL;
                    }
                } else {
                    return parseState;
                }
                continue;
            } else if (nextToken.equals("contextual")) {
                if (context.equals("orientation")) {
                    // Keeps a contextual rtl set by an earlier context=rtl; otherwise contextual
                    // starts as ltr, and a later context=rtl can still change it. Both orders of
                    // "orientation=contextual" and "context=rtl" therefore give contextual rtl.
                    if ((currentValue & ORIENTATION_MASK) == IORIENTATION_CONTEXT_RTL) {
                        continue;
                    }
                    currentValue = (currentValue & (~ORIENTATION_MASK))
                            | IORIENTATION_CONTEXT_LTR;
                } else if (context.equals("numerals")) {
                    currentValue = (currentValue & (~NUMERALS_MASK))
                            | INUMERALS_CONTEXTUAL;
                } else {
                    return parseState;
                }
                continue;
            } else if (nextToken.equals("yes")) {
                if (!context.equals("swapping")) {
                    return parseState;
                }
                currentValue = (currentValue & (~SWAP_MASK)) | ISWAP_YES;
                continue;
            } else if (nextToken.equals("no")) {
                if (!context.equals("swapping")) {
                    return parseState;
                }
                currentValue = (currentValue & (~SWAP_MASK)) | ISWAP_NO;
                continue;
            } else if (nextToken.equals("nominal")) {
                // nominal, like contextual, is valid under two keywords, so the current context
                // decides which field it sets.
                if (context.equals("numerals")) {
                    currentValue = (currentValue & (~NUMERALS_MASK))
                            | INUMERALS_NOMINAL;
                } else if (context.equals("shaping")) {
                    currentValue = (currentValue & (~TEXT_MASK))
                            | ITEXT_NOMINAL;
                } else {
                    return parseState;
                }
                continue;
            } else if (nextToken.equals("national")) {
                if (!context.equals("numerals")) {
                    return parseState;
                }
                currentValue = (currentValue & (~NUMERALS_MASK))
                        | INUMERALS_NATIONAL;
                continue;
            } else if (nextToken.equals("any")) {
                if (!context.equals("numerals")) {
                    return parseState;
                }
                currentValue = (currentValue & (~NUMERALS_MASK))
                        | INUMERALS_ANY;
                continue;
            } else if (nextToken.equals("shaped")) {
                if (!context.equals("shaping")) {
                    return parseState;
                }
                currentValue = (currentValue & (~TEXT_MASK)) | ITEXT_SHAPED;
                continue;
            } else if (nextToken.equals("shform1")) {
                if (!context.equals("shaping")) {
                    return parseState;
                }
                currentValue = (currentValue & (~TEXT_MASK)) | ITEXT_INITIAL;
                continue;
            } else if (nextToken.equals("shform2")) {
                if (!context.equals("shaping")) {
                    return parseState;
                }
                currentValue = (currentValue & (~TEXT_MASK)) | ITEXT_MIDDLE;
                continue;
            } else if (nextToken.equals("shform3")) {
                if (!context.equals("shaping")) {
                    return parseState;
                }
                currentValue = (currentValue & (~TEXT_MASK)) | ITEXT_FINAL;
                continue;
            } else if (nextToken.equals("shform4")) {
                if (!context.equals("shaping")) {
                    return parseState;
                }
                currentValue = (currentValue & (~TEXT_MASK)) | ITEXT_ISOLATED;
                continue;
            } else if (context.equals("allowed")) {
                continue;
            }
            // An unknown token outside an allowed context ends parsing with its position. So does
            // a value given before any keyword, because the context starts empty.
            return parseState;
        } // endwhile
        // Set DEFAULT for non-existing values; every set value already
        // contains the default's low bit of its field
        currentValue |= DEFAULT;

        // Example: "typeoftext=visual" gives 0x03000000 | DEFAULT = 0x03110101, which is visual
        // with every other field at its default.
        return currentValue;
    }

    /**
     * Sets all flags of this set with the values given by flags.
     *
     * @param flags
     *            the new flags values
     */
    public void setAllFlags(BidiFlagSet flags) {

        // Copies the int only; later changes to flags are not seen here.
        value = flags.value;
    }

    /**
     * Sets all flags of this set with the values described by the given
     * string.
     *
     * @param bidiSequence
     *            the string representation of the new flag set
     * @exception IllegalArgumentException
     *                is thrown if the string cannot be parsed completely
     */
    public void setAllFlags(String bidiSequence) throws IllegalArgumentException {
        int i = parseBidiFlagSet(bidiSequence);
            // The value is replaced only after a successful parse, so on IllegalArgumentException
            // this set keeps its previous flags.
            if (i < 0) {
                throw new IllegalArgumentException();
            }
            value = i;
    }

    /**
     * Sets all flags of both flag sets with the values given by string.
     *
     * @param flags
     *            the FlagSet to be modified
     * @param extRef
     *            the FlagSet to be modified
     * @param bidiFlagSet
     *            the new flag set values
     */
    public static void set2AllFlags(BidiFlagSet flags, BidiFlagSet extRef,
            String bidiFlagSet) throws IllegalArgumentException {
        // Splits one spec into two. A word followed by ':' goes only to flags, the word after ':'
        // goes only to extRef, and every other word, blank, comma and '=' goes to both. Example:
        // "swapping=yes:no, numerals=any" gives flags "swapping=yes, numerals=any" and extRef
        // "swapping=no, numerals=any".
        int length = bidiFlagSet.length();
        StringBuffer localBidiFlagSet = new StringBuffer(length);
        StringBuffer eBidiFlagSet = new StringBuffer(length);
        // Delimiters are returned as tokens so the rebuilt strings keep their separators. ':' is a
        // delimiter here because parseBidiFlagSet does not treat it as one and must never see it.
        StringTokenizer token = new StringTokenizer(bidiFlagSet, "\t ,=:",
                true);
        // Start of the last word in the external buffer, so that a following ':' can cut that word
        // back out.
        int index = 0;
        boolean externals = false;
        while (token.hasMoreElements()) {
            String nextToken = token.nextToken();
            if (nextToken.equals(" ") || nextToken.equals("\t")) {
                localBidiFlagSet.append(nextToken);
                eBidiFlagSet.append(nextToken);
            } else if (nextToken.equals(",") || nextToken.equals("=")) {
                externals = false;
                localBidiFlagSet.append(nextToken);
                eBidiFlagSet.append(nextToken);
            } else if (nextToken.equals(":")) {
                externals = true;
                eBidiFlagSet.setLength(index); // truncate incomplete keyword
            } else {
                if (!externals) {
                    localBidiFlagSet.append(nextToken);
                }
                index = eBidiFlagSet.length();
                eBidiFlagSet.append(nextToken);
                externals = false;
            }
        }
        // flags is parsed first. If the external part then fails, flags has already changed and
        // extRef keeps its old value. If the local part fails, both stay unchanged.
        flags.setAllFlags(localBidiFlagSet.toString());
        extRef.setAllFlags(eBidiFlagSet.toString());
    }

    /**
     * Sets one of the flags in this set, where one is identified as an object
     * of the class BidiFlag.
     *
     * @param flag
     *            a flag to be set
     */
    public void setOneFlag(BidiFlag flag) {
        // Only the bits of the flag's own mask are cleared before its value is ORed in, so other
        // fields stay as they were. This requires the flag's value to lie inside its mask.
        value = (value & ~flag.mask) | flag.value;
    }

    /**
     * Returns a string representation of the flag set. All relevant flags are
     * always represented in the order type, orientation, swapping, numerals,
     * text.
     *
     * @return the string representation provided by the class toString() method
     */
    public String toString() {
        return toString(value);
    }

    /**
     * Each index shifts the field right by its lowest bit position plus one, which drops the low
     * bit. Example: contextual rtl 0x00700000 >> 21 = 3, and isolated text 11 >> 1 = 5. Every int
     * maps inside the arrays (type 0-1, orientation 0-3, swapping 0-1, numerals 0-3, text 0-7), so
     * no value throws, and text 13 or 15 prints "invalid". Contextual orientation is written
     * together with its context, so parsing the output of a valid set gives the same flags back.
     */
    static String toString(int aValue) {
        final String[] typeFlagAsString = { "implicit", "visual", };
        final String[] orientationFlagAsString = { "ltr", "rtl",
                "contextual, context=ltr", "contextual, context=rtl", };
        final String[] swappingFlagAsString = { "yes", "no", };
        final String[] numeralsFlagAsString = { "nominal", "national",
                "contextual", "any", };
        final String[] textFlagAsString = { "nominal", "shaped", "shform1",
                "shform2", "shform3", "shform4", "invalid", "invalid", };
        return new StringBuffer().append("typeoftext=").append(
                typeFlagAsString[(aValue & TYPE_MASK) >> 25]).append(", ")
                .append("orientation=").append(
                        orientationFlagAsString[(aValue & ORIENTATION_MASK) >> 21])
                .append(", ").append("swapping=").append(
                        swappingFlagAsString[(aValue & SWAP_MASK) >> 17])
                .append(", ").append("numerals=").append(
                        numeralsFlagAsString[(aValue & NUMERALS_MASK) >> 9])
                .append(", ").append("shaping=").append(
                        textFlagAsString[((aValue & TEXT_MASK) >> 1)]).toString();
    }
}
