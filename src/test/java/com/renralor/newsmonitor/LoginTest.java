/*
 * Robolectric tests of the login screen and the screens it leads to: a good login, rejected input
 * and accounts, an account without authority, coming back within or after a day, about us and the
 * trial application. Each test drives the screens through the Harness helpers. It then checks the
 * requests the service recorded, the stored preferences, and the toasts, dialogs and activities
 * that appear. Two tests bring up their own servers. A plain HTTP server checks that
 * WebService.requestHttp reads a long reply whole, and a socket that never answers checks that
 * cancelling the progress dialog ends the login at once.
 */
package com.renralor.newsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renralor.newsmonitor.util.SharedPreferenceUtils;
import com.renralor.newsmonitor.view.activity.ApplyTrialActivity;
import com.renralor.newsmonitor.view.activity.LoginActivity;
import com.renralor.newsmonitor.view.activity.LoginIntroduceActivity;
import com.renralor.newsmonitor.view.activity.SlidingMenuActivity;

import com.renralor.newsmonitor.network.WebService;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends Harness {
	/**
	 * JUnit creates a new test object for each test, so each test gets this preference accessor
	 * again from the current application.
	 */
	private final SharedPreferenceUtils prefs = SharedPreferenceUtils.getInstance(app());

	private static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void logsInToTheMainScreen() {
		SlidingMenuActivity main = login("demo", "demo123");
		// Login is the first request the app sends.
		Map<String, String> request = service.requests().get(0);
		assertEquals("LoginForJson", request.get("method"));
		assertEquals("demo", request.get("userName"));
		assertEquals("demo123", request.get("pwd"));
		assertEquals("demo", ((TextView) main.findViewById(R.id.left_menu_mid_text)).getText().toString());
		assertEquals("demo", prefs.getString("username"));
		assertEquals("demo@example.com", prefs.getString("email"));
		assertEquals("demo123", prefs.getString("password"));
		// The stored login time is what a later launch compares against to decide whether to skip
		// the login.
		assertTrue(prefs.getLong("lasttime") > 0);
	}

	@Test
	public void badLoginsStayOnTheLoginScreen() {
		LoginActivity login = launch();
		type(login, R.id.login_password, "demo123");
		// An empty user name or password is refused on the screen, as the empty request list
		// confirms.
		assertEquals(login.getString(R.string.username_null), toastOn(login, R.id.login_button));
		type(login, R.id.login_password, "");
		type(login, R.id.login_username, "demo");
		assertEquals(login.getString(R.string.password_null), toastOn(login, R.id.login_button));
		assertTrue(service.requests().isEmpty());

		type(login, R.id.login_password, "demo123");
		type(login, R.id.login_username, "nobody");
		// An unknown user and a wrong password both reach the service, which makes exactly 2
		// requests.
		assertEquals(login.getString(R.string.username_no_exist), toastOn(login, R.id.login_button));
		type(login, R.id.login_password, "wrong");
		type(login, R.id.login_username, "demo");
		assertEquals(login.getString(R.string.password_error), toastOn(login, R.id.login_button));
		assertTrue(login.findViewById(R.id.login_password).isFocused());
		assertEquals(2, service.requests().size());
		assertFalse(login.isFinishing());
		// After the failed attempts the stored password is still empty.
		assertTrue(prefs.getString("password").isEmpty());
	}

	@Test
	public void accountWithoutAuthorityOnlyExits() {
		SlidingMenuActivity main = login("guest", "guest123");
		settle();
		ListView menu = menu(main);
		// Each of the four rows answers with the no-authority dialog, which must be dismissed
		// before the next tap.
		for (int id : new int[] { R.string.dailyreport, R.string.news_inbox, R.string.add_star, R.string.create_monitor_item }) {
			clickRow(menu, main.getString(id));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(main.getString(R.string.no_authority), shadowOf(dialog).getMessage().toString());
			dialog.dismiss();
		}
		// Exit sends a logout, clears the stored user name and returns to the login screen.
		clickRow(menu, main.getString(R.string.exit));
		settle();
		next(LoginActivity.class);
		assertEquals(1, count("LogoutForJson"));
		assertTrue(prefs.getString("username").isEmpty());
	}

	@Test
	public void comingBackWithinADaySkipsTheLogin() {
		login("demo", "demo123");
		int requests = service.requests().size();
		// Within a day, the login screen finishes itself at once and starts the main screen
		// without a new login request.
		assertTrue(launch().isFinishing());
		next(SlidingMenuActivity.class);
		for (Map<String, String> r : service.requests().subList(requests, service.requests().size()))
			assertFalse("LoginForJson".equals(r.get("method")));
		// No update check is logged on this path.
		assertTrue(ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
	}

	@Test
	public void comingBackAfterADayLogsInAgainAndChecksForUpdates() {
		login("demo", "demo123");
		// 25 hours back is past the one-day limit, so the next start logs in again.
		prefs.put("lasttime", System.currentTimeMillis() - 25 * 3600 * 1000L);
		int requests = service.requests().size();
		Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		ActivityController<LoginActivity> start = Robolectric.buildActivity(LoginActivity.class, launcher).create();
		// a device answers getCurrentFocus() with the focused field; Robolectric keeps its own record
		shadowOf(start.get()).setCurrentFocus(start.get().getWindow().getDecorView().findFocus());
		// The rest of the lifecycle runs only after the focus has been recorded.
		start.start().postCreate(null).resume().visible();
		settle();
		next(SlidingMenuActivity.class);
		Map<String, String> request = service.requests().get(requests);
		assertEquals("LoginForJson", request.get("method"));
		assertEquals("demo123", request.get("pwd"));
		// The login time is refreshed to within the last minute.
		assertTrue(prefs.getLong("lasttime") > System.currentTimeMillis() - 60000);
		// Only this path logs under the update agent's tag.
		assertFalse(ShadowLog.getLogsForTag("UmengUpdateAgent").isEmpty());
	}

	@Test
	public void aboutUsCallsTheNumber() {
		LoginActivity login = launch();
		tap(login, R.id.login_about_us);
		LoginIntroduceActivity about = next(LoginIntroduceActivity.class);
		assertEquals(about.getString(R.string.about_us), ((TextView) about.findViewById(R.id.back_menu_mid_text)).getText().toString());
		tap(about, R.id.phone_number);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(about.getString(R.string.sure_call), shadowOf(dialog).getMessage().toString());
		// Confirming the dialog starts the call.
		press(dialog);
		Intent call = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		tap(about, R.id.back_menu_left_btn);
		assertTrue(about.isFinishing());
	}

	@Test
	public void trialApplicationIsSent() {
		ApplyTrialActivity trial = openTrial();
		fill(trial, "Ann Lee", "Acme Ltd", "50", "Manager", "13800138000", "ann@acme.example");
		tap(trial, R.id.back_menu_right_btn);
		// ProgressDialog is itself an AlertDialog, so it is excluded to wait for the result
		// dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(trial.getString(R.string.apply_success), shadowOf(dialog).getMessage().toString());
		Map<String, String> sent = service.requests().get(0);
		assertEquals("SendFreeMail", sent.get("method"));
		assertEquals("Ann Lee", sent.get("name"));
		assertEquals("Acme Ltd", sent.get("company"));
		assertEquals("50", sent.get("employees"));
		assertEquals("Manager", sent.get("job"));
		assertEquals("13800138000", sent.get("mtel"));
		assertEquals("ann@acme.example", sent.get("email"));
		press(dialog);
		assertTrue(trial.isFinishing());
	}

	@Test
	public void trialPageReplyIsReadWhole() throws Exception {
		// longer than one read of 1024 bytes: a blank ends the first, a character spans the second's end
		String reply = "a".repeat(1023) + " " + "b".repeat(1023) + "\u4e2d";
		// Port 0 lets the system pick a free port.
		HttpServer page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		page.createContext("/", exchange -> {
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// The length is sent in bytes, not characters: 2050 here.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		page.start();
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("name", "Ann Lee");
			assertEquals(reply, WebService.requestHttp("http://127.0.0.1:" + page.getAddress().getPort() + "/", params));
		} finally {
			page.stop(0);
		}
	}

	@Test
	public void badTrialApplicationsAreNotSent() {
		ApplyTrialActivity trial = openTrial();
		// An empty form is refused before anything is sent.
		assertEquals(trial.getString(R.string.input_all_info), toastOn(trial, R.id.back_menu_right_btn));
		fill(trial, "Ann Lee", "Acme Ltd", "50", "Manager", "5550100", "ann@acme.example");
		// This phone number is refused by the screen's check.
		assertEquals(trial.getString(R.string.input_right_phone), toastOn(trial, R.id.back_menu_right_btn));
		fill(trial, "Ann Lee", "Acme Ltd", "50", "Manager", "13800138000", "");
		// An empty e-mail field counts as missing information.
		assertEquals(trial.getString(R.string.input_all_info), toastOn(trial, R.id.back_menu_right_btn));
		fill(trial, "Ann Lee", "Acme Ltd", "50", "Manager", "13800138000", "ann@acme");
		assertEquals(trial.getString(R.string.input_right_email), toastOn(trial, R.id.back_menu_right_btn));
		// None of these attempts reached the service.
		assertTrue(service.requests().isEmpty());
		// the page refuses a name of blanks
		fill(trial, " ", "Acme Ltd", "50", "Manager", "13800138000", "ann@acme.example");
		tap(trial, R.id.back_menu_right_btn);
		waitFor(() -> trial.getString(R.string.apply_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(trial.isFinishing());
		// a swipe to the right closes the screen
		fling(trial.getWindow().getDecorView(), 300);
		assertTrue(trial.isFinishing());
	}

	@Test
	public void cancellingTheProgressDialogAbortsTheLogin() throws Exception {
		// Backlog 1 on the loopback address: connections are accepted by the system but never read
		// or answered.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// a service that takes the request and never answers
			System.setProperty("service.url", "http://127.0.0.1:" + silent.getLocalPort() + "/MobileService.asmx");
			LoginActivity login = launch();
			type(login, R.id.login_username, "demo");
			type(login, R.id.login_password, "demo123");
			login.findViewById(R.id.login_button).performClick();
			Dialog progress = ShadowDialog.getLatestDialog();
			assertTrue(progress instanceof ProgressDialog && progress.isShowing());
			long cancelled = System.currentTimeMillis();
			// Backing out of the dialog cancels it and ends the call that is waiting.
			progress.onBackPressed();
			settle();
			// the call ends at once, long before its 20 second timeout
			assertTrue(System.currentTimeMillis() - cancelled < 5000);
			assertFalse(progress.isShowing());
			assertFalse(login.isFinishing());
			// No other screen was started.
			assertEquals(null, shadowOf(app()).getNextStartedActivity());
		}
	}

	private ApplyTrialActivity openTrial() {
		tap(launch(), R.id.login_trial);
		return next(ApplyTrialActivity.class);
	}

	/**
	 * Types six values into the form fields in this order. Fewer than six values throws.
	 */
	private static void fill(ApplyTrialActivity trial, String... values) {
		int[] ids = { R.id.apply_name, R.id.apply_company, R.id.apply_employee_number, R.id.apply_position,
				R.id.apply_phonenumber, R.id.apply_email };
		for (int i = 0; i < ids.length; i++)
			type(trial, ids[i], values[i]);
	}

	/**
	 * Taps the positive button and waits for what it starts.
	 */
	private void press(AlertDialog dialog) {
		dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Taps the view and returns the text of the toast it shows, or null. */
	private String toastOn(Activity activity, int id) {
		// Clears the earlier toasts, so an old toast is never returned. The result is null when
		// the tap shows no toast.
		ShadowToast.reset();
		tap(activity, id);
		return ShadowToast.getTextOfLatestToast();
	}
}
