/*
 * Pairs an integer kind with a GzipAwareInputStream; both fields start unset.
 */
package model;

import app.data.GzipAwareInputStream;

public class TypedValue {

	public int kind;
	public GzipAwareInputStream value;

}
