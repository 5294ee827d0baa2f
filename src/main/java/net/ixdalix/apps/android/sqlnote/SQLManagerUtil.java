package net.ixdalix.apps.android.sqlnote;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class SQLManagerUtil {
	private SQLiteDatabase database;
	private String sqlString;
	private boolean isSuccessed;
	
	public SQLManagerUtil(SQLiteDatabase database){
		this.database = database;
	}

	public String getSqlString() {
		return sqlString;
	}

	public void setSqlString(String sqlString) {
		this.sqlString = sqlString;		
	}
	
	public boolean isSelectStatement(){
		// Leading blanks and comments are skipped. Then any statement starting with s or S is treated
		// as a query, as are PRAGMA, WITH, VALUES and EXPLAIN, which may return rows.
		return sqlString.replaceFirst("^(\\s|--.*|/\\*(?s:.*?)\\*/)*", "").matches("(?is)(S|PRAGMA|WITH|VALUES|EXPLAIN).*");
	}

	// Keeps a value from being read as markup in the result page; null is written as "null".
	static String escape(Object text) {
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;");
	}
	
	public boolean getIsSuccessed() {	
		return isSuccessed;
	}
	
	public String parsingStatement(){
		String resultHTML = "<table>";
		Cursor cursor = null;
		try {
			// SELECT Statement
			if (this.isSelectStatement()) {
				cursor = database.rawQuery(sqlString, null);
				String[] columnNames = cursor.getColumnNames();
				resultHTML += "<tr>";
				for (String column : columnNames) {
					resultHTML += "<th>" + escape(column) + "</th>";
				}
				resultHTML += "</tr>";
				while (cursor.moveToNext()) {
					for (int i = 0; i < cursor.getColumnCount(); i++){
						resultHTML += "<td>" + escape(cursor.getString(i)) + "</td>";
					}
					resultHTML += "</tr>";
				}
				isSuccessed = true;
			// Non SELECT Statement
			} else {
				database.execSQL(sqlString);
				resultHTML += "<tr><td>Success!</td></tr>";
				isSuccessed = true;
			}
		} catch (SQLException e) {
			Log.e("sqlnote", e.getLocalizedMessage());
			resultHTML += "<tr><td class='error'>" + escape(e.getLocalizedMessage()) + "</td></tr>";
			isSuccessed = false;
		} catch (Exception e) {
			Log.e("sqlnote", "Unable to to refresh tasks.", e);
			resultHTML += "<tr><td class='error'>" + escape(e.getLocalizedMessage()) + "</td></tr>";
			isSuccessed = false;
		} finally {
			// close cursor
			if (cursor != null) {
				cursor.close();
			}
		}
		resultHTML += "</table>";
		return resultHTML;
	}
}
