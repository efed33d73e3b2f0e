/*
 * Exercises DranoriaParameters against Robolectric's application. Tests write settings through the
 * setters and read them back, and they check the intents it broadcasts or starts for actions the
 * system carries out. setUp makes a fresh instance for each test, and the helpers read
 * Robolectric's record of sent broadcasts. Each lastBroadcast assertion therefore needs the call
 * just before it to be the newest sender. The RGB tests use a real loopback socket on port 8087
 * that another thread serves, so they wait on broadcasts and port binding with deadlines.
 */
package com.dranoria.parameters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.PowerManager;
import android.provider.Settings;


import com.dranoria.horzonhelper.nvram.NvRAMClient;
import com.dranoria.parameters.DranoriaParameters.CameraType;
import com.dranoria.parameters.DranoriaParameters.ItemIndexInWaterMark;
import com.dranoria.parameters.DranoriaParameters.LogType;
import com.dranoria.parameters.DranoriaParameters.Position;
import com.dranoria.parameters.DranoriaParameters.VideoResolution;
import com.dranoria.parameters.DranoriaParameters.VideoType;
import com.dranoria.utils.ContentProviderUtil;
import com.dranoria.utils.LogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DranoriaParametersTest {
	private Application app;
	private DranoriaParameters params;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		params = new DranoriaParameters(app);
	}

	private List<Intent> broadcasts() {
		return shadowOf(app).getBroadcastIntents();
	}

	/**
	 * With nothing sent, get(-1) throws, so a missing broadcast fails the test here.
	 */
	private Intent lastBroadcast() {
		List<Intent> sent = broadcasts();
		return sent.get(sent.size() - 1);
	}

	@Test
	public void videoSettingsPerCameraAndStream() {
		// Before any write, the main camera's main stream reads 720p.
		assertEquals(VideoResolution.RES_720P, params.getResolution(CameraType.MAIN, VideoType.MAIN_STREAM));
		params.setResolution(CameraType.MAIN, VideoType.MAIN_STREAM, VideoResolution.RES_1080P);
		// Values are keyed by camera and stream together, so this write must leave the main
		// camera's entry at 1080p.
		params.setResolution(CameraType.USB, VideoType.SUB_STREAM, VideoResolution.RES_480P);
		params.setVideoBitRate(CameraType.CVBS, VideoType.SUB_STREAM, 2048);
		params.setVideoFrameRate(CameraType.USB, VideoType.MAIN_STREAM, 25);

		assertEquals(VideoResolution.RES_1080P, params.getResolution(CameraType.MAIN, VideoType.MAIN_STREAM));
		assertEquals(VideoResolution.RES_480P, params.getResolution(CameraType.USB, VideoType.SUB_STREAM));
		assertEquals(2048, params.getVideoBitRate(CameraType.CVBS, VideoType.SUB_STREAM));
		// A pair never written reads -1; CVBS only got a sub-stream bit rate.
		assertEquals(-1, params.getVideoBitRate(CameraType.CVBS, VideoType.MAIN_STREAM));
		assertEquals(25, params.getVideoFrameRate(CameraType.USB, VideoType.MAIN_STREAM));
	}

	@Test
	public void recordingSettings() {
		assertEquals(0, params.getScheduleRecordingTime());
		params.setFileDuration(CameraType.CVBS, 60000);
		params.setRecordFileFormat(DranoriaParameters.RecordFileFormat.MP4);
		params.setRecordMode(DranoriaParameters.RecordMode.ALARM_RECORDING);
		params.setRecordingAudio(CameraType.USB, false);
		params.setShouldRecordFile(CameraType.MAIN, false);
		params.setMaxNumberOfSavedPhotos(CameraType.CVBS, 200);
		params.setScheduleRecordingTime(1800);
		params.setDVRCloseTimeAfterACCOff(90);

		assertEquals(60000, params.getFileDuration(CameraType.CVBS));
		assertEquals(DranoriaParameters.RecordFileFormat.MP4, params.getRecordFileFormat());
		assertEquals(DranoriaParameters.RecordMode.ALARM_RECORDING, params.getRecordMode());
		// The second argument is only the fallback for an unset value: USB was stored false, so
		// true is ignored, while MAIN was never set and returns the true passed in.
		assertFalse(params.getRecordingAudio(CameraType.USB, true));
		assertTrue(params.getRecordingAudio(CameraType.MAIN, true));
		assertFalse(params.getShouldRecordFile(CameraType.MAIN, true));
		assertEquals(200, params.getMaxNumberOfSavedPhotos(CameraType.CVBS));
		assertEquals(1800, params.getScheduleRecordingTime());
		assertEquals(90, params.getDVRCloseTimeAfterACCOff(-1));
	}

	@Test
	public void fileDurationOutsideBoundsBecomesTenMinutes() {
		params.setFileDuration(CameraType.MAIN, 30 * 1000);
		assertEquals(30 * 1000, params.getFileDuration(CameraType.MAIN));
		params.setFileDuration(CameraType.MAIN, 10 * 60 * 1000);
		assertEquals(10 * 60 * 1000, params.getFileDuration(CameraType.MAIN));
		// Accepted durations run from 30,000 to 600,000 ms inclusive; 20,000 below the range and
		// 600,001 above it are both stored as 600,000.
		params.setFileDuration(CameraType.MAIN, 20000);
		assertEquals(600000, params.getFileDuration(CameraType.MAIN));
		params.setFileDuration(CameraType.USB, 600001);
		assertEquals(600000, params.getFileDuration(CameraType.USB));
	}

	@Test
	public void audioSettingsVolumeAndMute() {
		params.setAudioSampleRate(DranoriaParameters.AudioSampleRate.RATE_8K);
		params.setAudioChannelNum(2);
		params.setSystemVolume(50);
		params.setVolumeMute(true);

		assertEquals(DranoriaParameters.AudioSampleRate.RATE_8K, params.getAudioSampleRate());
		assertEquals(2, params.getAudioChannelNum());
		assertEquals(50, params.getSystemVolume());
		AudioManager am = (AudioManager) app.getSystemService(AudioManager.class);
		for (int stream : new int[] {AudioManager.STREAM_MUSIC, AudioManager.STREAM_SYSTEM, AudioManager.STREAM_ALARM}) {
			// The volume is a percentage of each stream's own maximum, scaled with integer
			// division, e.g. a maximum of 15 gives 15 * 50 / 100 = 7.
			assertEquals(am.getStreamMaxVolume(stream) * 50 / 100, am.getStreamVolume(stream));
		}
		assertTrue(params.isVolumeMute());
		// Muting is also announced as a SET_SYSTEM_PROPERTY broadcast whose type and value extras
		// carry the property and its new state.
		Intent mute = lastBroadcast();
		assertEquals("com.dranoria.action.SET_SYSTEM_PROPERTY", mute.getAction());
		assertEquals("set_volume_mute", mute.getStringExtra("type"));
		assertTrue(mute.getBooleanExtra("value", false));
	}

	@Test
	public void userAndPowerSettings() {
		// The hardware version is read from the ContentProviderUtil store, so writing it through a
		// second instance is enough for params to see it.
		ContentProviderUtil system = new ContentProviderUtil(app);
		system.putString("hardware_version", "HW-2.1");
		assertEquals(3, params.getNothingToDoTime());

		params.setCarLicensePlate("ABC-123");
		// With no password stored, the old one is the empty string; 0 means the change was
		// accepted.
		assertEquals(0, params.setSystemUserPassword("", "1234"));
		params.setUserOperationOverTimeTime(0);
		params.setOTAQueryTimeAfterBoot(15);
		params.setAccOffMaxTime(4);
		params.setPoweroffFakeTimeTime(30);
		params.setNothingToDoTime(8);
		params.setDelayTimeWhenPowerDown(5);
		params.setDelayTimeShutdownWhenLowVoltage(12);
		params.setRebootWaitTime(3000);
		params.setGsensorThreshold(1.5);
		params.enableShockCheck(false);
		params.enableSelfUpgrade(false);
		params.setLogURL("http://localhost/log");
		assertTrue(params.setHomeAppPackageName("com.example.home"));
		assertTrue(params.setHomeAppMainActivityName("com.example.home.Main"));
		assertTrue(params.setOTAServerURL("http://localhost/ota"));

		assertEquals("ABC-123", params.getCarLicensePlate());
		// The next change must name 1234, the password just stored, as the old one.
		assertEquals(0, params.setSystemUserPassword("1234", "5678"));
		assertEquals(0, params.getUserOperationOverTimeTime());
		assertEquals(15, params.getOTAQueryTimeAfterBoot());
		assertEquals(4, params.getAccOffMaxTime());
		assertEquals(30, params.getPoweroffFakeTimeTime());
		assertEquals(8, params.getNothingToDoTime());
		assertEquals(5, params.getDelayTimeWhenPowerDown());
		assertEquals(12, params.getDelayTimeShutdownWhenLowVoltage());
		assertEquals(3000, params.getRebootWaitTime());
		// None of the setters after setRebootWaitTime broadcast anything, so its intent is still
		// the newest here.
		Intent reboot = lastBroadcast();
		assertEquals("reboot_wait_time", reboot.getStringExtra("type"));
		assertEquals(3000, reboot.getIntExtra("value", 0));
		assertEquals(1.5, params.getGsensorThreshold(0), 0);
		assertFalse(params.isShockCheckingEnabled());
		assertFalse(params.doesSelfUpgrade());
		assertEquals("http://localhost/log", params.getLogURL());
		assertEquals("com.example.home", params.getHomeAppPackageName());
		assertEquals("com.example.home.Main", params.getHomeAppMainActivityName());
		assertEquals("http://localhost/ota", params.getOTAServerURL());
		assertEquals("HW-2.1", params.getHardwareVersion());
	}

	@Test
	public void refusedUserAndPowerValues() {
		params.setSystemUserPassword("", "1234");
		// A wrong old password returns -1 and stores nothing, so 1234 is still accepted as the old
		// one on the next call.
		assertEquals(-1, params.setSystemUserPassword("4321", "0000"));
		assertEquals(0, params.setSystemUserPassword("1234", "0000"));

		params.setUserOperationOverTimeTime(10);
		// Negative times are refused with -1, and the stored 10 is kept.
		assertEquals(-1, params.setUserOperationOverTimeTime(-1));
		assertEquals(10, params.getUserOperationOverTimeTime());
		assertEquals(-1, params.setOTAQueryTimeAfterBoot(-5));
		// The refused -5 stored nothing, and an OTA query time that was never set reads -1.
		assertEquals(-1, params.getOTAQueryTimeAfterBoot());

		// Null strings are refused with false and nothing is stored, so the getters still return
		// null.
		assertFalse(params.setHomeAppPackageName(null));
		assertFalse(params.setHomeAppMainActivityName(null));
		assertFalse(params.setOTAServerURL(null));
		assertNull(params.getHomeAppPackageName());
		assertNull(params.getOTAServerURL());
	}

	@Test
	public void lowVoltageThresholdNeedsTheSupportedFlag() {
		// The flag reads false until supported_low_voltage_protection is set in the shared store;
		// while it is false, the threshold setter returns -1 and the threshold stays 0.
		assertFalse(params.doesMachineSupportLowVoltageProtection());
		assertEquals(-1, params.setLowVoltageThreshold(11500));
		assertEquals(0, params.getLowVoltageThreshold());

		new ContentProviderUtil(app).putBoolean("supported_low_voltage_protection", true);
		assertTrue(params.doesMachineSupportLowVoltageProtection());
		assertEquals(0, params.setLowVoltageThreshold(11500));
		assertEquals(11500, params.getLowVoltageThreshold());
	}

	@Test
	public void waterMarkSettings() {
		assertEquals(DranoriaParameters.WaterMarkColor.BLUE, params.getWaterMarkColor());
		params.setWaterMarkColor(DranoriaParameters.WaterMarkColor.RED);
		// Position is an inner class, so it is built through the params instance; a return of 0
		// means stored.
		assertEquals(0, params.setWaterMarkPosition(CameraType.CVBS, params.new Position(1, 2, 3, 4)));
		params.setWaterMarkSize(CameraType.MAIN, 24);
		params.setTimeWaterMarkIndex(CameraType.MAIN, ItemIndexInWaterMark.INDEX_0);
		params.setSpeedWaterMarkIndex(CameraType.MAIN, ItemIndexInWaterMark.INDEX_1);
		params.setLicensePlateWaterMarkIndex(CameraType.MAIN, ItemIndexInWaterMark.INDEX_2);
		params.setGeographicLocationWaterMarkIndex(CameraType.MAIN, ItemIndexInWaterMark.INDEX_3);
		params.setLongitudeAndrLatitudeWaterMarkIndex(CameraType.MAIN, ItemIndexInWaterMark.INDEX_4);
		params.setAlarmStatusWaterMarkIndex(CameraType.MAIN, ItemIndexInWaterMark.INDEX_5);
		params.setACCStatusWaterMarkIndex(CameraType.MAIN, ItemIndexInWaterMark.INDEX_6);
		// INDEX_none is stored as -1, the same value an index that was never set reads back, as
		// the USB time index below shows.
		params.setSpeedWaterMarkIndex(CameraType.CVBS, ItemIndexInWaterMark.INDEX_none);
		assertEquals(0, params.setWaterMarkFormat(CameraType.MAIN, "yyyy-MM-dd HH:mm:ss"));

		assertEquals(DranoriaParameters.WaterMarkColor.RED, params.getWaterMarkColor());
		Position p = params.getWaterMarkPosition(CameraType.CVBS);
		assertArrayEquals(new int[] {1, 2, 3, 4}, new int[] {p.mLeft, p.mTop, p.mRight, p.mBottom});
		// MAIN never got a position yet gets an object whose fields are -1, while USB gets null.
		assertEquals(-1, params.getWaterMarkPosition(CameraType.MAIN).mLeft);
		assertEquals(24, params.getWaterMarkFontSize(CameraType.MAIN));
		assertEquals(0, params.getTimeWaterMarkIndex(CameraType.MAIN));
		assertEquals(1, params.getSpeedWaterMarkIndex(CameraType.MAIN));
		assertEquals(2, params.getLicensePlateWaterMarkIndex(CameraType.MAIN));
		assertEquals(3, params.getGeographicLocationWaterMarkIndex(CameraType.MAIN));
		assertEquals(4, params.getLongitudeAndrLatitudeWaterMarkIndex(CameraType.MAIN));
		assertEquals(5, params.getAlarmStatusWaterMarkIndex(CameraType.MAIN));
		assertEquals(6, params.getACCStatusWaterMarkIndex(CameraType.MAIN));
		assertEquals(-1, params.getSpeedWaterMarkIndex(CameraType.CVBS));
		assertEquals(-1, params.getTimeWaterMarkIndex(CameraType.USB));
		assertEquals("yyyy-MM-dd HH:mm:ss", params.getWaterMarkFormat(CameraType.MAIN));
	}

	@Test
	public void waterMarkRefusals() {
		// USB takes no watermark position or size: both setters return -1, and the getters give
		// null and -1.
		assertEquals(-1, params.setWaterMarkPosition(CameraType.USB, params.new Position(1, 2, 3, 4)));
		assertNull(params.getWaterMarkPosition(CameraType.USB));
		assertEquals(-1, params.setWaterMarkSize(CameraType.USB, 24));
		assertEquals(-1, params.getWaterMarkFontSize(CameraType.USB));
		// A format containing = or ; is refused and leaves the format unset.
		assertEquals(-1, params.setWaterMarkFormat(CameraType.MAIN, "a=b"));
		assertEquals(-1, params.setWaterMarkFormat(CameraType.MAIN, "a;b"));
		assertNull(params.getWaterMarkFormat(CameraType.MAIN));
	}

	@Test
	public void screenAndRadios() {
		params.setScreenBrightness(50);
		// The percentage goes onto a 0 to 255 scale and back with integer division: 255 * 50 / 100
		// = 127, and 127 * 100 / 255 = 49, so one point is lost.
		assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(49, params.getScreenBrightness());
		params.setAutoScreenBrightness(true);
		assertTrue(params.getAutoScreenBrightness());

		params.setScreenOnOff(false);
		params.setScreenOnOff(true);
		// After the screen is turned back on, the newest wake lock must be released.
		PowerManager.WakeLock wl = ShadowPowerManager.getLatestWakeLock();
		assertFalse(wl.isHeld());

		params.enableWifi(false);
		assertFalse(params.getWifiStatus());
		params.enableWifi(true);
		assertTrue(params.getWifiStatus());
		params.enableBlueTooth(true);
		assertTrue(params.getBlueToothStatus());
		params.enableBlueTooth(false);
		assertFalse(params.getBlueToothStatus());

		// Airplane mode is only requested by broadcast; the getter reads
		// Settings.System.AIRPLANE_MODE_ON, which stays 0 until the test writes it.
		params.enableAirplaneMode(true);
		Intent airplane = lastBroadcast();
		assertEquals("en_airplane_mode", airplane.getStringExtra("type"));
		assertTrue(airplane.getBooleanExtra("value", false));
		assertFalse(params.getAirplaneMode());
		Settings.System.putInt(app.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		assertTrue(params.getAirplaneMode());
	}

	@Test
	public void systemBroadcasts() {
		params.startOTA();
		assertEquals("com.dranoria.update", lastBroadcast().getAction());
		params.setSystemTime(1234567890L);
		assertEquals(1234567890L, lastBroadcast().getLongExtra("system_time", 0));
		params.rebootSystem();
		assertEquals("system_reboot", lastBroadcast().getStringExtra("type"));
		params.upgradeRom();
		assertEquals("rom", lastBroadcast().getStringExtra("type"));
		params.upgradeApk();
		assertEquals("apk", lastBroadcast().getStringExtra("type"));
		params.startAlarmRecording();
		assertEquals("com.dranoria.action.ACTION_CARCORDER_ALARM_RECORDING", lastBroadcast().getAction());
		assertTrue(lastBroadcast().getBooleanExtra("start", false));
		params.stopAlarmRecording();
		assertFalse(lastBroadcast().getBooleanExtra("start", true));
		// The stop command targets 23, while the setup commands in mtkLoggerBitMask target 1.
		params.stopMTKLogger();
		assertEquals("stop", lastBroadcast().getStringExtra("cmd_name"));
		assertEquals(23, lastBroadcast().getIntExtra("cmd_target", 0));

		// Sleeping starts the shutdown request activity instead of broadcasting, with confirmation
		// switched off.
		params.letSystemSleep();
		Intent sleep = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_REQUEST_SHUTDOWN, sleep.getAction());
		assertFalse(sleep.getBooleanExtra(Intent.EXTRA_KEY_CONFIRM, true));
	}

	@Test
	public void logUploadTypes() {
		// A null type falls back to 2, the code that HZ_ALL_LOG sends.
		LogType[] types = {LogType.HZ_ALL_LOG, LogType.HZ_DVR_LOG, LogType.HZ_UPGRADE_LOG, null};
		int[] expected = {2, 3, 4, 2};
		for (int i = 0; i < types.length; i++) {
			params.startUploadLog(types[i]);
			assertEquals("com.sanly.cpad.action.log.file.upload", lastBroadcast().getAction());
			assertEquals(expected[i], lastBroadcast().getIntExtra("type", 0));
		}
	}

	/**
	 * Flattens each recorded broadcast to cmd_name:cmd_target, with a missing target shown as 0,
	 * then clears the record so the next call sees only later commands.
	 */
	private List<String> mtkCommands() {
		List<String> commands = new java.util.ArrayList<String>();
		for (Intent i : broadcasts()) {
			commands.add(i.getStringExtra("cmd_name") + ":" + i.getIntExtra("cmd_target", 0));
		}
		shadowOf(app).clearBroadcastIntents();
		return commands;
	}

	@Test
	public void mtkLoggerBitMask() {
		// With the first flag true, the five sublog commands are sent with values from the last
		// five flags (true, false, true, false, true gives 1, 0, 1, 0, 1). The start targets fit a
		// sum over the first four flags weighted 1, 2, 4 and 16, here 1 + 16 = 17.
		params.startMTKLogger(true, false, false, true, true, false, true, false, true);
		assertEquals(Arrays.asList("set_log_size_1000:1", "set_total_log_size_3000:1", "set_sublog_1_1:1",
				"set_sublog_2_0:1", "set_sublog_3_1:1", "set_sublog_4_0:1", "set_sublog_5_1:1", "start:17"),
				mtkCommands());

		// With the first flag false, no sublog commands are sent, and the second and third flags
		// give 2 + 4 = 6.
		params.startMTKLogger(false, true, true, false, true, true, true, true, true);
		assertEquals(Arrays.asList("set_log_size_1000:1", "set_total_log_size_3000:1", "start:6"), mtkCommands());

		params.startMTKLogger(false, false, false, false, false, false, false, false, false);
		// With the first four flags false, the start target is 1, and it comes right after the two
		// size commands.
		assertEquals("start:1", mtkCommands().get(2));
	}

	@Test
	public void nvRAMRoundTrip() {
		// Registering the receiver lets NvRAMClient's broadcasts be handled; they are delivered on
		// the main looper, so the test idles it before each read.
		app.registerReceiver(new NvRAMClient.Receiver(), NvRAMClient.Receiver.filter());
		params.addNvRAMValue("serial", "SN001");
		params.addNvRAMValue("mac", "00:11:22");
		ShadowLooper.idleMainLooper();

		assertEquals("SN001", params.getNvRAMValue("serial"));
		assertEquals(new HashSet<String>(Arrays.asList("serial", "mac")), new HashSet<String>(params.getAllNvRAMKeys()));

		params.removeNvRAMValue("serial");
		ShadowLooper.idleMainLooper();
		assertNull(params.getNvRAMValue("serial"));
		assertEquals(Arrays.asList("mac"), params.getAllNvRAMKeys());
	}

	@Test
	public void adasFramesReachTheCallback() throws Exception {
		// Capacity 2 with add(): a third frame left unread would make the callback throw.
		final BlockingQueue<byte[]> frames = new ArrayBlockingQueue<byte[]>(2);
		params.startGetRGB(new RGBDataCallback() {
			@Override
			public void onRGB888DataCallback(byte[] rgb) {
				frames.add(rgb.clone());
			}
		});
		awaitAdasStart(0);
		Intent start = lastBroadcast();
		assertEquals("com.dranoria.action.ACTION_CARCORDER_ADAS", start.getAction());
		assertTrue(start.getBooleanExtra("start", false));

		// 640 x 480 pixels of 3 bytes each is 921,600 bytes, filled with a counting pattern so
		// that misplaced bytes show.
		byte[] frame = new byte[640 * 480 * 3];
		for (int i = 0; i < frame.length; i++) {
			frame[i] = (byte) i;
		}
		try (Socket sender = new Socket(InetAddress.getLoopbackAddress(), 8087)) {
			OutputStream out = sender.getOutputStream();
			// The frame is split across writes, with the first 1,000 bytes flushed alone, so the
			// receiver must join several reads into one frame. The 5 extra bytes start another
			// frame that never completes.
			out.write(frame, 0, 1000);
			out.flush();
			out.write(frame, 1000, frame.length - 1000);
			out.write(frame, 0, 5);
			out.flush();
			assertArrayEquals(frame, frames.poll(10, TimeUnit.SECONDS));
		}
		params.stopGetRGB();
		assertFalse(lastBroadcast().getBooleanExtra("start", true));
		// No second frame may arrive after the stop, not even from the 5 trailing bytes.
		assertNull(frames.poll(200, TimeUnit.MILLISECONDS));
	}

	/**
	 * Polls every 10 ms for up to 10 s until the broadcast count passes sent, asserts the newest
	 * broadcast is a start, and returns the new count for the next wait.
	 */
	private int awaitAdasStart(int sent) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (broadcasts().size() == sent && System.currentTimeMillis() < deadline) {
			Thread.sleep(10);
		}
		assertTrue(lastBroadcast().getBooleanExtra("start", false));
		return broadcasts().size();
	}

	/**
	 * Binding 8087 on loopback succeeds only once nothing else holds the port; it retries every 20
	 * ms and rethrows the BindException after 5 s.
	 */
	private static void assertPortReleased() throws Exception {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			try (ServerSocket socket = new ServerSocket(8087, 50, InetAddress.getLoopbackAddress())) {
				return;
			} catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				}
				Thread.sleep(20);
			}
		}
	}

	@Test
	public void adasStopOrAResetSenderReleasesThePort() throws Exception {
		RGBDataCallback ignore = new RGBDataCallback() {
			@Override
			public void onRGB888DataCallback(byte[] rgb) {
			}
		};
		// stopped before any sender connects
		params.startGetRGB(ignore);
		int sent = awaitAdasStart(broadcasts().size());
		params.stopGetRGB();
		assertPortReleased();

		// the sender resets the connection mid-frame
		params.startGetRGB(ignore);
		// The stop sends one more broadcast, so the next start is awaited past sent + 1.
		sent = awaitAdasStart(sent + 1);
		Socket sender = new Socket(InetAddress.getLoopbackAddress(), 8087);
		sender.getOutputStream().write(new byte[1000]);
		// Linger 0 makes close reset the connection, so the worker's read fails 1,000 bytes into a
		// frame.
		sender.setSoLinger(true, 0);
		sender.close();
		assertPortReleased();

		// stopped right after the start. The worker logs before its broadcast, so holding
		// LogUtil's lock lets it start but keeps it silent until after the stop.
		synchronized (LogUtil.class) {
			params.startGetRGB(ignore);
			params.stopGetRGB();
			// Half a second gives a worker that missed the stop time to send its start broadcast.
			Thread.sleep(500);
		}
		assertPortReleased();
		// Only this block's stop may be counted beyond sent: neither the reset above nor the start
		// here may broadcast.
		assertEquals(sent + 1, broadcasts().size());
	}
}
