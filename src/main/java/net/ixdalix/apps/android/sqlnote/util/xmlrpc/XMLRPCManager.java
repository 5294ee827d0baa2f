/*
 * Wraps an XML-RPC client bound to one blog endpoint and account, which the constructor fixes
 * once. createPost sends metaWeblog.newPost, and getRecentPosts calls metaWeblog.getRecentPosts
 * for up to count posts. Both log an XMLRPCException and return null instead of throwing, so
 * callers must check the result for null.
 */
package net.ixdalix.apps.android.sqlnote.util.xmlrpc;

import android.text.TextUtils;
import android.util.Log;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.xmlrpc.android.XMLRPCClient;
import org.xmlrpc.android.XMLRPCException;

public class XMLRPCManager {	
	private URI uri;
	private XMLRPCClient client;
	private String username;
	private String password;
	private String blogid;
	
	public XMLRPCManager(String url, String username, String password, String blogid) {		
		// URI.create throws IllegalArgumentException on a malformed URL, so a bad endpoint fails
		// here rather than at call time.
		this.uri = URI.create(url);
		this.username = username;
		this.password = password;
		this.blogid = blogid;
		this.client = new XMLRPCClient(uri, this.username, this.password);
	}
	
	public String createPost(String title, String description, String[] categories, String[] tags, boolean isPublish) {
		String result = null;
		try {
			Map<String, Object> struct = new HashMap<String, Object>();
			struct.put("title", title);
			struct.put("description", description);
			struct.put("categories", categories);
			// Tags are sent as one comma-separated string; for example {"sql", "android"} becomes
			// "sql,android".
			struct.put("mt_keywords", TextUtils.join(",", tags));
			
			Object[] params = {blogid, username, password, struct, isPublish};			
			result = (String) client.callEx("metaWeblog.newPost", params);
		} catch (XMLRPCException e) {
			e.printStackTrace();
			Log.e("xmlrpc-manager", e.getLocalizedMessage());
		}
		return result;
	}
	
	public Object[] getRecentPosts(Integer count){
		Object[] posts = null;
		try {
			posts = (Object[]) client.call("metaWeblog.getRecentPosts", blogid, username, password, count);
		} catch (XMLRPCException e) {
			e.printStackTrace();
			Log.e("xmlrpc-manager", e.getLocalizedMessage());
		}
		return posts;
	}
}
