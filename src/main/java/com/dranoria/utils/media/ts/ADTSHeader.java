/*
 * Holds the fields of the 7-byte ADTS header, but parse fills only the 13-bit aac_frame_length and
 * leaves the other fields unset.
 */
package com.dranoria.utils.media.ts;

// /////////////////////////////////////////////////////
// adts( audio data transport stream ) 数据包 7 个字节头
public class ADTSHeader {
	public short m_syncword;
	public byte m_ID;
	public byte m_layer;
	public byte m_protection_absent;
	public byte m_profile;
	public byte m_sampling_frequency_index;
	public byte m_private_bit;
	public byte m_channel_configuration;
	public byte m_original_copy;
	public byte m_home;
	public byte m_copyright_indentification_bit;
	public byte m_copyright_indentification_start;
	public int m_aac_frame_length;
	public short m_adts_buffer_fullness;
	public byte m_number_of_raw_data_blocks_in_frame;

	/**
	 * Low 2 bits of byte 3, all of byte 4 and the top 3 bits of byte 5. For example, 0x01, 0x02,
	 * 0x20 gives 2048 + 16 + 1 = 2065.
	 */
	public void parse(byte[] buf, int pos) {
		// 只解析 aac_frame_length (13 bits)
		m_aac_frame_length =
                (buf[pos + 3] & 0x03)<<11 |
                (buf[pos + 4] & 0xff)<<3 |
                (buf[pos + 5] & 0xe0)>>5;

		if (TSUtil.mDebug) {
			System.out.println("ADTSHeader: m_aac_frame_length = "
					+ m_aac_frame_length);
		}
	}
}
