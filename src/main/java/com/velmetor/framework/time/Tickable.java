/*
 * Callback that Clock calls through onTick each time a registered period elapses.
 */
package com.velmetor.framework.time;

public interface Tickable {

	public void onTick();
}
