/*
 * Decodes the 4-byte header at the start of a transport stream packet into public fields.
 * parseTSHeader always reads from index 0, so the caller passes an array positioned at the
 * packet's sync byte. It returns -1 without touching the other fields when the sync byte is wrong,
 * and 0 after filling them all.
 */
package com.dranoria.utils.media.ts;

/**
 * Header of TS stream, 188 bytes for each TS packet.
 */
public class TSHeader {
    /**
     * 该字段是一个固定值，即使用0x47
     * ("01000111"；"G")作为一个TS包开始的标志。
     */
    public byte m_sync_byte;                        // | 8 |

    /**
     * 如果置位，它就表示相关联的传送包中至少有一个不可纠正的错误。
     */
    public byte m_transport_error_indicator;        // | 1 |

    /**
     * 在PES包的第一个TS包的情况下，这个字段置为"1"。 在PES包的其它TS包的情况下，
     * 这个字段置为"0" 。在多数情况下，PS信息也会放到这个标志的下边
     */
    public byte m_payload_unit_start_indicator;    // | 1 |

    /**
     * 标志着在相同的PID中此包和其它包相比的优先级""1" 表示高优先级。 "0"表示低优先级。
     * 这个位打上标志之后，包就会比那些没有打上标志的包更加的重要。
     */
    public byte m_transport_priority;                // | 1 |

    /**
     * 用于区分不同数据流的包标识符。
     */
    public int m_PID;                                // | 13 |

    /**
     * "00" 表示未被加密；“01”和“10”--- 表示被加密（偶数或者奇数钥匙加密）; "11"被使用在PES头元素上。
     */
    public byte m_transport_scrambling_control;    // | 2 |

    /**
     * 两位(pattern)用来决定后边是否需要填充域。 （ISO/IEC 13818-1，表2-3）。
     * 若果其是"01"的话就意味着后面只有负载而没有填充域。 “01”意味着只负载，
     * 没有调整域。“10”意味着有调整域没负载。“11” 意味着有负载有调整域。（此种情况，只有负载是 PES包的最后面）。如果只有有效载荷，
     * （m_adaptation_field_control为01或11）， TS包的有效载荷数据（Playload Data）应该紧随着TS包首部（Packet Header）后面。
     * 如果包中只包含部分PES数据或其它包特殊构建的私有数据，有效载荷中剩余的空间就应该用填充字节来填充。
     * 如果包含自适应域（m_adaptation_field_control为10或11），自适应域应该紧随着TS包首部后面，且有效载荷中的有效数据紧随着自适应域后面。
     * 在有效包和自适应域中的那些字节的总数应该为184。自适应域包括自适应域字段的第一个字节。
     */
    public byte m_adaptation_field_control;        // | 2 |

    /**
     * 每一个TS包都有一个连续计数字段与之相关联，它会随着连续的负载比特数据的传送而逐渐递增。
     * 连续计数字段的连续性，允许进行错误检测和恢复。
     * 连续计数为0-15，一发现16就会重新开始。调整域里边有一个编码域，它会创建一个不连续性条件，以便在编码上超出这一系统的连续计数循环周期。
     */
    public byte m_continuity_counter;                // | 4 |

    /**
     * 解析传输包的包头.
     */
    public int parseTSHeader(byte[] bytes) {

        // A valid header needs at least 4 bytes in the array; only index 0 is read when the sync
        // check fails.
        m_sync_byte = bytes[0];
        if (m_sync_byte != 0x47) {
            return -1;
        }

        // Byte 1 holds three flags in its top bits, then the upper 5 bits of the PID; each flag is
        // shifted down and masked to one bit, which also drops any sign extension.
        m_transport_error_indicator = (byte) ((bytes[1] >> 7) & 0x01);
        m_payload_unit_start_indicator = (byte) ((bytes[1] >> 6) & 0x01);
        m_transport_priority = (byte) ((bytes[1] >> 5) & 0x01);
        // The PID joins the low 5 bits of byte 1 with all of byte 2 into 13 bits; e.g. bytes 0x47
        // 0x40 0x11 0x10 give PID 17 with payload_unit_start_indicator 1.
        m_PID = ((bytes[1] & 0x01f) << 8) | (bytes[2] & 0x0ff);
        m_transport_scrambling_control = (byte) ((bytes[3] >> 6) & 0x03);
        // In the same example, byte 3 (0x10) gives scrambling control 0 and
        // adaptation_field_control 1, meaning payload only.
        m_adaptation_field_control = (byte) ((bytes[3] >> 4) & 0x03);
        /** 当前包的序列号，从0-15自增.*/
        m_continuity_counter = (byte) ((bytes[3]) & 0x0f);

        if (TSUtil.mDebug) {
            System.out.println("TSHeader: m_sync_byte = " + m_sync_byte);
            System.out.println("TSHeader: m_transport_error_indicator = " + m_transport_error_indicator);
            System.out.println("TSHeader: m_payload_unit_start_indicator = " + m_payload_unit_start_indicator);
            System.out.println("TSHeader: m_transport_priority = " + m_transport_priority);
            System.out.println("TSHeader: m_PID = " + m_PID);
            System.out.println("TSHeader: m_transport_scrambling_control = " + m_transport_scrambling_control);
            System.out.println("TSHeader: m_adaptation_field_control = " + m_adaptation_field_control);
            System.out.println("TSHeader: m_continuity_counter = " + m_continuity_counter);
        }
        return 0;
    }
}
