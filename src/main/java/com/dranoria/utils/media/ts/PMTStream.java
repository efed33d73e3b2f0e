/*
 * Decodes one elementary stream entry of a PMT: the 5-byte fixed part giving stream type, PID and
 * descriptor length, plus the total entry size that PMT.parse uses to step to the next entry.
 */
package com.dranoria.utils.media.ts;

/**
 * TS流中ES流数据.
 */
public class PMTStream {
    /**
     * 流的类型字段.
     */
    int m_stream_type;

    byte m_reserved_5;

    /**
     * 该字段为Elementary数据包的PID。
     */
    short m_elementary_PID;

    byte m_reserved_6;

    /**
     * 前两bit保持为"00"。后边的12bit表示随后的descriptor的字节长度。
     */
    short m_ES_info_length;

    /**
     * descriptor数据段.
     */
    byte[] m_descriptor;

    /**
     * 该ES流条目的总字节长度, 用于定位下一个ES流的解析位置.
     */
    public int mLengthStream;

    /**
     * 解析下一个ES流.
     */
    public void parse(byte[] bytes, int off) {
        m_stream_type = bytes[off] & 0x0ff;
        m_elementary_PID = (short) (((bytes[off + 1] << 8) | (bytes[off + 2] & 0x0ff)) & 0x1fff);
        m_ES_info_length = (short) (((bytes[off + 3] << 8) | (bytes[off + 4] & 0x0ff)) & 0x0fff);
        // m_descriptor stays null when the entry has no descriptors.
        if (m_ES_info_length > 0) {
            m_descriptor = new byte[m_ES_info_length];
        }
        // The 5 fixed bytes plus the descriptors; e.g. ES_info_length 6 gives 11.
        mLengthStream = 5 + m_ES_info_length;
        if (TSUtil.mDebug) {
            System.out.println("PMTStream: m_stream_type = " + m_stream_type);
            System.out.println("PMTStream: m_elementary_PID = " + m_elementary_PID);
            System.out.println("PMTStream: m_ES_info_length = " + m_ES_info_length);
            System.out.println("PMTStream: mLengthStream = " + mLengthStream);
        }
    }
}
