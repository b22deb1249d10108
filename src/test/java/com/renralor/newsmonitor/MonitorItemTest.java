/*
 * Covers the monitor item form in two settings: CreateMonitorItemActivity shown in the main
 * screen's body, and EditMonitorItemActivity started from the news inbox. The tests drive naming,
 * keyword lists edited in AddKeyWordActivity, folder choice in MonitorContentsAcitvity, the
 * switches, validation order, and saving through AddMonitorItemForJson or EditMonitorItemForJson.
 * fill and editFromMenu script the shared steps, and fields flattens a recorded request into one
 * pipe-joined string so that a single assertion checks every saved value. Each sub-screen is
 * picked up with next and closed with its back_menu_right_btn, after which the form shows what was
 * chosen, so steps must follow the order in which the screens open.
 */
package com.renralor.newsmonitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ComponentCaller;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renralor.newsmonitor.util.Utils;
import com.renralor.newsmonitor.view.activity.*;

import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 9: creating monitor items and editing them, from the menu and from the news inbox. */
public class MonitorItemTest extends Harness {
	@Test
	public void createsAnItemFromTheMenu() {
		SlidingMenuActivity main = login("demo", "demo123");
		Activity form = open(main, "New monitor item");
		// The surrounding spaces are dropped on save, since the request carries "Solar watch".
		fill(form, "  Solar watch ", "Products");
		tap(form, R.id.match_togglebutton);
		// Turning on matching alone does not reveal the alert choice; it appears only once email
		// is on.
		assertFalse(form.findViewById(R.id.negative_relative).isShown());
		tap(form, R.id.email_togglebutton);
		tap(form, R.id.alert_togglebutton);
		tap(form, R.id.menu_right_btn);
		Map<String, String> add = last("AddMonitorItemForJson");
		// Field order is
		// keywords|anywords|noContainKeyword|negativewords|isAllMatching|monitorName|folderID|alert|email.
		// Here the two words are comma-joined, the other lists are empty, matching is true, and
		// Products is folder 102. Alert is 2 with both email and alert on, whereas
		// editsAnItemFromTheInbox gets 1 with email on and alert off.
		assertEquals("battery,solar||||true|Solar watch|102|2|demo@example.com", fields(add));
		NewsInboxActivity inbox = next(NewsInboxActivity.class);
		// the new item is in its folder of the menu tree, and its inbox offers the preview
		assertEquals("102", Utils.getMonitorItemObject(inbox.getIntent().getStringExtra("id")).getUpperID());
		assertNotNull(withText(inbox.getWindow().getDecorView(), "Solar watch"));
		assertTrue(inbox.findViewById(R.id.three_months_text).isShown());
	}

	@Test
	public void editorFromTheInboxReturnsItsResult() {
		SlidingMenuActivity main = login("demo", "demo123");
		Activity inbox = open(main, "News inbox");
		// In the inbox, the right title button starts EditMonitorItemActivity, whose save button
		// is back_menu_right_btn rather than menu_right_btn.
		tap(inbox, R.id.menu_right_btn);
		EditMonitorItemActivity form = next(EditMonitorItemActivity.class);
		fill(form, "Solar", "Brand");
		tap(form, R.id.back_menu_right_btn);
		assertEquals("Solar", last("AddMonitorItemForJson").get("monitorName"));
		assertTrue(form.isFinishing());
		// The editor finishes with RESULT_OK. The test hands that result to the main screen
		// itself, and the inbox in the body is expected to finish on receiving it.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
		next(NewsInboxActivity.class);
		deliver(main, Activity.RESULT_OK);
		assertTrue(inbox.isFinishing());
	}

