package com.sellevia.flexlm;

/**
 * A heartbeat that keeps the connection to a license server alive and
 * reconnects when the connection is lost.
 *
 * @see License
 */

public interface Heartbeat {
	
	/**
	 * Get whether the heartbeat is currently blocked.
	 * @return true if the heartbeat is blocked
	 */
	boolean isHeartbeatBlocked();

	/**
	 * Set whether the Heartbeat is currently blocked.
	 * @param b true to block the heartbeat, false to unblock it
	 */
	void setHeartbeatBlocked(boolean b);
	
	/**
	 * Get the minimum interval allowed between heartbeats.
	 * @return the minimum interval allowed between heartbeats, in seconds
	 */
	int getMinimumHeartbeatInterval();

	/**
	 * Set the interval (in seconds) between heartbeats
	 * @param time the new time between heartbeats, in seconds
	 * @exception FlexlmException if time is not a valid interval
	 */
	void setHeartbeatInterval(int time) throws FlexlmException;

	/**
	 * Get the interval (in seconds) between heartbeats
	 * @return the current time between heartbeats, in seconds
	*/
	int getHeartbeatInterval();

	/**
	 * Set the interval (in seconds) between heartbeat reconnection attempts
	 * @param time the new time between reconnect attempts, in seconds
	 * @exception FlexlmException if time is not a valid interval
	 */
	void setRetryInterval(int time) throws FlexlmException;

	/**
	 * Get the interval (in seconds) between heartbeat reconnection attempts
	 * @return the current time between reconnect attempts, in seconds
	 */
	int getRetryInterval();

	/**
	 * Set the maximum number of successive heartbeat reconnection attempts
	 * @param count the maximum number of reconnection attempts
	 * @exception FlexlmException if count is not a valid limit
	 */
	void setRetryLimit(int count) throws FlexlmException;

	/**
	 * Get the maximum number of successive heartbeat reconnection attempts
	 * @return the maximum number of reconnection attempts
	 */
	int getRetryLimit();

	/**
	 * Add a HeartbeatListener to the list of listeners for this Heartbeat.
	 */
	void addHeartbeatListener(HeartbeatListener hl);

	/**
	 * Remove a HeartbeatListener from the list of listeners for this Heartbeat.
	 */
	void removeHeartbeatListener(HeartbeatListener hl);

	/**
	 * Get all HeartbeatListeners registered with this Heartbeat
	 * @return an array of the registered listeners
	 */
	HeartbeatListener[] getHeartbeatListeners();	

	/**
	 * Executes the heartbeat if the Heartbeat is not blocked.
	 * @return the result of the heartbeat
	 */
	int doHeartbeat();

	/**
	 * Sends the heartbeat.
	 * @return the result of sending the heartbeat
	 */
	 int sendHeartbeat();

	/**
	 * Get the number of reconnection attempts.
	 * @param intervalMinutes only the reconnects of the last this many minutes are counted
	 * @return the number of reconnects performed by this Heartbeat
	 */
	int getReconnects(int intervalMinutes);	
}
