/*
 * Integration tests drive the WordPress posting flow against a live blog at BLOG. A SenderActivity
 * built with a statement either finds no saved account and starts AuthActivity for a result, or
 * shows the saved account and posts. signIn fills in AuthActivity, waits on the real network call
 * through clickAndWait, and hands the result back to the sender by hand, because Robolectric
 * records startActivityForResult calls instead of running them. savedAccount reads the account row
 * straight from the app's meta database, and a separate XMLRPCManager checks through newest what
 * reached the blog. All tests share one blog, so posts pile up across tests and runs, and
 * assertions look only at the newest post.
 */
package net.ixdalix.apps.android.sqlnote;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import net.ixdalix.apps.android.sqlnote.util.xmlrpc.XMLRPCManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Runs against the WordPress blog that .ci/blog serves at localhost:8080. */
@RunWith(RobolectricTestRunner.class)
public class BlogTest {
	/**
	 * No path here: the XML-RPC endpoint is BLOG + "/xmlrpc.php", and savedAccount expects the app
	 * to add that path itself.
	 */
	private static final String BLOG = "http://localhost:8080";
	private static final String PASSWORD = "sqlnote-password";
	private final RootActivity root = Robolectric.setupActivity(RootActivity.class);
	/**
	 * Holds its own credentials, independent of the app's saved account, so it still reads the
	 * blog after aSendThatFailsStaysWithTheDraft changes the stored password.
	 */
	private final XMLRPCManager manager = new XMLRPCManager(BLOG + "/xmlrpc.php", "admin", PASSWORD, "1");

