/*
 * Checks DranoriaParameters' photo queries against a Robolectric-registered MediaInfoProvider that
 * holds four main-camera photos and one CVBS photo. Results are string arrays of path, time and
 * size, and each stored name is prefixed with the first external SD card path.
 */
package com.dranoria.parameters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.dranoria.mediainfo.MediaInfoProvider;
import com.dranoria.parameters.DranoriaParameters.CameraType;
import com.dranoria.utils.FileUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	private DranoriaParameters params;
	private String sdcard;

	/**
	 * Rows go to photo_info plus the camera number; file_size is 1000 per name character, so
	 * /DCIM/c.jpg gives 11000.
	 */
	private void insert(ContentResolver cr, int camera, String name, long time) {
		ContentValues cv = new ContentValues();
		cv.put("image_file_name", name);
		cv.put("happen_time_mil", time);
		cv.put("file_size", name.length() * 1000);
		cr.insert(Uri.parse("content://com.dranoria.mediainfo/photo_info" + camera), cv);
	}

	@Before
	public void setUp() {
		Robolectric.setupContentProvider(MediaInfoProvider.class, "com.dranoria.mediainfo");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		insert(cr, 0, "/DCIM/a.jpg", 1000);
		insert(cr, 0, "/DCIM/b.jpg", 2000);
		insert(cr, 0, "/DCIM/c.jpg", 3000);
		insert(cr, 0, "/DCIM/d.jpg", 4000);
		insert(cr, 1, "/DCIM/cvbs.jpg", 2500);
		params = new DranoriaParameters(RuntimeEnvironment.getApplication());
		sdcard = FileUtil.getExtSDCardPath().get(0);
	}

	@Test
	public void photosByTimeInclusiveNewestFirst() {
		// Both bounds are inclusive and the newest photo comes first: c at 3000, then b at 2000.
		List<String[]> photos = params.getPhotosByTime(CameraType.MAIN, 2000, 3000);
		assertEquals(2, photos.size());
		assertArrayEquals(new String[] {sdcard + "/DCIM/c.jpg", "3000", "11000"}, photos.get(0));
		assertEquals(sdcard + "/DCIM/b.jpg", photos.get(1)[0]);
		// The CVBS row sits in photo_info1, while USB finds no rows.
		assertEquals(1, params.getPhotosByTime(CameraType.CVBS, 0, 5000).size());
		assertEquals(0, params.getPhotosByTime(CameraType.USB, 0, 5000).size());
		// A reversed range gives null, not an empty list.
		assertNull(params.getPhotosByTime(CameraType.MAIN, 3000, 2000));
	}

	@Test
	public void photosByPage() {
		// Pages count from 1 and run newest first: page 1 holds d and c, and page 2 holds b and a.
		List<String[]> page1 = params.getPhotosByPage(CameraType.MAIN, 1, 2);
		List<String[]> page2 = params.getPhotosByPage(CameraType.MAIN, 2, 2);
		assertEquals(sdcard + "/DCIM/d.jpg", page1.get(0)[0]);
		assertEquals(sdcard + "/DCIM/c.jpg", page1.get(1)[0]);
		assertEquals(2, page2.size());
		assertEquals("2000", page2.get(0)[1]);
		assertEquals("1000", page2.get(1)[1]);
		// A page size of 0 gives null.
		assertNull(params.getPhotosByPage(CameraType.MAIN, 1, 0));
	}
}
