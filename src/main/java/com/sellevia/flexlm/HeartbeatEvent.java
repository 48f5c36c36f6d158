package com.sellevia.flexlm;

import java.util.EventObject;

/**
 * Heartbeat event.
 * This class contains a description of a feature, a {@link License},
 * and a {@link Heartbeat} .
 *
 *
 */
public class HeartbeatEvent extends EventObject {
	
	/** 
	 * the License the event refers to
	 * (use getSource to obtain the reference to the Heartbeat)
	 */
	private License license;

	/** 
	 * the feature experiencing the HeartbeatEvent 
	 */
	private Feature feature;

	/** 
	 * the number of reconnection attempts
	 */
	private int retryAttempts;

	/** 
	 * Construct a HeartbeatEvent.
	 * <p>
	 * @param src the source Heartbeat
     * @param lic the referenced License
     * @param feature the referenced Feature
     * @param reconnects the number of reconnection attempts performed by this Heartbeat
	 */
	public HeartbeatEvent (Heartbeat src, 
		License lic, Feature feature, int reconnects) {
		// EventObject rejects a null source with IllegalArgumentException, so every event needs a
		// real Heartbeat.
		super(src);
		this.license = lic;
		this.feature = feature;
		this.retryAttempts = reconnects;
	}

	/** get the Heartbeat that is the source of this HeartbeatEvent object
	 * @return the Heartbeat source for this event
	 */
	public Heartbeat getHeartbeat() {
		// The cast cannot fail, because the constructor accepts only a Heartbeat as the source.
		return (Heartbeat) super.getSource();
	}

	/** get the License reference for this HeartbeatEvent object.
	 * @return the referenced License
	 */
	public License getLicense() {
		return this.license;
	}
	
	/** get the Feature for this HeartbeatEvent object.
	 * @return the referenced Feature
	 */
	public Feature getFeature() {
		return this.feature;
	}
	/**
	 * The count is fixed at the moment the event is built and does not follow later reconnect
	 * attempts.
	 */
	public int getRetryAttempts() {
		return this.retryAttempts;
	}	
	
}
