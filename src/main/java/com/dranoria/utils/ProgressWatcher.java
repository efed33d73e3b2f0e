/*
 * Callback that receives progress as an int percentage.
 */
package com.dranoria.utils;

public interface ProgressWatcher {
	void updateProgress(int percentage);
}
