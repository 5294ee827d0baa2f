/*
 * Stand-in for the android-xmlrpc library's exception: any failure of an XML-RPC call.
 */
package org.xmlrpc.android;

public class XMLRPCException extends Exception {
	public XMLRPCException(Throwable cause) {
		super(cause.getLocalizedMessage(), cause);
	}
}
