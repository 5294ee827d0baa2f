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
	
	public boolean isSelectSatatmemt(){
		// Only the first character is checked, case-insensitively, so any statement starting with
		// s or S is treated as a query. An empty string makes substring throw; parsingStatement's
		// generic catch absorbs it and returns "<table></table>".
		return sqlString.substring(0,1).toUpperCase().equals("S");
	}
	
	public boolean getIsSuccessed() {	
		return isSuccessed;
	}
	
	public String parsingStatement(){
		String resultHTML = "<table>";
		Cursor cursor = null;
		try {
			// SELECT Statement
			if (this.isSelectSatatmemt()) {
				// Line breaks become spaces, so the statement reaches SQLite as a single line.
				cursor = database.rawQuery(sqlString.replace("\n", " "), null);
				String[] columnNames = cursor.getColumnNames();
				resultHTML += "<tr>";
				for (String column : columnNames) {
					resultHTML += "<th>" + column + "</th>";
				}
				resultHTML += "</tr>";
				while (cursor.moveToNext()) {
					for (int i = 0; i < cursor.getColumnCount(); i++){
						// A NULL column value is written as the text "null" by the string
						// concatenation.
						resultHTML += "<td>" + cursor.getString(i) + "</td>";
					}
					resultHTML += "</tr>";
				}
				isSuccessed = true;
			// Non SELECT Statement
			} else {
				database.execSQL(sqlString.replace("\n", " "));
				resultHTML += "<tr><td>Success!</td></tr>";
				isSuccessed = true;
			}
		} catch (SQLException SQLException ) {
			Log.e("sqlnote", SQLException.getLocalizedMessage());
			resultHTML += "<tr><td class='error'>" + SQLException.getLocalizedMessage() + "</td></tr>";
			isSuccessed = false;
		} catch (Exception e) {
			Log.e("sqlnote", "Unable to to refresh tasks.", e);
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
