package com.sellevia.flexlm;

/**
 * A HeartbeatListener receives notifications from a Heartbeat object concerning
 * the status of an attempt to reconnect to the source of a license.
 *
 */
public interface HeartbeatListener {

	/** Notifies HeartbeatListeners when a reconnect attempt is being tried.
     * @param evt the event describing the reconnect attempt
     */
	void reconnectAttempted(HeartbeatEvent evt);

	/** Notifies HeartbeatListeners about successful reconnects.
     * @param evt the event describing the successful reconnect
     */
	void reconnectSucceeded(HeartbeatEvent evt);

	/** 
	 * Notifies HeartbeatListeners about failed reconnects.
	 *
	 * @param evt the event describing the failed reconnect
	*/

	void reconnectFailed(HeartbeatEvent evt);
}
