/*
 * Stand-in for the Facebook SDK's AsyncFacebookRunner: SQL note only declares a field of it.
 */
package com.facebook.android;

public class AsyncFacebookRunner {
}