	@Test
	public void keywordScreensShowTheirWordsOneARow() {
		SlidingMenuActivity main = login("demo", "demo123");
		Activity form = open(main, "New monitor item");
		int[] buttons = { R.id.monitor_item_all_button, R.id.monitor_item_any_button, R.id.monitor_item_no_button,
				R.id.monitor_item_alert_button };
		int[] contents = { R.id.monitor_all_keywords_content, R.id.monitor_any_keywords_content,
				R.id.monitor_no_keywords_content, R.id.monitor_alert_keywords_content };
		String[] titles = { "Includes all of these words", "Includes any of these words",
				"Includes none of these words", "Marks news with these words as cautionary" };
		// Each of the four keyword buttons opens AddKeyWordActivity under its own title. Two
		// words, the second in an added row, come back comma-joined, and the button label changes
		// to "Edit".
		for (int i = 0; i < 4; i++) {
			tap(form, buttons[i]);
			AddKeyWordActivity words = next(AddKeyWordActivity.class);
			assertEquals(titles[i], text(words, R.id.add_keywords_title));
			setRow(words, 0, "w" + i);
			tap(words, R.id.add_keywords_add);
			setRow(words, 1, "v" + i);
			tap(words, R.id.back_menu_right_btn);
			assertEquals("w" + i + ",v" + i, text(form, contents[i]));
			assertEquals("Edit", text(form, buttons[i]));
		}
		// reopened, it shows the words one a row; a cleared row and a blank one are left out
		tap(form, R.id.monitor_item_any_button);
		AddKeyWordActivity words = next(AddKeyWordActivity.class);
		ViewGroup rows = (ViewGroup) words.findViewById(R.id.add_keywords_linear);
		assertEquals(2, rows.getChildCount());
		assertEquals("v1", ((TextView) rows.getChildAt(1).findViewById(R.id.edit_text)).getText().toString());
		// The delete button empties row 0 without removing it: rows go from [w1, v1] to ["", v1],
		// then the added row makes index 2, which holds only spaces. Only "v1" is saved.
		rows.getChildAt(0).findViewById(R.id.edit_text_right_delete).performClick();
		tap(words, R.id.add_keywords_add);
		setRow(words, 2, "  ");
		tap(words, R.id.back_menu_right_btn);
		assertEquals("v1", text(form, R.id.monitor_any_keywords_content));
		// rows past twenty
		tap(form, R.id.monitor_item_no_button);
		words = next(AddKeyWordActivity.class);
		// Starting from the two saved rows, 21 more make 23 rows, so index 22 is the last one, and
		// its word is appended after w2 and v2.
		for (int i = 0; i < 21; i++)
			words.findViewById(R.id.add_keywords_add).performClick();
		setRow(words, 22, "u2");
		tap(words, R.id.back_menu_right_btn);
		assertEquals("w2,v2,u2", text(form, R.id.monitor_no_keywords_content));
	}

	@Test
	public void saveChecksKeywordsThenNameThenFolder() {
		SlidingMenuActivity main = login("demo", "demo123");
		Activity form = open(main, "New monitor item");
		// Validation runs keywords first, then the name, then the folder, each with its own toast
		// and no request.
		tap(form, R.id.menu_right_btn);
		assertEquals("Please add the words to watch", ShadowToast.getTextOfLatestToast());
		tap(form, R.id.monitor_item_all_button);
		AddKeyWordActivity words = next(AddKeyWordActivity.class);
		setRow(words, 0, "battery");
		tap(words, R.id.back_menu_right_btn);
		tap(form, R.id.menu_right_btn);
		assertEquals("Please name the monitor item", ShadowToast.getTextOfLatestToast());
		// the name editor: a blank name is refused and the editor stays; "Edit" reopens it
		tap(form, R.id.monitor_item_name_button);
		type(form, R.id.edit_text, "   ");
		tap(form, R.id.monitor_item_name_button);
		assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
		// The button still reads "Save", showing that the name editor stayed open after the blank
		// name was refused.
		assertEquals("Save", text(form, R.id.monitor_item_name_button));
		type(form, R.id.edit_text, "Solar");
		tap(form, R.id.monitor_item_name_button);
		assertFalse(form.findViewById(R.id.edit_text).isShown());
		tap(form, R.id.monitor_item_name_button);
		assertTrue(form.findViewById(R.id.edit_text).isShown());
		type(form, R.id.edit_text, "Sun");
		tap(form, R.id.monitor_item_name_button);
		assertEquals("Sun", text(form, R.id.monitor_item_name_text));
		tap(form, R.id.menu_right_btn);
		assertEquals("Choose a folder", ShadowToast.getTextOfLatestToast());
		// No add request is recorded, so last answers null for that method.
		assertNull(last("AddMonitorItemForJson"));
		// email on shows the alert choice, reset to off; email off hides it again
		tap(form, R.id.email_togglebutton);
		assertTrue(form.findViewById(R.id.negative_relative).isShown());
		tap(form, R.id.email_togglebutton);
		assertFalse(form.findViewById(R.id.negative_relative).isShown());
	}

