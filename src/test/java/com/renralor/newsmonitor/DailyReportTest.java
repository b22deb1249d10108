/*
 * Robolectric tests of the daily report, reached by logging in through the Harness helpers with
 * test accounts. Each test finds rows by scrolling the report list and checks the markers those
 * rows show, the requests the service recorded, and the screens the app opens. Two tests use a
 * short screen so that the report list scrolls and its pinned section title can be followed. The
 * private helpers at the end take the report list out of the main screen's body and read
 * TitleBarListView's private title fields by reflection. They also read the stored favourites from
 * their file and return the last recorded request.
 */
package com.renralor.newsmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renralor.newsmonitor.entity.NewsObject;
import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.SlidingMenu;
import com.renralor.newsmonitor.view.TitleBarListView;
import com.renralor.newsmonitor.view.activity.NewsDetailActivity;
import com.renralor.newsmonitor.view.activity.LoginActivity;
import com.renralor.newsmonitor.view.activity.NewsInboxActivity;
import com.renralor.newsmonitor.view.activity.SlidingMenuActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

public class DailyReportTest extends Harness {
	/**
	 * Titles of two report rows that several tests look up.
	 */
	static final String N1001 = "Acme opens flagship store in Springfield", N1004 = "Acme wins a design award";

	@Test
	public void reportListsTheLastDayBySectionAndMoreOpensTheItemInbox() {
		SlidingMenuActivity main = login("demo", "demo123");
		ListView list = list(main);
		View row = find(list, N1001);
		// A plain row shows its source and count texts, and none of the three marker icons.
		assertTrue(withText(row, "Daily Herald") != null && withText(row, "+14") != null);
		assertFalse(shown(row, R.id.daily_item_news_alert) || shown(row, R.id.daily_item_news_favorite)
				|| shown(row, R.id.is_newspapers));
		row = find(list, "Acme owners discuss the recall of the Model X toaster");
		assertTrue(shown(row, R.id.daily_item_news_alert));
		assertFalse(shown(row, R.id.daily_item_news_count));
		assertTrue(shown(find(list, N1004), R.id.daily_item_news_favorite));
		assertTrue(shown(find(list, "Acme expands its factory in Riverside"), R.id.is_newspapers));
		assertTrue(shown(find(list, "Long waits at the helpdesk"), R.id.daily_item_news_alert));
		// head, "Acme brand" + 5 news + more, "Acme service" + 2 news: no more row after a section of 2
		assertEquals(11, list.getCount());
		find(list, "Acme service");

		// The More row of the first section opens the inbox in the main screen's body. The last
		// recorded request must then be the inbox query for that section's monitor id.
		find(list, "More news").performClick();
		settle();
		Activity inbox = body(main);
		assertTrue(inbox instanceof NewsInboxActivity);
		Map<String, String> last = lastRequest();
		assertEquals("GetInboxByDirectoryAndItemForJson", last.get("method"));
		assertEquals("201", last.get("monitorID"));
		assertTrue(withText(inbox.getWindow().getDecorView(), N1001) != null);
	}

