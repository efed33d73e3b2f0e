/*
 * Plain JUnit tests of BinaryTree and RedBlackTree, which change a tree in place through the root
 * Node the caller holds: that object stays the same across rotations and deletions and only its
 * fields change, so the tests keep using root. walk gives the in-order keys and the height while
 * checking parent links, assertKeys compares the keys, and blackCount checks the red-black rules.
 */
package com.dranoria.utils.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TreeTest {

	private static Node root(int key) {
		Node root = new Node();
		root.mKey = key;
		return root;
	}

	/** Adds n's keys in order to keys, checking parent links; returns the height. */
	private static int walk(Node n, List<Long> keys) {
		if (n == null) {
			return 0;
		}
		// A child whose mParent is stale, as after a rotation that misses a link, fails here.
		for (Node c : new Node[] {n.mLeft, n.mRight}) {
			if (c != null) {
				assertSame(n, c.mParent);
			}
		}
		int left = walk(n.mLeft, keys);
		keys.add(n.mKey);
		return Math.max(left, walk(n.mRight, keys)) + 1;
	}

	private static void assertKeys(Node root, long... expected) {
		List<Long> keys = new ArrayList<Long>();
		walk(root, keys);
		List<Long> want = new ArrayList<Long>();
		for (long k : expected) {
			want.add(k);
		}
		assertEquals(want, keys);
	}

	/** Checks the red-black rules below n; returns its black count. */
	private static int blackCount(Node n) {
		if (n == null) {
			return 1;
		}
		if (n.mIsRed) {
			assertFalse(n.mLeft != null && n.mLeft.mIsRed || n.mRight != null && n.mRight.mIsRed);
		}
		int left = blackCount(n.mLeft);
		// Both sides need the same count; a null leaf counts 1, so a black node with two red
		// leaves returns 2.
		assertEquals(left, blackCount(n.mRight));
		return left + (n.mIsRed ? 0 : 1);
	}

	@Test
	public void binaryTree() {
		BinaryTree tree = new BinaryTree();
		Node root = root(50);
		// The second 30 is a duplicate and is ignored, as the expected keys hold it once.
		for (int key : new int[] {30, 70, 20, 40, 60, 80, 30}) {
			tree.add(root, key);
		}
		assertKeys(root, 20, 30, 40, 50, 60, 70, 80);
		assertEquals(30, root.mLeft.mKey);
		assertEquals(20, root.mLeft.mLeft.mKey);
		assertEquals(40, root.mLeft.mRight.mKey);
		assertEquals(70, root.mRight.mKey);
		assertEquals(60, root.mRight.mLeft.mKey);
		assertEquals(80, root.mRight.mRight.mKey);
		assertEquals(40, tree.getValue(root, 40));
		assertEquals(-1, tree.getValue(root, 45));

		// 30 has two children, 20 is then a leaf, the root 50 has two children and 45 is absent;
		// the root keeps its Node and takes 60, the smallest key on its right.
		tree.delete(root, 30);
		tree.delete(root, 20);
		tree.delete(root, 50);
		tree.delete(root, 45);
		assertKeys(root, 40, 60, 70, 80);
		assertEquals(60, root.mKey);

		// The root with one child takes the child's place; a lone root stays.
		tree.delete(root, 40);
		tree.delete(root, 60);
		assertKeys(root, 70, 80);
		assertEquals(70, root.mKey);
		tree.delete(root, 80);
		tree.delete(root, 70);
		assertKeys(root, 70);
	}

	@Test
	public void redBlackTree() {
		RedBlackTree tree = new RedBlackTree();
		Node root = root(1);
		long[] all = new long[63];
		// The root already holds 1, so the first add is a duplicate; adding in ascending order
		// forces repeated rotations.
		for (int key = 1; key <= 63; key++) {
			tree.add(root, key);
			all[key - 1] = key;
		}
		assertFalse(root.mIsRed);
		assertNull(root.mParent);
		blackCount(root);
		// A red-black tree's height is at most 2 log2(n + 1), which is 12 for 63 keys.
		assertTrue(walk(root, new ArrayList<Long>()) <= 12);
		assertKeys(root, all);
		assertEquals(40, tree.getValue(root, 40));
		assertEquals(-1, tree.getValue(root, 64));

		// The root's key goes too; the set needs the sibling's rotations, at the root among them.
		List<Integer> gone = Arrays.asList(21, 32, (int) root.mKey, 42, 48, 1, 2, 3, 63, 62, 61, 30, 31, 29);
		List<Long> rest = new ArrayList<Long>();
		for (long key : all) {
			// gone holds Integer values, so the key is cast; a Long would never match.
			if (!gone.contains((int) key)) {
				rest.add(key);
			}
		}
		for (int key : gone) {
			tree.delete(root, key);
			assertFalse(root.mIsRed);
			blackCount(root);
		}
		List<Long> keys = new ArrayList<Long>();
		walk(root, keys);
		assertEquals(rest, keys);
		assertEquals(-1, tree.getValue(root, 21));

		// An inner child turns twice, the second time at the root.
		Node small = root(10);
		tree.add(small, 30);
		tree.add(small, 20);
		assertKeys(small, 10, 20, 30);
		assertEquals(20, small.mKey);
		blackCount(small);
	}
}
