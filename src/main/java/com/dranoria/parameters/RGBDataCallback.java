/*
 * Callback contract for receiving one buffer of RGB888 pixel bytes.
 */
package com.dranoria.parameters;

public interface RGBDataCallback {
    public void onRGB888DataCallback(byte[] rgb);
}
