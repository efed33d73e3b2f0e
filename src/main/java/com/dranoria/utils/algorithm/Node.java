/*
 * Tree node holding a key, a colour flag and parent and child links.
 */
package com.dranoria.utils.algorithm;

public class Node {

    public long mKey = 0;
    public boolean mIsRed = false;
    public Node mLeft = null;
    public Node mRight = null;
    public Node mParent = null;

}
