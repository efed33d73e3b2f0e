package com.dranoria.utils.algorithm;

/**
 * A red-black tree below the node passed in, which stays its root; getValue returns the key when a
 * node holds it, else -1.
 */
public class RedBlackTree extends Tree {

    @Override
    public void add(Node n, int key) {
        Node z = attach(n, key);
        if (z == null) {
            return;
        }
        z.mIsRed = true;
        while (z != n && z.mParent.mIsRed) {
            Node p = z.mParent;
            Node g = p.mParent;
            boolean left = p == g.mLeft;
            Node uncle = child(g, !left);
            if (isRed(uncle)) {
                p.mIsRed = false;
                uncle.mIsRed = false;
                g.mIsRed = true;
                z = g;
            } else {
                if (z == child(p, !left)) {
                    z = rotate(n, p, left);
                    p = z.mParent;
                }
                p.mIsRed = false;
                g.mIsRed = true;
                rotate(n, g, !left);
            }
        }
        n.mIsRed = false;
    }

    @Override
    public void delete(Node n, int key) {
        Node d = findToDelete(n, key);
        if (d == null) {
            return;
        }
        Node child = d.mLeft != null ? d.mLeft : d.mRight;
        if (child != null) {
            child.mIsRed = false;
        } else if (d != n && !d.mIsRed) {
            fixBlackLeaf(n, d);
        }
        unlink(n, d);
    }
    
    @Override
    public int getValue(Node n, int key) {
        Node found = find(n, key);
        return found == null ? -1 : (int) found.mKey;
    }

    /**
     * Restores the black count for the black leaf x before it is unlinked.
     */
    private static void fixBlackLeaf(Node root, Node x) {
        while (x != root && !x.mIsRed) {
            Node p = x.mParent;
            boolean left = x == p.mLeft;
            Node w = child(p, !left);
            if (w.mIsRed) {
                w.mIsRed = false;
                p.mIsRed = true;
                p = rotate(root, p, left);
                w = child(p, !left);
            }
            if (!isRed(w.mLeft) && !isRed(w.mRight)) {
                w.mIsRed = true;
                x = p;
            } else {
                if (!isRed(child(w, !left))) {
                    child(w, left).mIsRed = false;
                    w.mIsRed = true;
                    rotate(root, w, !left);
                    w = child(p, !left);
                }
                w.mIsRed = p.mIsRed;
                p.mIsRed = false;
                child(w, !left).mIsRed = false;
                rotate(root, p, left);
                x = root;
            }
        }
        x.mIsRed = false;
    }

    private static boolean isRed(Node n) {
        return n != null && n.mIsRed;
    }

    /**
     * Turns x down to the left (or right) under its other child y, and returns the node that then
     * holds x's key. At the root, x and y exchange keys and colours and their children are
     * relinked, so that the root Node stays on top.
     */
    private static Node rotate(Node root, Node x, boolean left) {
        Node y = child(x, !left);
        if (x != root) {
            link(x.mParent, y, x.mParent.mLeft == x);
            link(x, child(y, left), !left);
            link(y, x, left);
            return x;
        }
        long key = x.mKey;
        x.mKey = y.mKey;
        y.mKey = key;
        boolean red = x.mIsRed;
        x.mIsRed = y.mIsRed;
        y.mIsRed = red;
        link(x, child(y, !left), !left);
        link(y, child(y, left), !left);
        link(y, child(x, left), left);
        link(x, y, left);
        return y;
    }

}
