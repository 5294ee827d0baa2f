/*
 * Unit tests of SQLManagerUtil on an in-memory database: setSqlString followed by parsingStatement
 * returns the result as an HTML table, and getIsSuccessed reports how the last statement went.
 */
package net.ixdalix.apps.android.sqlnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLManagerUtilTest {
	/**
	 * create(null) gives a new in-memory database for each test instance.
	 */
	private final SQLManagerUtil util = new SQLManagerUtil(SQLiteDatabase.create(null));

	private String parse(String sql) {
		util.setSqlString(sql);
		return util.parsingStatement();
	}

	@Test
	public void queriesAreTheStatementsThatStartWithSOrMayReturnRows() {
		// A null value is printed as the text "null".
		assertEquals("<table><tr><th>n</th></tr><td>null</td></tr></table>", parse("select null AS n"));
		assertTrue(util.getIsSuccessed());
		assertEquals("<table><tr><td>Success!</td></tr></table>", parse("CREATE TABLE t (a)"));
		parse("PRAGMA user_version = 3");
		assertEquals("<table><tr><th>user_version</th></tr><td>3</td></tr></table>", parse(" -- the version\nPRAGMA user_version"));
	}

	@Test
	public void failuresClearTheSuccessFlag() {
		assertTrue(parse("SELEC 1").contains("<td class='error'>"));
		assertFalse(util.getIsSuccessed());
		parse("SELECT 1");
		// The empty statement fails right after a success, so the flag is set again on every call.
		assertTrue(parse("").contains("<td class='error'>"));
		assertFalse(util.getIsSuccessed());
	}
}
