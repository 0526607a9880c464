/*
 * Runs the Settings helper against the application's ContentResolver under Robolectric. A string
 * and a long are written, overwritten and read back, and then one value is cleared.
 */
package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lordenor.settings.Settings;

/** The shared settings store. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {

	@Test
	public void settingsRoundTripThroughTheProvider() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.putString(cr, "night_model", "yes");
		Settings.putLong(cr, "check_version_time", 1234L);
		// Writing the same name again keeps the later value, so the read below expects "no" and
		// not "yes".
		Settings.putString(cr, "night_model", "no");
		assertEquals("no", Settings.getString(cr, "night_model"));
		assertEquals(1234L, Settings.getLong(cr, "check_version_time"));
		// After clear, getLong throws SettingNotFoundException and does not return a default. A
		// string name that was never written reads as null instead.
		Settings.clear(cr, "check_version_time");
		try {
			Settings.getLong(cr, "check_version_time");
			fail("a missing name must throw");
		} catch (Settings.SettingNotFoundException expected) {
		}
		assertNull(Settings.getString(cr, "userUid"));
	}
}
