/*
 * Checks PackageUtil's installed check and app name against the Robolectric application, and that
 * AudioUtil builds a two-byte tag for an accepted sample rate.
 */
package com.dranoria.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

	@Test
	public void packageUtilFindsThisApp() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(PackageUtil.isInstalled(context, "com.dranoria.parameters"));
		assertFalse(PackageUtil.isInstalled(context, "com.dranoria.missing"));
		// A null context or package name gives false instead of an exception.
		assertFalse(PackageUtil.isInstalled(null, "com.dranoria.parameters"));
		assertFalse(PackageUtil.isInstalled(context, null));
		assertEquals("DranoriaParameters", PackageUtil.getAppName(context));
	}

	@Test
	public void audioSpecificConfig() {
		assertArrayEquals(new byte[] {0x12, 0x10}, AudioUtil.generateAudioSpecificTag(2, 44100, 2));
		// 44000 is not a rate the tag accepts, so the result is null.
		assertNull(AudioUtil.generateAudioSpecificTag(2, 44000, 2));
	}
}
