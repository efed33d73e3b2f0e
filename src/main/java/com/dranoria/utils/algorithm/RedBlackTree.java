package com.dranoria.utils.algorithm;

public class RedBlackTree extends Tree {

    /**
     * Walks down from n toward where key belongs. It stops at an equal key or a missing child,
     * changing no node.
     */
    @Override
    public void add(Node n, int key) {
        if (n.mKey < key) {
            if (n.mRight != null) {
                add(n.mRight, key);
            }
        } else if (n.mKey > key) {
            if (n.mLeft != null) {
                add(n.mLeft, key);
            }
        }
    }

    @Override
    public void delete(Node n, int key) {

    }
    
    @Override
    public int getValue(Node n, int key) {
        return 0;
    }

}
