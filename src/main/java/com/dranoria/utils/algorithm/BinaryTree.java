package com.dranoria.utils.algorithm;

/**
 * A plain binary search tree below the node passed in; getValue returns the key when a node holds
 * it, else -1.
 */
public class BinaryTree extends Tree {

    @Override
    public void add(Node n, int key) {
        attach(n, key);
    }

    @Override
    public void delete(Node n, int key) {
        Node d = findToDelete(n, key);
        if (d != null) {
            unlink(n, d);
        }
    }

    @Override
    public int getValue(Node n, int key) {
        Node found = find(n, key);
        return found == null ? -1 : (int) found.mKey;
    }

}
