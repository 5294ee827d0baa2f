/*
 * Tests of the main screen. run enters a statement, clicks run and returns the last URL loaded
 * into the WebView, a javascript: call to the page's addQuery with the statement and its HTML
 * result. The tests also check the launcher entry, the clear and history buttons, and that every
 * run is recorded in SQLHistory in the meta database.
 */
package net.ixdalix.apps.android.sqlnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
	private final RootActivity activity = Robolectric.setupActivity(RootActivity.class);
	private final EditText editor = (EditText) activity.findViewById(R.id.sql_edit_text);

	private String run(String sql) {
		editor.setText(sql);
		activity.findViewById(R.id.run_button).performClick();
		// Only the last loaded URL is kept, so each run must be checked before the next one.
		return shadowOf((WebView) activity.findViewById(R.id.web_engine)).getLastLoadedUrl();
	}

	@Test
	public void theLauncherStartsWithTheTableListingQueryAndThePage() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("net.ixdalix.apps.android.sqlnote");
		// The launcher activity is resolved from the manifest rather than assumed, so this fails
		// if the manifest starts a different activity.
		Activity launched = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(launched instanceof RootActivity);
		assertTrue(((EditText) launched.findViewById(R.id.sql_edit_text)).getText().toString().startsWith("SELECT name FROM sqlite_master"));
		assertEquals("file:///android_asset/index.html", shadowOf((WebView) launched.findViewById(R.id.web_engine)).getLastLoadedUrl());
	}

	@Test
	public void runHandsEachStatementAndItsResultToThePageAndKeepsItInHistory() {
		assertEquals("javascript:addQuery(\"CREATE TABLE t (a, b)\",\"<table><tr><td>Success!</td></tr></table>\")", run("CREATE TABLE t (a, b)"));
		assertTrue(run("INSERT INTO t VALUES (1, 'x'), (2, 'y')").contains("Success!"));
		// The newline in the statement becomes <br/> in the URL.
		assertEquals("javascript:addQuery(\"SELECT a, b<br/>FROM t\",\"<table><tr><th>a</th><th>b</th></tr><td>1</td><td>x</td></tr><td>2</td><td>y</td></tr></table>\")", run("SELECT a, b\nFROM t"));
		String error = run("INSERT INTO missing VALUES (1)");
		// SQLManagerUtil puts plain single quotes around the error class, as its own test shows,
		// so these &rsquo; entities come from the activity before it builds the URL.
		assertTrue(error, error.contains("<td class=&rsquo;error&rsquo;>") && error.contains("no such table: missing"));

		SQLiteDatabase meta = activity.openOrCreateDatabase("SQLNoteMeta.db", 0, null);
		Cursor cursor = meta.rawQuery("SELECT sql, isSuccessed FROM SQLHistory ORDER BY _id", null);
		StringBuilder history = new StringBuilder();
		while (cursor.moveToNext()) {
			history.append(cursor.getString(0)).append('=').append(cursor.getInt(1)).append(';');
		}
		cursor.close();
		// The stored statement keeps its raw newline, unlike the page's <br/>, and isSuccessed is
		// stored as 1 or 0.
		assertEquals("CREATE TABLE t (a, b)=1;INSERT INTO t VALUES (1, 'x'), (2, 'y')=1;SELECT a, b\nFROM t=1;INSERT INTO missing VALUES (1)=0;", history.toString());
	}

	@Test
	public void clearEmptiesTheEditor() {
		activity.findViewById(R.id.clear_button).performClick();
		assertEquals("", editor.getText().toString());
	}

	@Test
	public void historyStartsHistoryActivity() {
		activity.findViewById(R.id.history_button).performClick();
		assertEquals(HistoryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