	@Test
	public void editsAnItemFromTheMenu() {
		SlidingMenuActivity main = login("demo", "demo123");
		Activity form = editFromMenu(main, "Brand", "Acme brand");
		assertTrue(form instanceof CreateMonitorItemActivity);
		assertEquals("Acme brand", text(form, R.id.menu_mid_text));
		assertEquals("Acme brand", text(form, R.id.monitor_item_name_text));
		assertEquals("Brand", text(form, R.id.save_contents_text));
		assertEquals("acme", text(form, R.id.monitor_all_keywords_content));
		// "Add" on the any-words button means that list is empty for this item.
		assertEquals("Add", text(form, R.id.monitor_item_any_button));
		assertEquals("stock", text(form, R.id.monitor_no_keywords_content));
		assertEquals("recall,lawsuit", text(form, R.id.monitor_alert_keywords_content));
		assertTrue(checked(form, R.id.match_togglebutton) && checked(form, R.id.email_togglebutton)
				&& checked(form, R.id.alert_togglebutton));
		tap(form, R.id.menu_right_btn);
		Map<String, String> edit = last("EditMonitorItemForJson");
		assertEquals("201", edit.get("monitorID"));
		// The edit request carries the item id 201 separately from the fields. Brand is folder
		// 101, and alert 2 goes with all three switches on.
		assertEquals("acme||stock|recall,lawsuit|true|Acme brand|101|2|demo@example.com", fields(edit));
		assertEquals("Saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Alert 0: email off, its alert choice hidden
		form = editFromMenu(main, "Products", "Rocket skates");
		assertEquals("skates", text(form, R.id.monitor_all_keywords_content));
		assertFalse(checked(form, R.id.email_togglebutton) || form.findViewById(R.id.negative_relative).isShown());
	}

	@Test
	public void editsAnItemFromTheInbox() {
		SlidingMenuActivity main = login("demo", "demo123");
		Activity inbox = open(main, "News inbox");
		// Tapping the item in the strip selects it, so the editor opens for Anvil line.
		withText(inbox.getWindow().getDecorView(), "Anvil line").performClick();
		tap(inbox, R.id.menu_right_btn);
		EditMonitorItemActivity form = next(EditMonitorItemActivity.class);
		assertEquals("anvil", text(form, R.id.monitor_all_keywords_content));
		assertEquals("Products", text(form, R.id.save_contents_text));
		assertTrue(!checked(form, R.id.match_togglebutton) && checked(form, R.id.email_togglebutton)
				&& !checked(form, R.id.alert_togglebutton));
		tap(form, R.id.back_menu_right_btn);
		// Matching off gives false, and email on with alert off gives alert 1.
		assertEquals("anvil|||crack|false|Anvil line|102|1|demo@example.com",
				fields(last("EditMonitorItemForJson")));
		AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the saved dialog closes the editor.
		saved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(form.isFinishing());
	}

	@Test
	public void presetAndUnknownItemsAreNotEdited() {
		SlidingMenuActivity main = login("demo", "demo123");
		Activity before = body(main);
		editFromMenu(main, "Competitors", "Globex");
		assertEquals("Preset monitor items cannot be edited", ShadowToast.getTextOfLatestToast());
		// assertSame shows that a preset item leaves the same screen in the body.
		assertSame(before, body(main));
		// the item was deleted elsewhere: the stand-in answers {} for it
		call("DeleteMonitorItemForJson", "monitorID", "206");
		// The form still opens, but its fields keep their defaults, shown by the "Add a name"
		// placeholder.
		Activity form = editFromMenu(main, "Competitors", "Initech");
		assertEquals("This monitor item no longer exists", ShadowToast.getTextOfLatestToast());
		assertEquals("Add a name", text(form, R.id.monitor_item_name_text));
		// from the inbox, a preset item starts no editor
		Activity inbox = open(main, "News inbox");
		withText(inbox.getWindow().getDecorView(), "Globex").performClick();
		tap(inbox, R.id.menu_right_btn);
		assertEquals("Preset monitor items cannot be edited", ShadowToast.getTextOfLatestToast());
		// The null next intent shows that the inbox started no editor for a preset item.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Hands a result to the embedded screen as the system does. Robolectric records no child id for
	 * a start from an embedded activity, and on SDK 35 its receiveResult skips ActivityGroup's dispatch.
	 */
	private static void deliver(Activity group, int resultCode) {
		// Calls Activity's hidden dispatchActivityResult with the child id "dailyreportactivity",
		// request code 0 and no data. The argument list follows the SDK 35 signature, with a
		// ComponentCaller and a reason string, so the reflective lookup fails on a runtime with a
		// different signature.
		ReflectionHelpers.callInstanceMethod(group, "dispatchActivityResult", from(String.class, "dailyreportactivity"),
				from(int.class, 0), from(int.class, resultCode), from(Intent.class, null),
				from(ComponentCaller.class, null), from(String.class, "ACTIVITY_RESULT"));
	}

	/** Names the item, gives it two words, the second in an added row, and picks its folder. */
	private void fill(Activity form, String name, String folder) {
		tap(form, R.id.monitor_item_name_button);
		type(form, R.id.edit_text, name);
		tap(form, R.id.monitor_item_name_button);
		tap(form, R.id.monitor_item_all_button);
		AddKeyWordActivity words = next(AddKeyWordActivity.class);
		setRow(words, 0, "battery");
		tap(words, R.id.add_keywords_add);
		setRow(words, 1, "solar");
		tap(words, R.id.back_menu_right_btn);
		// monitor_item_save_button opens the folder list rather than saving; the form is saved by
		// menu_right_btn or back_menu_right_btn.
		tap(form, R.id.monitor_item_save_button);
		MonitorContentsAcitvity folders = next(MonitorContentsAcitvity.class);
		clickRow((ListView) folders.findViewById(R.id.monitor_contents_list), folder);
		tap(folders, R.id.back_menu_right_btn);
	}

	/** Opens the inbox row and the folder in the menu, swipes the item's row and taps its edit button. */
	private Activity editFromMenu(SlidingMenuActivity main, String folder, String item) {
		ListView menu = menu(main);
		// Rows are expanded only when the wanted row is missing, because tapping the arrow of an
		// open row would collapse it again.
		if (row(menu, folder) == null)
			tap(row(menu, "News inbox"), R.id.menu_item_right);
		if (row(menu, item) == null)
			tap(row(menu, folder), R.id.menu_item_sub1_right);
		View row = row(menu, item);
		// The fling on the item's inner layout reveals the edit and delete buttons that the tap
		// below needs.
		fling(row.findViewById(R.id.menu_item_sub2_relative), 200);
		tap(row, R.id.menu_item_sub2_edit);
		// The editor opens inside the main screen's body, so the form is read from there.
		return body(main);
	}

	/**
	 * Indexes the rows of add_keywords_linear in order, so i must name an existing row; added rows
	 * extend the range.
	 */
	private static void setRow(AddKeyWordActivity words, int i, String text) {
		ViewGroup rows = (ViewGroup) words.findViewById(R.id.add_keywords_linear);
		((TextView) rows.getChildAt(i).findViewById(R.id.edit_text)).setText(text);
	}

	private static boolean checked(Activity a, int id) {
		return ((CompoundButton) a.findViewById(id)).isChecked();
	}

	/**
	 * The fixed order lets one string compare every saved value. A key missing from the request
	 * shows up as the text null in its slot.
	 */
	private static String fields(Map<String, String> r) {
		return String.join("|", r.get("keywords"), r.get("anywords"), r.get("noContainKeyword"), r.get("negativewords"),
				r.get("isAllMatching"), r.get("monitorName"), r.get("folderID"), r.get("alert"), r.get("email"));
	}
}
