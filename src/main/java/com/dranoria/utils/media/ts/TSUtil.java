/*
 * Reads an MPEG transport stream file in 188-byte packets and turns it into H.264 and AAC frames,
 * or into a duration. parseTSFile takes the program map PID from the PAT on PID 0, reads the audio
 * (type 15) and video (type 27) PIDs from that PMT, then rebuilds each stream's PES payloads
 * across packets. It hands finished frames to the registered OnTSFramesListener, timed in
 * milliseconds since that stream's first PTS. getTSFileDuration follows the same PAT and PMT steps
 * up to the first PES timestamp, then reads packets backwards from the end for the last one. Both
 * use the instance's volatile mStop flag and PTS fields, so overlapping calls on one instance
 * interfere; getVideos separately lists recording files in a directory as JSON.
 */
package com.dranoria.utils.media.ts;

import android.media.MediaPlayer;

import com.dranoria.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TSUtil {
    private static final String TAG = "TSUtil";
    /**
     * When true, parseTSFile also opens two fixed output files and writes completed buffers to
     * them at some of the points where frames are emitted; being static, it applies to every
     * instance.
     */
    public static boolean mDebug = false;

    /**
     * Latest PES timestamps in 90 kHz ticks; the First fields hold -1 until a stream's first PES
     * start is seen, and each callback time is (latest - first) / 90, in milliseconds.
     */
    private long mPTSVideo = 0;
    private long mPTSVideoFirst = -1;
    private long mPTSAudio = 0;
    private long mPTSAudioFirst = -1;
    /**
     * Volatile so that a stopParse call from another thread ends the read loop at the next packet;
     * getTSFileDuration sets and clears the same flag.
     */
    private volatile boolean mStop = true;

    public void stopParse() {
        mStop = true;
    }

    /**
     * The listener may be null; every emit path checks it and then skips the callback.
     */
    public void setOnTSFramesListener(OnTSFramesListener onTSFramesListener) {
        mOnTSFramesListener = onTSFramesListener;
    }

    /**
     * Blocks until end of file, a short read or stopParse. Callbacks run on the calling thread.
     * The file is opened read-only; a missing file is logged and nothing is parsed.
     */
    public void parseTSFile(String pathFile) {
        // Resetting the First sentinels makes the times of this run start at 0 again, even if this
        // instance parsed another file before.
        mStop = false;
        mPTSVideoFirst = -1;
        mPTSAudioFirst = -1;
        RandomAccessFile accessFileAudio = null;
        RandomAccessFile accessFileVideo = null;
        if (mDebug) {
            File fileAudio = new File("E:\\360CloudDisk\\Video codec\\TS\\Recfront_20170614_141352.aac");
            File fileVideo = new File("E:\\360CloudDisk\\Video codec\\TS\\Recfront_20170614_141352.264");
            try {
                accessFileAudio = new RandomAccessFile(fileAudio, "rw");
                accessFileVideo = new RandomAccessFile(fileVideo, "rw");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        File file = new File(pathFile);
        RandomAccessFile accessFile = null;
        // Each iteration reuses this 188-byte array, so stream bytes are copied out of it before
        // the next read overwrites it; a final partial packet ends the loop unread.
        byte[] packet = new byte[188];
        try {
            accessFile = new RandomAccessFile(file, "r");
            PAT pat = null;
            PMT pmt = null;
            // Reassembly state that lives across packets: the buffer for the current PES and the
            // write position in it; a null buffer means continuation packets are dropped until the
            // next PES start.
            byte[] bufferAudio = null;
            int offsetAudio = 0;
            byte[] bufferVideo = null;
            int offsetVideo = 0;
            // -1 until a PMT lists an AAC or H.264 stream; a TS PID is never negative, so the
            // stream branches are unreachable before then.
            int audio_PID = -1;
            int video_PID = -1;
            // True while bufferVideo is the fixed-size buffer for a PES with no length, which is
            // emitted only when the next PES starts.
            boolean isPESLenZero = false;
            while (!mStop) {
                if (accessFile.read(packet) < 188) {
                    break;
                }
                TSHeader tsHeader = new TSHeader();
                tsHeader.parseTSHeader(packet);
                // PID 0 carries the PAT; a new PAT object replaces the old one on every such
                // packet.
                if (tsHeader.m_PID == 0) {
                    pat = new PAT();
                    if (tsHeader.m_payload_unit_start_indicator == 1) {
                        // With the unit start indicator set, the payload begins with a pointer
                        // field byte, so the table is read from byte 5, past the header and that
                        // byte.
                        pat.parse(packet, 5);
                    } else {
                        pat.parse(packet, 4);
                    }
                } else if (pat != null && !pat.mListProgram.isEmpty()
                        && tsHeader.m_PID == pat.mListProgram.get(0).m_program_map_PID) {
                    // Only the first program listed in the PAT is followed; each time its PMT
                    // arrives, a type 15 or 27 entry overwrites the matching PID.
                    pmt = new PMT();
                    if (tsHeader.m_payload_unit_start_indicator == 1) {
                        pmt.parse(packet, 5);
                    } else {
                        pmt.parse(packet, 4);
                    }
                    for (PMTStream s : pmt.mListPMTStream) {
                        // 15: AAC, 27: H.264
                        if (s.m_stream_type == 15) {
                            audio_PID = s.m_elementary_PID;
                        } else if (s.m_stream_type == 27) {
                            video_PID = s.m_elementary_PID;
                        }
                    }
                } else if (audio_PID == tsHeader.m_PID) {
                    // Control 3 means an adaptation field followed by payload, and 1 means payload
                    // only. Packets with adaptation field only (2) are ignored. A PES may start in
                    // either; without an adaptation field its header follows the TS header.
                    if (tsHeader.m_adaptation_field_control == 3 || tsHeader.m_adaptation_field_control == 1
                            && tsHeader.m_payload_unit_start_indicator == 1) {
                        // The adaptation field is parsed even for control 1; adaptationLength then
                        // ignores it and returns 0.
                        PESAdaptationField adap = new PESAdaptationField();
                        adap.parse(packet, 4);
                        int adapLen = adaptationLength(tsHeader, adap);
                        if (tsHeader.m_payload_unit_start_indicator == 1) {
                            PESPacket pes = new PESPacket();
                            // The PES header follows the 4-byte TS header, then the adaptation
                            // length byte and the adaptation field if there is one.
                            pes.parse(packet, 4 + adapLen);
                            // The PTS is taken before any payload is copied, so every callback for
                            // this PES carries it.
                            mPTSAudio = pes.m_PTS;
                            if (mPTSAudioFirst < 0) {
                                mPTSAudioFirst = mPTSAudio;
                            }
                            // PES_packet_length counts the bytes after its own field, 3 of which
                            // are the two flag bytes and the header length byte; e.g. a length of
                            // 400 with a 5-byte header leaves 392 bytes of audio.
                            int audioLen = pes.m_packet_len - pes.m_header_data_length - 3;
                            // A negative size drops this PES: with a null buffer its continuation
                            // packets are skipped.
                            if (audioLen < 0) {
                                bufferAudio = null;
                                offsetAudio = 0;
                                continue;
                            }
                            bufferAudio = new byte[audioLen];
                            offsetAudio = 0;
                            // TS header, adaptation field, PES header
                            int jump_len = 4 + 2
                                    + adapLen
                                    + 7 + pes.m_header_data_length;
                            // The 2 + 7 bytes are the PES start code, stream id, length field, two
                            // flag bytes and header length byte; e.g. no adaptation field and a
                            // 5-byte header give 18, so 170 payload bytes are copied.
                            offsetAudio += copyPayload(packet, jump_len, bufferAudio, offsetAudio);
                            // A PES that fits in one packet is emitted at once; otherwise
                            // continuation packets fill the rest.
                            if (offsetAudio >= bufferAudio.length) {
                                offsetAudio = 0;
                                if (mOnTSFramesListener != null) {
                                    mOnTSFramesListener.onAudioFrame(bufferAudio, (mPTSAudio - mPTSAudioFirst)/90);
                                }
                            }
                        } else {
                            // A continuation packet with no PES in progress, as before the first
                            // start or after a rejected length, is dropped.
                            if (bufferAudio == null) {
                                continue;
                            }
                            // A continuation packet with an adaptation field (a PCR, or stuffing in
                            // the last piece) adds its payload like any other, and the frame is
                            // emitted once the buffer is full.
                            int jump_len = 4 + 1 + adap.m_adaptation_field_length;
                            // copyPayload caps the copy at the room left in the buffer, so the
                            // frame size stays the PES payload size.
                            offsetAudio += copyPayload(packet, jump_len, bufferAudio, offsetAudio);
                            if (offsetAudio >= bufferAudio.length) {
                                if (mDebug) {
                                    accessFileAudio.write(bufferAudio);
                                }
                                offsetAudio = 0;
                                if (mOnTSFramesListener != null) {
                                    mOnTSFramesListener.onAudioFrame(bufferAudio, (mPTSAudio - mPTSAudioFirst)/90);
                                }
                            }
                        }
                    } else if (tsHeader.m_adaptation_field_control == 1) {
                        if (bufferAudio == null) {
                            continue;
                        }
                        // Payload-only continuation: the payload follows the 4-byte header, so up
                        // to 184 bytes are added.
                        offsetAudio += copyPayload(packet, 4, bufferAudio, offsetAudio);
                        if (offsetAudio >= bufferAudio.length) {
                            offsetAudio = 0;
                            if (mDebug) {
                                accessFileAudio.write(bufferAudio);
                            }
                            if (mOnTSFramesListener != null) {
                                mOnTSFramesListener.onAudioFrame(bufferAudio, (mPTSAudio - mPTSAudioFirst)/90);
                            }
                        }
                    }
                } else if (video_PID == tsHeader.m_PID) {
                    if (tsHeader.m_adaptation_field_control == 3 || tsHeader.m_adaptation_field_control == 1
                            && tsHeader.m_payload_unit_start_indicator == 1) {
                        PESAdaptationField adap = new PESAdaptationField();
                        adap.parse(packet, 4);
                        int adapLen = adaptationLength(tsHeader, adap);
                        if (tsHeader.m_payload_unit_start_indicator == 1) {
                            // The frame collected so far is emitted before the new PES overwrites
                            // mPTSVideo, so it is timed with its own PTS; a bounded PES that
                            // filled was already emitted and left offsetVideo at 0.
                            if (offsetVideo > 0) {
                                if (isPESLenZero) {
                                    // The unbounded buffer is trimmed to the bytes actually
                                    // written, e.g. 5000 of 184320, before being parsed.
                                    byte[] newBuffer = new byte[offsetVideo];
                                    System.arraycopy(bufferVideo, 0, newBuffer, 0, offsetVideo);
                                    parseVideoFrame(newBuffer);
                                    isPESLenZero = false;
                                } else {
                                    parseVideoFrame(bufferVideo);
                                }
                            }
                            offsetVideo = 0;
                            PESPacket pes = new PESPacket();
                            pes.parse(packet, 4 + adapLen);
                            mPTSVideo = pes.m_PTS;
                            if (mPTSVideoFirst < 0) {
                                mPTSVideoFirst = mPTSVideo;
                            }
                            // unbounded PES length: use a fixed-size buffer and trim later
                            if (pes.m_packet_len <= 0) {
                                // That is 184320 bytes. Anything beyond it is dropped by
                                // copyPayload, and the frame is emitted at the next PES start.
                                bufferVideo = new byte[180 * 1024];
                                isPESLenZero = true;
                            } else {
                                int videoLen = pes.m_packet_len - pes.m_header_data_length - 3;
                                if (videoLen < 0) {
                                    bufferVideo = null;
                                    continue;
                                }
                                bufferVideo = new byte[videoLen];
                            }
                            // TS header, adaptation field, PES header
                            int jump_len = 4 + 2
                                    + adapLen
                                    + 7 + pes.m_header_data_length;
                            // Same header skip as audio; a 184320-byte unbounded buffer cannot
                            // fill from one packet, so the check below only fires for a bounded
                            // PES that fits in a single packet.
                            offsetVideo += copyPayload(packet, jump_len, bufferVideo, offsetVideo);
                            if (offsetVideo >= bufferVideo.length) {
                                offsetVideo = 0;
                                if (mDebug) {
                                    accessFileVideo.write(bufferVideo);
                                }
                                parseVideoFrame(bufferVideo);
                            }
                        } else {
                            if (bufferVideo == null) {
                                continue;
                            }
                            int jump_len = 4 + 1 + adap.m_adaptation_field_length;
                            // Same as a packet without adaptation field: a bounded PES is emitted
                            // once full, an unbounded one at the next PES start.
                            offsetVideo += copyPayload(packet, jump_len, bufferVideo, offsetVideo);
                            if (!isPESLenZero && offsetVideo >= bufferVideo.length) {
                                parseVideoFrame(bufferVideo);
                                offsetVideo = 0;
                            }
                        }
                    } else if (tsHeader.m_adaptation_field_control == 1) {
                        if (bufferVideo == null) {
                            continue;
                        }
                        offsetVideo += copyPayload(packet, 4, bufferVideo, offsetVideo);
                        // An unbounded PES waits for the next PES start, even once its buffer is
                        // full, so the bytes beyond 184320 are dropped.
                        if (!isPESLenZero && offsetVideo >= bufferVideo.length) {
                            offsetVideo = 0;
                            if (mDebug) {
                                accessFileVideo.write(bufferVideo);
                            }
                            parseVideoFrame(bufferVideo);
                        }
                    }
                }
            }

            if (mDebug) {
                accessFileAudio.close();
                accessFileVideo.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // close accepts the null left when the open failed.
            close(accessFile);
        }
    }

    /**
     * Returns the time in milliseconds from the first PES timestamp near the start to the last one
     * found scanning back from the end, using audio or video PES starts, whichever comes first.
     */
    public long getTSFileDuration(String pathFile) {
        // Clearing mStop lets this run after an earlier parse; the outer loop ends when the
        // backward search sets it again or when stopParse is called.
        mStop = false;
        // With nothing found the result is (-2 - -1) / 90, which is 0 in integer division; with a
        // first PTS of 90000 but no last one it is (-2 - 90000) / 90 = -1000.
        long ptsFirst = -1;
        long ptsLast = -2;

        File file = new File(pathFile);
        RandomAccessFile accessFile = null;
        byte[] packet = new byte[188];
        try {
            accessFile = new RandomAccessFile(file, "r");
            PAT pat = null;
            PMT pmt = null;
            int audio_PID = -1;
            int video_PID = -1;
            boolean hasGottenFirstPTS = false;
            while (!mStop && (accessFile.read(packet)) >= 188) {
                TSHeader tsHeader = new TSHeader();
                // A header parse result below 0 returns -1 at once; the finally block still closes
                // the file.
                if (tsHeader.parseTSHeader(packet) < 0) {
                    return -1;
                }
                // Forward phase: the same PAT and PMT steps as parseTSFile run until a PES start
                // on the audio or video PID gives the first timestamp.
                if (!hasGottenFirstPTS){
                    if (tsHeader.m_PID == 0) {
                        pat = new PAT();
                        if (tsHeader.m_payload_unit_start_indicator == 1) {
                            pat.parse(packet, 5);
                        } else {
                            pat.parse(packet, 4);
                        }
                    } else if (pat != null && tsHeader.m_PID ==
                        pat.mListProgram.get(0).m_program_map_PID) {
                        pmt = new PMT();
                        if (tsHeader.m_payload_unit_start_indicator == 1) {
                            pmt.parse(packet, 5);
                        } else {
                            pmt.parse(packet, 4);
                        }
                        for (PMTStream s : pmt.mListPMTStream) {
                            // 15: AAC, 27: H.264
                            if (s.m_stream_type == 15) {
                                audio_PID = s.m_elementary_PID;
                            } else if (s.m_stream_type == 27) {
                                video_PID = s.m_elementary_PID;
                            }
                        }
                    } else if (audio_PID == tsHeader.m_PID) {
                        // Any packet with payload enters here, but a PES header is read only when
                        // the unit start indicator is set.
                        if (tsHeader.m_adaptation_field_control == 3 || tsHeader.m_adaptation_field_control == 1) {
                            PESAdaptationField adap = new PESAdaptationField();
                            adap.parse(packet, 4);
                            if (tsHeader.m_payload_unit_start_indicator == 1) {
                                PESPacket pes = new PESPacket();
                                pes.parse(packet, 4 + adaptationLength(tsHeader, adap));
                                if (ptsFirst < 0) {
                                    ptsFirst = pes.m_PTS;
                                    hasGottenFirstPTS = true;
                                }
                            }
                        }
                    } else if (video_PID == tsHeader.m_PID) {
                        if (tsHeader.m_adaptation_field_control == 3 || tsHeader.m_adaptation_field_control == 1) {
                            PESAdaptationField adap = new PESAdaptationField();
                            adap.parse(packet, 4);
                            if (tsHeader.m_payload_unit_start_indicator == 1) {
                                PESPacket pes = new PESPacket();
                                pes.parse(packet, 4 + adaptationLength(tsHeader, adap));
                                if (ptsFirst < 0) {
                                    ptsFirst = pes.m_PTS;
                                    hasGottenFirstPTS = true;
                                }
                            }
                        }
                    }
                } else {
                    // search backwards from the end of the file for the last PTS
                    long mod = file.length() % 188;
                    // mod keeps each seek on 188-byte boundaries counted from the file start; e.g.
                    // a length of 1890 gives mod 10, and i = 2 seeks to 1504, the second-to-last
                    // whole packet. Up to 4998 packets are tried, newest first.
                    for (int i = 2; i < 5000; i++) {
                        accessFile.seek(file.length() - (188 * i + mod));
                        if (accessFile.read(packet) >= 188) {
                            TSHeader tsHeader1 = new TSHeader();
                            if (tsHeader1.parseTSHeader(packet) < 0) {
                                return -1;
                            }
                            if (audio_PID == tsHeader1.m_PID) {
                                if (tsHeader1.m_adaptation_field_control == 3 || tsHeader1.m_adaptation_field_control == 1) {
                                    PESAdaptationField adap = new PESAdaptationField();
                                    adap.parse(packet, 4);
                                    if (tsHeader1.m_payload_unit_start_indicator == 1) {
                                        PESPacket pes = new PESPacket();
                                        pes.parse(packet, 4 + adaptationLength(tsHeader1, adap));
                                        if (ptsLast < 0) {
                                            // A PTS of 0 is passed over, so the search keeps going
                                            // backwards.
                                            if (pes.m_PTS > 0){
                                                ptsLast = pes.m_PTS;
                                                // Setting mStop also ends the outer loop once this
                                                // for loop exits.
                                                mStop = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (video_PID == tsHeader1.m_PID) {
                                if (tsHeader1.m_adaptation_field_control == 3 || tsHeader1.m_adaptation_field_control == 1) {
                                    PESAdaptationField adap = new PESAdaptationField();
                                    adap.parse(packet, 4);
                                    if (tsHeader1.m_payload_unit_start_indicator == 1) {
                                        PESPacket pes = new PESPacket();
                                        pes.parse(packet, 4 + adaptationLength(tsHeader1, adap));
                                        if (ptsLast < 0) {
                                            if (pes.m_PTS > 0) {
                                                ptsLast = pes.m_PTS;
                                                mStop = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // A short read ends the search, and ptsLast keeps its sentinel if
                            // nothing was found.
                            break;
                        }
                    }
                    // Set even when no last PTS was found, so the backward search runs only once.
                    mStop = true;
                }
            }
        } catch (Exception e) {
            // Any exception, such as seeking before the file start in a short file, is logged, and
            // the difference computed so far is still returned.
            LogUtil.e(TAG, e);
        } finally {
            close(accessFile);
        }
        // PTS runs at 90 kHz, so dividing by 90 gives milliseconds; e.g. 3690000 - 90000 = 3600000
        // ticks is 40000 ms.
        return (ptsLast - ptsFirst) / 90;
    }

    /**
     * Returns the bytes after the 4-byte TS header taken by the adaptation field, its length byte
     * included: 0 for a payload-only packet (control 1), where the payload follows the header.
     */
    private static int adaptationLength(TSHeader tsHeader, PESAdaptationField adap) {
        // E.g. control 3 with a field length of 7 gives 8, so a PES header would start at byte 12.
        return tsHeader.m_adaptation_field_control == 3 ? 1 + adap.m_adaptation_field_length : 0;
    }

    /**
     * Closes a file that may not have been opened, for the finally blocks of parseTSFile and
     * getTSFileDuration.
     */
    private static void close(RandomAccessFile accessFile) {
        try {
            if (accessFile != null) {
                accessFile.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a buffer of back-to-back ADTS frames by each header's frame length, e.g. lengths 371
     * and 380 give frames at 0 and 371. A length of 0 or one running past the buffer ends the
     * split, and the time passed is the raw mPTSAudio, not relative milliseconds.
     */
    private void parseAACFrame(byte[] buffer) {
        if (mOnTSFramesListener == null) {
            return;
        }
        ADTSHeader adts;
        for (int i = 0; i < buffer.length; i += adts.m_aac_frame_length) {
            adts = new ADTSHeader();
            adts.parse(buffer, i);
            if (adts.m_aac_frame_length <= 0 || adts.m_aac_frame_length > buffer.length - i) {
                break;
            }
            byte[] frame = new byte[adts.m_aac_frame_length];
            System.arraycopy(buffer, i, frame, 0, frame.length);
            mOnTSFramesListener.onAudioFrame(frame, mPTSAudio);
        }
    }

    /**
     * Reports the whole buffer once, classed by the first NAL unit of type 7, 1 or 5 after a
     * 4-byte 00 00 00 01 start code; other types are passed over. E.g. header byte 0x65 gives 0x65
     * & 0x1f = 5, a key frame. A buffer with none of these types, or with only 3-byte start codes,
     * is not reported.
     */
    private void parseVideoFrame(byte[] bufferVideo) {
        if (mOnTSFramesListener == null) {
            return;
        }

        // The bound keeps i + 4 inside the array.
        for (int i = 0; i < bufferVideo.length - 5; i++) {
            if (bufferVideo[i] == 0x00 && bufferVideo[i + 1] == 0x00
                    && bufferVideo[i + 2] == 0x00 && bufferVideo[i + 3] == 0x01) {
                // NAL unit type: 7 SPS, 1 non-IDR slice, 5 IDR slice
                if ((bufferVideo[i + 4] & 0x1f) == 7) {
                    mOnTSFramesListener.onVideoFrame(bufferVideo, (mPTSVideo - mPTSVideoFirst)/90, true);
                    return;
                } else if ((bufferVideo[i + 4] & 0x1f) == 1) {
                    mOnTSFramesListener.onVideoFrame(bufferVideo, (mPTSVideo - mPTSVideoFirst)/90, false);
                    return;
                } else if ((bufferVideo[i + 4] & 0x1f) == 5) {
                    mOnTSFramesListener.onVideoFrame(bufferVideo, (mPTSVideo - mPTSVideoFirst)/90, true);
                    return;
                }
            }
        }
    }

    /**
     * Copies as much of the packet from 'from' on as fits after dstOffset and returns that count
     * for the caller to add to its offset; e.g. from 4 with 52 bytes of room copies 52 of the 184
     * and drops the rest. A null buffer or offsets out of range copy nothing and return 0.
     */
    private static int copyPayload(byte[] packet, int from, byte[] dst, int dstOffset) {
        if (dst == null || from < 0 || from > packet.length || dstOffset < 0 || dstOffset > dst.length) {
            return 0;
        }
        int len = Math.min(packet.length - from, dst.length - dstOffset);
        System.arraycopy(packet, from, dst, dstOffset, len);
        return len;
    }

    /**
     * Finds a start code followed by header byte 0x68, then the next 4-byte start code at least 6
     * bytes later. The bytes between go to onVideoSPSAndPPS and the rest of the buffer to
     * onVideoFrame as a key frame. Returns false, with no callback, when either start code is
     * missing.
     */
    private boolean getSPSAndPPS(byte[] bufferVideo, int offset) {
        for (int i = 0; i < bufferVideo.length - 5; i++) {
            if (bufferVideo[i] == 0x00 && bufferVideo[i + 1] == 0x00
                    && bufferVideo[i + 2] == 0x00 && bufferVideo[i + 3] == 0x01
                    && bufferVideo[i + 4] == 0x68) {
                for (int j = i + 6; j < bufferVideo.length - 5; j++) {
                    if (bufferVideo[j] == 0x00 && bufferVideo[j + 1] == 0x00
                            && bufferVideo[j + 2] == 0x00 && bufferVideo[j + 3] == 0x01) {
                        byte[] spsAndpps = new byte[j - i];
                        System.arraycopy(bufferVideo, i, spsAndpps, 0, spsAndpps.length);
                        byte[] bufferFrame = new byte[bufferVideo.length - j];
                        System.arraycopy(bufferVideo, j, bufferFrame, 0, bufferFrame.length);
                        if (mOnTSFramesListener != null) {
                            mOnTSFramesListener.onVideoSPSAndPPS(spsAndpps);
                            mOnTSFramesListener.onVideoFrame(bufferFrame, (mPTSVideo - mPTSVideoFirst)/90, true);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private OnTSFramesListener mOnTSFramesListener = null;

    /**
     * Callbacks run on the parsing thread and receive the reassembly buffer or a trimmed copy;
     * isIFrame is true for SPS and IDR NAL units.
     */
    public interface OnTSFramesListener {
        void onVideoSPSAndPPS(byte[] buffer);
        void onVideoFrame(byte[] bufferFrame, long pts, boolean isIFrame);
        void onAudioFrame(byte[] bufferFrame, long pts);
    }


	/**
	 * 获取指定时间和录像文件的信息
	 * 
	 * @param startTime
	 *            查询的开始时间
	 * @param endTime
	 *            查询的结束时间
	 * @return 返回文件的信息
	 */
	public String getVideos(int cameraId, String path, String fileNameTemplate, long startTime, long endTime) {
		// Builds {"count": n, "itemList": [...]} with one item per file whose recording overlaps
		// the query window; a missing directory or failed listing gives count 0 and an empty list.
		JSONObject jsonObject = new JSONObject();
		List<JSONObject> jsonObjects = new ArrayList<JSONObject>();
		int count = 0;

		// DateFormat.parse reads from the start of the name and ignores what follows, so text
		// after the timestamp does not fail the parse.
		SimpleDateFormat videoFormat = new SimpleDateFormat(fileNameTemplate, Locale.getDefault());
		File fileFrontDirectory = new File(path);
		if (fileFrontDirectory.exists() && fileFrontDirectory.isDirectory()) {
			File tempFile[] = fileFrontDirectory.listFiles();

			if (tempFile != null) {
				List<File> listFile = new LinkedList<File>();
				// 按照修改时间排序
				for (File f : tempFile) {
					// Insertion sort into ascending lastModified order: a file newer than the last
					// goes to the end, one not newer than the first goes to the front, and
					// otherwise it goes after the last older entry found scanning back; e.g. times
					// 5, 2, 9, 4 end as 2, 4, 5, 9.
					if (f.isFile() && !f.getName().contains(".tmp")) {
						if (listFile.isEmpty()) {
							listFile.add(f);
						} else {
							if (listFile.get(listFile.size() - 1).lastModified() < f.lastModified()) {
								listFile.add(f);
							} else if (listFile.get(0).lastModified() < f.lastModified()) {
								for (int i = listFile.size() - 1; i >= 0; i--) {
									if (listFile.get(i).lastModified() < f.lastModified()) {
										listFile.add(i + 1, f);
										break;
									}
								}
							} else {
								listFile.add(0, f);
							}
						}
					}
				}

				for (int x = 0; x < listFile.size(); x++) {
					try {
						// The duration in milliseconds comes from preparing each file with
						// MediaPlayer; release in finally frees the player even when prepare
						// throws.
						MediaPlayer mediaPlayer = new MediaPlayer();
						int duration;
						try {
							mediaPlayer.setDataSource(path + "/" + listFile.get(x).getName());
							mediaPlayer.prepare();
							duration = mediaPlayer.getDuration();
						} finally {
							mediaPlayer.release();
						}
						Date recordTime = videoFormat.parse(listFile.get(x).getName());
						Calendar cal = Calendar.getInstance();
						cal.setTime(recordTime);
						// A file starting before the window counts only if it runs past startTime;
						// e.g. with startTime 1000, a file beginning at 400 that lasts 700 ends at
						// 1100 and is listed. A file starting at or after startTime counts if it
						// begins before endTime, whatever its length.
						if (cal.getTimeInMillis() < startTime) { // 查询到开始时间
							if (cal.getTimeInMillis() + duration > startTime) {
								count++;
								JSONObject item = new JSONObject();
								try {
									item.put("deviceId", cameraId);
									item.put("recordId", listFile.get(x).getName());
									item.put("beginTime", cal.getTimeInMillis());
									item.put("endTime", cal.getTimeInMillis() + duration); // 获取到视频实际结束时间
									jsonObjects.add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						} else if (cal.getTimeInMillis() < endTime) { // 查询到结束时间
							count++;
							JSONObject item = new JSONObject();
							try {
								item.put("deviceId", cameraId);
								item.put("recordId", listFile.get(x).getName());
								item.put("beginTime", cal.getTimeInMillis());
								item.put("endTime", cal.getTimeInMillis() + duration); // 获取到视频实际结束时间
								jsonObjects.add(item);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					} catch (IOException e) {
						// An unreadable media file or a name that does not match the pattern skips
						// only that file.
						LogUtil.e(TAG, e);
					} catch (ParseException e) {
						LogUtil.e(TAG, e);
					}
				}
			}
		}

		try {
			jsonObject.put("count", count);
			// Items keep the sorted lastModified order.
			jsonObject.put("itemList", new JSONArray(jsonObjects));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
}
