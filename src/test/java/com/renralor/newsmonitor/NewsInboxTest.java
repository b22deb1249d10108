/*
 * Exercises the news inbox and the starred news list. Paging happens by scrolling to the bottom,
 * and a pull reloads from page 1. The tests also check on-disk caches, read back through
 * Utils.fetchDataFromFile, switching monitor items in the strip, the swipe panel that stars, mails
 * and deletes a news row, and the previews for a newly created item. Helpers read the list on the
 * ViewFlipper's current page, count news rows without header views, and take the selected strip
 * entry from its visible marker while checking that its bold flag agrees. The page number in the
 * last recorded request shows how far paging got, so expectations depend on the order of scrolls
 * and pulls.
 */
package com.renralor.newsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.renralor.newsmonitor.entity.NewsObject;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.activity.AddKeyWordActivity;
import com.renralor.newsmonitor.view.activity.EditMonitorItemActivity;
import com.renralor.newsmonitor.view.activity.MonitorContentsAcitvity;
import com.renralor.newsmonitor.view.activity.NewsInboxActivity;
import com.renralor.newsmonitor.view.activity.SlidingMenuActivity;
import com.renralor.newsmonitor.view.adapter.MonitorItemAdapter;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NewsInboxTest extends Harness {
	@Test
	public void allInboxPagesToTheEndReloadsAndIsCached() {
		SlidingMenuActivity main = login("demo", "demo123");
		Activity inbox = open(main, "News inbox");
		assertEquals("All", selected(inbox));
		// For the whole inbox, the strip shows seven entries, with All selected.
		assertEquals(7, strip(inbox).getChildCount());
		ListView list = list(inbox);
		assertEquals(10, rows(list));
		// Child 1 is checked because the list carries a header ahead of its news rows, the same
		// header that rows leaves out.
		View first = list.getChildAt(1);
		assertNotNull(withText(first, "Acme opens flagship store in Springfield"));
		assertNotNull(withText(first, "Daily Herald"));
		assertNotNull(withText(first, "+14"));
		// The post time shows as year-month-day, then hours and minutes.
		assertTrue(((TextView) first.findViewById(R.id.newsinbox_item_news_posttime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertTrue(mark(list, "Acme owners discuss the recall of the Model X toaster", R.id.newsinbox_item_news_alert));
		// Moving the selection down brings later news into rows whose marks can be read.
		list.setSelection(5);
		settle();
		assertTrue(mark(list, "Acme wins a design award", R.id.newsinbox_item_news_favorite));
		assertTrue(mark(list, "Acme expands its factory in Riverside", R.id.is_newspapers));
		// scrolling to the bottom: pages 2 and 3 (29 news), then page 4 is empty
		for (int n : new int[] { 20, 29, 29, 29 })
			assertEquals(n, bottom(list));
		assertEquals("All news loaded", ShadowToast.getTextOfLatestToast());
		assertEquals("4", page("GetInboxByAllForJson"));
		assertEquals(8, service.requests().size());
		list.setSelection(0);
		settle();
		pull(list);
		// A pull starts again from page 1 with ten rows, and the next bottom asks for page 2.
		assertEquals("1", page("GetInboxByAllForJson"));
		assertEquals(10, rows(list));
		assertEquals(20, bottom(list));
		assertEquals("2", page("GetInboxByAllForJson"));
		// the next start shows the cached pages without asking
		int asked = service.requests().size();
		// Reopening shows the 20 cached news with no new request, and the next scroll continues at
		// page 3.
		list = list(open(main, "News inbox"));
		assertEquals(20, rows(list));
		assertEquals(asked, service.requests().size());
		// and pages on after them
		assertEquals(29, bottom(list));
		assertEquals("3", page("GetInboxByAllForJson"));
	}

	@Test
	public void quickSwitchesKeepOnePageAndEachItemsOwnCache() {
		Activity inbox = open(login("demo", "demo123"), "News inbox");
		// the second item is tapped before the first one's news arrive
		withText(strip(inbox), "Acme brand").performClick();
		withText(strip(inbox), "Acme service").performClick();
		settle();
		assertEquals(1, ((ViewGroup) inbox.findViewById(R.id.newsinbox_viewflipper)).getChildCount());
		assertEquals("Acme service", selected(inbox));
		assertTrue(ids("201.obj").contains("1001"));
		assertTrue(ids("202.obj").contains("1014") && !ids("202.obj").contains("1001"));
	}

	@Test
	public void inboxOpenedOfflineLoadsWhenPulled() {
		SlidingMenuActivity main = login("demo", "demo123");
		network(false);
		ListView list = list(open(main, "News inbox"));
		// Opened offline, the list stays empty until a pull after the network returns loads the
		// first ten news.
		assertEquals(0, rows(list));
		network(true);
		pull(list);
		assertEquals(10, rows(list));
	}

	@Test
	public void stripRowRecycledForAnUnselectedItemIsNotBold() {
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (boolean shown : new boolean[] { true, false }) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("type", "all");
			item.put("isshow", shown);
			items.add(item);
		}
		MonitorItemAdapter adapter = new MonitorItemAdapter(launch());
		adapter.setListData(items);
		// View 0 is built for the selected entry and then reused as convertView for entry 1, which
		// is not selected. The reused view must drop the bold flag.
		TextView name = (TextView) adapter.getView(1, adapter.getView(0, null, null), null)
				.findViewById(R.id.newsinbox_type_name);
		assertEquals(0, name.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG);
	}

	@Test
	public void folderAndItemInboxesSwitchItemsAndOpenTheEditor() {
		SlidingMenuActivity main = login("demo", "demo123");
		ListView menu = menu(main);
		tap(row(menu, "News inbox"), R.id.menu_item_right);
		Activity inbox = open(main, "Brand");
		assertEquals("Brand", title(inbox));
		assertEquals(2, strip(inbox).getChildCount());
		assertEquals("Acme brand", selected(inbox));
		assertEquals("201", last("GetInboxByDirectoryAndItemForJson").get("monitorID"));
		// a short page (2 of 12) is the last one
		assertEquals(12, bottom(list(inbox)));
		assertEquals("All news loaded", ShadowToast.getTextOfLatestToast());
		assertEquals("2", page("GetInboxByDirectoryAndItemForJson"));
		withText(strip(inbox), "Acme service").performClick();
		settle();
		assertEquals("Acme service", selected(inbox));
		assertNotNull(row(list(inbox), "Customers praise the new repair service"));
		inbox.findViewById(R.id.menu_right_btn).performClick();
		// peekNextStartedActivity leaves the intent in place, so next can still open the editor
		// after its extra is read.
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals("202", edit.getStringExtra("monitorID"));
		next(EditMonitorItemActivity.class);
		assertEquals("202", last("GetMonitorSettingForJson").get("monitorID"));

		// an item row: its folder's items, the chosen one selected; a preset item is refused
		tap(row(menu, "Competitors"), R.id.menu_item_sub1_right);
		inbox = open(main, "Initech");
		assertEquals("Competitors", title(inbox));
		assertEquals("Initech", selected(inbox));
		withText(strip(inbox), "Globex").performClick();
		settle();
		assertEquals("Globex", selected(inbox));
		assertNotNull(row(list(inbox), "Globex launches a rival toaster"));
		inbox.findViewById(R.id.menu_right_btn).performClick();
		assertEquals("Preset monitor items cannot be edited", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void rowPanelStarsUnstarsAndDeletes() {
		SlidingMenuActivity main = login("demo", "demo123");
		ListView list = list(open(main, "News inbox"));
		String title = "Acme opens flagship store in Springfield";
		// The collect button toggles the star, and the storeId.obj cache follows each change.
		panel(list, title, R.id.news_collect);
		assertEquals("1001", last("StoreNewsForJson").get("newsID"));
		assertTrue(mark(list, title, R.id.newsinbox_item_news_favorite));
		assertTrue(ids("storeId.obj").contains("1001"));
		panel(list, title, R.id.news_collect);
		assertEquals("1001", last("RemoveStoreNewsForJson").get("newsID"));
		assertTrue(!mark(list, title, R.id.newsinbox_item_news_favorite));
		assertTrue(!ids("storeId.obj").contains("1001"));
		panel(list, title, R.id.news_transmit);
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(title, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		panel(list, title, R.id.news_delete);
		assertEquals("1001", last("DeleteNewsForJson").get("newsID"));
		// Deleting removes the row locally, so the ten listed news become nine.
		assertEquals(9, rows(list));
		assertNull(row(list, title));
	}

	@Test
	public void newItemPreviewOfThreeMonths() {
		Activity inbox = create();
		inbox.findViewById(R.id.three_months_text).performClick();
		settle();
		Map<String, String> preview = last("AddPreviewForJson");
		assertEquals("battery", preview.get("keywords"));
		// The preview dates are ISO dates, starting three months before today and ending today.
		assertEquals(LocalDate.now().minusMonths(3).toString(), preview.get("sDate"));
		assertEquals(LocalDate.now().toString(), preview.get("eDate"));
		ListView list = list(inbox);
		assertEquals(1, rows(list));
		assertNotNull(row(list, "Solar battery startup raises funds"));
		// Once the preview has run, the first-time choice panel is hidden.
		assertTrue(!inbox.findViewById(R.id.first_into_relative).isShown());
	}

	@Test
	public void newItemPreviewOfOneYear() {
		Activity inbox = create();
		inbox.findViewById(R.id.one_year_text).performClick();
		settle();
		assertEquals(LocalDate.now().minusYears(1).toString(), last("AddPreviewForJson").get("sDate"));
		assertEquals(2, rows(list(inbox)));
	}

	@Test
	public void favouritesUnstarLeavesListAndCache() {
		SlidingMenuActivity main = login("demo", "demo123");
		ListView list = (ListView) open(main, "Starred news").findViewById(R.id.storenews_list);
		assertEquals(2, rows(list));
		assertEquals("1", page("GetInboxByStoreForJson"));
		panel(list, "Acme wins a design award", R.id.news_collect);
		assertEquals("1004", last("RemoveStoreNewsForJson").get("newsID"));
		assertEquals(1, rows(list));
		assertNull(row(list, "Acme wins a design award"));
		// After the unstar, the starred cache holds only 1010.
		assertEquals("[1010]", ids("StoreNews.obj").toString());
	}

	@Test
	public void favouritesPageMissedOfflineIsAskedForAgain() {
		SlidingMenuActivity main = login("demo", "demo123");
		// Starring ten more news gives twelve, so the first page of ten is full and a second page
		// exists.
		for (String id : "1001 1002 1003 1013 1005 1006 1007 1008 1009 1011".split(" "))
			call("StoreNewsForJson", "monitorID", "201", "newsID", id);
		ListView list = (ListView) open(main, "Starred news").findViewById(R.id.storenews_list);
		assertEquals(10, rows(list));
		network(false);
		// Offline, the bottom scroll loads nothing and the list stays at ten.
		assertEquals(10, bottom(list));
		network(true);
		// Scrolling back to the top first makes the next bottom a fresh scroll to the end, which
		// fetches page 2.
		list.setSelection(0);
		settle();
		assertEquals(12, bottom(list));
		assertEquals("2", page("GetInboxByStoreForJson"));
	}

	/** Creates the item "Battery" (keyword battery) from the inbox's create button; returns its inbox. */
	private Activity create() {
		SlidingMenuActivity main = login("demo", "demo123");
		open(main, "News inbox").findViewById(R.id.menu_right_btn).performClick();
		// The inbox's right button sets the editor's static type to TYPE_NEW before the form is
		// taken.
		assertEquals(EditMonitorItemActivity.TYPE_NEW, EditMonitorItemActivity.type);
		Activity form = next(EditMonitorItemActivity.class);
		form.findViewById(R.id.monitor_item_name_button).performClick();
		type(form, R.id.edit_text, "Battery");
		form.findViewById(R.id.monitor_item_name_button).performClick();
		form.findViewById(R.id.monitor_item_all_button).performClick();
		Activity words = next(AddKeyWordActivity.class);
		// The keyword screen starts with one row, so this edit_text is its first row.
		type(words, R.id.edit_text, "battery");
		words.findViewById(R.id.back_menu_right_btn).performClick();
		form.findViewById(R.id.monitor_item_save_button).performClick();
		Activity folders = next(MonitorContentsAcitvity.class);
		clickRow((ListView) folders.findViewById(R.id.monitor_contents_list), "Products");
		folders.findViewById(R.id.back_menu_right_btn).performClick();
		settle();
		form.findViewById(R.id.back_menu_right_btn).performClick();
		settle();
		Activity inbox = next(NewsInboxActivity.class);
		assertEquals("Battery", selected(inbox));
		assertEquals(0, rows(list(inbox)));
		// A fresh item has no news yet, so the inbox shows the first-time panel that offers the
		// previews.
		assertTrue(inbox.findViewById(R.id.first_into_relative).isShown());
		return inbox;
	}

	/** Flings the row sideways, then taps a button of the panel it reveals. */
	private void panel(ListView list, String text, int button) {
		View row = row(list, text);
		fling(row, 200);
		View panel = row.findViewById(R.id.news_send_email_relative);
		assertTrue(panel.isShown());
		// its slide-in ends when drawn, which Robolectric does not do; a view still animating takes touches
		panel.clearAnimation();
		// The panel is taken from the row view, and the row is found after the fling, which is why
		// the fling must come first.
		panel.findViewById(button).performClick();
		settle();
		// After any of its buttons, the panel is hidden again.
		assertTrue(!panel.isShown());
	}

	/** Scrolls to the last row; returns the news then listed. */
	private int bottom(ListView list) {
		// getCount includes header views, so count − 1 is the list's last position.
		list.setSelection(list.getCount() - 1);
		settle();
		return rows(list);
	}

	private static boolean mark(ListView list, String title, int id) {
		return row(list, title).findViewById(id).isShown();
	}

	private String page(String method) {
		return last(method).get("pageNumber");
	}

	private static int rows(ListView list) {
		// Header views are subtracted, and the result is clamped at 0.
		return Math.max(0, list.getCount() - list.getHeaderViewsCount());
	}

	private static ViewGroup strip(Activity inbox) {
		return (ViewGroup) inbox.findViewById(R.id.newsinbox_monitoritem_list);
	}

	/** The names the strip marks as selected; a marked name is bold, the others not. */
	private static String selected(Activity inbox) {
		String names = "";
		for (int i = 0; i < strip(inbox).getChildCount(); i++) {
			View item = strip(inbox).getChildAt(i);
			TextView name = (TextView) item.findViewById(R.id.newsinbox_type_name);
			boolean marked = item.findViewById(R.id.newsinbox_type_selected).isShown();
			// The marker and the bold flag must agree for every entry. Marked names are
			// concatenated, so the result is empty when none is selected and joined names when
			// several are.
			assertEquals(marked, (name.getPaintFlags() & Paint.FAKE_BOLD_TEXT_FLAG) != 0);
			names += marked ? name.getText() : "";
		}
		return names;
	}

	private static String title(Activity inbox) {
		return ((TextView) inbox.findViewById(R.id.menu_mid_text)).getText().toString();
	}

	private static ListView list(Activity inbox) {
		// Only the flipper's current page is read, which is the page for the item now selected.
		View page = ((ViewFlipper) inbox.findViewById(R.id.newsinbox_viewflipper)).getCurrentView();
		return (ListView) page.findViewById(R.id.newsinbox_page_list);
	}

	private static List<String> ids(String file) {
		List<String> ids = new ArrayList<String>();
		// Reads the cached NewsObject list from the named file and keeps only the ids, in the
		// cached order.
		for (NewsObject news : Utils.fetchDataFromFile(NewsObject.class, file))
			ids.add(news.getNewsID());
		return ids;
	}
}
