package com.dranoria.utils.algorithm;

/**
 * Each operation takes the node to start from, so the tree holds no root itself.
 */
public abstract class Tree {

    public abstract void add(Node n, int key);
    
    public abstract void delete(Node n, int key);
    
    public abstract int getValue(Node n, int key);

}
