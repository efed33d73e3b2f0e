/*
 * Reads a transport packet's adaptation field at pos: the length byte, eight one-bit flags from
 * the next byte, then a PCR from the six bytes after that. The PCR is decoded whatever m_PCR_flag
 * says, so buf must hold 8 bytes from pos.
 */
package com.dranoria.utils.media.ts;

// ///////////////////////////////////////////////////////
// 如果固定包头字节的中标识域适配域是否存在的 2bit 中标识是 01 则接下去的都是 pes 包而如果是 11 则接下去的是带有 pcr 的包头
public class PESAdaptationField {

	/**
	 * Counts the bytes that follow this one; parse reads them without checking it.
	 */
	int m_adaptation_field_length;                  //固定为： 1 byte
	byte m_discontinuty_indicator;                  //1bit
	byte m_random_access_indicator;                 //1bit
	byte m_elementary_stream_priority_indicator;    //表示此 PES 包有效载荷中数据的优先级。相对于同一个 PID中的其他 PES 包, 此指示器指出此 PES
												    //包有效载荷中数据的优先级。该位“ 1”指示此有效载荷中的数据具有较高的优先级。
    												//即使此数据使用 VBR，此字段也可以为 1，但仍可标识为高优先级。
	byte m_PCR_flag;                                //1bit
	byte m_OPCR_flag;                               //1bit
	byte m_splicing_point_flag;                     //1bit
	byte m_transport_private_data_flag;             //1bit
	byte m_adaptation_field_extension_flag;         //1bit
	
	byte m_reserved;
	long m_program_clock_reference_base;            //33 bits
	short m_program_clock_reference_extension;      //9 bits

	public void parse(byte[] buf, int pos) {
		m_adaptation_field_length = buf[pos] & 0xff; //1 byte
		m_discontinuty_indicator = (byte)((buf[pos+1]>>7) & 0x1);
		m_random_access_indicator = (byte)((buf[pos+1]>>6) & 0x1);
		m_elementary_stream_priority_indicator = (byte)((buf[pos+1]>>5) & 0x1);
		m_PCR_flag = (byte)((buf[pos+1]>>4) & 0x1);
		m_OPCR_flag = (byte)((buf[pos+1]>>3) & 0x1);
		m_splicing_point_flag = (byte)((buf[pos+1]>>2) & 0x1);
		m_transport_private_data_flag = (byte)((buf[pos+1]>>1) & 0x1);
		m_adaptation_field_extension_flag = (byte)(buf[pos+1] & 0x1);

		// pcr: 33 bits base, 6 bits 保留, 9 bits extension
		
		m_program_clock_reference_base =  (long)buf[pos+2]<<25 & 0x1fe000000L |
		                                           (long)buf[pos+3]<<17 & 0x1fe0000L |
		                                           (long)buf[pos+4]<<9  & 0x1fe00L   |
		                                           (long)buf[pos+5]<<1  & 0x1feL     |
		                                           (long)buf[pos+6]>>7  & 0x1L;
		
		// The base above takes bytes 2 to 5 whole plus the top bit of byte 6 (4 × 8 + 1 = 33
		// bits). Each byte is shifted into place and masked, which drops the sign extension of
		// negative bytes. The 6 reserved bits are skipped. The extension is bit 0 of byte 6 above
		// byte 7; for example, 0x81 0x2C gives 256 + 44 = 300.
		m_program_clock_reference_extension =(short)( (buf[pos+6]<<8) & 0x100 | (buf[pos+7] & 0xff) );
		
		
		if (TSUtil.mDebug) {
	          System.out.println("PESAdaptationField: m_adaptation_field_length = " + m_adaptation_field_length);
	          System.out.println("PESAdaptationField: m_adaptation_field_extension_flag = " + m_adaptation_field_extension_flag);
	          System.out.println("PESAdaptationField: m_transport_private_data_flag = " + m_transport_private_data_flag);
	          System.out.println("PESAdaptationField: m_splicing_point_flag = " + m_splicing_point_flag);
	          System.out.println("PESAdaptationField: m_PCR_flag = " + m_PCR_flag);
	          System.out.println("PESAdaptationField: m_OPCR_flag = " + m_OPCR_flag);
	          System.out.println("PESAdaptationField: m_elementary_stream_priority_indicator = " + m_elementary_stream_priority_indicator);
	          System.out.println("PESAdaptationField: m_random_access_indicator = " + m_random_access_indicator);
	          System.out.println("PESAdaptationField: m_discontinuty_indicator = " + m_discontinuty_indicator);
	          System.out.println("PESAdaptationField: m_program_clock_reference_base = " + m_program_clock_reference_base);
	          System.out.println("PESAdaptationField: m_program_clock_reference_extension = " + m_program_clock_reference_extension);
		}
		
	}
}
