/*
 * Decodes a Program Map Table section into fields and a list of its elementary stream entries.
 * parse reads the fixed header starting at the table_id byte. It then uses the section and program
 * info lengths to find and bound the stream entries, and hands each one to a new PMTStream, whose
 * mLengthStream sets the step to the next entry.
 */
package com.dranoria.utils.media.ts;

import java.util.LinkedList;
import java.util.List;

/**
 * Program Map Table.定义Program的内容。包含视音频流的PID、Description、Program Clock Reference。
 */
public class PMT {
    /**
     * PMT表的table_id字段写入到这里.
     */
    int m_table_id;                                // | 8 |

    /**
     * 这里设置为1.
     */
    byte m_section_syntax_indicator;            // | 1 |
    /**
     * 这里设置为0.
     */
    byte m_zero;                                // | 1 |

    /**
     * 保留.
     */
    byte m_reserved_1;                            // | 2 |

    /**
     * 这个12bit字段首先有两个bit置为"00"，然后的10bit表示随后的字段的长度。
     */
    short m_section_length;                        // | 12 |

    /**
     * 该PMT表所对应的节目号.
     */
    int m_program_number;                        // | 16 |

    /**
     * 保留.
     */
    byte m_reserved_2;                            // | 2 |
    /**
     * PMT表的版本号.
     */
    byte m_version_number;                        // | 5 |
    /**
     * 接收机或者解码器必须去判断下一个应该发送的PMT表是否是当前表。
     */
    byte m_current_next_indicator;                // | 1 |

    /**
     * 包的序列号，初始为0.
     */
    int m_section_number;                        // | 8 |

    /**
     * PMT表的最后一个包的序号。
     */
    int m_last_section_number;                    // | 8 |

    /**
     * 保留.
     */
    byte m_reserved_3;                            // | 3 |

    /**
     * 程序中用于PCR域的PID.
     */
    short m_PCR_PID;                            // | 13 |

    /**
     * 保留.
     */
    byte m_reserved_4;                            // | 4 |
    /**
     * 前两bit应该设置为"00"。它指明了后边的描述信息的字节长度。
     */
    short m_program_info_length;                // | 12 |

    int m_program_num;

    /**
     * One PMTStream per stream entry, in the order they appear in the section; parse appends to it
     * without clearing it first.
     */
    List<PMTStream> mListPMTStream = new LinkedList<PMTStream>();

    int m_CRC_32;                                // | 32 |


    /**
     * off must index the table_id byte with the 12 header bytes after it in the array; only the
     * stream entries are bounds-checked.
     */
    public void parse(byte[] bytes, int off) {
        int i;
        m_table_id = bytes[off] & 0x0ff;
        m_section_syntax_indicator = (byte) ((bytes[off + 1] >> 7) & 0x01);
        // The shift sign-extends the high byte, but the 0x0fff mask keeps only the 12 length bits;
        // e.g. bytes 0xB0 0x17 give 0x017 = 23.
        m_section_length = (short) (((bytes[off + 1] << 8) | (bytes[off + 2] & 0x0ff)) & 0x0fff);
        m_program_number = ((bytes[off + 3] & 0x0ff) << 8) | (bytes[off + 4] & 0x0ff);
        m_version_number = (byte) ((bytes[off + 5] >> 1) & 0x1f);
        m_current_next_indicator = (byte) ((bytes[off + 5]) & 0x01);
        m_section_number = bytes[off + 6] & 0x0ff;
        m_last_section_number = bytes[off + 7] & 0x0ff;
        m_PCR_PID = (short) (((bytes[off + 8] << 8) | (bytes[off + 9] & 0x0ff)) & 0x1fff);
        m_program_info_length = (short) (((bytes[off + 10] << 8) | (bytes[off + 11] & 0x0ff)) & 0x0fff);
        if (TSUtil.mDebug) {
            System.out.println("PMT: m_table_id = " + m_table_id);
            System.out.println("PMT: m_section_syntax_indicator = " + m_section_syntax_indicator);
            System.out.println("PMT: m_section_length = " + m_section_length);
            System.out.println("PMT: m_program_number = " + m_program_number);
            System.out.println("PMT: m_current_next_indicator = " + m_current_next_indicator);
            System.out.println("PMT: m_section_number = " + m_section_number);
            System.out.println("PMT: m_last_section_number = " + m_last_section_number);
            System.out.println("PMT: m_PCR_PID = " + m_PCR_PID);
            System.out.println("PMT: m_program_info_length = " + m_program_info_length);
        }
        // ES流条目位于节目描述信息之后, 末尾4字节为CRC_32
        i = 0;
        // section_length counts the 9 fixed bytes after itself, the program descriptors, the
        // stream entries and the 4-byte CRC, so this bound is the stream bytes alone; e.g. length
        // 23 with no program descriptors leaves 10 bytes, two 5-byte entries, and a result of zero
        // or less parses no entries.
        while (i < m_section_length - 13 - m_program_info_length) {
            // Entries begin after the 12 header bytes and the program descriptors.
            int streamOff = off + 12 + m_program_info_length + i;
            // Stops before an entry whose 5-byte fixed part would run past the end of the array.
            if (streamOff < 0 || streamOff + 5 > bytes.length) {
                break;
            }
            PMTStream ps = new PMTStream();
            ps.parse(bytes, streamOff);
            // Each entry is at least 5 bytes long, so i always grows and the loop ends.
            i += ps.mLengthStream;
            mListPMTStream.add(ps);
        }
    }
}
