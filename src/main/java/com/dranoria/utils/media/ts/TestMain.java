/*
 * Runs a quick check of byte widening, shifting and masking, then parses one TS file with a
 * listener that prints the length of each SPS/PPS, video and audio buffer it receives. All
 * callbacks run on the main thread inside parseTSFile.
 */
package com.dranoria.utils.media.ts;

public class TestMain {
    public static void main(String[] args) {
        // 0x41 widened and shifted gives 0x4100; masking with 0x1f00 keeps 0x0100, so this prints
        // 256.
        byte test = (byte)0x41;
        int testi = test;
        testi <<= 8;
        System.out.println("testi = " + (testi & 0x1f00));

        TSUtil.OnTSFramesListener listener = new TSUtil.OnTSFramesListener() {
            @Override
            public void onVideoSPSAndPPS(byte[] buffer) {
                System.out.println("onVideoSPSAndPPS: buffer.length = " + buffer.length);
            }

            // Not part of the interface: the three-argument form that TSUtil calls prints through it.
            public void onVideoFrame(byte[] frame, long pts) {
                System.out.println("onVideoFrame: frame.length = " + frame.length);
            }

            @Override
            public void onVideoFrame(byte[] bufferFrame, long pts, boolean isIFrame) {
                onVideoFrame(bufferFrame, pts);
            }

            @Override
            public void onAudioFrame(byte[] frame, long pts) {
                System.out.println("onAudioFrame: frame.length = " + frame.length);
            }
        };
        TSUtil u = new TSUtil();
        u.setOnTSFramesListener(listener);
        // With no argument a fixed local path is used; a missing file is only logged.
        u.parseTSFile(args.length > 0 ? args[0] : "C:\\Users\\alice\\Documents\\WeChat Files\\alice_account\\Files\\Recusb_20181106_121928\\Recusb_20181106_121928.ts");
    }
}
