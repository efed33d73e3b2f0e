package com.dranoria.utils;

public class AudioUtil {
	private static final String TAG = "AudioUtil";
	
	/**
	 * Packs a two-byte AudioSpecificConfig: 5 bits profile, 4 bits rate index, 4 bits channels, 3
	 * zero bits. Returns null for an unlisted rate.
	 */
	public static byte[] generateAudioSpecificTag(
			int audioProfile, int sampleRe, int channelCount) {
		int IdSampleRate = -1;
		switch (sampleRe) {
        case 96000:
        	IdSampleRate = 0x0;
            break;
        case 88200:
        	IdSampleRate = 0x1;
            break;
        case 64000:
        	IdSampleRate = 0x2;
            break;
        case 48000:
        	IdSampleRate = 0x3;
            break;
        case 44100:
        	IdSampleRate = 0x4;
            break;
        case 32000:
        	IdSampleRate = 0x5;
            break;
        case 24000:
        	IdSampleRate = 0x6;
            break;
        case 22050:
        	IdSampleRate = 0x7;
            break;
        case 16000:
        	IdSampleRate = 0x8;
            break;
        case 12000:
        	IdSampleRate = 0x9;
            break;
        case 11025:
        	IdSampleRate = 0xa;
            break;
        case 8000:
        	IdSampleRate = 0xb;
            break;
        default:
        	IdSampleRate = -1;
        	LogUtil.e(TAG, "generateAudioSpecificTag: " + sampleRe + " is not match");
            break;
        }
		
		if (IdSampleRate >= 0) {
			byte[] data = new byte[2];
			// Example: profile 2, 44100 Hz (index 4) and 2 channels give 0x12 0x10. A channelCount
			// above 15 would overwrite the index's low bit.
			data[0] = (byte)((audioProfile << 3) & 0xff | (IdSampleRate >> 1) & 0xff);
			data[1] = (byte)((IdSampleRate << 7) & 0xff | (channelCount << 3) & 0xff);
			
			return data;
		} else {
			return null;
		}
	}
	
	
}
