package com.sellevia.flexlm;

/**
 * A data source for parameters needed for licensing.
 *
 */
public interface ConnectionData {
	/**
	 * Get the username of the user.
	 *
	 * The username will be used in the <tt>user</tt>
	 * parameter when connecting to a server.
	 * @return the username of the user
	 */
	String getUsername();

	/**
	 * Get the hostname (name of the machine).
	 *
	 * The hostname will be used in the <tt>host</tt>
	 * parameter when connecting to a server.
	 * @return the hostname to send to the server
	 */
	String getHostname();

	/**
	 * Get the name of the display.
	 *
	 * @return a display identifier
	 */
	String getDisplay();

	/**
	 * Get the timeout value for server communications.
	 *
	 * Timeout value for server on read.
	 * @return the value for the server timeout, specified in seconds
	 */
	int getServerTimeout();

	/**
	 * Initialize the heartbeat for an application.
	 * If you choose to implement an application-specific heartbeat,
	 * set that up in this method.
	 * @param hb the Heartbeat to be used for this connection
	 * @throws FlexlmException if there was a problem initializing the heartbeat
	 */
	void initHeartbeat(Heartbeat hb) throws FlexlmException;
}
