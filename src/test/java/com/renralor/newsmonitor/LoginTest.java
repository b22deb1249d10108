package com.renralor.newsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renralor.newsmonitor.util.SharedPreferenceUtils;
import com.renralor.newsmonitor.view.activity.SlidingMenuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends Harness {
	@Test
	public void logsInToTheMainScreen() {
		SlidingMenuActivity main = login("demo", "demo123");
		assertEquals("demo", ((TextView) main.findViewById(R.id.left_menu_mid_text)).getText().toString());
		SharedPreferenceUtils prefs = SharedPreferenceUtils.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("demo123", prefs.getString("password"));
		assertTrue(prefs.getLong("lasttime") > 0);
	}
}
