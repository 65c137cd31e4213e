package com.ibm.editors.utils;

/**
 * The target of a BidiText transformation and the objects that carry it out, kept so that a
 * caller can reuse them from one transformation to the next.
 */
public class BidiTransform {
    /**
     * The layout of the result.
     */
    public BidiFlagSet flags = new BidiFlagSet();

    /**
     * The reordering engine, created on first use.
     */
    public BidiOrder myOrder;

    /**
     * The shaping engine, created on first use, with the flag sets it works with.
     */
    public BidiShape myShape;

    public BidiFlagSet flags1;

    public BidiFlagSet flags2;

    /**
     * Drops the bidi controls LRM, RLM, LRE, RLE, PDF, LRO and RLO from the result.
     */
    public boolean removeMarkers;

    /**
     * Makes the result a text that orders back into the source, with the LRM and RLM marks that
     * this needs.
     */
    public boolean insertMarkers;

    /**
     * Uses a reordering that its reverse undoes.
     */
    public boolean roundTrip;
}
