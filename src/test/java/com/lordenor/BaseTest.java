package com.lordenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import android.content.ContentResolver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.lordenor.data.CommercialBean;
import com.lordenor.service.HttpService;
import com.lordenor.service.IHttpServiceCallback;
import com.lordenor.settings.Settings;

/** The shared layers: the network layer through url.xml, and the settings store. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {

	@Test
	public void splashAdComesThroughUrlXmlAndItsParser() throws Exception {
		HttpService service = AppTestSupport.startHost();
		final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<Object>();
		service.loadCommercial(System.currentTimeMillis(), new IHttpServiceCallback() {
			@Override
			public void onHttpReqCompleted(Object responseData) {
				results.add(responseData);
			}
		});
		Object result = results.poll(10, TimeUnit.SECONDS);
		assertTrue(String.valueOf(result), result instanceof CommercialBean);
		CommercialBean.CommercialEntry ad = ((CommercialBean) result).getCommercialEntry();
		assertEquals("http://www.news.example/images/ad.png", ad.getImg_url());
		assertEquals("http://www.news.example/20240101/12345.shtml", ad.getImg_redict());
	}

	@Test
	public void settingsRoundTripThroughTheProvider() throws Exception {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.putString(cr, "night_model", "yes");
		Settings.putLong(cr, "check_version_time", 1234L);
		Settings.putString(cr, "night_model", "no");
		assertEquals("no", Settings.getString(cr, "night_model"));
		assertEquals(1234L, Settings.getLong(cr, "check_version_time"));
		Settings.clear(cr, "check_version_time");
		try {
			Settings.getLong(cr, "check_version_time");
			fail("a missing name must throw");
		} catch (Settings.SettingNotFoundException expected) {
		}
		assertNull(Settings.getString(cr, "userUid"));
	}
}
