/*
 * Lists past SQL runs from the SQLHistory table, newest first. Tapping a row stores its statement
 * in selectedSQLStatement and offers copy, remove or share. Share opens the options menu, whose
 * entries send that statement by mail, SMS, a Facebook stream.publish dialog or the blog sender
 * screen. A row must be tapped before the menu is used; otherwise the statement sent is null. The
 * Facebook path goes sendFacebook, then authorize, then onActivityResult forwarding to
 * authorizeCallback, then AuthorizeListener.onComplete opening the publish dialog.
 */
package net.ixdalix.apps.android.sqlnote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.util.ArrayList;

import net.ixdalix.apps.android.sqlnote.model.SQLHistory;

public class HistoryActivity extends Activity {
	
	String	applicationId = "YOUR_FACEBOOK_APP_ID";
	
	private AsyncFacebookRunner asyncFacebookRunner;
	/**
	 * Created fresh by each sendFacebook call and null before that, which is why onActivityResult
	 * checks it.
	 */
	private Facebook facebook;
	
	private 	ListView 	listView;
	private 	SQLiteDatabase	metaDatabase;
	/**
	 * Set only when the history is non-empty; the remove action uses it, and it is reachable only
	 * through rows this adapter draws.
	 */
	private 	SQLHistoryAdapter adapter;
	
