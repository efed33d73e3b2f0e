package com.dranoria.utils.media.ts;

import java.util.LinkedList;
import java.util.List;

//i ISO13818-1 PSI 规定PAT 描述了该TS 流中所包含的所有节目内容，每个节目以Program Number 来标识，每个Program Number 在PAT 中都对应一个PID，下图是PAT 的数据结构。
//ii PAT 表描述节目所在的完整的TS 流的位置，因此每个TS 流中都要求包含有完整的PAT 表，而且PAT 表必须以一个单独的TS 包的形式传送，不能包含在其它节目的流中。网络标识PID 为0x0000。
//PAT 表的数据结构如下：
//
//名称	 长度	 助记符	 描述
//表ID	  8bits	    uimsbf  固定为0x00，标志该表是PAT 表
//section_syntax_indicator 	1bit   bslbf  固定为1
//"0" 	1bit 	    bslbf	
//保留	2bits	   bslbf	  
//section_length  	12bits  uimsbf    表的总字节数，包括CRC32
//transport_stream_id  	16bits 	  uimsbf  该传输流的ID，区别于同一网络中其它多路复用流
//保留	2bits 	   bslbf	  
//version_number	5bits	uimsbf 	范围0-31，表示PAT 的版本号
//current_next_indicator	1bit	bslbf	发送的PAT 表是当前有效还是下一个PAT 有效
//section_number	8bits	uimsbf 	分段的号码。PAT 可能分为多段传输，第一段为0，以后每个分段加1
//last_section_number	8bits	uimsbf	PAT 的最后一个序号
//program_number	16bit 	uimsbf	节目号为0x0000 时，表示这是NIT，节目号为0x0001 时，代表PAT 包含有程序、PMT 的映射表，其它的PMT 的PID
//保留	3bits 	bslbf	 	
//网络PID 	13bits	uimsbf	NIT 的PID
//节目 PID 	13bits 	uimsbf	节目映射表的PID
//CRC_32	32bits	rpchof	CRC32 校验码(编码同ISO/IEC13818-1)

public class PAT {
	int m_table_id;
	byte m_section_syntax_indicator;
	byte m_zero;
	byte m_reserved_1;
	short m_section_length;
	short m_transport_stream_id;
	byte m_reserved_2;
	byte m_version_number;
	byte m_current_next_indicator;
	int m_section_number;
	int m_last_section_number;
	int m_program_num;
	List<PATProgram> mListProgram = new LinkedList<PATProgram>();
	int m_CRC_32;

	/**
	 * pos points at the table_id byte. version_number and the reserved bits are not extracted.
	 */
	public void parse(byte[] buf, int pos) {
		m_table_id = (buf[pos] & 0xff);
		m_section_syntax_indicator = (byte) ((buf[pos + 1] >> 7) & 0x1);
		// Low nibble of byte 1 and all of byte 2. Example: 0xB0, 0x0D gives 13.
		m_section_length = (short) ((buf[pos + 1] << 8) & 0x0f00 | buf[pos + 2]
				& 0xff);
		// Stored in a short, so ids above 0x7fff come out negative.
		m_transport_stream_id = (short) ((buf[pos + 3] << 8) & 0xff00 | buf[pos + 4]
				& 0xff);
		m_current_next_indicator = (byte) (buf[pos + 5] & 0x01);
		m_section_number = buf[pos + 6] & 0xff;
		m_last_section_number = buf[pos + 7] & 0xff;
		if (TSUtil.mDebug) {
			System.out.println("PAT: m_table_id = " + m_table_id);
			System.out.println("PAT: m_section_syntax_indicator = "
					+ m_section_syntax_indicator);
			System.out.println("PAT: m_section_length = " + m_section_length);
			System.out.println("PAT: m_transport_stream_id = "
					+ m_transport_stream_id);
			System.out.println("PAT: m_current_next_indicator = "
					+ m_current_next_indicator);
			System.out.println("PAT: m_section_number = " + m_section_number);
			System.out.println("PAT: m_last_section_number = "
					+ m_last_section_number);
		}

		// 节目数 = (section_length - 9) / 4, 每个节目 4 字节
		// Programs start 8 bytes in. section_length counts 5 header bytes after itself plus the
		// 4-byte CRC, so program bytes = section_length - 9. With 13 that is one entry (n = 0
		// only). The loop also stops at the end of buf. Entries are appended, so parsing the same
		// object twice keeps the earlier ones.
		for (int n = 0; n < m_section_length - 9 && pos + 8 + n + 4 <= buf.length; n += 4) {
			PATProgram program = new PATProgram();
			program.parse(buf, pos + 8 + n);
			mListProgram.add(program);
		}
	}
}
