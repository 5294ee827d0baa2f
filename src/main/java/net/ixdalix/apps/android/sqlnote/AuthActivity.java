/*
 * Lets the user enter a blog address and login, and checks them by publishing a test post through
 * the XML-RPC call metaWeblog.newPost. The call runs on a worker thread. On success, the UI thread
 * writes the address and login into the Blogs row of SQLNoteMeta.db for this blog_type. It then
 * finishes with RESULT_OK and hands back the sql, title, description and tags extras it was
 * started with. The caller must supply blog_type, because the click handler calls equals on it.
 */
package net.ixdalix.apps.android.sqlnote;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class AuthActivity extends Activity {
	/**
	 * Opened in onCreate and closed in onDestroy; the success callback checks isOpen because it
	 * can run after onDestroy.
	 */
	private SQLiteDatabase	metaDatabase;
	
	/**
	 * These extras are not read here; they are carried through unchanged and returned in the
	 * result intent.
	 */
	private String	blog_type;
	private String	sql;
	private String	title;
	private String	description;
	private String	tags;

	
	/**
	 * Filled on each submit; these are the values written to the Blogs table once the test post
	 * succeeds.
	 */
	private String		blog_url;
	private String		blogid;
	private String		username;
	private String		password;
	
	private URI			uri;
	private XMLRPCClient client;
	
	private EditText	url_editText;
	private EditText	blogid_editText;
	private EditText	username_editText;
	private EditText	password_editText;
	private Button		button;

	private void closeDatabase() {
		if (metaDatabase != null) {
			metaDatabase.close();
		}		
    }	

	@Override
	public void onDestroy() {
		super.onDestroy();
		closeDatabase();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_layout);
		if (metaDatabase==null) {
			metaDatabase = openOrCreateDatabase("SQLNoteMeta.db", SQLiteDatabase.CREATE_IF_NECESSARY, null);			
		}
		
		Intent	intent = getIntent();
		blog_type = intent.getStringExtra("blog_type");
		sql = intent.getStringExtra("sql");
		title = intent.getStringExtra("title");
		description = intent.getStringExtra("description");
		tags = intent.getStringExtra("tags");
		setTitle(blog_type + " > Authentication");

		url_editText = (EditText)findViewById(R.id.url_editText);
		username_editText = (EditText)findViewById(R.id.username_editText);
		password_editText = (EditText)findViewById(R.id.password_editText);
		button = (Button)findViewById(R.id.submit_button);
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// the blog is reached over https, unless its address is typed with another scheme
				String address = url_editText.getText().toString();
				blog_url = (address.contains("://") ? "" : "https://") + address;
				if (blog_type.equals("wordpress")) {
					blog_url = blog_url + "/xmlrpc.php";
					// For wordpress the text of the username field is also sent as the blog id,
					// the first argument of newPost.
					blogid = username_editText.getText().toString();
				}
				username = username_editText.getText().toString();
				password = password_editText.getText().toString();
				
				// URI.create throws IllegalArgumentException on a malformed address, and this runs
				// on the UI thread.
				uri = URI.create(blog_url);
				client = new XMLRPCClient(uri,username,password);
				
				// a test post verifies the entered credentials
				String sample_title = "Test Posting from the SQL note for Android!";
				String sample_message = "Thanks for your selection this application.<br/> \"SQL note for Android\" is sql statement testing and sharing applicaiton.";
				Map<String, Object> struct = new HashMap<String, Object>();
				struct.put("title", sample_title);
				struct.put("description", sample_message);
				struct.put("mt_keywords", "SQL note");
				// Argument order follows metaWeblog.newPost: blog id, username, password, post
				// struct, then the publish flag.
				final Object[] params = {blogid, username, password, struct, true};
				
				// the post goes over the network away from the main thread, which then takes its answer
				new Thread(new Runnable() {
					public void run() {
						String postid = null;
						try {
							postid = (String)client.callEx("metaWeblog.newPost", params);
						} catch (XMLRPCException e) {
							runOnUiThread(new Runnable() {
								public void run() {
									String error_message = "Authentication failed";
									Toast.makeText(AuthActivity.this, error_message, Toast.LENGTH_LONG).show();
								}
							});
						}
						
						// postid stays null when the call threw, so the save-and-finish step only
						// runs after a call that returned an id.
						if (postid != null) {
							runOnUiThread(new Runnable() {
								public void run() {
									// the screen may have closed, with its database, while the post was on its way
									if (!metaDatabase.isOpen()) {
										return;
									}
									String sql = "UPDATE Blogs SET blog_url = ?,username = ?,password = ?,blogid = ? WHERE blog_type=?";
									// Only the wordpress row is seeded by RootActivity, so for any
									// other blog_type this UPDATE matches no row.
									metaDatabase.execSQL(sql, new Object[] { blog_url, username, password, blogid, blog_type });
									
									Intent intent = new Intent();
									intent.putExtra("sql", AuthActivity.this.sql);
									intent.putExtra("title", AuthActivity.this.title);
									intent.putExtra("description", AuthActivity.this.description);
									intent.putExtra("tags", AuthActivity.this.tags);
									
									// The caller gets its own extras back, so it can carry on with
									// the same note once the login is stored.
									setResult(RESULT_OK, intent);
									finish();					
								}
							});
						}
					}
				}).start();
			}
		});
		
	}

}
