package com.renralor.newsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.network.WebService;
import com.renralor.newsmonitor.util.RequestThread;
import com.renralor.newsmonitor.view.SlidingMenu;
import com.renralor.newsmonitor.view.activity.DailyReportActivity;
import com.renralor.newsmonitor.view.activity.LoginActivity;
import com.renralor.newsmonitor.view.activity.MenuPage;
import com.renralor.newsmonitor.view.activity.NewsInboxActivity;
import com.renralor.newsmonitor.view.activity.SlidingMenuActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import service.NewsService;

/**
 * Shared by the job tests: a fresh service stand-in for each test, the app started from its launcher
 * intent and driven as a user drives it, and waits for the replies that come back on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
	protected NewsService service;

	@Before
	public void startService() throws Exception {
		// The app keeps its state in statics, which outlive one test in the same sandbox.
		LoginActivity.isNeedAnimation = true;
		SlidingMenuActivity.isBackLogin = false;
		SlidingMenu.menuOut = false;
		DailyReportActivity.isFromLogin = false;
		DailyReportActivity.isLogoShow = false;
		MenuPage.sMonitorItemObject = null;
		MenuPage.sMonitorContentsList = null;
		MenuPage.handler = null;
		NewsInboxActivity.isFirst = false;
		BaseActivity.currentActivity = null;
		service = NewsService.start(0);
		System.setProperty("service.url", service.serviceUrl());
		System.setProperty("trial.url", service.trialUrl());
	}

	@After
	public void stopService() {
		settle();
		service.stop();
	}

	/** The launcher activity, started by the intent the launcher sends. */
	protected LoginActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		settle();
		return activity;
	}

	/** Logs in on the login screen and returns the main screen it opens. */
	protected SlidingMenuActivity login(String user, String password) {
		LoginActivity login = launch();
		type(login, R.id.login_username, user);
		type(login, R.id.login_password, password);
		login.findViewById(R.id.login_button).performClick();
		settle();
		return next(SlidingMenuActivity.class);
	}

	/** Taps a field and types into it. */
	protected static void type(Activity activity, int id, String text) {
		TextView field = (TextView) activity.findViewById(id);
		field.requestFocus();
		// Robolectric answers getCurrentFocus() from its own record, not from the window.
		shadowOf(activity).setCurrentFocus(field);
		field.setText(text);
	}

	/** Brings up the activity the app started last, as the system would. */
	protected <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The screen the menu shows in the main screen's body. */
	protected static Activity body(SlidingMenuActivity main) {
		try {
			Field field = SlidingMenuActivity.class.getDeclaredField("mLocalActivityManager");
			field.setAccessible(true);
			return ((LocalActivityManager) field.get(main)).getCurrentActivity();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The main screen's menu list. */
	protected static ListView menu(Activity main) {
		return (ListView) main.findViewById(R.id.menuList);
	}

	/** Opens the menu with the title bar's button, taps its row and returns the screen the body shows. */
	protected Activity open(SlidingMenuActivity main, String row) {
		if (!SlidingMenu.menuOut)
			body(main).findViewById(R.id.menu_left_btn).performClick();
		clickRow(menu(main), row);
		settle();
		return body(main);
	}

	/** Taps the row of the list that shows the text. */
	protected static void clickRow(ListView list, String text) {
		View row = row(list, text);
		if (row == null)
			fail("no row shows " + text);
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	/** The shown row of the list that shows the text, or null. */
	protected static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++)
			if (withText(list.getChildAt(i), text) != null)
				return list.getChildAt(i);
		return null;
	}

	/** The row that shows the text, scrolling the list to it; null when no row shows it. */
	protected View find(ListView list, String text) {
		for (int p = 0; p < list.getCount(); p++) {
			list.setSelection(p);
			settle();
			View row = row(list, text);
			if (row != null)
				return row;
		}
		return null;
	}

	/** Pulls the list down from its top and lets go. */
	protected void pull(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		for (int y = 60; y <= 320; y += 40)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 100, 320, 0));
		settle();
	}

	/** Taps the view and waits for what it sets off. */
	protected void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		settle();
	}

	/** Taps the view with the id inside root and waits for what it sets off. */
	protected void tap(View root, int id) {
		root.findViewById(id).performClick();
		settle();
	}

	/** Changes the stand-in's data as another device of the user would, outside the screens under test. */
	protected static String call(String method, String... params) {
		RequestParams request = new RequestParams((MyApplication) RuntimeEnvironment.getApplication(), false);
		request.methodName = method;
		for (int i = 0; i < params.length; i += 2)
			request.paramsMap.put(params[i], params[i + 1]);
		return WebService.getStringFromService(request, new RequestThread.Obsever(), false);
	}

	/** Takes the network away, or gives it back. */
	protected static void network(boolean up) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The last request of the method that the stand-in received, or null. */
	protected Map<String, String> last(String method) {
		Map<String, String> found = null;
		for (Map<String, String> request : service.requests())
			if (method.equals(request.get("method")))
				found = request;
		return found;
	}

	protected int count(String method) {
		return (int) service.requests().stream().filter(r -> method.equals(r.get("method"))).count();
	}

	/** The shown view under root whose text is the given one, or null. */
	protected static TextView withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown())
			return (TextView) root;
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Runs the main looper, moving its clock on, until no request is in flight and nothing is queued. */
	protected void settle() {
		ThreadPoolExecutor pool = pool();
		long end = System.currentTimeMillis() + 20000;
		for (int quiet = 0; quiet < 3;) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			sleep(20);
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty()
					&& shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
			if (System.currentTimeMillis() > end)
				fail("the app did not settle");
		}
	}

	/** Runs the main looper until the condition holds, for work that is not a SOAP request. */
	protected void waitFor(BooleanSupplier condition) {
		waitFor(condition, true);
	}

	/** The same; when the clock is not moved on, delayed work stays queued. */
	protected void waitFor(BooleanSupplier condition, boolean moveClock) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("condition not met");
			sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(moveClock ? 100 : 0));
		}
	}

	/** A quick horizontal swipe of dx pixels across the view. */
	protected static void fling(View view, float dx) {
		long t = SystemClock.uptimeMillis();
		float x = dx > 0 ? 20 : 20 - dx;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, 12, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, 14, 0));
	}

	private static ThreadPoolExecutor pool() {
		try {
			Field field = WebService.class.getDeclaredField("executorService");
			field.setAccessible(true);
			return (ThreadPoolExecutor) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
