/*
 * Builds an MPEG-TS byte stream in memory: pat, pmt and pes each append whole 188-byte packets to
 * out and return this for chaining, and writeTo copies everything to a file once at the end. pes
 * splits a PES over packets, and packet pads each one so it ends exactly at byte 188.
 */
package com.dranoria.utils.media.ts;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Writes a small MPEG-TS stream for the tests: a PAT, a PMT with an AAC (type 15) and an H.264
 * (type 27) stream, and PES packets with PTS only, each starting in a packet with an adaptation
 * field, or in the camera layout. A PES too long for its length field is written unbounded.
 */
class TsWriter {
	static final int PMT_PID = 0x100;
	static final int AUDIO_PID = 0x101;
	static final int VIDEO_PID = 0x102;

	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	private void packet(int pid, boolean start, int adaptationLength, byte[] payload, int from, int length) {
		byte[] p = new byte[188];
		// Bytes that no field overwrites stay 0xff, which serves as padding in the adaptation
		// field.
		Arrays.fill(p, (byte) 0xff);
		p[0] = 0x47;
		p[1] = (byte) ((start ? 0x40 : 0) | pid >> 8);
		p[2] = (byte) pid;
		int pos = 4;
		// A negative length means no adaptation field and the payload starts at byte 4; otherwise
		// the payload starts at 5 + adaptationLength, so callers pass 183 minus the payload length
		// to fill the packet.
		if (adaptationLength >= 0) {
			p[3] = 0x30;
			p[4] = (byte) adaptationLength;
			if (adaptationLength > 0) {
				p[5] = 0;
			}
			pos = 5 + adaptationLength;
		} else {
			p[3] = 0x10;
		}
		System.arraycopy(payload, from, p, pos, length);
		out.write(p, 0, 188);
	}

	private void section(int pid, int... table) {
		// b[0] stays 0, a pointer field of zero, so the table starts in the next byte.
		byte[] b = new byte[table.length + 1];
		for (int i = 0; i < table.length; i++) {
			b[i + 1] = (byte) table[i];
		}
		packet(pid, true, -1, b, 0, b.length);
	}

	TsWriter pat() {
		section(0, 0x00, 0xb0, 13, 0, 1, 0xc1, 0, 0, 0, 1, 0xe0 | PMT_PID >> 8, PMT_PID & 0xff, 0, 0, 0, 0);
		return this;
	}

	TsWriter pmt() {
		section(PMT_PID, 0x02, 0xb0, 23, 0, 1, 0xc1, 0, 0, 0xe0 | VIDEO_PID >> 8, VIDEO_PID & 0xff, 0xf0, 0,
				15, 0xe0 | AUDIO_PID >> 8, AUDIO_PID & 0xff, 0xf0, 0,
				27, 0xe0 | VIDEO_PID >> 8, VIDEO_PID & 0xff, 0xf0, 0, 0, 0, 0, 0);
		return this;
	}

	/** One PES with a 90 kHz PTS, split over as many packets as it needs. */
	TsWriter pes(int pid, long pts, byte[] data) {
		return pes(pid, pts, data, false);
	}

	/**
	 * camera: the PES starts in a packet without adaptation field and the middle packets carry a
	 * 7-byte adaptation field, as with a PCR. It needs 170 data bytes at least.
	 */
	TsWriter pes(int pid, long pts, byte[] data, boolean camera) {
		byte[] pes = new byte[14 + data.length];
		// The length field counts the 8 header bytes after it plus the data; 380000 data bytes
		// give 380008, over 0xffff, so 0 is written.
		int len = 8 + data.length > 0xffff ? 0 : 8 + data.length;
		// The 33-bit PTS is split into 3, 15 and 15 bits, each followed by a set marker bit.
		byte[] head = {0, 0, 1, (byte) (pid == AUDIO_PID ? 0xc0 : 0xe0), (byte) (len >> 8), (byte) len,
				(byte) 0x80, (byte) 0x80, 5, (byte) (0x21 | (pts >> 29) & 0x0e), (byte) (pts >> 22),
				(byte) ((pts >> 14) | 1), (byte) (pts >> 7), (byte) ((pts << 1) | 1)};
		System.arraycopy(head, 0, pes, 0, head.length);
		System.arraycopy(data, 0, pes, head.length, data.length);
		// A 60-byte access unit gives a 74-byte PES, written in one packet with adaptationLength
		// 183 - 74 = 109.
		int first = camera ? 184 : Math.min(pes.length, 182);
		packet(pid, true, camera ? -1 : 183 - first, pes, 0, first);
		// A 7-byte adaptation field leaves 188 - 4 - 1 - 7 = 176 payload bytes.
		int room = camera ? 176 : 184;
		for (int off = first; off < pes.length; off += room) {
			int rest = pes.length - off;
			if (rest >= room) {
				packet(pid, false, camera ? 7 : -1, pes, off, room);
			} else {
				packet(pid, false, 183 - rest, pes, off, rest);
			}
		}
		return this;
	}

	void writeTo(String path) throws IOException {
		try (FileOutputStream f = new FileOutputStream(path)) {
			out.writeTo(f);
		}
	}

	/** An H.264 access unit of NAL units with 4-byte start codes, each of the given header byte. */
	static byte[] nals(int size, int... headers) {
		byte[] b = new byte[size];
		Arrays.fill(b, (byte) 0x11);
		// nals(60, three headers) puts start codes at 0, 20 and 40; the 0x11 filler has no zero
		// bytes, so it never forms a start code.
		int step = size / headers.length;
		for (int i = 0; i < headers.length; i++) {
			b[i * step + 3] = 1;
			b[i * step] = b[i * step + 1] = b[i * step + 2] = 0;
			b[i * step + 4] = (byte) headers[i];
		}
		return b;
	}
}
