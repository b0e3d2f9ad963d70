/*
 * Callback with no arguments, invoked to signal an update.
 */
package com.sb.app.application.util;

public interface UpdateListener {
	void onUpdate();
}
