/*
 * Main screen: the editor's statement runs against SQLNote.db through SQLManagerUtil, and the HTML
 * result is added to a local web page through its addQuery function. Each run is also recorded in
 * SQLHistory in SQLNoteMeta.db with a 1 or 0 success flag. openDatabase creates the SQLHistory and
 * Blogs tables that HistoryActivity and AuthActivity read, and seeds the wordpress blog row. The
 * history button opens HistoryActivity.
 */
package net.ixdalix.apps.android.sqlnote;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

public class RootActivity extends Activity {
	
	private SQLiteDatabase	database;
	private SQLiteDatabase	metaDatabase;
	private EditText		sqlEditText;
	private WebView			webView;
	private	SQLManagerUtil	sqlManagerUtil;
	
	/**
	 * Both onCreate and onResume call this; the null check makes the second call do nothing while
	 * the databases are open.
	 */
	private void openDatabase() {
		if (database==null) {
			database = openOrCreateDatabase("SQLNote.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);			
			metaDatabase = openOrCreateDatabase("SQLNoteMeta.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);
			sqlManagerUtil = new SQLManagerUtil(database);
			// created_at defaults to local time in the form YYYY-MM-DD HH:MM:SS, the text
			// HistoryActivity sorts on.
			metaDatabase.execSQL("CREATE TABLE IF NOT EXISTS  SQLHistory (_id INTEGER PRIMARY KEY AUTOINCREMENT, sql TEXT, isSuccessed INTEGER,created_at  TIMESTAMP DATE DEFAULT (datetime('now','localtime')));");
			metaDatabase.execSQL("CREATE TABLE IF NOT EXISTS Blogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, blog_url Text,blogid TEXT,username TEXT,password TEXT,blog_type TEXT)");
			// Adds the wordpress row only when none exists, so repeated opens never duplicate it
			// and AuthActivity's UPDATE has a row to change.
			metaDatabase.execSQL("INSERT INTO Blogs (blog_type) SELECT 'wordpress' WHERE NOT EXISTS (SELECT 1 FROM Blogs where blog_type='wordpress')");
		}
	}
	
	private void closeDatabase() {
		if (database != null) {
			database.close();			
		}
		// Opened together with database in openDatabase.
		metaDatabase.close();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		openDatabase();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		closeDatabase();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);		
		openDatabase();
		sqlEditText = (EditText)findViewById(R.id.sql_edit_text);
		
		// A display height of 480 px or less gets a 120 dp editor, a taller one 170 dp. For
		// example, at density 1.5, 120 dp becomes 180 px.
		int height = getWindowManager().getDefaultDisplay().getHeight();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		Resources r = getResources();
		float	dp120 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120, r.getDisplayMetrics());
		float	dp170 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, r.getDisplayMetrics());
		if (height <= 480) {
			sqlEditText.setHeight((int)dp120);
		} else {
			sqlEditText.setHeight((int)dp170);
		}
		Log.i("sqlnote",height + "," + width);
		
		webView = (WebView)findViewById(R.id.web_engine);	
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Results are shown by calling addQuery on this page, so it must be loaded before a run.
		webView.loadUrl("file:///android_asset/index.html");
		
		// Default statement lists the tables and views of the main and temp schemas, leaving out
		// sqlite_ internals.
		String sql = "SELECT name FROM sqlite_master \n" +
				     "WHERE type IN ('table','view') \n" +
				     "AND name NOT LIKE 'sqlite_%' UNION ALL \n" +
				     "SELECT name FROM sqlite_temp_master \n" +
				     "WHERE type IN ('table','view') ORDER BY 1 ";
		sqlEditText.setText(sql);
		
		
		Button	runButton = (Button)findViewById(R.id.run_button);
		runButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(sqlEditText.getApplicationWindowToken(),0);
				// Order matters: set the text, then parse, which returns the HTML; the success
				// flag is read afterwards at the insert.
				sqlManagerUtil.setSqlString(sqlEditText.getText().toString());
				String	resultHTML = sqlManagerUtil.parsingStatement();
				// Both arguments go inside double-quoted JavaScript string literals. Newlines
				// become <br/>, double quotes become &quot; and single quotes become &rsquo;, so
				// a"b is passed as a&quot;b.
				webView.loadUrl("javascript:addQuery(\"" + SQLManagerUtil.escape(sqlEditText.getText().toString()).replace("\n", "<br/>").replace("\"", "&quot;").replace("'", "&rsquo;") + "\",\"" + resultHTML.replace("\n", "<br/>").replace("\"", "&quot;").replace("'", "&rsquo;") + "\")");
				ContentValues values = new ContentValues();
				values.put("sql", sqlEditText.getText().toString());
				values.put("isSuccessed", sqlManagerUtil.getIsSuccessed() ? 1 : 0);
				// created_at is filled by the column default; insertOrThrow throws if the row
				// cannot be written.
				metaDatabase.insertOrThrow("SQLHistory",null, values);
			}
		});

		Button	clearButton = (Button)findViewById(R.id.clear_button);
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				sqlEditText.setText("");
			}
		});
		
		Button	historyButton = (Button)findViewById(R.id.history_button);
		historyButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent	intent = new Intent(RootActivity.this, HistoryActivity.class);
				startActivity(intent);
			}
		});		
		
		
	}
	
	


}
