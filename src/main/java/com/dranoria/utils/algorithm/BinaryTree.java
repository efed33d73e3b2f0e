package com.dranoria.utils.algorithm;

/**
 * All three operations leave the tree unchanged, and getValue always returns 0.
 */
public class BinaryTree extends Tree {

    @Override
    public void add(Node n, int key) {

    }

    @Override
    public void delete(Node n, int key) {

    }

    @Override
    public int getValue(Node n, int key) {
        return 0;
    }

}
