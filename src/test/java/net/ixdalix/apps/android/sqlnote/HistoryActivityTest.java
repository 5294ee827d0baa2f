/*
 * Tests of the history screen, fed through RootActivity's real run button so that rows come from
 * the same SQLHistory table the app writes. open gives each new row a fixed created_at an hour
 * apart, so order and shown times are predictable, then builds HistoryActivity from the intent
 * Root started and makes the ListView create its rows. tap clicks a row and returns the action
 * dialog it opens; the clickOnItem positions the tests use are copy 0, remove 1, share 2 and
 * cancel 3. share goes from that dialog into the options menu and returns the intent the chosen
 * item started.
 */
package net.ixdalix.apps.android.sqlnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowViewConfiguration;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	private final RootActivity root = Robolectric.setupActivity(RootActivity.class);
	private HistoryActivity history;
	private ListView list;

	/** Runs the statements in RootActivity, an hour apart, then opens History from it. */
	private void open(String... statements) {
		SQLiteDatabase meta = root.openOrCreateDatabase("SQLNoteMeta.db", 0, null);
		for (int i = 0; i < statements.length; i++) {
			((EditText) root.findViewById(R.id.sql_edit_text)).setText(statements[i]);
			root.findViewById(R.id.run_button).performClick();
			// Statement i gets hour 1i, so three statements get 10:00, 11:00 and 12:00; an
			// eleventh would get "110:00:00". max(_id) picks the row the click just added.
			meta.execSQL("UPDATE SQLHistory SET created_at = ? WHERE _id = (SELECT max(_id) FROM SQLHistory)", new Object[] { "2026-12-16 1" + i + ":00:00" });
		}
		meta.close();
		root.findViewById(R.id.history_button).performClick();
		// Each open clicks History again and builds a new HistoryActivity, so calling open twice
		// reads the database afresh.
		history = Robolectric.buildActivity(HistoryActivity.class, shadowOf(root).getNextStartedActivity()).setup().get();
		list = (ListView) history.findViewById(R.id.history_listView);
		// Makes the adapter create the child views; without it getChildAt returns null.
		shadowOf(list).populateItems();
	}

	private AlertDialog tap(int position) {
		list.getChildAt(position).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private String rows() {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// The drawable's resource id tells the mark apart: icon_true is success, icon_false is
			// failure, and anything else shows as "?" in the assertion message.
			int mark = shadowOf(((ImageView) row.findViewById(R.id.success_icon)).getDrawable()).getCreatedFromResId();
			rows.append(((TextView) row.findViewById(R.id.created_at)).getText()).append(' ')
					.append(((TextView) row.findViewById(R.id.sql_item)).getText())
					.append(mark == R.drawable.icon_true ? " ok;" : mark == R.drawable.icon_false ? " failed;" : " ?;");
		}
		return rows.toString();
	}

	@Test
	public void listsTheStatementsNewestFirstWithTheirMarks() {
		open("CREATE TABLE t (a)", "SELEC 1", "SELECT a FROM t");
		// Newest first: the 12:00 row comes first, and the misspelled SELEC row is marked failed.
		assertEquals("2026-12-16 12:00:00 SELECT a FROM t ok;2026-12-16 11:00:00 SELEC 1 failed;2026-12-16 10:00:00 CREATE TABLE t (a) ok;", rows());
	}

	@Test
	public void anEmptyHistorySaysSo() {
		open();
		// The cast shows that with no rows, the list's only child is itself a TextView carrying
		// the message.
		assertEquals("No statements", ((TextView) list.getChildAt(0)).getText().toString());
	}

	@Test
	public void copyPutsTheStatementOnTheClipboard() {
		open("SELECT 1", "SELECT 2");
		// Row 1 is the older statement, because the list is newest first.
		shadowOf(tap(1)).clickOnItem(0);
		assertEquals("SELECT 1", ((ClipboardManager) history.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
	}

	@Test
	public void removeTakesTheStatementOffTheListAndOutOfTheHistory() {
		open("SELECT 1", "SELECT 2");
		// Removes row 0, the newer "SELECT 2".
		shadowOf(tap(0)).clickOnItem(1);
		shadowOf(list).populateItems();
		assertEquals(1, list.getChildCount());
		// Reopening with no new statements shows that the removal reached SQLHistory, not only the
		// adapter.
		open();
		assertEquals("2026-12-16 10:00:00 SELECT 1 ok;", rows());
	}

	@Test
	public void shareOpensTheMenuAndCancelClosesTheDialog() {
		// Without a permanent menu key the action bar shows an overflow menu that can be checked
		// as open.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		open("SELECT 1");
		AlertDialog dialog = tap(0);
		shadowOf(dialog).clickOnItem(3);
		assertFalse(dialog.isShowing());
		Toolbar bar = (Toolbar) history.getWindow().getDecorView().findViewById(history.getResources().getIdentifier("action_bar", "id", "android"));
		assertFalse(bar.isOverflowMenuShowing());
		shadowOf(tap(0)).clickOnItem(2);
		// Share opens the overflow menu only after the main looper runs its posted work, hence the
		// idle before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar.isOverflowMenuShowing());
	}

	/** Shares the statement at the position through the history menu's item. */
	private Intent share(int position, int menuItem) {
		shadowOf(tap(position)).clickOnItem(2);
		// Calls the activity's handling of that options item as if it had been picked from the
		// menu.
		shadowOf(history).clickMenuItem(menuItem);
		return shadowOf(history).getNextStartedActivity();
	}

	@Test
	public void mailOffersAMessageWithTheStatement() {
		open("SELECT 1", "SELECT 2");
		Intent chooser = share(1, R.id.menu_mail);
		// The chooser carries the actual send intent in EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND + " message/rfc822 [SQL note] - Sharing This SQL Statmenets SELECT 1",
				mail.getAction() + " " + mail.getType() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void smsOffersAMessageWithTheStatement() {
		open("SELECT 1", "SELECT 2");
		Intent sms = share(0, R.id.menu_sms).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("vnd.android-dir/mms-sms SELECT 2", sms.getType() + " " + sms.getStringExtra("sms_body"));
	}

	@Test
	public void facebookSignsInAndPublishesTheStatement() {
		open("SELECT 1", "SELECT 2");
		share(1, R.id.menu_facebook);
		// The Facebook stub logs the app id, the action and the message, so the end of the entry
		// shows stream.publish with the statement of row 1.
		assertTrue(ShadowLog.getLogsForTag("facebook").get(0).msg.endsWith("stream.publish: SELECT 1"));
	}

	@Test
	public void wordpressStartsSenderActivityWithTheStatement() {
		open("SELECT 1", "SELECT 2");
		share(1, R.id.menu_wordpress);
		IntentForResult sender = shadowOf(history).getNextStartedActivityForResult();
		// Request code 2 is used from history, while the sender itself asks for AuthActivity with
		// code 1.
		assertEquals(2, sender.requestCode);
		assertEquals(SenderActivity.class.getName() + " wordpress SELECT 1",
				sender.intent.getComponent().getClassName() + " " + sender.intent.getStringExtra("blog_type") + " " + sender.intent.getStringExtra("sql"));
	}
}
