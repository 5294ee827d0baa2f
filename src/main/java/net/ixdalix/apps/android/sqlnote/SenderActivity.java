/*
 * Lets the user post a SQL statement as a blog entry through the metaWeblog XML-RPC API. onCreate
 * reads the blog_type and sql extras and looks up the saved account for that blog type in the
 * Blogs table of the meta database. If any account value is missing it starts AuthActivity with
 * request code 1; otherwise it fills the form. The send button posts the form on a worker thread,
 * and the change-account button clears the saved account before asking again. onActivityResult
 * reloads the account after AuthActivity returns OK, and onDestroy closes the meta database.
 */
package net.ixdalix.apps.android.sqlnote;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class SenderActivity extends Activity {
	private SQLiteDatabase metaDatabase;
	private URI uri;
	private XMLRPCClient client;
	private EditText title_editText;
	private EditText description_editText;
	private EditText tag_editText;
	private TextView blog_url_textview;
	private String blogid;
	private String username;
	private String password;
	private String blog_url;
	private String blog_type;
	private String sql;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the handle opened in onCreate, which the click handlers and onActivityResult use
		// while the activity is alive.
		metaDatabase.close();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sender_layout);
		this.title_editText = (EditText) findViewById(R.id.title_editText);
		this.description_editText = (EditText) findViewById(R.id.description_editText);
		this.tag_editText = (EditText) findViewById(R.id.tags_editText);
		this.blog_url_textview = (TextView) findViewById(R.id.blog_url_textview);
		
		// Get Extras
		Intent intent = getIntent();
		this.blog_type = intent.getStringExtra("blog_type");
		this.sql = intent.getStringExtra("sql");

		this.setTitle("SQL note > History > " + this.blog_type);

		// Nothing else assigns metaDatabase, so on a new instance this check is always true and
		// the database is opened once per activity.
		if (this.metaDatabase == null) {
			this.metaDatabase = this.openOrCreateDatabase("SQLNoteMeta.db",
					SQLiteDatabase.CREATE_IF_NECESSARY, null);
		}

		// If several rows share the blog type, the loop keeps the values of the last row read. If
		// no row matches, every field stays null and the branch below starts AuthActivity.
		Cursor cursor = this.metaDatabase
				.rawQuery(
						"select blogid, blog_url, username, password from Blogs where blog_type=?",
						new String[] { String.valueOf(blog_type) });

		while (cursor.moveToNext()) {
			this.blogid = cursor.getString(0);
			this.blog_url = cursor.getString(1);
			this.username = cursor.getString(2);
			this.password = cursor.getString(3);
		}
		
		cursor.close();
		
		// blog_type and sql are passed on so that AuthActivity can hand sql back in its result,
		// which onActivityResult puts back into the description.
		if (this.blogid == null || this.username == null || this.password == null || this.blog_url == null) {
			Intent auth_intent = new Intent(SenderActivity.this,
					AuthActivity.class);
			auth_intent.putExtra("blog_type", blog_type);
			auth_intent.putExtra("sql", sql);
			startActivityForResult(auth_intent, 1);
		} else {
			// A URL ending in "/xmlrpc.php" is shown without that suffix; the full URL stays in
			// blog_url for the client.
			this.blog_url_textview.setText(blog_url.replace("/xmlrpc.php", ""));
			this.description_editText.setText(this.sql);
		}
		
		Button button = (Button) findViewById(R.id.send_button);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The check is repeated at click time because onActivityResult may have filled the
				// fields after onCreate ran.
				if (SenderActivity.this.blogid == null
						|| SenderActivity.this.username == null
						|| SenderActivity.this.password == null) {
					Intent auth_intent = new Intent(SenderActivity.this,
							AuthActivity.class);
					auth_intent.putExtra("blog_type",
							SenderActivity.this.blog_type);
					auth_intent.putExtra("sql",
							SenderActivity.this.sql);
					startActivityForResult(auth_intent, 1);
				} else {
					// The client is rebuilt on each send from the current field values, so an
					// account reloaded in onActivityResult takes effect on the next post.
					SenderActivity.this.uri = URI.create(blog_url);
					SenderActivity.this.client = new XMLRPCClient(
							SenderActivity.this.uri,
							SenderActivity.this.username,
							SenderActivity.this.password);

					Map<String, Object> struct = new HashMap<String, Object>();
					struct.put("title",
							SenderActivity.this.title_editText.getText()
									.toString());
					struct.put("description",
							SenderActivity.this.description_editText.getText()
									.toString());
					String tags = SenderActivity.this.tag_editText.getText()
							.toString();
					struct.put("mt_keywords", tags);
					// The order is blog id, user name, password, post struct, then the publish
					// flag, which is always true here.
					final Object[] params = { SenderActivity.this.blogid,
							SenderActivity.this.username,
							SenderActivity.this.password, struct, true, };

					// The post goes over the network away from the main thread, which then takes
					// its answer: the screen closes once the post is sent, and stays with the draft
					// when it fails.
					new Thread(new Runnable() {
						public void run() {
							try {
								// Any XMLRPCException, whatever its cause, is reported on the UI
								// thread with the same fixed toast text, and the form keeps its
								// contents.
								client.callEx("metaWeblog.newPost", params);
								runOnUiThread(new Runnable() {
									public void run() {
										SenderActivity.this.finish();
									}
								});
							} catch (XMLRPCException e) {
								runOnUiThread(new Runnable() {
									public void run() {
										String error_message = "Authentication failed";
										Toast.makeText(SenderActivity.this, error_message,
												Toast.LENGTH_LONG).show();
									}
								});
							}
						}
					}).start();
				}
			}
		});

		Button change_account_button = (Button) findViewById(R.id.change_account_button);
		change_account_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Clears the saved account for this blog type before opening AuthActivity. The
				// title and tags typed so far are passed along with sql.
				SenderActivity.this.metaDatabase.execSQL("UPDATE Blogs SET blog_url = null, username = null" +
						", password = null, blogid = null WHERE blog_type=?",
						new Object[] { String.valueOf(SenderActivity.this.blog_type) });
				Intent auth_intent = new Intent(SenderActivity.this,
						AuthActivity.class);
				auth_intent.putExtra("blog_type",
						SenderActivity.this.blog_type);
				auth_intent.putExtra("sql",
						SenderActivity.this.sql);
				auth_intent.putExtra("title",
						SenderActivity.this.title_editText.getText()
								.toString());
				auth_intent.putExtra("tags",
						SenderActivity.this.tag_editText.getText()
								.toString());
				startActivityForResult(auth_intent, 1);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK reloads the account. Any other result leaves the fields as they were, so
		// the send button goes back to AuthActivity while they are still null.
		if (resultCode == RESULT_OK) {
			this.sql = data.getStringExtra("sql");
			this.description_editText.setText(sql);
			Cursor cursor = this.metaDatabase
					.rawQuery(
							"select blogid, blog_url, username, password from Blogs where blog_type=?",
							new String[] { String.valueOf(blog_type) });
			while (cursor.moveToNext()) {
				this.blogid = cursor.getString(0);
				this.blog_url = cursor.getString(1);
				this.username = cursor.getString(2);
				this.password = cursor.getString(3);
				this.blog_url_textview.setText(cursor.getString(1)
						.replace("/xmlrpc.php", ""));
			}
			cursor.close();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
