/*
 * Stand-in for the android-xmlrpc library's client: just the members SQL note calls,
 * handing the calls on to Apache XML-RPC (org.apache.xmlrpc:xmlrpc-client).
 */
package org.xmlrpc.android;

import java.net.URI;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XMLRPCClient {
	private final XmlRpcClient client = new XmlRpcClient();

	public XMLRPCClient(URI uri, String username, String password) {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		try {
			config.setServerURL(uri.toURL());
		} catch (Exception e) {
			// a bad address makes every call fail with XMLRPCException
		}
		config.setBasicUserName(username);
		config.setBasicPassword(password);
		client.setConfig(config);
	}

	public Object callEx(String method, Object[] params) throws XMLRPCException {
		try {
			return client.execute(method, params);
		} catch (Exception e) {
			// Server faults also arrive as plain XMLRPCException, while android-xmlrpc throws its
			// XMLRPCFault subclass with the fault code.
			throw new XMLRPCException(e);
		}
	}

	public Object call(String method, Object p0, Object p1, Object p2, Object p3) throws XMLRPCException {
		return callEx(method, new Object[] { p0, p1, p2, p3 });
	}
}
