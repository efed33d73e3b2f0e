/*
 * Keeps the device's recorder and system settings in a key-value store reached through
 * ContentProviderUtil, and sends broadcasts that ask other components to act. Most getters read
 * one key and turn the stored text back into an enum, or return -1, 0, null or a caller default
 * when the key is missing. Setters write the same key, usually return 0, and in some cases also
 * push the value to AudioManager, Settings, WifiManager, BluetoothAdapter or PowerManager. Photo
 * queries combine the first external SD card path with rows from a media content provider. A
 * background thread on a loopback socket receives fixed-size RGB frames once the ADAS sender is
 * started by broadcast.
 */
package com.dranoria.parameters;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.dranoria.horzonhelper.nvram.NvRAMClient;
import com.dranoria.utils.ContentProviderUtil;
import com.dranoria.utils.FileUtil;
import com.dranoria.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DranoriaParameters {
	/**
	 * Log tag for Log calls in this class, and the wake-lock tag in setScreenOnOff.
	 */
	private static final String TAG = "Parameters";
	public enum CameraType {
		MAIN,
		CVBS,
		USB,
	};
	public enum VideoType {
		MAIN_STREAM,
		SUB_STREAM,
	};
	private static final String PARAMETER_FILE_NAME = "Parameters.xml";
	private Context mContext;
	/**
	 * Every getter and setter below reads or writes through this store, so all instances built on
	 * the same context see the same values.
	 */
	private ContentProviderUtil mSP;
	
	/**
	 * Leaves mContext and mSP null, so the public constructor is the one whose methods can work.
	 */
	private DranoriaParameters() {
	}
	
	/**
	 * Binds the store to the given context. The context is also used for broadcasts, system
	 * services and content queries.
	 */
	public DranoriaParameters (Context c) {
		mContext = c;
		mSP = new ContentProviderUtil(mContext);
	}
	
	public enum VideoResolution {
		RES_480P, // 720 * 480
		RES_720P, // 1280 * 720
		RES_1080P // 1920 * 1080
	};

	public enum RecordFileFormat {
		MP4,
		TS,
	};
	
	public enum AudioSampleRate {
		RATE_8K,
		RATE_16K,
		RATE_32K
	};

	public enum WaterMarkColor {
		BLUE,
		RED
	};
	
	public enum LogType {
		HZ_ALL_LOG, // 全部日志
		HZ_DVR_LOG, // DVR的日志
		HZ_UPGRADE_LOG, // 升级的日志
	};
	
	/**
	 * This is an inner, non-static class, so a Position can be created only through a
	 * DranoriaParameters instance. The no-argument constructor gives all zeros.
	 */
	public class Position {
		public int mLeft;
		public int mTop;
		public int mRight;
		public int mBottom;
		
		public Position() {
			mLeft = 0;
			mTop = 0;
			mRight = 0;
			mBottom = 0;
		}
		
		public Position(int left, int top, int right, int bottom) {
			this.mLeft = left;
			this.mTop = top;
			this.mRight = right;
			this.mBottom = bottom;
		}
	}
	
	public enum RecordMode {
		BOOT_RECORDING,
		SCHEDULE_RECORDING,
		ALARM_RECORDING,
	};
	
	/**
	 * The names are stored as text by the watermark index setters. getIndex reads them back by
	 * looking for a digit, so INDEX_none becomes -1.
	 */
	public enum ItemIndexInWaterMark {
		INDEX_none,
		INDEX_0,
		INDEX_1,
		INDEX_2,
		INDEX_3,
		INDEX_4,
		INDEX_5,
		INDEX_6,
	}

	/**
	 * This is an inner, non-static class, so it needs a DranoriaParameters instance to be created.
	 */
	public class Size {
		public int mWidth;
		public int mHeight;
	};
	
	/**
	 * The key depends on camera and stream type. Any combination not listed leaves reso empty, and
	 * the checks below then give RES_720P.
	 */
	public VideoResolution getResolution(CameraType cameraType, VideoType videoType) {
		String reso = "";
		if (cameraType == CameraType.MAIN) {
			if (videoType == VideoType.MAIN_STREAM) {
				reso = mSP.getString("main_cam_main_stream_reso", "");
			} else if (videoType == VideoType.SUB_STREAM) {
				reso = mSP.getString("main_cam_sub_stream_reso", "");
			}
		} else if (cameraType == CameraType.CVBS) {
			if (videoType == VideoType.MAIN_STREAM) {
				reso = mSP.getString("cvbs_cam_main_stream_reso", "");
			} else if (videoType == VideoType.SUB_STREAM) {
				reso = mSP.getString("cvbs_cam_sub_stream_reso", "");

			}
		} else if (cameraType == CameraType.USB) {
			if (videoType == VideoType.MAIN_STREAM) {
				reso = mSP.getString("usb_cam_main_stream_reso", "");

			} else if (videoType == VideoType.SUB_STREAM) {
				reso = mSP.getString("usb_cam_sub_stream_reso", "");

			}
		}

		// setResolution stores the enum name, for example "RES_1080P", which contains "1080".
		// Matching a substring also accepts text such as "1920x1080", and anything without 480 or
		// 1080, including a missing key, counts as 720P.
		if (reso.contains("480")) {
			return VideoResolution.RES_480P;
		} else if (reso.contains("1080")) {
			return VideoResolution.RES_1080P;
		} else {
			return VideoResolution.RES_720P;
		}
	}
	
	

	/**
	 * Writes the enum name under the same per-camera, per-stream key that getResolution reads. It
	 * always returns 0, even when no key matched.
	 */
	public int setResolution(CameraType cameraType, VideoType type, VideoResolution reso) {
		if (cameraType == CameraType.MAIN) {
			if (type == VideoType.MAIN_STREAM) {
				mSP.putString("main_cam_main_stream_reso", reso.toString());
			} else if (type == VideoType.SUB_STREAM) {
				mSP.putString("main_cam_sub_stream_reso", reso.toString());
			}
		} else if (cameraType == CameraType.CVBS) {
			if (type == VideoType.MAIN_STREAM) {
				mSP.putString("cvbs_cam_main_stream_reso", reso.toString());
			} else if (type == VideoType.SUB_STREAM) {
				mSP.putString("cvbs_cam_sub_stream_reso", reso.toString());
			}
		} else if (cameraType == CameraType.USB) {
			if (type == VideoType.MAIN_STREAM) {
				mSP.putString("usb_cam_main_stream_reso", reso.toString());
			} else if (type == VideoType.SUB_STREAM) {
				mSP.putString("usb_cam_sub_stream_reso", reso.toString());
			}
		}
		return 0;
	}

	
	/**
	 * Returns -1 when the key is missing or the camera type has no branch.
	 */
	public int getFileDuration(CameraType cameraType) {
		int content = -1;
		
		if (cameraType == CameraType.MAIN) {
			content = mSP.getInt("main_cam_record_file_duration", -1);
		} else if (cameraType == CameraType.CVBS) {
			content = mSP.getInt("cvbs_cam_record_file_duration", -1);
		} else if (cameraType == CameraType.USB) {

			content = mSP.getInt("usb_cam_record_file_duration", -1);
		}

		return content;
	}

	public int setFileDuration(CameraType cameraType, int duration_ms) {
		// Both bounds are inclusive: 30000 and 600000 are kept. Any other value is logged and
		// replaced by ten minutes, so 20000 is stored as 600000 and is not raised to the minimum.
		if (duration_ms > 10 * 60 * 1000 || duration_ms < 30 * 1000) {
			Log.e(TAG, "setFileDuration: duration should be in (30 * 1000, 10 * 60 * 1000)");
			duration_ms = 10 * 60 * 1000;
		}
		
		if (cameraType == CameraType.MAIN) {
			mSP.putInt("main_cam_record_file_duration", duration_ms);
		} else if (cameraType == CameraType.CVBS) {
			mSP.putInt("cvbs_cam_record_file_duration", duration_ms);
		} else if (cameraType == CameraType.USB) {
			mSP.putInt("usb_cam_record_file_duration", duration_ms);
		}

		return 0;
	}

	/**
	 * Only a stored value containing "mp4" gives MP4. A missing key or any other text gives TS.
	 */
	public RecordFileFormat getRecordFileFormat() {
		String format = mSP.getString("record_file_format", "");

		if (format.contains("mp4")) {
			return RecordFileFormat.MP4;
		} else {
			return RecordFileFormat.TS;
		}
		
	}
	
	public int setRecordFileFormat(RecordFileFormat f) {
		if (f == RecordFileFormat.MP4) {
			mSP.putString("record_file_format", "mp4");
		} else {
			mSP.putString("record_file_format", "ts");
		}
		return 0;
	}
	

	/**
	 * Returns -1 when the key is missing or the camera and stream pair does not match a branch.
	 */
	public int getVideoBitRate(CameraType cameraType, VideoType videoType) {
		int content = -1;
		
		if (cameraType == CameraType.MAIN) {
			if (videoType == VideoType.MAIN_STREAM) {
				content = mSP.getInt("main_cam_main_stream_bitrate", -1);
			} else if (videoType == VideoType.SUB_STREAM) {
				content = mSP.getInt("main_cam_sub_stream_bitrate", -1);
			}
		} else if (cameraType == CameraType.CVBS) {
			if (videoType == VideoType.MAIN_STREAM) {
				content = mSP.getInt("cvbs_cam_main_stream_bitrate", -1);
			} else if (videoType == VideoType.SUB_STREAM) {
				content = mSP.getInt("cvbs_cam_sub_stream_bitrate", -1);
			}
		} else if (cameraType == CameraType.USB) {
			if (videoType == VideoType.MAIN_STREAM) {
				content = mSP.getInt("usb_cam_main_stream_bitrate", -1);
			} else if (videoType == VideoType.SUB_STREAM) {
				content = mSP.getInt("usb_cam_sub_stream_bitrate", -1);
			}
		}
		return content;
	}

	public int setVideoBitRate(CameraType cameraType, VideoType videoType, int bitrate) {
		if (cameraType == CameraType.MAIN) {
			if (videoType == VideoType.MAIN_STREAM) {
				mSP.putInt("main_cam_main_stream_bitrate", bitrate);
			} else if (videoType == VideoType.SUB_STREAM) {
				mSP.putInt("main_cam_sub_stream_bitrate", bitrate);
			}
		} else if (cameraType == CameraType.CVBS) {
			if (videoType == VideoType.MAIN_STREAM) {
				mSP.putInt("cvbs_cam_main_stream_bitrate", bitrate);
			} else if (videoType == VideoType.SUB_STREAM) {
				mSP.putInt("cvbs_cam_sub_stream_bitrate", bitrate);
			}
		} else if (cameraType == CameraType.USB) {
			if (videoType == VideoType.MAIN_STREAM) {
				mSP.putInt("usb_cam_main_stream_bitrate", bitrate);
			} else if (videoType == VideoType.SUB_STREAM) {
				mSP.putInt("usb_cam_sub_stream_bitrate", bitrate);
			}
		}
		return 0;
	}

	public String getCarLicensePlate() {
		return mSP.getString("car_license_plate", "");
	}
	
	public int setCarLicensePlate(String s) {
		mSP.putString("car_license_plate", s);
		return 0;
	}
	
	/**
	 * setAudioSampleRate stores names such as "RATE_32K". Only "8K" and "32K" are looked for, so
	 * 16K is also the answer when the key is missing or holds other text.
	 */
	public AudioSampleRate getAudioSampleRate() {
		String rate = mSP.getString("audio_sample_rate", "");

		if (rate.contains("8K")) {
			return AudioSampleRate.RATE_8K;
		} else if (rate.contains("32K")) {
			return AudioSampleRate.RATE_32K;
		} else {
			return AudioSampleRate.RATE_16K;
		}
	}
	
	public int setAudioSampleRate(AudioSampleRate rate) {
		mSP.putString("audio_sample_rate", rate.toString());
		return 0;
	}
	
	public int getAudioChannelNum() {
		return mSP.getInt("audio_channel_num", -1);
	}
	
	public int setAudioChannelNum(int num) {

		mSP.putInt("audio_channel_num", num);

		return 0;
	}
	
	/**
	 * The stored password defaults to the empty string, so until a password is set the old
	 * password "" matches. String.equals returns false for a null oldPassword, so that case
	 * returns -1 and nothing is written.
	 */
	public int setSystemUserPassword(String oldPassword, String newPassword) {
		String oldPassowrdFromSystem = mSP.getString("system_user_password", "");

		if (oldPassowrdFromSystem.equals(oldPassword)) {
			mSP.putString("system_user_password", newPassword);
		} else { 
			return -1;
		}
		

		return 0;
	}
	
	public int getUserOperationOverTimeTime() {
		
		return mSP.getInt("user_operation_overtime_time", -1);
	}
	
	/**
	 * Negative values are refused with -1. Zero and above are stored.
	 */
	public int setUserOperationOverTimeTime(int time) {
		if (time < 0) {
			return -1;
		}
		
		mSP.putInt("user_operation_overtime_time", time);

		return 0;
	}
	
	public int getOTAQueryTimeAfterBoot() {
		return mSP.getInt("ota_query_time_after_boot", -1);
	}

	public int setOTAQueryTimeAfterBoot(int time_min) {
		if (time_min < 0) {
			return -1;
		}
		
		mSP.putInt("ota_query_time_after_boot", time_min);
		return 0;
	}
	
	/**
	 * Only broadcasts the update action. Whether an update runs depends on whatever receiver
	 * handles it, and the 0 returned says nothing about that.
	 */
	public int startOTA() {
		Intent intent = new Intent();
		intent.setAction("com.dranoria.update");
		mContext.sendBroadcast(intent);
		return 0;
	}
	
	public int setAccOffMaxTime(int times) {
		mSP.putInt("acc_off_max_times", times);
		return 0;
	}
	
	public int getAccOffMaxTime() {
		return mSP.getInt("acc_off_max_times", -1);
	}
	
	public int setPoweroffFakeTimeTime(int time_sec) {
		mSP.putInt("fake_pwroff_time", time_sec);
		return 0;
	}
	
	public int getPoweroffFakeTimeTime() {
		return mSP.getInt("fake_pwroff_time", -1);
	}
	
	public int setNothingToDoTime(int time_sec) {
		mSP.putInt("nothing_todo_time", time_sec);
		return 0;
	}
	
	/**
	 * Defaults to 3 when unset, unlike most int getters here, which default to -1 or 0.
	 */
	public int getNothingToDoTime() {
		return mSP.getInt("nothing_todo_time", 3);
	}
	
	public int getDelayTimeWhenPowerDown() {
		return mSP.getInt("delay_time_when_power_down", 0);
	}
	
	public int setDelayTimeWhenPowerDown(int time) {
		mSP.putInt("delay_time_when_power_down", time);
		return 0;
	}
	
	/**
	 * Stores the percentage, then scales it to each stream's own maximum with integer division.
	 * For example, with a maximum of 15 and 50 percent, 15 * 50 / 100 = 7. The percentage is not
	 * range-checked before scaling.
	 */
	public int setSystemVolume(int percentage) {
		mSP.putInt("system_volume", percentage);
		AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		int musicMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int alarmMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
		int systemMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
		// FLAG_PLAY_SOUND asks AudioManager to play its feedback sound for each of the three
		// stream changes.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, musicMax * percentage / 100, AudioManager.FLAG_PLAY_SOUND);
		audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, systemMax *percentage / 100, AudioManager.FLAG_PLAY_SOUND);
		audioManager.setStreamVolume(AudioManager.STREAM_ALARM, alarmMax * percentage / 100, AudioManager.FLAG_PLAY_SOUND);

		return 0;
	}
	
	public int getSystemVolume() {
		return mSP.getInt("system_volume", 0);
	}
	
	/**
	 * Stores the flag, then broadcasts it with type "set_volume_mute" so a system-side receiver
	 * applies it. isVolumeMute reads only the stored flag.
	 */
	public int setVolumeMute(boolean en) {
		mSP.putBoolean("is_volume_mute", en);
		Intent intent_sanly = new Intent();
	    intent_sanly.setAction("com.dranoria.action.SET_SYSTEM_PROPERTY");
	    intent_sanly.putExtra("type", "set_volume_mute");
	    intent_sanly.putExtra("value", en);
	    mContext.sendBroadcast(intent_sanly);

		return 0;
	}
	
	public boolean isVolumeMute() {
		return mSP.getBoolean("is_volume_mute", false);
	}

	public int setAutoScreenBrightness(boolean enable) {
		mSP.putBoolean("screen_brightness_auto_adjust", enable);
		return 0;
	}
	
	public boolean getAutoScreenBrightness() {
		return mSP.getBoolean("screen_brightness_auto_adjust", false);
	}

	/**
	 * Stores the percentage and writes the system brightness on a 0 to 255 scale: 50 percent
	 * becomes 50 * 255 / 100 = 127.
	 */
	public int setScreenBrightness(int percentage) {
		mSP.putInt("screen_brightness", percentage);
		Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, percentage  * 255 / 100);
		return 0;
	}
	
	/**
	 * Reads the system brightness and converts it to a percentage, which it also writes to the
	 * store. The conversion loses precision: 127 becomes 12700 / 255 = 49, not the 50 that was
	 * set. If the read throws, 0 is returned and stored.
	 */
	public int getScreenBrightness() {
		int nowBrightnessValue = 0;  
        ContentResolver resolver = mContext.getContentResolver();  
        try {  
            nowBrightnessValue = Settings.System.getInt(  
                    resolver, Settings.System.SCREEN_BRIGHTNESS);// 获得系统屏幕的亮度  
            
            Log.d(TAG, "Screenlight1="+nowBrightnessValue);
        } catch (Exception e) {  
        	e.printStackTrace();
        } 
        mSP.putInt("screen_brightness", nowBrightnessValue * 100 / 255);
		return nowBrightnessValue * 100 / 255;
	}

	/**
	 * The bright wake lock is taken before wakeUp or goToSleep and released afterwards. A
	 * SecurityException from either call is printed and ignored, so the method gives no sign of
	 * failure.
	 */
	public void setScreenOnOff(boolean en) {
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
	    wl.acquire();
		if (en)
			try {
				pm.wakeUp(SystemClock.uptimeMillis());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		else
			try {
				pm.goToSleep(SystemClock.uptimeMillis());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		
	    wl.release();

	}
	
	public boolean doesMachineSupportLowVoltageProtection() {

		return mSP.getBoolean("supported_low_voltage_protection", false);

	}
	
	/**
	 * The threshold is written only when the support flag is stored as true. Otherwise -1 is
	 * returned.
	 */
	public int setLowVoltageThreshold(int millivolt) {
		if (!mSP.getBoolean("supported_low_voltage_protection", false)) {
			return -1;
		}
		
		mSP.putInt("low_voltage_threshold",millivolt);
		return 0;
	}
	
	public int getLowVoltageThreshold() {
		
		return mSP.getInt("low_voltage_threshold", 0);

	}
	
	public int getDelayTimeShutdownWhenLowVoltage() {
		return mSP.getInt("delay_time_to_shutdown_when_low_voltage", 0);
	}
	
	public int setDelayTimeShutdownWhenLowVoltage(int time) {
		mSP.putInt("delay_time_to_shutdown_when_low_voltage", time);
		return 0;
	}
	
	/**
	 * Sends the request to WifiManager and records the requested state, which may differ from the
	 * real state if the request is refused. getWifiStatus overwrites the stored value with the
	 * real one.
	 */
	public int enableWifi(boolean en) {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);

		wifiManager.setWifiEnabled(en);
		mSP.putBoolean("enable_wifi", en);
		return 0;
	}
	
	
	/**
	 * Has a side effect: it refreshes the stored "enable_wifi" flag with the state WifiManager
	 * reports.
	 */
	public boolean getWifiStatus() {
		WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		boolean status = wifiManager.isWifiEnabled();
		mSP.putBoolean("enable_wifi", status);

		return status;
	}

	/**
	 * Uses the default Bluetooth adapter, which is null on hardware without Bluetooth. The
	 * requested state is stored whatever enable or disable returns.
	 */
	public int enableBlueTooth(boolean en) {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (en) 
			bluetoothAdapter.enable();
		else 
			bluetoothAdapter.disable();
		mSP.putBoolean("enable_bluetooth", en);
		return 0;
	}

	/**
	 * Like getWifiStatus, it copies the adapter's current state into the stored flag.
	 */
	public boolean getBlueToothStatus() {
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		boolean status = bluetoothAdapter.isEnabled();
		mSP.putBoolean("enable_bluetooth", status);
		return status;
	}
	
	/**
	 * The default is the BLUE name. Any stored text other than the two enum names also maps to
	 * BLUE.
	 */
	public WaterMarkColor getWaterMarkColor() {
		String color = mSP.getString("water_mark_color", WaterMarkColor.BLUE.toString());

		if (color.equals(WaterMarkColor.BLUE.toString())) {
			return WaterMarkColor.BLUE;
		} else if (color.equals(WaterMarkColor.RED.toString())) {
			return WaterMarkColor.RED;
		} else {
			return WaterMarkColor.BLUE;
		}
	}
	
	public int setWaterMarkColor(WaterMarkColor color) {
		mSP.putString("water_mark_color", color.toString());
		return 0;
	}
	
	/**
	 * Each edge defaults to -1 when unset. USB falls through to the final null, and so does any
	 * other type after logging.
	 */
	public Position getWaterMarkPosition(CameraType cameraType) {
		
		if (cameraType == CameraType.MAIN) {
			Position p = new Position();
			p.mLeft = mSP.getInt("main_cam_watermark_left", -1);
			p.mTop = mSP.getInt("main_cam_watermark_top", -1);
			p.mRight = mSP.getInt("main_cam_watermark_right", -1);
			p.mBottom = mSP.getInt("main_cam_watermark_bottom", -1);

			return p;
		} else if (cameraType == CameraType.CVBS) {
			Position p = new Position();
			p.mLeft = mSP.getInt("cvbs_cam_watermark_left", -1);
			p.mTop = mSP.getInt("cvbs_cam_watermark_top", -1);
			p.mRight = mSP.getInt("cvbs_cam_watermark_right", -1);
			p.mBottom = mSP.getInt("cvbs_cam_watermark_bottom", -1);
			return p;
		} else if (CameraType.USB == cameraType){
			//没有接口获取数据

		} else {
			Log.e(TAG, "getWaterMarkPosition: cameraType(" + cameraType + ") is not correct!");
			return null;
		}
		return null;
	}
	
	/**
	 * Writes the four edges of p for MAIN and CVBS only. A null p throws there. USB and any other
	 * type return -1 without writing.
	 */
	public int setWaterMarkPosition(CameraType cameraType, Position p) {
		if (cameraType == CameraType.MAIN) {
			mSP.putInt("main_cam_watermark_left", p.mLeft);
			mSP.putInt("main_cam_watermark_top", p.mTop);
			mSP.putInt("main_cam_watermark_right", p.mRight);
			mSP.putInt("main_cam_watermark_bottom", p.mBottom);
		} else if (cameraType == CameraType.CVBS) {
			mSP.putInt("cvbs_cam_watermark_left", p.mLeft);
			mSP.putInt("cvbs_cam_watermark_top", p.mTop);
			mSP.putInt("cvbs_cam_watermark_right", p.mRight);
			mSP.putInt("cvbs_cam_watermark_bottom", p.mBottom);
		} else if (cameraType == CameraType.USB){
			return -1;
		} else {
			Log.e(TAG, "setWaterMarkPosition: cameraType(" + cameraType + ") is not correct!");
			return -1;
		}
		return 0;
	}

	/**
	 * Any type other than MAIN or CVBS reads the USB key, which setWaterMarkSize never writes, so
	 * the result for USB is -1 unless something else sets that key.
	 */
	public int getWaterMarkFontSize(CameraType cameraType) {
		if (cameraType == CameraType.MAIN) {
			return mSP.getInt("main_cam_watermark_font_size", -1);
		} else if (cameraType == CameraType.CVBS) {
			return mSP.getInt("cvbs_cam_watermark_font_size", -1);
		} else {
			return mSP.getInt("usb_cam_watermark_font_size", -1);
		}
	}
	
	public int setWaterMarkSize(CameraType cameraType, int size) {
		if (cameraType == CameraType.MAIN) {
			mSP.putInt("main_cam_watermark_font_size", size);
		} else if (cameraType == CameraType.CVBS) {
			mSP.putInt("cvbs_cam_watermark_font_size", size);
		} else {
			return -1;
		}
		return 0;
	}
	
	/**
	 * Builds the key from the lower-cased enum name, for example "cvbs_cam_watermark_time_index".
	 * The other index getters and setters below use the same pattern with a different item name.
	 */
	public int getTimeWaterMarkIndex(CameraType cameraType) {
		String index = mSP.getString(cameraType.toString().toLowerCase() + "_cam_watermark_time_index", "");

		return getIndex(index);
	}
	
	public int setTimeWaterMarkIndex(CameraType cameraType, ItemIndexInWaterMark index) {
		mSP.putString(cameraType.toString().toLowerCase() + "_cam_watermark_time_index", index.toString());
		return 0;
	}
	
	public int getSpeedWaterMarkIndex(CameraType cameraType) {
		String index = mSP.getString(cameraType.toString().toLowerCase() + "_cam_watermark_speed_index", "");

		return getIndex(index);
	}
	
	public int setSpeedWaterMarkIndex(CameraType cameraType, ItemIndexInWaterMark index) {
		mSP.putString(cameraType.toString().toLowerCase() + "_cam_watermark_speed_index", index.toString());
		return 0;
	}
	
	public int getLicensePlateWaterMarkIndex(CameraType cameraType) {
		String index = mSP.getString(cameraType.toString().toLowerCase() + "_cam_watermark_license_plate_index", "");

		return getIndex(index);
	}
	
	public int setLicensePlateWaterMarkIndex(CameraType cameraType, ItemIndexInWaterMark index) {
		mSP.putString(cameraType.toString().toLowerCase() + "_cam_watermark_license_plate_index", index.toString());
		return 0;
	}
	
	public int getGeographicLocationWaterMarkIndex(CameraType cameraType) {
		String index = mSP.getString(cameraType.toString().toLowerCase() + "_cam_watermark_geographic_location_index", "");

		return getIndex(index);
	}
	
	public int setGeographicLocationWaterMarkIndex(CameraType cameraType, ItemIndexInWaterMark index) {
		mSP.putString(cameraType.toString().toLowerCase() + "_cam_watermark_geographic_location_index", index.toString());
		return 0;
	}
	
	public int getLongitudeAndrLatitudeWaterMarkIndex(CameraType cameraType) {
		String index = mSP.getString(cameraType.toString().toLowerCase() + "_cam_watermark_longitude_and_latitude_index", "");

		return getIndex(index);
	}
	
	public int setLongitudeAndrLatitudeWaterMarkIndex(CameraType cameraType, ItemIndexInWaterMark index) {
		mSP.putString(cameraType.toString().toLowerCase() + "_cam_watermark_longitude_and_latitude_index", index.toString());
		return 0;
	}
	
	public int getAlarmStatusWaterMarkIndex(CameraType cameraType) {
		String index = mSP.getString(cameraType.toString().toLowerCase() + "_cam_watermark_alarm_status_index", "");

		return getIndex(index);
	}
	
	public int setAlarmStatusWaterMarkIndex(CameraType cameraType, ItemIndexInWaterMark index) {
		mSP.putString(cameraType.toString().toLowerCase() + "_cam_watermark_alarm_status_index", index.toString());
		return 0;
	}
	
	public int getACCStatusWaterMarkIndex(CameraType cameraType) {
		String index = mSP.getString(cameraType.toString().toLowerCase() + "_cam_watermark_acc_status_index", "");

		return getIndex(index);
	}
	
	public int setACCStatusWaterMarkIndex(CameraType cameraType, ItemIndexInWaterMark index) {
		mSP.putString(cameraType.toString().toLowerCase() + "_cam_watermark_acc_status_index", index.toString());
		return 0;
	}
	
	/**
	 * Checks for the digits 0 to 6 in order and returns the first one found. "INDEX_4" gives 4.
	 * "INDEX_none", an empty or missing value, or text without those digits gives -1.
	 */
	private int getIndex(String index) {
		if (index.contains("0")) {
			return 0;
		} else if (index.contains("1")) {
			return 1;
		} else if (index.contains("2")) {
			return 2;
		} else if (index.contains("3")) {
			return 3;
		} else if (index.contains("4")) {
			return 4;
		} else if (index.contains("5")) {
			return 5;
		} else if (index.contains("6")) {
			return 6;
		} else {
			return -1;
		}
	}
	
	// FPS
	public int getVideoFrameRate(CameraType cameraType, VideoType videoType) {
		// Frames per second for the given camera and stream. Returns -1 when the key is missing or
		// the pair has no branch.
		int content = -1;
		
		if (cameraType == CameraType.MAIN) {
			if (videoType == VideoType.MAIN_STREAM) {
				content = mSP.getInt("main_cam_main_stream_fps", -1);
			} else if (videoType == VideoType.SUB_STREAM) {
				content = mSP.getInt("main_cam_sub_stream_fps", -1);
			}
		} else if (cameraType == CameraType.CVBS) {
			if (videoType == VideoType.MAIN_STREAM) {
				content = mSP.getInt("cvbs_cam_main_stream_fps", -1);
			} else if (videoType == VideoType.SUB_STREAM) {
				content = mSP.getInt("cvbs_cam_sub_stream_fps", -1);
			}
		} else if (cameraType == CameraType.USB) {
			if (videoType == VideoType.MAIN_STREAM) {
				content = mSP.getInt("usb_cam_main_stream_fps", -1);
			} else if (videoType == VideoType.SUB_STREAM) {
				content = mSP.getInt("usb_cam_sub_stream_fps", -1);
			}
		}
		return content;
	}
	
	// FPS
	public int setVideoFrameRate(CameraType cameraType, VideoType videoType, int fps) {
		if (cameraType == CameraType.MAIN) {
			if (videoType == VideoType.MAIN_STREAM) {
				mSP.putInt("main_cam_main_stream_fps", fps);
			} else if (videoType == VideoType.SUB_STREAM) {
				mSP.putInt("main_cam_sub_stream_fps", fps);
			}
		} else if (cameraType == CameraType.CVBS) {
			if (videoType == VideoType.MAIN_STREAM) {
				mSP.putInt("cvbs_cam_main_stream_fps", fps);
			} else if (videoType == VideoType.SUB_STREAM) {
				mSP.putInt("cvbs_cam_sub_stream_fps", fps);
			}
		} else if (cameraType == CameraType.USB) {
			if (videoType == VideoType.MAIN_STREAM) {
				mSP.putInt("usb_cam_main_stream_fps", fps);
			} else if (videoType == VideoType.SUB_STREAM) {
				mSP.putInt("usb_cam_sub_stream_fps", fps);
			}
		}

		return 0;
	}
	
	/**
	 * Starts the system shutdown-request activity for the current user, with confirmation turned
	 * off. FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an activity.
	 */
	public void letSystemSleep() {
		Intent intent = new Intent(Intent.ACTION_REQUEST_SHUTDOWN);
        intent.putExtra(Intent.EXTRA_KEY_CONFIRM, false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivityAsUser(intent, UserHandle.CURRENT);
	}
	
	
	/**
	 * Looks for the words written by setRecordMode. "boot", a missing key or any other text gives
	 * BOOT_RECORDING.
	 */
	public RecordMode getRecordMode() {
		String content = mSP.getString("record_mode", "");

		if (content.contains("schedule")) {
			return RecordMode.SCHEDULE_RECORDING;
		} else if (content.contains("alarm")) {
			return RecordMode.ALARM_RECORDING;
		} else {
			return RecordMode.BOOT_RECORDING;
		}
	}

	
	public int setRecordMode(RecordMode mode) {
		if (mode == RecordMode.SCHEDULE_RECORDING) {
			mSP.putString("record_mode", "schedule");
		} else if (mode == RecordMode.ALARM_RECORDING) {
			mSP.putString("record_mode", "alarm");
		} else {
			mSP.putString("record_mode", "boot");
		}
		return 0;
	}
	
	public void setScheduleRecordingTime(int time) {
		mSP.putInt("schedule_recording_time", time);
	}
	
	public int getScheduleRecordingTime() {
		return mSP.getInt("schedule_recording_time", 0);
	}
	
	/**
	 * startAlarmRecording and stopAlarmRecording send the same action and differ only in the
	 * boolean "start" extra.
	 */
	public void startAlarmRecording() {
		Intent intent = new Intent();
		intent.setAction("com.dranoria.action.ACTION_CARCORDER_ALARM_RECORDING");
		intent.putExtra("start", true);
		mContext.sendBroadcast(intent);
	}
	
	public void stopAlarmRecording() {
		Intent intent = new Intent();
		intent.setAction("com.dranoria.action.ACTION_CARCORDER_ALARM_RECORDING");
		intent.putExtra("start", false);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Sends the time in milliseconds to a receiver, which may apply it. The 0 returned does not
	 * confirm that the time changed.
	 */
	public int setSystemTime(long mil_time) {//设置系统时间
		Intent intent = new Intent();
		intent.setAction("com.dranoria.action.ACTION_SET_SYSTEM_TIME");
		intent.putExtra("system_time", mil_time);
		mContext.sendBroadcast(intent);

		return 0;
	}
	
	public int setRecordingAudio(CameraType cameraType, boolean shouldRecordAudio) {
		if (cameraType == CameraType.MAIN) {
			mSP.putBoolean("main_cam_record_audio", shouldRecordAudio);
		} else if (cameraType == CameraType.CVBS) {
			mSP.putBoolean("cvbs_cam_record_audio", shouldRecordAudio);
		} else if (cameraType == CameraType.USB) {
			mSP.putBoolean("usb_cam_record_audio", shouldRecordAudio);
		}
		return 0;
	}

	/**
	 * Returns the caller's default when the key is unset. The final branch returns true only for a
	 * camera type this method does not list.
	 */
	public boolean getRecordingAudio(CameraType cameraType, boolean defaultValue) {
		if (cameraType == CameraType.MAIN) {
			return mSP.getBoolean("main_cam_record_audio", defaultValue);
		} else if (cameraType == CameraType.CVBS) {
			return mSP.getBoolean("cvbs_cam_record_audio", defaultValue);
		} else if (cameraType == CameraType.USB) {
			return mSP.getBoolean("usb_cam_record_audio", defaultValue);
		} else {
			return true;
		}
	}
	
	public int setShouldRecordFile(CameraType cameraType, boolean shouldRecordFile) {
		if (cameraType == CameraType.MAIN) {
			mSP.putBoolean("main_cam_should_record_file", shouldRecordFile);
		} else if (cameraType == CameraType.CVBS) {
			mSP.putBoolean("cvbs_cam_should_record_file", shouldRecordFile);
		} else if (cameraType == CameraType.USB) {
			mSP.putBoolean("usb_cam_should_record_file", shouldRecordFile);
		}
		return 0;
	}

	public boolean getShouldRecordFile(CameraType cameraType, boolean defaultValue) {
		if (cameraType == CameraType.MAIN) {
			return mSP.getBoolean("main_cam_should_record_file", defaultValue);
		} else if (cameraType == CameraType.CVBS) {
			return mSP.getBoolean("cvbs_cam_should_record_file", defaultValue);
		} else if (cameraType == CameraType.USB) {
			return mSP.getBoolean("usb_cam_should_record_file", defaultValue);
		} else {
			return true;
		}
	}
	
	public int setDVRCloseTimeAfterACCOff(int time_sec) {
		mSP.putInt("dvr_close_time_after_acc_off", time_sec);
		return 0;
	}
	
	public int getDVRCloseTimeAfterACCOff(int defaultValue) {
		return mSP.getInt("dvr_close_time_after_acc_off", defaultValue);
	}
	
	/**
	 * Only asks a receiver to switch airplane mode. getAirplaneMode reads the real state from
	 * system settings, so the two can differ until the receiver acts.
	 */
	public void enableAirplaneMode(boolean en) {
		Intent intent = new Intent();
		intent.setAction("com.dranoria.action.SET_SYSTEM_PROPERTY");
		intent.putExtra("type", "en_airplane_mode");
		intent.putExtra("value", en);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * The setting is 1 when airplane mode is on. Any other value, or a missing setting through the
	 * default 0, reads as off.
	 */
	public boolean getAirplaneMode() {
		int isAirplaneMode = Settings.System.getInt(mContext.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		return isAirplaneMode == 1;
	}
	
	/**
	 * A double threshold whose default comes from the caller, stored through the store's double
	 * accessors.
	 */
	public double getGsensorThreshold(double defaultValue) {
		return mSP.getDouble("check_shock_gsensor_threshold", defaultValue);
	}
	
	public int setGsensorThreshold(double value) {
		mSP.putDouble("check_shock_gsensor_threshold", value);
		return 0;
	}
	
	public boolean isShockCheckingEnabled() {
        return mSP.getBoolean("enable_shock_checking", true);
	}
	
	public int enableShockCheck(boolean en) {
        mSP.putBoolean("enable_shock_checking", en);
		return 0;
	}
	
	/**
	 * Returns true without checking the hardware.
	 */
	public boolean isSupportedShockCheck() {
		return true;
	}
	
	/**
	 * Sends a reboot request through the same property-setting action used for mute, airplane mode
	 * and reboot wait time, with the type extra choosing the operation.
	 */
	public void rebootSystem() {
	    Intent intent_sanly = new Intent();
	    intent_sanly.setAction("com.dranoria.action.SET_SYSTEM_PROPERTY");
	    intent_sanly.putExtra("type", "system_reboot");
	    mContext.sendBroadcast(intent_sanly);
	}
	
	public void startUploadLog(LogType logType) {
		int type = 2;
		if (logType == LogType.HZ_ALL_LOG) {
			type = 2;
		} else if (logType == LogType.HZ_DVR_LOG) {
			type = 3;
		} else if (logType == LogType.HZ_UPGRADE_LOG) {
			type = 4;
		}
		
		//type 2: HZ_ALL_LOG; 3: HZ_DVR_LOG; 4: HZ_UPGRADE_LOG
		Intent intent_sanly = new Intent();
		// Sends the numeric type code chosen above. A null or unlisted logType keeps the initial
		// code 2.
		intent_sanly.setAction("com.sanly.cpad.action.log.file.upload");
		intent_sanly.putExtra("type", type);
		mContext.sendBroadcast(intent_sanly);
	}
	
	public int setLogURL(String url) {
		mSP.putString("log_upload_url", url);

		return 0;
	}
	
	public String getLogURL() {
		return mSP.getString("log_upload_url", null);
	}
	
	/**
	 * Sends a series of logger commands in order: per-log size, total log size, then the five
	 * mobile sub-log switches when the mobile log is requested, and finally "start" with a target
	 * built from the flags. Every command is its own broadcast, so they are applied separately.
	 */
	public void startMTKLogger(boolean recordMobileLog, boolean recordModemLog, boolean recordNetLog, boolean recordGPSLog, boolean recordMobileAndroidLog, boolean recordMobileKernelLog, boolean recordMobileBTLog, boolean recordMobileMD32Log, boolean recordMobileATFLog) {
		Intent intent = new Intent();
		intent.setAction("com.mediatek.mtklogger.ADB_CMD");
		intent.putExtra("cmd_name", "set_log_size_1000");
		intent.putExtra("cmd_target", 1);
		mContext.sendBroadcast(intent);
		
		intent = new Intent();
		intent.setAction("com.mediatek.mtklogger.ADB_CMD");
		intent.putExtra("cmd_name", "set_total_log_size_3000");
		intent.putExtra("cmd_target", 1);
		mContext.sendBroadcast(intent);
		
		// The start target is a sum of flag values: mobile 1, modem 2, net 4, GPS 16. For example,
		// modem plus GPS gives 18, and mobile plus net gives 5.
		int value = 0;
		if (recordMobileLog) {
			value += 1; 
			if (recordMobileAndroidLog) {
				intent = new Intent();
				intent.setAction("com.mediatek.mtklogger.ADB_CMD");
				intent.putExtra("cmd_name", "set_sublog_1_1");
				intent.putExtra("cmd_target", 1);
				mContext.sendBroadcast(intent);
			} else {
				intent = new Intent();
				intent.setAction("com.mediatek.mtklogger.ADB_CMD");
				intent.putExtra("cmd_name", "set_sublog_1_0");
				intent.putExtra("cmd_target", 1);
				mContext.sendBroadcast(intent);
			}
			
			if (recordMobileKernelLog) {
				intent = new Intent();
				intent.setAction("com.mediatek.mtklogger.ADB_CMD");
				intent.putExtra("cmd_name", "set_sublog_2_1");
				intent.putExtra("cmd_target", 1);
				mContext.sendBroadcast(intent);
			} else {
				intent = new Intent();
				intent.setAction("com.mediatek.mtklogger.ADB_CMD");
				intent.putExtra("cmd_name", "set_sublog_2_0");
				intent.putExtra("cmd_target", 1);
				mContext.sendBroadcast(intent);
			}
			
			if (recordMobileBTLog) {
				intent = new Intent();
				intent.setAction("com.mediatek.mtklogger.ADB_CMD");
				intent.putExtra("cmd_name", "set_sublog_3_1");
				intent.putExtra("cmd_target", 1);
				mContext.sendBroadcast(intent);
			} else {
				intent = new Intent();
				intent.setAction("com.mediatek.mtklogger.ADB_CMD");
				intent.putExtra("cmd_name", "set_sublog_3_0");
				intent.putExtra("cmd_target", 1);
				mContext.sendBroadcast(intent);
			}
			
			if (recordMobileMD32Log) {
				intent = new Intent();
				intent.setAction("com.mediatek.mtklogger.ADB_CMD");
				intent.putExtra("cmd_name", "set_sublog_4_1");
				intent.putExtra("cmd_target", 1);
				mContext.sendBroadcast(intent);
			} else {
				intent = new Intent();
				intent.setAction("com.mediatek.mtklogger.ADB_CMD");
				intent.putExtra("cmd_name", "set_sublog_4_0");
				intent.putExtra("cmd_target", 1);
				mContext.sendBroadcast(intent);
			}
			
			if (recordMobileATFLog) {
				intent = new Intent();
				intent.setAction("com.mediatek.mtklogger.ADB_CMD");
				intent.putExtra("cmd_name", "set_sublog_5_1");
				intent.putExtra("cmd_target", 1);
				mContext.sendBroadcast(intent);
			} else {
				intent = new Intent();
				intent.setAction("com.mediatek.mtklogger.ADB_CMD");
				intent.putExtra("cmd_name", "set_sublog_5_0");
				intent.putExtra("cmd_target", 1);
				mContext.sendBroadcast(intent);
			}
		} 
		if (recordModemLog) value += 2;
		if (recordNetLog) value += 4;
		if (recordGPSLog) value += 16;
		// With no log requested the target becomes 1, so the mobile log starts anyway. In that
		// case no sub-log switch was sent.
		if (value == 0) {
			value = 1;
		}
		
		intent = new Intent();
		intent.setAction("com.mediatek.mtklogger.ADB_CMD");
		intent.putExtra("cmd_name", "start");
		intent.putExtra("cmd_target", value);
		mContext.sendBroadcast(intent);
	}
	
	/**
	 * Sends the stop command with a fixed target value.
	 */
	public void stopMTKLogger() {
		Intent intent = new Intent();
		intent.setAction("com.mediatek.mtklogger.ADB_CMD");
		intent.putExtra("cmd_name", "stop");
		intent.putExtra("cmd_target", 23);
		mContext.sendBroadcast(intent);
	}
	
	public int setWaterMarkFormat(CameraType cameraType, String format) {
		// The format is refused with -1 if it contains "=" or ";". The key uses the spelling
		// "_wate_mark_format", and getWaterMarkFormat reads that same spelling.
		if (format.contains("=") || format.contains(";")) {
			return -1;
		}
		mSP.putString(cameraType.toString().toLowerCase() + "_wate_mark_format", format);
		return 0;
	}
	
	public String getWaterMarkFormat(CameraType cameraType) {
		return mSP.getString(cameraType.toString().toLowerCase() + "_wate_mark_format", null);
	}
	
	public int enableSelfUpgrade(boolean en) {
		mSP.putBoolean("enable_self_upgrade", en);
		return 0;
	}
	
	public boolean doesSelfUpgrade() {
		return mSP.getBoolean("enable_self_upgrade", true);
	}

	/**
	 * upgradeRom and upgradeApk send the same action. Only the "type" extra differs.
	 */
	public int upgradeRom() {
		Intent intent_sanly = new Intent();
	    intent_sanly.setAction("com.dranoria.action.ACTION_UPGRADE");
	    intent_sanly.putExtra("type", "rom");
	    mContext.sendBroadcast(intent_sanly);
		return 0;
	}
	
	public int upgradeApk() {
		Intent intent_sanly = new Intent();
	    intent_sanly.setAction("com.dranoria.action.ACTION_UPGRADE");
	    intent_sanly.putExtra("type", "apk");
	    mContext.sendBroadcast(intent_sanly);
		return 0;
	}
	
	public String getHardwareVersion() {
		return mSP.getString("hardware_version", null);
	}
	
	/**
	 * Stores the wait time and also broadcasts it as a system property change of type
	 * "reboot_wait_time".
	 */
	public void setRebootWaitTime(int time_ms) {
	    mSP.putInt("reboot_wait_time", time_ms);
		Intent intent = new Intent();
		intent.setAction("com.dranoria.action.SET_SYSTEM_PROPERTY");
		intent.putExtra("type", "reboot_wait_time");
		intent.putExtra("value", time_ms);
		mContext.sendBroadcast(intent);
	}
	
	public int getRebootWaitTime() {
	    return mSP.getInt("reboot_wait_time", -1);
	}

	// NvRAM

	private NvRAMClient client;
	/**
	 * The NvRAM client is created on first use and reused. A RemoteException is printed, and null
	 * is returned instead of a list.
	 */
	public List<String> getAllNvRAMKeys() {
		if (client == null)	client = new NvRAMClient();
		try {
			return client.getAllKeys(mContext);	
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Reads one key through the same lazily created client and returns null if the remote call
	 * fails.
	 */
	public String getNvRAMValue(String key) {
		if (client == null)	client = new NvRAMClient();
		try {
			return client.readValue(mContext, key);	
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Removing and adding are done by broadcasting the key, and for adds the value, in a Bundle.
	 * No result comes back to the caller.
	 */
	public void removeNvRAMValue(String key){//删除NvRAM
		Intent intent = new Intent();
		intent.setAction("com.dranoria.action.NvRAM.remove");
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}
	
	public void addNvRAMValue(String key, String value) {//添加key, value到NvRAM
		Intent intent = new Intent();
		intent.setAction("com.dranoria.action.NvRAM.add");
		Bundle bundle = new Bundle();
		bundle.putString("key", key);
		bundle.putString("value", value);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Wraps the map in a list, and that list in a raw ArrayList passed to putParcelableArrayList,
	 * so the nesting and element types are not checked at compile time. A null map throws before
	 * any broadcast.
	 */
	@SuppressWarnings({"unused", "unchecked", "rawtypes"})
	private boolean setNVRAMValue(Map<String, String> map) {//添加NvRAM
		if (map == null) 
			throw new NullPointerException();
		Intent intent = new Intent();
		intent.setAction("com.dranoria.action.NvRAM.all");
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		list.add(map);
		Bundle bundle = new Bundle();
		ArrayList bundlelist = new ArrayList();
		bundlelist.add(list);
		bundle.putParcelableArrayList("list", bundlelist);
		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
		return true;
	}

	/**
	 * 
	 * @param t
	 *            摄像头类型
	 * @param startTimeMil
	 *            开始时间
	 * @param endTimeMil
	 *            结束时间
	 * @return [0] 文件名字（带路径）, [1] 发生时间, [2] 文件大小
	 */
	public synchronized List<String[]> getPhotosByTime(CameraType t,
			long startTimeMil, long endTimeMil) {
		// An inverted range is logged and returns null. Equal start and end times are allowed and
		// select rows at that exact millisecond.
		if (startTimeMil > endTimeMil) {
			Log.e(TAG, "getPhotosByTime: startTimeMil = " + startTimeMil + ", endTimeMil = " +endTimeMil);
			return null;
		}

		List<String[]> ls = new LinkedList<String[]>();
		// Only the first external SD path is used. With no SD card the result is null, which is
		// different from the empty list returned when nothing matches.
		List<String> lp = FileUtil.getExtSDCardPath();
		String sdpath = null;
		if (lp != null && lp.size() > 0) {
			sdpath = lp.get(0);
		} else {
			return null;
		}
		Uri URI = null;
		if (t == CameraType.MAIN) {
			URI = Uri.parse("content://com.dranoria.mediainfo/photo_info0");
		} else if (t == CameraType.CVBS) {
			URI = Uri.parse("content://com.dranoria.mediainfo/photo_info1");
		} else if (t == CameraType.USB) {
			URI = Uri.parse("content://com.dranoria.mediainfo/photo_info2");
		}
		if (URI != null) {
			ContentResolver cr = mContext.getContentResolver();
			// Each camera type has its own table in the media provider. Rows are filtered by an
			// inclusive time range and sorted newest first.
			Cursor c = cr.query(URI, new String[] { "image_file_name",
					"happen_time_mil", "file_size" },
					"happen_time_mil >= ? AND happen_time_mil <= ?",
					new String[] { Long.toString(startTimeMil),
							Long.toString(endTimeMil) }, "happen_time_mil desc");
			while (c.moveToNext()) {
				String[] ss = new String[3];
				// The stored file name is added directly to the SD path, so the path separator
				// must already be in one of the two parts. Time and size are returned as text.
				ss[0] = sdpath + c.getString(0);
				ss[1] = c.getString(1);
				ss[2] = c.getString(2);
				ls.add(ss);
			}
			c.close();
		} else {
			return ls;
		}
		return ls;
	}

	/**
	 * 
	 * @param t
	 *            摄像头类型
	 * @param pageIndex
	 *            页码（从1开始）
	 * @param pageSize
	 *            每页的数量
	 * @return [0] 文件名字（带路径）, [1] 发生时间, [2] 文件大小
	 */
	public List<String[]> getPhotosByPage(CameraType t, int pageIndex,
			int pageSize) {
		// pageIndex counts from 1. A pageIndex below 1 or a non-positive pageSize returns null.
		if (pageIndex < 1 || pageSize <= 0) {
			Log.e(TAG, "getPhotosByPage: pageIndex = " + pageIndex + ", pageSize = " +pageSize);
			return null;
		}

		List<String[]> ls = new LinkedList<String[]>();
		List<String> lp = FileUtil.getExtSDCardPath();
		String sdpath = null;
		if (lp != null && lp.size() > 0) {
			sdpath = lp.get(0);
		} else {
			return null;
		}
		Uri URI = null;
		if (t == CameraType.MAIN) {
			URI = Uri.parse("content://com.dranoria.mediainfo/photo_info0");
		} else if (t == CameraType.CVBS) {
			URI = Uri.parse("content://com.dranoria.mediainfo/photo_info1");
		} else if (t == CameraType.USB) {
			URI = Uri.parse("content://com.dranoria.mediainfo/photo_info2");
		}
		if (URI != null) {
			ContentResolver cr = mContext.getContentResolver();
			// Paging is done by adding "limit" and "offset" to the sort order string. For
			// pageIndex 3 and pageSize 10 the text ends in "limit 10 offset 20", giving rows 21 to
			// 30 in newest-first order.
			Cursor c = cr
					.query(URI, new String[] { "image_file_name",
							"happen_time_mil", "file_size" }, null, null,
							"happen_time_mil desc" + " limit " + pageSize
									+ " offset " + (pageIndex - 1) * pageSize);
			while (c.moveToNext()) {
				String[] ss = new String[3];
				ss[0] = sdpath + c.getString(0);
				ss[1] = c.getString(1);
				ss[2] = c.getString(2);
				ls.add(ss);
			}
			c.close();
		} else {
			return ls;
		}
		return ls;
	}

	/**
	 * 设置用户设置的主页包名
	 * 
	 * @param packageName
	 *            包名
	 * @return
	 */
	public boolean setHomeAppPackageName(String packageName) {
		// A null name is refused and reported with false, and the stored value is left unchanged.
		// The same rule applies to the activity name and the OTA URL setters below.
		if (packageName == null) {
			return false;
		} else {
			mSP.putString("home_app_package_name", packageName);
			return true;
		}
	}

	/**
	 * 获取主页的包名
	 * 
	 * @return 包名
	 */
	public String getHomeAppPackageName() {
		return mSP.getString("home_app_package_name", null);
	}

	/**
	 * 设置主页程序的Activity
	 * 
	 * @param mainActivityName
	 * @return
	 */
	public boolean setHomeAppMainActivityName(String mainActivityName) {
		if (mainActivityName == null) {
			return false;
		} else {
			mSP.putString("home_app_main_activity_name", mainActivityName);
			return true;
		}
	}

	/**
	 * 获取主页的Activity
	 * 
	 * @return
	 */
	public String getHomeAppMainActivityName() {
		return mSP.getString("home_app_main_activity_name", null);
	}

	/**
	 * 设置OTA网络服务器地址
	 * 
	 * @param url
	 * @return
	 */
	public boolean setOTAServerURL(String url) {
		if (url == null) {
			return false;
		} else {
			mSP.putString("ota_server_url", url);
			return true;
		}
	}

	/**
	 * 获取OTA网络服务机地址
	 * 
	 * @return
	 */
	public String getOTAServerURL() {
		return mSP.getString("ota_server_url", null);
	}

	/**
	 * 限制摄像头可存储照片数量
	 * @param cameraType
	 * @param count 数量
	 * @return
	 */
	public boolean setMaxNumberOfSavedPhotos(CameraType cameraType, int count) {
		// Always returns true, even when the camera type has no branch and nothing is written.
		if (cameraType == CameraType.MAIN) {
			mSP.putInt("main_cam_max_number_of_saved_photos", count);
		} else if (cameraType == CameraType.CVBS) {
			mSP.putInt("cvbs_cam_max_number_of_saved_photos", count);
		} else if (cameraType == CameraType.USB) {
			mSP.putInt("usb_cam_max_number_of_saved_photos", count);
		}
		return true;
	}

	public int getMaxNumberOfSavedPhotos(CameraType cameraType) {
		if (cameraType == CameraType.MAIN) {
			return mSP.getInt("main_cam_max_number_of_saved_photos", -1);
		} else if (cameraType == CameraType.CVBS) {
			return mSP.getInt("cvbs_cam_max_number_of_saved_photos", -1);
		} else if (cameraType == CameraType.USB) {
			return mSP.getInt("usb_cam_max_number_of_saved_photos", -1);
		} else {
			return -1;
		}
	}
	
	//*********************************************ADAS************************************************
	private volatile boolean mStartGetRGB = false;
	/**
	 * Volatile so that stopGetRGB on another thread sees the socket that the worker thread
	 * published and can close it to end a blocked accept or read.
	 */
	private volatile ServerSocket mServerSocket;
	
	/**
	 * Tells the sender to stop, clears the flag that the receive loop reads and closes the
	 * listening socket, so a thread still waiting for the sender ends too.
	 */
	public void stopGetRGB() {
		Intent intent = new Intent();
		intent.setAction("com.dranoria.action.ACTION_CARCORDER_ADAS");
		intent.putExtra("start", false);
		mContext.sendBroadcast(intent);
		mStartGetRGB = false;
		ServerSocket serverSocket = mServerSocket;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets the flag before starting the thread, so the worker's check after binding sees a stop
	 * that came in between. The callback runs on the worker thread, not the caller's.
	 */
	public void startGetRGB(final RGBDataCallback cb) {
		mStartGetRGB = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				ServerSocket serverSocket = null;
				Socket client = null;
				try {
					// Listens only on the loopback address with a backlog of 50. If the port is
					// already bound, the IOException ends the thread before any start broadcast is
					// sent.
					serverSocket = new ServerSocket(8087, 50, InetAddress.getLoopbackAddress());
					mServerSocket = serverSocket;
					LogUtil.i("adasdev", "Camera: mServerSocket init");
					// A stopGetRGB that came before mServerSocket was set could not close it.
					if (!mStartGetRGB) {
						return;
					}
					Intent intent = new Intent();
					intent.setAction("com.dranoria.action.ACTION_CARCORDER_ADAS");
					intent.putExtra("start", true);
					mContext.sendBroadcast(intent);
					// Only one sender is accepted. When the receive loop ends or fails, both sockets
					// are closed and the thread finishes.
					client = serverSocket.accept();
					InetAddress inetAddress = client.getInetAddress();
					String ip = inetAddress.getHostAddress();
					LogUtil.i("adasdev", "Camera: ip = " + ip);
					InputStream is = client.getInputStream();
					// Repeats one frame read after another while the flag stays set. The flag is
					// checked only between frames, so stopping in the middle of a frame relies on
					// stopGetRGB closing the socket.
					while (is != null && mStartGetRGB) {
						// one RGB888 frame of 640 * 480
						byte[] buffer = new byte[640 * 480 * 3];
						// Each frame is 640 * 480 * 3 = 921600 bytes in a new buffer, so the
						// callback may keep an earlier buffer without it being overwritten.
						int sizeFrame = buffer.length;
						int bytesRead = 0;
						boolean shouldBreak = false;
						while (bytesRead < sizeFrame) {
							// A read can return fewer bytes than asked for, so the offset moves
							// forward until the whole frame is filled. -1 means the sender closed
							// the stream and stops both loops.
							int bytesPerRead = is.read(buffer, bytesRead, sizeFrame - bytesRead);
							LogUtil.i("adasdev", "bytesPerRead = " + bytesPerRead);
							if (bytesPerRead == -1) {
								shouldBreak = true;
								break;
							}
							bytesRead += bytesPerRead;
							LogUtil.i("adasdev", "bytesRead = " + bytesRead);
							// The callback runs only once the buffer is completely full. A partial
							// frame at end of stream is dropped.
							if (bytesRead == sizeFrame) {
								cb.onRGB888DataCallback(buffer);
							}
						}
						if (shouldBreak) {
							break;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closes the accepted connection and then the listener. After a normal end the
					// listener is closed here, so the port is freed for the next startGetRGB.
					try {
						if (client != null) {
							client.close();
						}
			
						if (serverSocket != null) {
							serverSocket.close();
							serverSocket = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}
}