	private SenderActivity sender(String sql) {
		Intent intent = new Intent(root, SenderActivity.class).putExtra("blog_type", "wordpress").putExtra("sql", sql);
		// setup() runs onCreate through onResume, so with no saved account AuthActivity has
		// already been started when this returns.
		return Robolectric.buildActivity(SenderActivity.class, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Clicks a view that posts to the blog: the main thread goes on at once, and takes the blog's answer once it comes. */
	private static void clickAndWait(Activity activity, int id) throws InterruptedException {
		// The count is taken before the click, so only toasts raised by this click end the wait.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(id).performClick();
		// Right after the click there must be neither a finish nor a new toast; if the click ran
		// the network call on the main thread, one of them would already be there.
		assertFalse("the main thread waited for the blog", activity.isFinishing() || ShadowToast.shownToastCount() > toasts);
		// Ends on a finish (success), a new toast (failure) or after 10 seconds; a timeout is not
		// itself a failure, and the callers' assertions catch it.
		for (long end = System.currentTimeMillis() + 10000; !activity.isFinishing() && ShadowToast.shownToastCount() == toasts && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			// Runs what the background work posted to the main looper; without this the blog's
			// answer would stay queued and the loop would never see it.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Signs in as admin on the AuthActivity that the sender started, and hands its result back. */
	private AuthActivity signIn(SenderActivity sender, String address, String password) throws InterruptedException {
		// Takes the AuthActivity intent off the shadow's queue, so a later call sees only
		// activities started after this one.
		IntentForResult started = shadowOf(sender).getNextStartedActivityForResult();
		AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, started.intent).setup().get();
		type(auth, R.id.url_editText, address);
		type(auth, R.id.username_editText, "admin");
		type(auth, R.id.password_editText, password);
		clickAndWait(auth, R.id.submit_button);
		// Only a successful sign-in finishes AuthActivity; receiveResult then calls the sender's
		// onActivityResult with the same code and data the system would pass.
		if (auth.isFinishing()) {
			shadowOf(sender).receiveResult(started.intent, shadowOf(auth).getResultCode(), shadowOf(auth).getResultIntent());
		}
		return auth;
	}

	private String savedAccount() {
		SQLiteDatabase meta = root.openOrCreateDatabase("SQLNoteMeta.db", 0, null);
		Cursor cursor = meta.rawQuery("SELECT blog_url, username, password, blogid FROM Blogs WHERE blog_type = ?", new String[] { "wordpress" });
		cursor.moveToNext();
		// If the Blogs table had no wordpress row, moveToNext would return false and getString
		// would throw, so the "null null null null" answers in the tests mean a row whose fields
		// are null.
		String account = cursor.getString(0) + " " + cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3);
		cursor.close();
		meta.close();
		return account;
	}

	/** The blog's newest post, by its id. */
	private Map<?, ?> newest() {
		Map<?, ?> newest = null;
		for (Object post : manager.getRecentPosts(10)) {
			// postid comes back as a string, so it is compared after parseInt; as strings "9"
			// would rank above "10". Taking the maximum does not depend on the order
			// getRecentPosts returns.
			if (newest == null || Integer.parseInt((String) ((Map<?, ?>) post).get("postid")) > Integer.parseInt((String) newest.get("postid"))) {
				newest = (Map<?, ?>) post;
			}
		}
		return newest;
	}

	@Test
	public void withoutAnAccountTheSenderGoesToAuthWithTheStatement() {
		SenderActivity sender = sender("SELECT 1");
		IntentForResult started = shadowOf(sender).getNextStartedActivityForResult();
		// In setup the sender asks for AuthActivity with request code 1 and the statement in the
		// "sql" extra.
		assertEquals(AuthActivity.class.getName() + " 1 SELECT 1", started.intent.getComponent().getClassName() + " " + started.requestCode + " " + started.intent.getStringExtra("sql"));
		sender.findViewById(R.id.send_button).performClick();
		// With still no account, send starts AuthActivity again and carries the statement along.
		assertEquals("SELECT 1", shadowOf(sender).getNextStartedActivityForResult().intent.getStringExtra("sql"));
	}

	@Test
	public void authFailsOnAWrongPasswordAnEmptyAddressOrOneWithoutHttpsAndStays() throws InterruptedException {
		SenderActivity sender = sender("SELECT 1");
		AuthActivity auth = signIn(sender, BLOG, "wrong");
		assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
		type(auth, R.id.url_editText, "");
		type(auth, R.id.password_editText, PASSWORD);
		clickAndWait(auth, R.id.submit_button);
		// without a scheme the address is reached over https, which the blog host doesn't serve
		type(auth, R.id.url_editText, "localhost:8080");
		clickAndWait(auth, R.id.submit_button);
		// One toast per failed submit: wrong password, empty address, address without a scheme.
		// AuthActivity never finishes and no account is saved.
		assertEquals(3, ShadowToast.shownToastCount());
		assertFalse(auth.isFinishing());
		assertEquals("null null null null", savedAccount());
	}

	@Test
	public void authWithTheRightAccountPostsSavesItAndReturnsTheStatement() throws InterruptedException {
		SenderActivity sender = sender("SELECT 1");
		AuthActivity auth = signIn(sender, BLOG, PASSWORD);
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		assertEquals("SELECT 1", shadowOf(auth).getResultIntent().getStringExtra("sql"));
		// The stored URL gains /xmlrpc.php, and the fourth field, blogid, is expected to hold
		// admin.
		assertEquals("http://localhost:8080/xmlrpc.php admin " + PASSWORD + " admin", savedAccount());
		// Signing in also creates a test post on the blog, so it becomes the newest post.
		assertEquals("Test Posting from the SQL note for Android!", newest().get("title"));
		// Once the result comes back, the sender shows the address without /xmlrpc.php and keeps
		// the statement.
		assertEquals("http://localhost:8080 SELECT 1", text(sender, R.id.blog_url_textview) + " " + text(sender, R.id.description_editText));
	}

	@Test
	public void withAnAccountTheSenderShowsItAndSendsThePost() throws InterruptedException {
		// This first sender only serves to save the account, so the second one finds it and starts
		// no AuthActivity.
		signIn(sender("SELECT 1"), BLOG, PASSWORD);
		SenderActivity sender = sender("SELECT 2");
		assertEquals("http://localhost:8080 SELECT 2", text(sender, R.id.blog_url_textview) + " " + text(sender, R.id.description_editText));
		// The time in the title keeps it unique, since the blog keeps the posts of earlier runs.
		String title = "Sent " + System.currentTimeMillis();
		type(sender, R.id.title_editText, title);
		type(sender, R.id.tags_editText, "sqlnote");
		clickAndWait(sender, R.id.send_button);
		assertTrue(sender.isFinishing());
		Map<?, ?> post = newest();
		assertEquals(title + " SELECT 2 sqlnote", post.get("title") + " " + post.get("description") + " " + post.get("mt_keywords"));
	}

	@Test
	public void aSendThatFailsStaysWithTheDraft() throws InterruptedException {
		signIn(sender("SELECT 1"), BLOG, PASSWORD);
		SQLiteDatabase meta = root.openOrCreateDatabase("SQLNoteMeta.db", 0, null);
		// The stored password no longer matches, so the blog rejects the next post, while manager
		// keeps its own working credentials.
		meta.execSQL("UPDATE Blogs SET password = ? WHERE blog_type = ?", new Object[] { "changed", "wordpress" });
		meta.close();
		SenderActivity sender = sender("SELECT 5");
		clickAndWait(sender, R.id.send_button);
		assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
		assertFalse(sender.isFinishing());
	}

	@Test
	public void changeAccountClearsItAndGoesToAuthWithTheDraft() throws InterruptedException {
		signIn(sender("SELECT 1"), BLOG, PASSWORD);
		SenderActivity sender = sender("SELECT 3");
		type(sender, R.id.title_editText, "Draft");
		type(sender, R.id.tags_editText, "sqlnote");
		sender.findViewById(R.id.change_account_button).performClick();
		// Change account blanks the stored row at once, before any new sign-in.
		assertEquals("null null null null", savedAccount());
		Intent auth = shadowOf(sender).getNextStartedActivityForResult().intent;
		assertEquals(AuthActivity.class.getName() + " SELECT 3 Draft sqlnote", auth.getComponent().getClassName() + " " + auth.getStringExtra("sql") + " " + auth.getStringExtra("title") + " " + auth.getStringExtra("tags"));
	}

	@Test
	public void theManagerCreatesAPostAndReadsTheNewest() throws InterruptedException {
		// post dates count seconds: a second apart, this post is the newest alone
		Thread.sleep(1000);
		// The keywords go in as an array, and the last argument false should bring the post back
		// as a draft.
		String id = manager.createPost("Managed", "SELECT 4", new String[] { "SQL" }, new String[] { "note", "sql" }, false);
		// Asking for 2 posts needs at least one earlier post on the blog; posts[0] is taken as the
		// newest, which the one-second sleep makes unambiguous.
		Object[] posts = manager.getRecentPosts(2);
		assertEquals(2, posts.length);
		Map<?, ?> post = (Map<?, ?>) posts[0];
		// mt_keywords comes back as one string, with the tags joined by ", ".
		assertEquals(id + " Managed SELECT 4 note, sql draft", post.get("postid") + " " + post.get("title") + " " + post.get("description") + " " + post.get("mt_keywords") + " " + post.get("post_status"));
		assertArrayEquals(new Object[] { "SQL" }, (Object[]) post.get("categories"));
	}
}
