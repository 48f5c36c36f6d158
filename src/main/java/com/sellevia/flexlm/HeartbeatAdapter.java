package com.sellevia.flexlm;

/**
 * Convenience implementation of HeartbeatListener interface.
 *
 *
 *
 */
public class HeartbeatAdapter implements HeartbeatListener {
	/** 
	 * Called when a reconnect is attempted.  The default implementation
	 * does nothing.
	 *
	 */
	public void reconnectAttempted(HeartbeatEvent evt) {
	}


	/** 
	 * Called when a reconnect succeeded.  The default implementation
	 * does nothing.
	 *
	 */
	public void reconnectSucceeded(HeartbeatEvent evt) {
	}

	
	/** 
	 * Called when a reconnect failed.  The default implementation
	 * does nothing.
	 *
	 */
	public void reconnectFailed(HeartbeatEvent evt) {
	}
}
