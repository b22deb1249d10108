package com.renralor.newsmonitor;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.renralor.newsmonitor.view.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class StartTest extends Harness {
	@Test
	public void launcherOpensTheLoginScreenAndTheAppStartsUp() {
		Thread.currentThread().setUncaughtExceptionHandler(null);
		LoginActivity login = launch();
		assertTrue(login.findViewById(R.id.login_username) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_password) instanceof EditText);
		assertTrue(login.findViewById(R.id.login_button).isShown());
		assertTrue(withText(login.getWindow().getDecorView(), login.getString(R.string.about_us)) != null);
		assertTrue(withText(login.getWindow().getDecorView(), login.getString(R.string.free_apply)) != null);
		// a second after the start the application installs its crash handler and starts push
		assertTrue(Thread.currentThread().getUncaughtExceptionHandler() instanceof MycrashHandler);
		assertTrue(ShadowLog.getLogsForTag("JPushInterface").stream().anyMatch(l -> l.msg.startsWith("init")));
	}
}
