package com.sellevia.flexlm;

import com.sellevia.flexlm.comm.Message;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;

/**
 * A convenience implementation of {@link ConnectionData} that supplies
 * default values for username, hostname, and display.
 *
 * 
 * @see ConnectionData
 */
public class ConnectionDataAdapter implements ConnectionData, FlexlmConstants, FlexlmInternalConstants  {

	/**
	 * Get the currently logged-in user.
	 *
	 * The default implementation retrieves the value of the 
	 * "user.name" system property. You should
	 * override this method to use methods more specific to
	 * your website if your website is secured with a different
	 * security protocol.
	 * @return The value of the "user.name" system property.
	 * @see ConnectionData#getUsername
	 */
	public String getUsername() {
		// Can be null when the "user.name" system property is not set, and it is passed through
		// unchanged as the user parameter.
		return System.getProperty("user.name");
	}

	/**
	 * Get the hostname of the processing host.
	 * The default implementation calls 
	 * {@link Message#getHostname()}. You should override this method
	 * to use methods more specific to your website if your website is
	 * secured with a different security protocol.
	 * @return the name of the host
	 * @see ConnectionData#getHostname
	 */
	public String getHostname() {
		return Message.getHostname();
	}

/**
     * Get the displayname for the processing hostname.
     * The  default implementation returns the string "JavaDisplay".
     * You should override this method to provide the actual display value.
     * @return the name of the currently managed display
     * @see ConnectionData#getDisplay
     */  
	public String getDisplay() {
		// A fixed label, so every client that uses this adapter reports the same display name.
		return DEFAULT_DISPLAY;
	}

	 /**
     * Gets the timeout value for server communications, in seconds.
     * The default implementation returns 255.
     * @return the value, in seconds, that is to be used for this connection
     * @see ConnectionData#getServerTimeout
     */
	public int getServerTimeout() {
		// The interface reads this value as seconds, so the default server read timeout is 255
		// seconds.
		return 255;
	}

	/**
	 * Initialize the heartbeat for an application.
	 * <p>
	 * If you choose to implement an application-specific heartbeat, set up
	 * that system by overriding this method.  The default implementation is
	 * a no-op.
	 * <p>
	 * @param hb the Heartbeat to be used for this connection
	 * @see ConnectionData#initHeartbeat
	 */
	public void initHeartbeat(Heartbeat hb) throws FlexlmException {
		// The default implementation does nothing.
	}

}
