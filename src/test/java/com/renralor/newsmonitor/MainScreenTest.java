/*
 * Drives the main sliding-menu screen through Robolectric after a login through the inherited
 * Harness helpers. The tests cover sliding the menu, the back-key exit prompt, expanding and
 * caching the menu tree, opening screens from menu rows, deleting monitor items, and logging out.
 * Service traffic is checked with count and last, which look up recorded requests by method name,
 * so each count assertion depends on the steps run before it. restart clears the static MenuPage
 * fields before relaunching, so the next screen has only the files and preferences to rebuild
 * from.
 */
package com.renralor.newsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renralor.newsmonitor.util.SharedPreferenceUtils;
import com.renralor.newsmonitor.view.SlidingMenu;
import com.renralor.newsmonitor.view.activity.*;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends Harness {
	@Test
	public void mainScreenSlidesTheMenuAndAsksBeforeExit() {
		SlidingMenuActivity main = login("demo", "demo123");
		assertTrue(body(main) instanceof DailyReportActivity);
		assertNotNull(withText(body(main).getWindow().getDecorView(), "Acme brand"));
		// The menu starts closed, and each tap on the left button toggles it, checked both ways.
		assertMenu(main, false);
		body(main).findViewById(R.id.menu_left_btn).performClick();
		assertMenu(main, true);
		body(main).findViewById(R.id.menu_left_btn).performClick();
		assertMenu(main, false);
		// The first back press only slides the menu out. The exit dialog appears only on a second
		// press while the menu is out, so the dialog is checked between the two presses.
		back(main);
		assertMenu(main, true);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// getLatestAlertDialog can be null when no dialog has been built yet in this test, hence
		// the null-or-hidden check.
		assertTrue(dialog == null || !dialog.isShowing());
		back(main);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Exit NewsMonitor?", shadowOf(dialog).getMessage().toString());
	}

	@Test
	public void menuTreeExpandsCollapsesReloadsAndIsCached() {
		SlidingMenuActivity main = login("demo", "demo123");
		assertEquals("demo", ((TextView) main.findViewById(R.id.left_menu_mid_text)).getText().toString());
		ListView menu = menu(main);
		// All five labels are found by text, while the count of six covers one more entry that
		// this test does not name.
		assertEquals(6, menu.getCount());
		for (String row : new String[] { "Daily report", "News inbox", "Starred news", "New monitor item", "Log out" })
			assertNotNull(row, withText(menu, row));
		TextView badge = (TextView) row(menu, "Daily report").findViewById(R.id.menu_item_right);
		// The demo account shows a badge of 2 on Daily report; noBadgeWithoutCautionaryNews checks
		// that the badge is hidden for the quiet account.
		assertEquals("2", badge.getText().toString());
		assertTrue(badge.isShown());
		// Login fetches the tree once. This baseline is why the count reads 2 after the pull and
		// still 2 after the restart.
		assertEquals(1, count("GetMonitoringDirectoryAndItemForJson"));
		expand(menu, "News inbox");
		assertNotNull(withText(menu, "Products"));
		assertNotNull(withText(menu, "Competitors"));
		expand(menu, "Brand");
		assertNotNull(withText(menu, "Acme service"));
		// A second tap on the same arrow collapses Brand, and collapsing News inbox then hides its
		// folders and brings the count back to six.
		expand(menu, "Brand");
		assertNull(withText(menu, "Acme service"));
		expand(menu, "News inbox");
		assertNull(withText(menu, "Brand"));
		assertEquals(6, menu.getCount());
		// pulling the menu down asks the service again
		pull(menu);
		assertEquals(2, count("GetMonitoringDirectoryAndItemForJson"));
		// the next start shows the tree from the cache
		openBrand(menu = menu(restart()));
		assertNotNull(withText(menu, "Acme brand"));
		assertEquals(2, count("GetMonitoringDirectoryAndItemForJson"));
	}

	@Test
	public void noBadgeWithoutCautionaryNews() {
		SlidingMenuActivity main = login("quiet", "quiet123");
		assertFalse(row(menu(main), "Daily report").findViewById(R.id.menu_item_right).isShown());
	}

	@Test
	public void menuRowsOpenTheirScreens() {
		SlidingMenuActivity main = login("demo", "demo123");
		assertTrue(open(main, "News inbox") instanceof NewsInboxActivity);
		assertEquals(1, count("GetInboxByAllForJson"));
		assertTrue(open(main, "Starred news") instanceof StoreNewsActivity);
		assertTrue(open(main, "New monitor item") instanceof CreateMonitorItemActivity);
		assertTrue(open(main, "Daily report") instanceof DailyReportActivity);
		body(main).findViewById(R.id.menu_left_btn).performClick();
		expand(menu(main), "News inbox");
		Activity folder = open(main, "Brand");
		assertEquals("Brand", ((TextView) folder.findViewById(R.id.menu_mid_text)).getText().toString());
		assertEquals("201", last("GetInboxByDirectoryAndItemForJson").get("monitorID"));
		expand(menu(main), "Brand");
		assertTrue(open(main, "Acme service") instanceof NewsInboxActivity);
		assertEquals("202", last("GetInboxByDirectoryAndItemForJson").get("monitorID"));
	}

	@Test
	public void deletedItemLeavesTheTreeAndTheCache() {
		SlidingMenuActivity main = login("demo", "demo123");
		ListView menu = menu(main);
		openBrand(menu);
		View row = row(menu, "Acme brand");
		fling(row, 200);
		assertTrue(row.findViewById(R.id.menu_item_sub2_inner_relative).isShown());
		row.findViewById(R.id.menu_item_sub2_delete).performClick();
		settle();
		assertEquals("201", last("DeleteMonitorItemForJson").get("monitorID"));
		assertEquals("Monitor item deleted", ShadowToast.getTextOfLatestToast());
		// the tree is rebuilt collapsed
		assertNull(withText(menu, "Brand"));
		// The same checks run on the live menu and on the menu after a restart, so the removal
		// must reach both the in-memory tree and the cached file.
		for (ListView shown : new ListView[] { menu, menu(restart()) }) {
			openBrand(shown);
			assertNull(withText(shown, "Acme brand"));
			assertNotNull(withText(shown, "Acme service"));
		}
		// A single fetch over the whole test: the delete changes the tree locally, and the restart
		// reads the cache.
		assertEquals(1, count("GetMonitoringDirectoryAndItemForJson"));
	}

	@Test
	public void itemStaysWhenTheServiceCannotDeleteIt() {
		SlidingMenuActivity main = login("demo", "demo123");
		ListView menu = menu(main);
		openBrand(menu);
		// another device deletes the item first
		call("DeleteMonitorItemForJson", "monitorID", "201");
		View row = row(menu, "Acme brand");
		fling(row, 200);
		row.findViewById(R.id.menu_item_sub2_delete).performClick();
		settle();
		// Two delete calls are recorded, the direct one and the app's. With no toast and the row
		// still listed, the app keeps the item when its delete is not honoured.
		assertEquals(2, count("DeleteMonitorItemForJson"));
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNotNull(withText(menu, "Acme brand"));
	}

	@Test
	public void logOutClearsEverythingAndReturnsToLogin() {
		SlidingMenuActivity main = login("demo", "demo123");
		// Login writes monitorItem.obj into this directory, and logout must leave the directory
		// empty.
		File cache = new File(Environment.getExternalStorageDirectory(), "renralor");
		assertTrue(new File(cache, "monitorItem.obj").exists());
		SharedPreferenceUtils prefs = SharedPreferenceUtils.getInstance(main);
		// The stored udid is what the logout request must send as its token.
		String udid = prefs.getString("udid");
		open(main, "Log out");
		assertEquals(udid, last("LogoutForJson").get("token"));
		assertEquals("", prefs.getString("username"));
		assertEquals("", prefs.getString("password"));
		assertEquals(0, cache.list().length);
		assertTrue(main.isFinishing());
		LoginActivity login = next(LoginActivity.class);
		// The login fields come up empty because logout cleared the stored username and password.
		assertEquals("", ((TextView) login.findViewById(R.id.login_username)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void withoutAuthorityOnlyLogOutWorks() {
		SlidingMenuActivity main = login("guest", "guest123");
		// Without authority, the inbox row leaves the body on DailyReportActivity and shows a
		// dialog instead, while Log out still calls the service once and clears the stored name.
		assertTrue(open(main, "News inbox") instanceof DailyReportActivity);
		assertEquals("This account has no authority",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		open(main, "Log out");
		assertEquals(1, count("LogoutForJson"));
		assertEquals("", SharedPreferenceUtils.getInstance(main).getString("username"));
		next(LoginActivity.class);
	}

	/**
	 * Checks both the static SlidingMenu.menuOut flag and the scroll position. An open menu sits
	 * at scrollX 0, so a closed one is scrolled to a non-zero offset.
	 */
	private static void assertMenu(SlidingMenuActivity main, boolean out) {
		SlidingMenu menu = (SlidingMenu) main.findViewById(R.id.mScrollView);
		assertEquals(out, SlidingMenu.menuOut);
		assertEquals(out, menu.getScrollX() == 0);
	}

	private static void back(Activity activity) {
		// Sends a down event and an up event as one complete press of the back key, whichever of
		// the two the activity acts on.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Taps the arrow of the row. */
	private void expand(ListView list, String text) {
		View row = row(list, text);
		View arrow = row.findViewById(R.id.menu_item_right);
		(arrow != null ? arrow : row.findViewById(R.id.menu_item_sub1_right)).performClick();
		// Settling after each tap makes later row lookups run against the updated list.
		settle();
	}

	/**
	 * Brand is a row only while News inbox is expanded, so the two taps must come in this order.
	 */
	private void openBrand(ListView menu) {
		expand(menu, "News inbox");
		expand(menu, "Brand");
	}

	/** The next start of the app: a new process keeps the cache and the preferences only. */
	private SlidingMenuActivity restart() {
		// Clearing these statics takes away any in-memory tree, as a new process would, while the
		// preferences and cached files stay in place.
		MenuPage.sMonitorItemObject = null;
		MenuPage.sMonitorContentsList = null;
		launch();
		return next(SlidingMenuActivity.class);
	}
}