	/**
	 * Set when a row is tapped and read by every send path.
	 */
	private		String	selectedSQLStatement;
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Closes the database that onCreate opened.
		metaDatabase.close();		
	}

	/**
	 * Puts a one-line placeholder list in place of the history, leaving the adapter field null.
	 */
	private void displayNoStatements() {
		String[] message = { "No statements" };
		ArrayAdapter<String>	adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, message);
		listView.setAdapter(adapter);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_layout);
		if (metaDatabase==null) {
			metaDatabase = openOrCreateDatabase("SQLNoteMeta.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);			
		}
		listView = (ListView)findViewById(R.id.history_listView);
		
		ArrayList<SQLHistory>	items = new ArrayList<SQLHistory>();
		// created_at is stored as text in the form YYYY-MM-DD HH:MM:SS, so sorting the text
		// descending gives newest first.
		Cursor	cursor = metaDatabase.rawQuery("select _id, sql, isSuccessed, created_at from SQLHistory order by created_at desc",null);
		while (cursor.moveToNext()) {
			// Column indexes 0 to 3 follow the select list: id, sql, success flag, creation time.
			items.add(new SQLHistory(cursor.getInt(0),cursor.getString(1),cursor.getInt(2),cursor.getString(3)));
		}
		cursor.close();
		if (items.size()!=0) {
			adapter = new SQLHistoryAdapter(this, R.layout.history_item, R.id.sql_item, items);
			listView.setAdapter(adapter);						
		} else {
			displayNoStatements();
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////
	//
	//	menu handler
	//
	//////////////////////////////////////////////////////////////////////////////////
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater	inflater = getMenuInflater();
        inflater.inflate(R.menu.history_menu, menu);
        return true;
    }	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean	result = false;
        
        // Each branch returns whether the item was handled; unknown ids go to the superclass.
        switch (item.getItemId()) {
        case R.id.menu_mail:
        	result = sendMail();
            break;
        case R.id.menu_sms:
        	result = sendSMS();
        	break;
        case R.id.menu_facebook:
        	result = sendFacebook();
        	break;
        case R.id.menu_wordpress:
        	result = sendBlog("wordpress");
        	break;
        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }

	/**
	 * Sends through the chooser with the message/rfc822 type; if starting it throws, the error is
	 * shown as a toast and false is returned.
	 */
	private boolean sendMail() {
		boolean	result = false;
		try {
			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_SUBJECT, "[SQL note] - Sharing This SQL Statmenets");
			i.putExtra(Intent.EXTRA_TEXT, selectedSQLStatement);
			i.setType("message/rfc822");
			Intent  chooser = Intent.createChooser(i, "Send this SQL statments");
			startActivity(chooser);
			result = true;
			
		} catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;		
	}

	/**
	 * Same pattern as sendMail, using an SMS view intent with the statement in sms_body.
	 */
	private boolean sendSMS() {
		Log.i("sqlnote","sendSMS");
		boolean	result = false;
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.putExtra("sms_body", selectedSQLStatement);
			i.setType("vnd.android-dir/mms-sms");
			Intent  chooser = Intent.createChooser(i, "Send this SQL statments");
			startActivity(chooser);
			result = true;
			
		} catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;		
	}	
	
	private boolean sendBlog(String blog_type) {
		Intent	intent = new Intent(this,SenderActivity.class);
		intent.putExtra("blog_type", blog_type);
		intent.putExtra("sql", selectedSQLStatement);
		// Request code 2; every result arriving in onActivityResult is passed to the Facebook
		// object when one exists.
		startActivityForResult(intent, 2);
		
		return true;
	}
	
	
	private boolean sendFacebook() {
		boolean	result = false;
		try {
			facebook = new Facebook(applicationId);
			String[] permissions = { "publish_stream", "read_stream", "offline_access" };
			// Ends any earlier session before authorize, so the listener always sees a new login
			// attempt.
			facebook.logout(this);
			facebook.authorize(this, permissions, new AuthorizeListener());
			result = true;
		} catch (Exception e) {
			Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			result = false;
		}
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// authorize may complete through an activity result, so results are forwarded whenever a
		// Facebook object exists.
		if (facebook!=null) {
			facebook.authorizeCallback(requestCode, resultCode, data);			
		}
	}	
	
	class AuthorizeListener implements Facebook.DialogListener {

		@Override
		public void onCancel() {
			Log.i("sqlnote","Autorize cancel");
		}

		@Override
		public void onComplete(Bundle values) {
			Bundle params = new Bundle();
			params.putString("message", selectedSQLStatement);
			Log.i("sqlnote","Authorize complete");
			// Publishes only after login completes, with the stream.publish dialog prefilled with
			// the selected statement.
			facebook.dialog(HistoryActivity.this, "stream.publish", params, new SampleDialogListener() );
		}

		@Override
		public void onError(DialogError e) {
			Log.e("sqlnote",e.getLocalizedMessage());
			Toast.makeText(HistoryActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onFacebookError(FacebookError e) {
			Log.e("sqlnote",e.getLocalizedMessage());
			Toast.makeText(HistoryActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}		
	}
	
	/**
	 * Shared handling for the publish dialog: errors become toasts and cancel is ignored.
	 * SampleDialogListener below also ignores completion.
	 */
	abstract class BaseDialogListener implements Facebook.DialogListener {

		@Override
		public void onFacebookError(FacebookError e) {
			Toast.makeText(HistoryActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onError(DialogError e) {
			Toast.makeText(HistoryActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
			
		}
		
	}
	
	class SampleDialogListener extends BaseDialogListener {
		@Override
		public void onComplete(Bundle values) {
			
		}		
	}	
	
	
	private class SQLHistoryAdapter extends ArrayAdapter<SQLHistory> {

		private ArrayList<SQLHistory> items;
		private int resource;
		
		public SQLHistoryAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<SQLHistory> objects) {
			super(context, resource, textViewResourceId, objects);
			this.items = objects;
			this.resource = resource;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Reuses a recycled row view when given one, and inflates the row layout only when
			// none is passed.
			if (v==null) {
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(this.resource, null);
			}
			final SQLHistory	sqlHistory = items.get(position);
			if (sqlHistory!=null) {
				// The flag RootActivity stores is 1 for success and 0 otherwise, so 1 shows
				// icon_true and anything else shows icon_false.
				if (sqlHistory.getSuccessed().equals(1)) {
					((ImageView)v.findViewById(R.id.success_icon)).setImageResource(R.drawable.icon_true);
				} else {
					((ImageView)v.findViewById(R.id.success_icon)).setImageResource(R.drawable.icon_false);
				}
				((TextView)v.findViewById(R.id.sql_item)).setText(sqlHistory.getSql());
				((TextView)v.findViewById(R.id.created_at)).setText(sqlHistory.getCreated_at());
			}
			// The listener is replaced on every call because a recycled view may now show a
			// different position; it captures this position's entry.
			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (sqlHistory!=null) {
						selectedSQLStatement = sqlHistory.getSql();
					}
					// Dialog indexes 0 to 3 match the switch cases below; Cancel (3) falls into
					// default.
					final CharSequence[]	items = {"Copy to Clipboard","Remove","Share this SQL","Cancel"};
				    AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
				    builder.setTitle("Select SQL Statements");
				    builder.setItems(items,new DialogInterface.OnClickListener() {

				    	@Override
				    	public void onClick(DialogInterface dialog, int item) {
				    		switch (item) {
				    		case 0:
				    			ClipboardManager	cm = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
				    			if (sqlHistory!=null) {
				    				cm.setText(sqlHistory.getSql());
				    			}
				    			break;
				    		case 1:
				    			// Removes the row from the list and then deletes it from the table
				    			// by _id.
				    			adapter.remove(sqlHistory);
				    			if (sqlHistory!=null) {
				    				metaDatabase.delete("SQLHistory", "_id=?", new String[] { Integer.toString(sqlHistory.getId()) });
				    			}
				    			break;
				    		case 2:
				    			// Share relies on selectedSQLStatement having been set by the tap
				    			// above.
				    			openOptionsMenu();
				    			break;
				    		default:
				    			break;
				    		}
				    		
				    	}
				    	
				    });
				    AlertDialog	alertDialog = builder.create();
				    alertDialog.show();
				}
				
			});
			return v;
		}
		
	}
	

}