	@Test
	public void moreNewsBeforeTheMenuTreeIsLoadedOpensAnEmptyInbox() {
		LoginActivity login = launch();
		type(login, R.id.login_username, "demo");
		type(login, R.id.login_password, "demo123");
		tap(login, R.id.login_button);
		// Built by hand instead of with login(), because login() settles with the clock moving,
		// which would run the menu's delayed tree request while the network is still up.
		SlidingMenuActivity main = Robolectric.buildActivity(SlidingMenuActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		// the report arrives at once; the menu asks for its tree a second later, with the network gone
		waitFor(() -> list(main).getCount() == 11, false);
		// Settling with no network runs the tree request so that it fails. The network comes back
		// before the tap so that the tap itself is not blocked.
		network(false);
		settle();
		network(true);
		find(list(main), "More news").performClick();
		settle();
		Activity inbox = body(main);
		assertTrue(inbox instanceof NewsInboxActivity);
		// With no tree loaded, the inbox opens with an empty item list.
		assertEquals(0, ((ViewGroup) inbox.findViewById(R.id.newsinbox_monitoritem_list)).getChildCount());
	}

	@Test
	@Config(qualifiers = "h240dp")
	public void sectionTitleStaysPinnedAndIsPushedUpByTheNext() {
		ListView list = list(login("demo", "demo123"));
		// Position 4 lies inside the first section, so its title is pinned in state 1.
		assertEquals("1 Acme brand", pinned(list, 4));
		// the more row is the last of its section: the next title pushes the pinned one up
		assertEquals("2 Acme brand", pinned(list, 7));
		assertEquals("1 Acme service", pinned(list, 9));
	}

	@Test
	public void nextStartShowsTheCachedReport() {
		// The first login fills the cache. The second launch comes back within a day and skips the
		// login.
		find(list(login("demo", "demo123")), N1004);
		launch();
		SlidingMenuActivity main = next(SlidingMenuActivity.class);
		View logo = body(main).findViewById(R.id.daily_welcome_logo);
		// The welcome logo hides on a timer, so the clock must move.
		waitFor(() -> !logo.isShown());
		assertTrue(shown(find(list(main), N1004), R.id.daily_item_news_favorite));
		// A single request of each kind means the second start drew the report and its favourite
		// marker from the cache.
		assertEquals(1, count("GetDailyPaperForJson"));
		assertEquals(1, count("GetFavoriteNewsForJson"));
	}

	@Test
	@Config(qualifiers = "h240dp")
	public void pullingDownReloadsTheReportAndTheBadge() {
		SlidingMenuActivity main = login("demo", "demo123");
		ListView list = list(main), menu = menu(main);
		// The badge on the menu's daily report row counts the cautionary items.
		TextView badge = (TextView) row(menu, "Daily report").findViewById(R.id.menu_item_right);
		assertEquals("2", badge.getText().toString());
		// the cautionary 1015 of "Acme service" leaves the stand-in
		assertEquals("{\"Message\":\"sucess\"}", call("DeleteNewsForJson", "newsID", "1015"));

		// Pulling the list down sends the report request a second time.
		pull(list);
		assertEquals(2, count("GetDailyPaperForJson"));
		assertEquals("1", badge.getText().toString());
		assertNull(find(list, "Long waits at the helpdesk"));
		// One row fewer than the 11 of the first load.
		assertEquals(10, list.getCount());
		// the reloaded list keeps its pinned section title
		assertEquals("1 Acme brand", pinned(list, 4));
	}

	@Test
	public void emptyReportShowsTheHintWhoseLinkOpensTheMenu() {
		// This account's report is empty, so the hint takes the list's place.
		TextView hint = (TextView) body(login("quiet", "quiet123")).findViewById(R.id.daily_hint_text);
		assertTrue(hint.isShown());
		Spanned text = (Spanned) hint.getText();
		ClickableSpan[] link = text.getSpans(0, text.length(), ClickableSpan.class);
		// The only clickable span covers just the word "Menu".
		assertEquals("Menu", text.subSequence(text.getSpanStart(link[0]), text.getSpanEnd(link[0])).toString());
		assertFalse(SlidingMenu.menuOut);
		// SlidingMenu.menuOut is static; Harness resets it before each test.
		link[0].onClick(hint);
		assertTrue(SlidingMenu.menuOut);
	}

	@Test
	public void rowPanelForwardsStarsAndUnstars() {
		ListView list = list(login("demo", "demo123"));
		View row = find(list, N1001);
		// A left swipe opens the row's action panel.
		fling(row, -200);
		assertTrue(shown(row, R.id.news_send_email_relative));
		row.findViewById(R.id.news_transmit).performClick();
		Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(N1001, mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Acme Corporation opened its largest store yet, with the full range of its gadgets on show."
				+ "http://127.0.0.1:" + service.port() + "/news/1001.html", mail.getStringExtra(Intent.EXTRA_TEXT));
		// Forwarding closes the panel again, so the next action needs a fresh swipe.
		assertFalse(shown(row, R.id.news_send_email_relative));

		fling(row, -200);
		row.findViewById(R.id.news_collect).performClick();
		settle();
		assertEquals("StoreNewsForJson", lastRequest().get("method"));
		assertEquals("201", lastRequest().get("monitorID"));
		assertEquals("1001", lastRequest().get("newsID"));
		assertTrue(shown(find(list, N1001), R.id.daily_item_news_favorite));
		// The starred id is also written to the favourites file.
		assertTrue(favourites().contains("1001"));

		row = find(list, N1004);
		// A right swipe opens the panel too; on a starred row the same button unstars.
		fling(row, 200);
		row.findViewById(R.id.news_collect).performClick();
		settle();
		assertEquals("RemoveStoreNewsForJson", lastRequest().get("method"));
		assertEquals("1004", lastRequest().get("newsID"));
		assertFalse(shown(find(list, N1004), R.id.daily_item_news_favorite));
		// 1004 is gone from the file and the other two ids keep their stored order.
		assertEquals("[1010, 1001]", favourites());
	}

	@Test
	public void tappingARowOpensItsDetailByKind() {
		ListView list = list(login("demo", "demo123"));
		find(list, N1001).performClick();
		TextView summary = (TextView) next(NewsDetailActivity.class).findViewById(R.id.news_detail_content);
		assertEquals("Acme Corporation opened its largest store yet, with the full range of its gadgets on show.",
				summary.getText().toString());
		// no summary: the web page
		find(list, "Acme announces a new retail partnership").performClick();
		assertTrue(shown(next(NewsDetailActivity.class).getWindow().getDecorView(), R.id.news_detail_webview));
		find(list, "Acme expands its factory in Riverside").performClick();
		TextView paper = (TextView) next(NewsDetailActivity.class).findViewById(R.id.news_detail_newspaper_content);
		assertTrue(paper.isShown() && paper.getText().toString().startsWith("Acme is expanding its factory in Riverside."));
		// The newspaper body is fetched with the item's own id.
		assertEquals("DH-0003", lastRequest().get("newsID"));
	}

	private static ListView list(SlidingMenuActivity main) {
		return (ListView) body(main).findViewById(R.id.daily_list);
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id).isShown();
	}

	/** The pinned section title ("state text") with the list scrolled to the position, null when hidden. */
	private String pinned(ListView list, int position) {
		// setSelection followed by settle lets the list redraw, and dispatchDraw updates the title
		// state during that redraw.
		list.setSelection(position);
		settle();
		try {
			Field view = TitleBarListView.class.getDeclaredField("titleView");
			Field state = TitleBarListView.class.getDeclaredField("titleState");
			view.setAccessible(true);
			state.setAccessible(true);
			TextView title = (TextView) view.get(list);
			// Prints the state number before the text, so both are checked at once.
			return title.getVisibility() == View.VISIBLE ? state.get(list) + " " + title.getText() : null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Ids of the stored favourites in file order, joined as "[a, b]". An empty file gives "[]".
	 */
	private static String favourites() {
		StringBuilder ids = new StringBuilder();
		for (NewsObject news : Utils.fetchDataFromFile(NewsObject.class, "storeId.obj"))
			ids.append(ids.length() == 0 ? "" : ", ").append(news.getNewsID());
		return "[" + ids + "]";
	}

	/**
	 * Throws if the service has recorded no request yet.
	 */
	private Map<String, String> lastRequest() {
		List<Map<String, String>> requests = service.requests();
		return requests.get(requests.size() - 1);
	}
}
