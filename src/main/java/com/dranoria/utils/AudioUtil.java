/*
 * Builds the two-byte AAC AudioSpecificConfig header from an audio object type, a sample rate and
 * a channel count.
 */
package com.dranoria.utils;

public class AudioUtil {
	private static final String TAG = "AudioUtil";
	
	/**
	 * Returns null for any rate outside the twelve listed cases. audioProfile keeps only its low 5
	 * bits, and a channelCount above 15 spills into the sample-rate bit.
	 */
	public static byte[] generateAudioSpecificTag(
			int audioProfile, int sampleRate, int channelCount) {
		int sampleRateIndex = -1;
		switch (sampleRate) {
        case 96000:
        	sampleRateIndex = 0x0;
            break;
        case 88200:
        	sampleRateIndex = 0x1;
            break;
        case 64000:
        	sampleRateIndex = 0x2;
            break;
        case 48000:
        	sampleRateIndex = 0x3;
            break;
        case 44100:
        	sampleRateIndex = 0x4;
            break;
        case 32000:
        	sampleRateIndex = 0x5;
            break;
        case 24000:
        	sampleRateIndex = 0x6;
            break;
        case 22050:
        	sampleRateIndex = 0x7;
            break;
        case 16000:
        	sampleRateIndex = 0x8;
            break;
        case 12000:
        	sampleRateIndex = 0x9;
            break;
        case 11025:
        	sampleRateIndex = 0xa;
            break;
        case 8000:
        	sampleRateIndex = 0xb;
            break;
        default:
        	sampleRateIndex = -1;
        	LogUtil.e(TAG, "generateAudioSpecificTag: " + sampleRate + " is not match");
            break;
        }
		
		if (sampleRateIndex >= 0) {
			byte[] data = new byte[2];
			// The fields are 5 bits of profile, then a 4-bit index split across the byte boundary,
			// then 4 bits of channels and 3 zero bits. For example, profile 2 at 44100 Hz (index
			// 4) with 2 channels gives 0x12 0x10.
			data[0] = (byte)((audioProfile << 3) & 0xff | (sampleRateIndex >> 1) & 0xff);
			// The index's low bit becomes bit 7 here, so 48000 Hz (index 3) sets 0x80.
			data[1] = (byte)((sampleRateIndex << 7) & 0xff | (channelCount << 3) & 0xff);
			
			return data;
		} else {
			return null;
		}
	}
	
	
}
