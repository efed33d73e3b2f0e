package com.dranoria.utils.algorithm;

/**
 * Each operation takes the node to start from, so the tree holds no root itself.
 */
public abstract class Tree {

    public abstract void add(Node n, int key);
    
    public abstract void delete(Node n, int key);
    
    public abstract int getValue(Node n, int key);

    protected static Node child(Node n, boolean left) {
        return left ? n.mLeft : n.mRight;
    }

    protected static void link(Node parent, Node child, boolean left) {
        if (left) {
            parent.mLeft = child;
        } else {
            parent.mRight = child;
        }
        if (child != null) {
            child.mParent = parent;
        }
    }

    /**
     * Returns the node below n that holds key, or null.
     */
    protected static Node find(Node n, int key) {
        while (n != null && n.mKey != key) {
            n = child(n, n.mKey > key);
        }
        return n;
    }

    /**
     * Walks down from n toward where key belongs and attaches a new node at the missing child
     * where the walk ends; returns it, or null at an equal key.
     */
    protected static Node attach(Node n, int key) {
        if (n.mKey == key) {
            return null;
        }
        boolean left = n.mKey > key;
        if (child(n, left) != null) {
            return attach(child(n, left), key);
        }
        Node added = new Node();
        added.mKey = key;
        link(n, added, left);
        return added;
    }

    /**
     * Returns the node below n that holds key, or null; one with two children first takes its
     * in-order successor's key, and the successor is returned. The node returned has at most one child.
     */
    protected static Node findToDelete(Node n, int key) {
        Node found = find(n, key);
        if (found == null || found.mLeft == null || found.mRight == null) {
            return found;
        }
        Node successor = found.mRight;
        while (successor.mLeft != null) {
            successor = successor.mLeft;
        }
        found.mKey = successor.mKey;
        return successor;
    }

    /**
     * Unlinks d, which has at most one child; the child takes its place. The root stays: it takes
     * its child's key and children instead, and with no child it is left as it is.
     */
    protected static void unlink(Node root, Node d) {
        Node child = d.mLeft != null ? d.mLeft : d.mRight;
        if (d != root) {
            link(d.mParent, child, d.mParent.mLeft == d);
        } else if (child != null) {
            d.mKey = child.mKey;
            link(d, child.mLeft, true);
            link(d, child.mRight, false);
        }
    }

}
