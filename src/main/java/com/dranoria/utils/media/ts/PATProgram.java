/*
 * Decodes one 4-byte PAT program entry: a 16-bit program number, 3 reserved bits and a 13-bit PMT
 * PID.
 */
package com.dranoria.utils.media.ts;

public class PATProgram {

	public int m_program_number;
	public byte m_reserved_3;
	public short m_program_map_PID;

	public void parse(byte[] buf, int pos) {
		m_program_number = buf[pos] << 8 & 0xff00 | buf[pos + 1] & 0xff;
		m_reserved_3 = (byte) ((buf[pos + 2] >> 5) & 0x07);
		// The 0x1f mask keeps 13 bits; for example, bytes 0xE1 0x00 give 256.
		m_program_map_PID = (short) ((buf[pos + 2] & 0x1f) << 8 | buf[pos + 3]
				& 0xff);
		if (TSUtil.mDebug) {
			System.out.println("PATProgram: m_program_number = "
					+ m_program_number);
			System.out.println("PATProgram: m_reserved_3 = " + m_reserved_3);
			System.out.println("PATProgram: m_program_map_PID = "
					+ m_program_map_PID);
		}
	}

}
