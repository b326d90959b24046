/*
 * Single-method callback that hands a caller a yes-or-no result.
 */
package com.app.readyvax;

public interface BooleanCallback {
	void onResult(boolean condition);
}
