/*
 * Opens news from the daily report list into NewsDetailActivity and checks its three layouts:
 * summary text, a web page when there is no summary, and a newspaper article fetched with
 * GetPaperNewsForJson. Mail sharing, the in-app web page and the system browser are checked
 * alongside. The private open finds a row by title, and url builds a news page address from the
 * service address. assertMail and assertView each take the next started intent, so every check
 * consumes one start, in order.
 */
package com.renralor.newsmonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renralor.newsmonitor.view.activity.NewsDetailActivity;
import com.renralor.newsmonitor.view.activity.NewsDetailWebviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class NewsDetailTest extends Harness {
	@Test
	public void summaryNewsShowsItsSummaryAndOpensTheOriginalPage() {
		NewsDetailActivity detail = open(body(login("demo", "demo123")), "Acme opens flagship store in Springfield");
		assertEquals("Daily Herald", text(detail, R.id.news_detail_source));
		assertEquals("Acme Corporation opened its largest store yet, with the full range of its gadgets on show.",
				text(detail, R.id.news_detail_content));
		assertTrue(detail.findViewById(R.id.news_detail_content).isShown());
		// the title bar takes its background once laid out
		assertNotNull(detail.findViewById(R.id.detail_news_top_relative).getBackground());
		// The news page sits beside the service endpoint: "…/MobileService.asmx" becomes
		// "…/news/1001.html".
		String url = url("1001");
		detail.findViewById(R.id.news_detail_transmit).performClick();
		// The mail body is the summary with the page address appended directly, with no separator.
		assertMail("Acme opens flagship store in Springfield",
				"Acme Corporation opened its largest store yet, with the full range of its gadgets on show." + url);

		detail.findViewById(R.id.news_detail_content_link).performClick();
		NewsDetailWebviewActivity page = next(NewsDetailWebviewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.news_detail_web_webview);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());
		// Robolectric's WebView does not navigate: the page and a followed link enter its history by hand
		shadowOf(web).pushEntryToHistory(url);
		shadowOf(web).pushEntryToHistory(url("1006"));
		View back = page.findViewById(R.id.news_detail_web_back);
		back.performClick();
		// With the history [page, linked page], back returns to the first entry, and the forward
		// button takes the nextbutton drawable.
		assertEquals(url, web.getOriginalUrl());
		assertEquals(R.drawable.nextbutton,
				shadowOf(page.findViewById(R.id.news_detail_web_next).getBackground()).getCreatedFromResId());
		page.findViewById(R.id.news_detail_web_next).performClick();
		assertEquals(url("1006"), web.getOriginalUrl());
		page.findViewById(R.id.news_detail_web_safari).performClick();
		assertView(url);
		back.performClick();
		// After moving forward to the linked page, the first back only steps back within the page.
		// The second, with no earlier entry, closes the screen.
		assertFalse(page.isFinishing());
		back.performClick();
		assertTrue(page.isFinishing());

		detail.findViewById(R.id.news_detail_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void newsWithoutSummaryShowsThePageItself() {
		NewsDetailActivity detail = open(body(login("demo", "demo123")), "Acme announces a new retail partnership");
		WebView web = (WebView) detail.findViewById(R.id.news_detail_webview);
		assertTrue(web.isShown());
		assertEquals(url("1003"), shadowOf(web).getLastLoadedUrl());
		assertEquals("Morning Post", text(detail, R.id.news_detail_source));
		detail.findViewById(R.id.news_detail_transmit).performClick();
		// Without a summary, the mail body is the page address alone.
		assertMail("Acme announces a new retail partnership", url("1003"));
		View safari = detail.findViewById(R.id.news_detail_safari);
		assertTrue(safari.isShown());
		safari.performClick();
		assertView(url("1003"));
		detail.findViewById(R.id.news_detail_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void newspaperNewsShowsTheArticleFromTheService() {
		NewsDetailActivity detail = open(body(login("demo", "demo123")), "Acme expands its factory in Riverside");
		assertEquals("DH-0003", last("GetPaperNewsForJson").get("newsID"));
		// The source line begins with the paper and page, followed by more text that the test does
		// not fix.
		assertTrue(text(detail, R.id.news_detail_source).startsWith("Daily Herald, page 3, "));
		String article = "Acme is expanding its factory in Riverside.\n\nThe new hall adds 300 jobs & a training centre.\n"
				+ "Work starts next month.";
		assertEquals(article, text(detail, R.id.news_detail_newspaper_content));
		ImageView image = (ImageView) detail.findViewById(R.id.news_detail_newspaper_image);
		// The picture arrives asynchronously, so waitFor polls until the ImageView has a drawable.
		waitFor(() -> image.getDrawable() != null);
		DisplayMetrics dm = detail.getResources().getDisplayMetrics();
		// the stand-in's picture is 320 x 200, the screen 640 px wide
		assertEquals(640, dm.widthPixels);
		assertEquals(640, image.getLayoutParams().width);
		// The picture is scaled to the screen width with its aspect kept: 200 × 640 / 320 = 400.
		assertEquals(400, image.getLayoutParams().height);
		detail.findViewById(R.id.news_detail_transmit).performClick();
		// For newspaper news, the mail carries the fetched article followed by the page address.
		assertMail("Acme expands its factory in Riverside", article + url("1005"));
	}

	@Test
	public void newspaperWithoutReplyLeavesTheArticleBlankAndMailsTheSummary() {
		Activity daily = body(login("demo", "demo123"));
		// Stopping the service before the tap makes the article request fail. The loading dialog
		// still closes, the source and article stay blank, and the mail falls back to the summary.
		service.stop();
		NewsDetailActivity detail = open(daily, "Acme expands its factory in Riverside");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(detail, R.id.news_detail_source));
		assertEquals("", text(detail, R.id.news_detail_newspaper_content));
		detail.findViewById(R.id.news_detail_transmit).performClick();
		assertMail("Acme expands its factory in Riverside", "The expansion adds 300 jobs to the town." + url("1005"));
	}

	/** Taps the news row of the daily report that shows the title, scrolling down to it. */
	private NewsDetailActivity open(Activity daily, String title) {
		// The Harness find locates the row in the daily list, scrolling down to it as described
		// above.
		View row = find((ListView) daily.findViewById(R.id.daily_list), title);
		assertNotNull("no row shows " + title, row);
		row.performClick();
		return next(NewsDetailActivity.class);
	}

	private String url(String newsId) {
		return service.serviceUrl().replace("MobileService.asmx", "news/" + newsId + ".html");
	}

	private static Intent started() {
		// Robolectric's getNextStartedActivity removes the intent it returns, so each call reads
		// the next start in order.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return intent;
	}

	private static void assertMail(String subject, String body) {
		Intent intent = started();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(subject, intent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(body, intent.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static void assertView(String url) {
		Intent intent = started();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
	}
}
