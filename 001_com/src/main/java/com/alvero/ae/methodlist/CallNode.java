package com.alvero.ae.methodlist;

/**
 * Every value shown by CallTreeRenderer must implement this type, since configure casts to it.
 */
public interface CallNode {
    // does not have any members, all pattern match is done via instanceof at the moment
}
