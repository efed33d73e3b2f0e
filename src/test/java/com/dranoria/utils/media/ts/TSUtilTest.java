/*
 * Robolectric tests of TSUtil, which parses an MPEG-TS file into listener calls for SPS/PPS, video
 * and audio frames, gives a file's duration and lists recordings in a time window as JSON. setUp
 * writes a stream built with TsWriter to a temporary file and sets one listener that records each
 * call as a string in seen, so the expected lists check order, sizes, millisecond times and key
 * flags. stopAtFirstAudio makes the listener call stopParse from inside the parse.
 */
package com.dranoria.utils.media.ts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TSUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * PTS are in 90 kHz ticks, so FIRST + 3600 is reported as 40 ms.
	 */
	private static final long FIRST = 900000;
	private String path;
	private final List<String> seen = new ArrayList<String>();
	private final TSUtil util = new TSUtil();
	private boolean stopAtFirstAudio;

	@Before
	public void setUp() throws Exception {
		path = new File(tmp.getRoot(), "rec.ts").getPath();
		// The audio PES at FIRST + 2820 comes after the video one at FIRST + 3600, so callbacks
		// follow file order, not time order.
		new TsWriter().pat().pmt()
				.pes(TsWriter.VIDEO_PID, FIRST, TsWriter.nals(60, 0x67, 0x68, 0x65))
				.pes(TsWriter.AUDIO_PID, FIRST + 900, new byte[20])
				.pes(TsWriter.VIDEO_PID, FIRST + 3600, TsWriter.nals(400, 0x41))
				.pes(TsWriter.AUDIO_PID, FIRST + 2820, new byte[200])
				.pes(TsWriter.VIDEO_PID, FIRST + 7200, TsWriter.nals(30, 0x09, 0x65))
				.pes(TsWriter.AUDIO_PID, FIRST + 90900, new byte[30])
				.pat().writeTo(path);
		util.setOnTSFramesListener(new TSUtil.OnTSFramesListener() {
			@Override
			public void onVideoSPSAndPPS(byte[] buffer) {
				seen.add("sps " + buffer.length);
			}

			@Override
			public void onVideoFrame(byte[] bufferFrame, long pts, boolean isIFrame) {
				seen.add("video " + bufferFrame.length + " " + pts + (isIFrame ? " key" : ""));
			}

			@Override
			public void onAudioFrame(byte[] bufferFrame, long pts) {
				seen.add("audio " + bufferFrame.length + " " + pts);
				if (stopAtFirstAudio) {
					util.stopParse();
				}
			}
		});
	}

	@Test
	public void parseGivesEachFrameWithMillisecondTimes() {
		util.parseTSFile(path);
		// Audio times run from the first audio PTS, not from FIRST: FIRST + 900 gives 0, FIRST +
		// 2820 gives 1920 / 90 = 21 and FIRST + 90900 gives 1000. No sps entry is expected for
		// this stream.
		assertEquals(Arrays.asList("video 60 0 key", "audio 20 0", "video 400 40", "audio 200 21",
				"video 30 80 key", "audio 30 1000"), seen);
		// A second parse starts its times from 0 again.
		seen.clear();
		util.parseTSFile(path);
		assertEquals("video 60 0 key", seen.get(0));
	}

	@Test
	public void cameraLayoutAndUnboundedVideo() throws Exception {
		// PES starting without adaptation field, PCRs mid-PES, and a key frame beyond 184320 bytes
		new TsWriter().pat().pmt()
				.pes(TsWriter.VIDEO_PID, FIRST, TsWriter.nals(600, 0x65), true)
				.pes(TsWriter.AUDIO_PID, FIRST + 900, new byte[400], true)
				.pes(TsWriter.VIDEO_PID, FIRST + 3600, TsWriter.nals(380000, 0x65, 0x41), true)
				.pes(TsWriter.VIDEO_PID, FIRST + 7200, TsWriter.nals(380000, 0x65, 0x41))
				.pes(TsWriter.VIDEO_PID, FIRST + 10800, TsWriter.nals(300, 0x41), true)
				.pat().writeTo(path);
		util.parseTSFile(path);
		// Both 380000-byte frames come out as 184320 bytes, one from the camera layout and one
		// from the plain layout.
		assertEquals(Arrays.asList("video 600 0 key", "audio 400 0", "video 184320 40 key", "video 184320 80 key",
				"video 300 120"), seen);
		// The last PTS, FIRST + 10800, less FIRST gives 10800 / 90 = 120 ms.
		assertEquals(120, util.getTSFileDuration(path));
	}

	@Test
	public void stopParseEndsTheParse() {
		stopAtFirstAudio = true;
		util.parseTSFile(path);
		// stopParse called inside the first audio callback ends the parse before the second video
		// frame.
		assertEquals(Arrays.asList("video 60 0 key", "audio 20 0"), seen);
	}

	@Test
	public void durationIsLastPtsLessFirst() {
		// The last PES, audio at FIRST + 90900, less the first, video at FIRST, gives 1010 ms, so
		// the two ends may come from different streams.
		assertEquals(90900 / 90, util.getTSFileDuration(path));
		assertEquals(0, util.getTSFileDuration(new File(tmp.getRoot(), "none/rec.ts").getPath()));
	}

	@Test
	public void testMainPrintsFrameSizes() {
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		System.setOut(new PrintStream(printed, true));
		try {
			TestMain.main(new String[] {path});
		} finally {
			System.setOut(out);
		}
		String text = printed.toString();
		assertTrue(text, text.contains("onVideoFrame: frame.length = 400"));
		assertTrue(text, text.contains("onAudioFrame: frame.length = 200"));
	}

	@Test
	public void getVideosListsRecordingsInTheWindow() throws Exception {
		// Quoted parts are literal, so each name parses to its recording's start time.
		String template = "'Rec_'yyyyMMdd_HHmmss'.ts'";
		SimpleDateFormat names = new SimpleDateFormat(template, Locale.getDefault());
		File dir = tmp.newFolder("front");
		long t0 = names.parse("Rec_20250101_095800.ts").getTime();
		// Kept: runs past the start, starts at the start, starts inside. Left out: ends at the start,
		// starts at the end, a .tmp file.
		String[] files = {"Rec_20250101_095800.ts", "Rec_20250101_095900.ts", "Rec_20250101_100000.ts",
				"Rec_20250101_100100.ts", "Rec_20250101_100500.ts", "Rec_20250101_100300.ts.tmp"};
		long[] durations = {180000, 60000, 1000, 120000, 60000, 60000};
		for (int i = 0; i < files.length; i++) {
			File f = new File(dir, files[i]);
			f.createNewFile();
			// Modified times are t0 plus i minutes; the fifth file's, t0 + 4 min, is inside the
			// window, yet that file must stay out, as its name starts it at t0 + 7 min.
			f.setLastModified(t0 + i * 60000);
			// Durations come from ShadowMediaPlayer, so this key must match the path the player is
			// given.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir.getPath() + "/" + files[i]),
					new ShadowMediaPlayer.MediaInfo((int) durations[i], 0));
		}
		// The window runs from t0 + 2 min to t0 + 7 min: a file is kept when it ends after the
		// start and starts before the end, so one ending at t0 + 2 min or starting at t0 + 7 min
		// is out.
		long start = t0 + 2 * 60000;
		JSONObject result = new JSONObject(util.getVideos(2, dir.getPath(), template, start, t0 + 7 * 60000));
		JSONArray items = result.getJSONArray("itemList");
		assertEquals(items.length(), result.getInt("count"));
		assertEquals(3, items.length());
		JSONObject first = items.getJSONObject(0);
		assertEquals("Rec_20250101_095800.ts", first.getString("recordId"));
		assertEquals(2, first.getInt("deviceId"));
		assertEquals(t0, first.getLong("beginTime"));
		assertEquals(t0 + 180000, first.getLong("endTime"));
		assertEquals("Rec_20250101_100000.ts", items.getJSONObject(1).getString("recordId"));
		assertEquals("Rec_20250101_100100.ts", items.getJSONObject(2).getString("recordId"));
	}
}
