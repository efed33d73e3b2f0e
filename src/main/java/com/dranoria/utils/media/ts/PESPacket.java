/*
 * Decodes a PES header that starts at its 3-byte start code: stream id, packet length, two flag
 * bytes and the header data length. When the flags say PTS only, it also decodes the 33-bit PTS.
 * m_start_code is never filled.
 */
package com.dranoria.utils.media.ts;

// ///////////////////////////////////////////////////////////
// pes 数据包解析结构体
public class PESPacket {
    public  byte[]m_start_code;        //3 bytes
    public  int m_stream_id;           //1 byte
    public  int m_packet_len;          //2 bytes

    public  byte m_scrambling_control;
    public  byte m_priority;
    public  byte m_data_alignment_indicator;
    public  byte m_copyright;
    public  byte m_original_or_copy;

    public  byte m_PTS_DTS_flags;
    public  byte m_ESCR_flag;
    public  byte m_ES_rate_flag;
    public  byte m_DSM_trick_mode_flag;
    public  byte m_additional_copy_info_flag;
    public  byte m_CRC_flag;
    public  byte m_extension_flag;
    public  int m_header_data_length;

    public  long m_PTS; // 33 bits
    
	/**
	 * pos is local, so the caller's offset does not move. With a PTS, bytes up to the original pos
	 * plus 13 are read, so buf needs 14 bytes from there.
	 */
	public void parse(byte[] buf, int pos) {
		// 跳过 3 字节 start code
		pos += 3;
		
		m_stream_id = buf[pos] & 0xff;              //1 byte
		m_packet_len = ((buf[pos+1]<<8) & 0xff00 | buf[pos+2] & 0xff);    //2 bytes
		
		m_scrambling_control = (byte)((buf[pos+3]>>4) & 0x03);
		m_priority = (byte)((buf[pos+3]>>3) & 0x01);
		m_data_alignment_indicator = (byte)((buf[pos+3]>>2) & 0x01);
		m_copyright = (byte)((buf[pos+3]>>1) & 0x01);
		m_original_or_copy = (byte)(buf[pos+3] & 0x01);

		m_PTS_DTS_flags = (byte)((buf[pos+4]>>6) & 0x03);
		m_ESCR_flag = (byte)((buf[pos+4]>>5) & 0x01);
		m_ES_rate_flag = (byte)((buf[pos+4]>>4) & 0x01);
		m_DSM_trick_mode_flag = (byte)((buf[pos+4]>>3) & 0x01);
		m_additional_copy_info_flag =(byte)( (buf[pos+4]>>2) & 0x01);
		m_CRC_flag = (byte)((buf[pos+4]>>1) & 0x01);
		m_extension_flag = (byte)(buf[pos+4] & 0x01);

		m_header_data_length = buf[pos+5] & 0xff;

		// Reset so that a PTS from an earlier parse does not remain. It is decoded only for flags
		// value 2; for any other value, including 3, it stays 0.
		m_PTS = 0;
		if (m_PTS_DTS_flags == 0x02) {              /* 0 0 1 0*/
		    // 3 + 8 + 7 + 8 + 7 = 33 bits, 跳过 marker bit
			m_PTS |= buf[pos+6]>>1 & 0x07;
			m_PTS <<= 8;

			m_PTS |= buf[pos+7] & 0xff;
			m_PTS <<= 7;

			m_PTS |= buf[pos+8]>>1 & 0x7f;
			m_PTS <<= 8;

			m_PTS |= buf[pos+9] & 0xff;
			m_PTS <<= 7;

			m_PTS |= buf[pos+10]>>1 & 0x7f;
		}
		
		if (TSUtil.mDebug) {
	        System.out.println("PESPacket: m_stream_id = " + m_stream_id);
	        System.out.println("PESPacket: m_packet_len = " + m_packet_len);
	        System.out.println("PESPacket: m_scrambling_control = " + m_scrambling_control);
	        System.out.println("PESPacket: m_priority = " + m_priority);
	        System.out.println("PESPacket: m_data_alignment_indicator = " + m_data_alignment_indicator);
	        System.out.println("PESPacket: m_copyright = " + m_copyright);
	        System.out.println("PESPacket: m_original_or_copy = " + m_original_or_copy);
	        System.out.println("PESPacket: m_PTS_DTS_flags = " + m_PTS_DTS_flags);
	        System.out.println("PESPacket: m_ESCR_flag = " + m_ESCR_flag);
	        System.out.println("PESPacket: m_ES_rate_flag = " + m_ES_rate_flag);
	        System.out.println("PESPacket: m_DSM_trick_mode_flag = " + m_DSM_trick_mode_flag);
	        System.out.println("PESPacket: m_additional_copy_info_flag = " + m_additional_copy_info_flag);
	        System.out.println("PESPacket: m_CRC_flag = " + m_CRC_flag);
	        System.out.println("PESPacket: m_extension_flag = " + m_extension_flag);
	        System.out.println("PESPacket: m_header_data_length = " + m_header_data_length);
	        System.out.println("PESPacket: m_PTS = " + m_PTS);
		}
	}
}
