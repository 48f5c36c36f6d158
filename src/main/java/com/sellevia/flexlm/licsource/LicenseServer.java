package com.sellevia.flexlm.licsource;

import com.sellevia.flexlm.ConnectionData;
import com.sellevia.flexlm.Feature;
import com.sellevia.flexlm.FeatureSpecifier;
import com.sellevia.flexlm.FeatureUsage;
import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.Heartbeat;
import com.sellevia.flexlm.HeartbeatEvent;
import com.sellevia.flexlm.HeartbeatListener;
import com.sellevia.flexlm.HostId;
import com.sellevia.flexlm.License;
import com.sellevia.flexlm.LicenseSource;
import com.sellevia.flexlm.ServerInfo;
import com.sellevia.flexlm.Userdata;
import com.sellevia.flexlm.Userlist;
import com.sellevia.flexlm.VendorInfo;
import com.sellevia.flexlm.comm.CheckinMessage;
import com.sellevia.flexlm.comm.CheckoutMessage;
import com.sellevia.flexlm.comm.FeatBundleMessage;
import com.sellevia.flexlm.comm.FeatureAvailableMessage;
import com.sellevia.flexlm.comm.ForceCheckinMessage;
import com.sellevia.flexlm.comm.GenericDaemonInfoMessage;
import com.sellevia.flexlm.comm.HandshakeMessage;
import com.sellevia.flexlm.comm.HeartbeatMessage;
import com.sellevia.flexlm.comm.HeartbeatResponseMessage;
import com.sellevia.flexlm.comm.HelloMessage;
import com.sellevia.flexlm.comm.HostIdMessage;
import com.sellevia.flexlm.comm.LicenseFileDataMessage;
import com.sellevia.flexlm.comm.Message;
import com.sellevia.flexlm.comm.NUsersMessage;
import com.sellevia.flexlm.comm.NeedHostIdMessage;
import com.sellevia.flexlm.comm.NewReportlogMessage;
import com.sellevia.flexlm.comm.OKMessage;
import com.sellevia.flexlm.comm.QueuedMessage;
import com.sellevia.flexlm.comm.ShutdownMessage;
import com.sellevia.flexlm.comm.SwitchDebuglogMessage;
import com.sellevia.flexlm.comm.SwitchReportlogMessage;
import com.sellevia.flexlm.comm.TryAnotherMessage;
import com.sellevia.flexlm.comm.UserlistMessage;
import com.sellevia.flexlm.comm.Username2Message;
import com.sellevia.flexlm.comm.UsernameMessage;
import com.sellevia.flexlm.comm.VDInfoMessage;
import com.sellevia.flexlm.comm.WhatMessage;
import com.sellevia.flexlm.lictext.FeatureLine;
import com.sellevia.flexlm.lictext.FlexlmVersion;
import com.sellevia.flexlm.lictext.LicenseCertificate;
import com.sellevia.flexlm.lictext.LicenseElement;
import com.sellevia.flexlm.lictext.LicenseGroup;
import com.sellevia.flexlm.lictext.UpgradeLine;
import com.sellevia.flexlm.misc.FlexlmInternalConstants;
import com.sellevia.flexlm.misc.FlexlmQueuedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * LicenseServer is an implementation of the LicenseSource class that reads
 * licensing information from a network-based @FLEXlm license server. It handles
 * the details of establishing the connection to the server,
 * authenticating/decoding the response data and reconnecting to the server if a
 * network failure occurs.
 * <P>
 * <B>Thread Safe</B>: With the exception of the constructor, methods in this
 * class use synchronized blocks to prevent messing up the server connection
 * by having multiple threads trying to read/write to the socket at the same
 * time.
 */
public class LicenseServer extends LicenseSource implements FlexlmConstants,
		FlexlmInternalConstants, Heartbeat {
	private static final boolean DEBUG_COMM = System
			.getProperty("FLEXLM_JAVA_DEBUG_COMM") != null;

	private static final boolean DEBUG_HEARTBEAT = System
			.getProperty("FLEXLM_JAVA_DEBUG_HEARTBEAT") != null;

	/**
	 * When set, the minimum interval drops to 1 s.
	 */
	private static final boolean ALLOW_SHORT_INTERVALS = System
			.getProperty("FLEXLM_JAVA_ALLOW_SHORT_INTERVALS") != null; // no error for hb int < 20

	private boolean heartbeatBlocked; // if true, SDK heartbeat won't be sent
										// (for testing server timeout/reconnect)

	private int heartbeatInterval; // value in seconds

	private int retryInterval; // value in seconds

	private int retryLimit; // how many times to retry when a server goes down

	/**
	 * Heartbeats sent without a later response. It is reset whenever a heartbeat finds the
	 * connection up.
	 */
	private int unAckHeartbeatCount;

	// array of heartbeat listeners
	private HeartbeatListener[] heartbeatListeners;

	// timestamp of last heartbeat
	private long previousHeartbeatSentTime;

	private long latestHeartbeatSentTime;

	private long latestHeartbeatReceivedTime;

	private boolean heartbeatReceived;

	private Thread autoHeartbeatThread;

	private boolean stopHeartbeatFlag;

	/**
	 * Reconnect timestamps in milliseconds, in increasing order.
	 */
	private Vector reconnectTimes;

	// licenses to reconnect
	private Vector licensesToReconnect;

	// number of retry attempts so far
	private int retryAttempts;

	// the VendorInfo structure defining the vendor's capabilities
	private VendorInfo vInfo;

	// the name of the vendor's daemon
	private String vendor;

	private String portAtHost;

	/**
	 * Parallel with ports; length 1, or 3 for redundant servers.
	 */
	private String[] hostnames;

	private int[] ports;

	private String connectedHostname;

	private int connectedPort;

	private boolean connected;

	/**
	 * True while scanning the default port range 27000 to 27009.
	 */
	private boolean defaultPorts;

	private Socket socket;

	private InputStream inStream;

	private OutputStream outStream;

	/**
	 * 0 until the handshake completes on the current connection.
	 */
	private int encryption;

	private boolean handshakeInProgress;

	private long lastHeartbeatResponseTime;

	private Vector receiveMessageQueue;

	private Vector featureAvailableMessageQueue;

	// set once a checkout is requested; the handshake is then performed
	// before further messages are sent.
	private boolean doHandshake;

	/**
	 * Create a new LicenseServer object that contacts the given server(s) for
	 * communication.
	 * <P>
	 * The format of host is port@hostname. Three redundant servers can be
	 * given separated by commas. If port is 0 or blank, the default @FLEXlm
	 * port values (27000 to 27009) will be scanned.
	 * 
	 * @param hostAtPort
	 *            the server(s) to connect to, as port@hostname
	 * @param vInfo
	 *            VendorInfo object for the vendor to be checked out
	 * @param connData
	 *            Optional connection data (hostname, display name and socket
	 *            timeout)
	 * @throws FlexlmException
	 *             if invalid host/port parameters are given
	 */
	public LicenseServer(String hostAtPort, VendorInfo vInfo,
			ConnectionData connData) throws FlexlmException {
		// check basic sanity of parameters
		if (hasWhite(hostAtPort) || hostAtPort.indexOf("@") < 0
				|| hostAtPort.length() <= 1)
			throw new FlexlmException(LM_BADHOST, 3032);

		if (hostAtPort.indexOf(LICENSE_SOURCE_SEPARATOR) != -1) {
			throw new FlexlmException(LM_BADSOURCESPEC, 3079, hostAtPort);
		}
		portAtHost = hostAtPort;

		// save the connection data - if this is null, then the default
		// information will be used.
		super.setConnData(connData);

		// strip out any information that we are given
		if (hostAtPort.indexOf(",") >= 0) { // there are redundant servers here
			// The comma form must name exactly three servers, such as "1@a,1@b,1@c". Because
			// StringTokenizer drops empty tokens, "1@a,,1@b,1@c" also passes.
			int nHosts = 3;
			String[] hosts = splitString(hostAtPort, ",");
			if (hosts.length != nHosts)
				throw new FlexlmException(LM_BADHOST, 3033);
			for (int i = 0; i < hosts.length; i++) {
				int port = parsePort(hosts[i]);
				String host = parseHostname(hosts[i]);
				setRedundantPortAndHost(i, port, replaceThisHost(host));
			}
			init(vInfo);
		} else {
			int port = parsePort(hostAtPort);
			String hostname = parseHostname(hostAtPort);
			setPortAndHost(port, replaceThisHost(hostname));
			init(vInfo);
		}
	}

	/*
	 * takes a string and splits it into tokens according to the given delimiter
	 * characters
	 */
	private String[] splitString(String s, String delims) {
		// Consecutive delimiters produce no empty tokens.
		StringTokenizer st = new StringTokenizer(s, delims);
		String[] tokens = new String[st.countTokens()];
		for (int i = 0; i < tokens.length; i++) {
			tokens[i] = st.nextToken();
		}
		return tokens;
	}

	/* Returns port as int (0 if not specified) */
	private int parsePort(String s) throws FlexlmException {
		int i = s.indexOf('@');
		// Both "@host" and a string without '@' give 0, which means the default ports are scanned.
		if (i <= 0) // 0 means "scan ports" case
			return 0;
		try {
			return Integer.parseInt(s.substring(0, i));
		} catch (NumberFormatException err) {
			throw new FlexlmException(LM_BADPORT, 3034);
		}
	}

	/* Returns host name part */
	private String parseHostname(String s) {
		int i = s.indexOf('@');
		// Without '@', indexOf gives -1 and the whole string is returned.
		return s.substring(i + 1);
	}

	protected void setPortAndHost(int p, String host) {
		hostnames = new String[1];
		ports = new int[1];
		hostnames[0] = host;
		ports[0] = p;
	}

	protected void setRedundantPortAndHost(int hostnum, int p, String host) {
		int nhosts = 3;
		// Index 0 allocates the arrays, so hosts must be set in order starting from 0.
		if (hostnum == 0) {
			hostnames = new String[nhosts];
			ports = new int[nhosts];
		}
		hostnames[hostnum] = host;
		ports[hostnum] = p;
	}

	private static boolean hasWhite(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.isWhitespace(s.charAt(i)))
				return true;
		}
		return false;
	}

	/* replace "this_host" with localhost */
	private static String replaceThisHost(String host) {
		return host.equalsIgnoreCase(THIS_HOST_STRING) ? LOCALHOST_STRING : host;
	}

	/*
	 * init - shared initialization between constructors
	 */
	protected void init(VendorInfo vInfo) {
		this.vInfo = vInfo;
		vendor = vInfo.getVendorName();
		// Defaults: heartbeat every 120 s, retry every 60 s, up to 5 retries. setupHeartbeat may
		// replace these through connectionData.initHeartbeat.
		heartbeatInterval = 120;
		retryInterval = 60;
		retryLimit = 5;
		heartbeatListeners = new HeartbeatListener[0];
		reconnectTimes = new Vector();
		receiveMessageQueue = new Vector();
		featureAvailableMessageQueue = new Vector();
	}

	/*
	 * connect This routine attempts to connect to the FLEXlm server on either
	 * the specified address/port, or if the port is omitted, all the port
	 * numbers in the range of the default @FLEXlm ports.
	 * 
	 * This routine sets the connected flag if the connection is made
	 * successfully.
	 */
	private void connect() throws FlexlmException {
		Throwable error = null;
		Message msg = null;

		// start with the first configured host
		int hostno = 0;
		String host = hostnames[hostno];
		String prevhost = null;
		int port = -1;

		// Built once and reused for every host and port. It carries the current vendor, so vendor
		// must be set before the first send that triggers connect().
		Message homsg = createHelloMessage();

		// The outer loop walks the configured hosts in order. A host with port 0 is scanned on
		// 27000 through 27009, which is up to ten attempts per host. A host with a fixed port gets
		// one attempt. A redirect reconnects to the given host and port without advancing hostno.
		while (true) {

			if (port < 0) {
				port = ports[hostno];
				if (port == 0) {
					defaultPorts = true;
					port = DEFAULT_PORT_BASE;
				} else {
					defaultPorts = false;
				}
			}
			if (DEBUG_COMM)
				System.out.println("Try connecting to " + port + "@" + host);

			/* Try connecting to the port */

			try {
				socket = new Socket(host, port);
				inStream = socket.getInputStream();
				outStream = socket.getOutputStream();
				if (DEBUG_COMM)
					System.out.println("Connected to socket " + port + "@"
							+ host);
				homsg.send(outStream);
				msg = Message.receive(inStream);
			} catch (UnknownHostException err) {
				// The redirect target's name could not be resolved. This retries the redirected
				// port on the IP address that was being used before the redirect. prevhost is
				// cleared so this fallback happens only once.
				if (prevhost != null) // try to connect to ip address
				{
					host = prevhost;
					prevhost = null;
					continue;
				}
				error = err;
				msg = null;
			} catch (IOException err) {
				if (socket != null)
					closeSocket();
				error = err;
				msg = null;
			}

			if (msg != null) { // we got a message from the server
				if (msg.getType() == Message.OK) { // then it is listening on
											// this port
					connectedHostname = host;
					connectedPort = port;
					connected = true;
					break;
				} else if (msg.getType() == Message.TRY_ANOTHER) { // redirected to another server
					closeSocket();
					TryAnotherMessage tam = (TryAnotherMessage) msg;
					if (isIp(host))
						prevhost = host; // need a hostname - but try to use ip
											// number 1st
					host = tam.getHost();
					port = tam.getPort();
					defaultPorts = false;
					continue;
				} else if (msg.getType() == Message.NOSUCHFEATURE) {
					closeSocket();
					msg = null;
					// now try next port
				} else if (msg.getType() == Message.WHAT) { // rejected; keep the reason
													// and try the next port
					closeSocket();
				} else {
					closeSocket();
					throw new FlexlmException(LM_BADCOMM, 3004);
				}
			}

			/*
			 * Port didn't work if we are trying default ports, just try the
			 * next port number here
			 */
			if (!defaultPorts || ++port > DEFAULT_PORT_TOP) {
				hostno++;

				if (hostno >= hostnames.length)
					break;
				host = hostnames[hostno];
				port = -1;
			}
		}

		// Only the outcome of the final attempt is reported. A WhatMessage reply supplies its
		// parameter as the error code; otherwise the code is -15. msg is cleared on exceptions and
		// on a NOSUCHFEATURE reply, so an earlier rejection does not survive a later failure.
		if (!connected) {
			int what_code = LM_CANTCONNECT;
			String err_detail = null;
			if (msg != null && msg.getType() == Message.WHAT)
				what_code = ((WhatMessage) msg).getParameter();
			if (error != null)
				err_detail = error.getMessage();
			throw new FlexlmException(what_code, 3002, err_detail);
		}

		if (DEBUG_COMM)
			System.out.println("Connection completed to " + connectedPort + "@"
					+ connectedHostname);
	}

	/**
	 * A host counts as an address when HostId.parseHostId accepts it as an INTERNET host id.
	 */
	private boolean isIp(String host) {
		// this should probably use proper ip classing
		return HostId.parseHostId("INTERNET=" + host, vInfo) != null;
	}

	/**
	 * Returns true if the connection to the FLEXlm server is connected.
	 */
	public boolean isConnected() {
		return connected;
	}

	/*
	 * Tries to reconnect to the FLEXlm server and resend the checkout
	 * request for features that were checked out to this client
	 */
	private synchronized void reconnectLicenses(boolean generateEvents) {
		// With nothing waiting, the attempt counter resets. The heartbeat thread stops only when
		// disconnected, so a live connection keeps sending heartbeats.
		if (licensesToReconnect == null || licensesToReconnect.size() == 0) { // nothing checked out
			retryAttempts = 0;
			if (!connected) {
				stopHeartbeat();
			}
			return; // reconnect not needed
		}

		// snapshot of the list of Features to reconnect - the code will remove
		// the license from the reconnectList individually (after each feature
		// is processed)
		License[] licsetocheckout = new License[licensesToReconnect.size()];
		licensesToReconnect.copyInto(licsetocheckout);

		// retryAttempts counts consecutive heartbeats that found licenses still waiting. It resets
		// once connected, but the local copy still carries the count into the events. For example,
		// with a limit of 5 and no connection on the fifth try, attempt is 5 and every waiting
		// license is checked in and reported as failed.
		int attempt = ++retryAttempts; // the number of times we have already tried
		int actualRetryLimit = getRetryLimit(); // local variable in case retry
												// limit changed in event
		if (!connected) {
			// Connect failures are swallowed here. The heartbeat thread retries after
			// retryInterval because runHeartbeat sleeps for that interval while disconnected.
			try {
				connect();
			} catch (FlexlmException e) {
			} // do nothing
		}
		if (connected) {
			recordReconnect();
			retryAttempts = 0;
		}

		// attempt to reconnect each license
		for (int i = 0; i < licsetocheckout.length; i++) {
			License lic = licsetocheckout[i];
			boolean reconnected = false;

			try {
				if (connected) {
					lic.reconnect(false); // generateEvents false (no events on
											// recursive call)
					reconnected = true;
				}
			} catch (FlexlmException exc) {
				if (DEBUG_COMM)
					System.out.println("license.reconnect failed for "
							+ lic.getFeatureSpecifier().getName() + ": "
							+ exc.getMessage());
				// do nothing if the reconnect did not succeed
			}

			if (reconnected) { // remove the license from the ToReconnect list
				licensesToReconnect.remove(lic);
				if (generateEvents) {
					fireReconnectSucceeded(lic, attempt);
				}
			} else { // either give up or send event to indicate attempt failed
				// this is the last attempt if we're out of retries or if we
				// are connected to the server.
				if (attempt >= actualRetryLimit || connected) {
					// this will free the fulfilled license on the license
					// server
					Feature feature = lic.getFeature(); // remember for event -
														// lic gone soon
					try {
						lic.checkin();
					} catch (FlexlmException exc) {
					} // ignore checkin exceptions -- no known remedy
					if (generateEvents) {
						fireReconnectFailed(lic, feature, attempt);
					}
				} else { // not final attempt - fire event to indicate retry
							// attempt
					if (generateEvents) {
						fireReconnectAttempted(lic, attempt);
					}
				}

			}
		} // end-for all licenses to checkout
	} // end-reconnectLicenses

	protected void recordReconnect() {
		long ts = new Date().getTime();
		reconnectTimes.addElement(new Long(ts));
	}

	/**
	 * Gets the list of FLEXlm features (including feature identifiers) that the
	 * given @vendordaemon controls.
	 * 
	 * @param vendor
	 *            Name of the vendor daemon to query for features.
	 * @return String array containing the names of the features available from
	 *         this vendor daemon. If there are no features from this vendor, a
	 *         array of zero size is returned (not null).
	 * @throws FlexlmException
	 */
	public String[] getFeatureList(String vendor) throws FlexlmException {
		// make sure we're connected to the right daemon
		if (connected && !this.vendor.equals(vendor)) {
			throw new FlexlmException(LM_WRONGVENDOR, 3085);
		}
		this.vendor = vendor;

		String lfdata = getLfData(new VDInfoMessage());

		StringTokenizer st = new StringTokenizer(lfdata);
		int count = st.countTokens();

		String[] fdnames = new String[count];
		for (int i = 0; i < fdnames.length; i++) {
			fdnames[i] = st.nextToken();
		}

		return fdnames;
	}

	/**
	 * Gets the list of FLEXlm features (including feature identifiers) that the
	 * currently configured @vendordaemon controls.
	 * 
	 * @return String array containing the names of the features available from
	 *         this vendor daemon. If there are no features from this vendor, a
	 *         array of zero size is returned (not null).
	 * @throws FlexlmException
	 */
	public String[] getFeatureList() throws FlexlmException {
		return getFeatureList(vendor);
	}

	private Feature[] getAnyFeatureDetails(String feature_name,
			boolean do_auth_check) throws FlexlmException {
		Feature[] featarray = null;
		LinkedList featlines = getUnauthenticated(feature_name);
		LinkedList featlinesauth = new LinkedList();

		// now verify the authenticity of each feature
		ListIterator li = featlines.listIterator(0);
		while (li.hasNext()) {
			FeatureLine fl = (FeatureLine) li.next();

			if (do_auth_check) {
				fl = getAuthenticated(fl.getName(), fl.getFeatureIdentifier());
				if (fl == null)
					continue;
				try {
					LicenseSource.checkFeatureEnvironmentals(fl, vInfo,
							connectionData);
				} catch (FlexlmException exc) {
					continue;
				}
			}
			featlinesauth.add(fl.createFeature(this));
		}

		if (featlinesauth.size() > 0) {
			// Returns null rather than an empty array when no line passes. With do_auth_check,
			// each line is fetched again and checked against the environment, and failures are
			// skipped silently.
			featarray = (Feature[]) featlinesauth
					.toArray(new Feature[featlinesauth.size()]);
		}

		return featarray;
	}

	private Feature[] getUnauthFeatureDetails(String feature_name)
			throws FlexlmException {
		return getAnyFeatureDetails(feature_name, false);
	}

	/**
	 * Gets the authenticated details for the given feature name. Features
	 * that fail authentication or the environment checks are skipped.
	 * 
	 * @param feature_name
	 *            Name of the Feature to search for.
	 * @return Array of Feature objects that match the given feature name, or
	 *         null if no match is found.
	 * @throws FlexlmException
	 */
	public Feature[] getFeatureDetails(String feature_name)
			throws FlexlmException {
		return getAnyFeatureDetails(feature_name, true);
	}

	// actual checkout to the license management server; retries until
	// tryCheckout returns a feature.
	protected Feature checkout(FeatureSpecifier featspec, int nlicense,
			int dup_group, int queue, byte[] chkargs, int linger,
			License lic) throws FlexlmException {
		// Checked before any network traffic, so a rejected duplicate never reaches the server.
		checkForDuplicateLicenses(lic, featspec, chkargs);

		// Set before the first send, so the CheckoutMessage itself triggers the handshake.
		doHandshake = true;

		// loop until the checkout succeeds.
		Feature feat;
		// tryCheckout returns null only after answering a host-id request. The checkout is then
		// resent, and this repeats for as long as the server keeps asking.
		while ((feat = tryCheckout(featspec, nlicense, dup_group, queue,
				chkargs, linger, lic)) == null)
			;

		return feat;
	} // end-checkout

	// only allow duplicate licenses if they have different checkout data
	private synchronized void checkForDuplicateLicenses(License newlic,
			FeatureSpecifier featspec, byte[] chkargs) throws FlexlmException {
		Vector licsco = super.getCheckedOutLicenses();
		if (licsco == null)
			return;

		// check that there are no duplicate licenses from this server - a
		// duplicate is if the feature name and checkout_data are the same
		String feat_name = featspec.getName();
		for (int i = 0; i < licsco.size(); i++) {
			License license = (License) licsco.elementAt(i);
			// Skips the license being checked out itself, in case it is already recorded.
			if (license.equals(newlic))
				continue;
			// don't need to compare vendor -- all these licenses are for one
			// vendor daemon

			if (feat_name.equals(license.getFeatureSpecifier().getName())) {
				byte[] checkout_data = license.getCheckoutData();
				// Arrays.equals treats two nulls as equal. Two checkouts of the same feature name
				// that both lack checkout data therefore count as duplicates.
				if (Arrays.equals(chkargs, checkout_data)) { // all fields
																// identical!
					throw new FlexlmException(LM_SAMELICENSE, 3048);
				}
			}

		}
	}

	// Note: this routine is synchronized so that only one checkout can occur at
	// a time. This is to avoid any mixups in the assumption that if any msgs
	// are available in the incoming msg que, the next one we get must be for us
	// (we expect only one response msg for every request msg).
	// Returns null if the server asked for a host id, so the caller retries.
	private synchronized Feature tryCheckout(FeatureSpecifier featspec,
			int nlicense, int dup_group, int queue, byte[] chkargs,
			int linger, License lic) throws FlexlmException {
		String feature_name = featspec.getName();
		String feature_version = featspec.getVersion();
		String fid = featspec.getFeatureIdentifier();
		CheckoutMessage checkoutMsg = new CheckoutMessage(feature_name,
				feature_version, nlicense, fid);

		checkoutMsg.setQueueMode(queue);

		if (chkargs != null) {
			checkoutMsg.setCheckoutData(chkargs);
		}
		checkoutMsg.setDupGroup(dup_group);

		if (linger != 0) {
			checkoutMsg.setLinger(linger);
		}

		sendMessage(checkoutMsg);

		Message msg = receiveMessage();
		Feature feat = null;
		switch (msg.getType()) {
		case Message.NOSUCHFEATURE:
			throw new FlexlmException(LM_NOFEATURE, 3023);
		case Message.BUSY:
			throw new FlexlmException(LM_SERVBUSY, 3024);
		case Message.BUSY_NEW:
			throw new FlexlmException(LM_BUSYNEWSERV, 3025);
		case Message.NUSERS:
			throw new FlexlmException(LM_MAXUSERS, 3022);
		// The license is recorded as checked out before setupHeartbeat runs. Only the first
		// successful checkout starts the heartbeat thread.
		case Message.OK:
			feat = checkoutOK((OKMessage) msg, lic);
			addCheckedOutLicense(lic);
			lic.setEffectiveLicenseSource(this);
			setupHeartbeat(lic);
			break;

		// This either throws at once (queue mode 2) or blocks until the feature becomes available.
		case Message.QUEUED:
			feat = processQueuedFeature(queue, feature_name,
					(QueuedMessage) msg);
			break;

		// feat stays null so checkout() resends the request.
		case Message.NEED_HOSTID: // server needs a host id
			processNeedHostId((NeedHostIdMessage) msg);
			break;

		case Message.WHAT:
			int errCode = ((WhatMessage) msg).getParameter();
			// -18 is reported with the same code as the NOSUCHFEATURE reply.
			if (errCode == LM_NOSERVSUPP) {
				errCode = LM_NOFEATURE;
			}
			throw new FlexlmException(errCode, 3027);

		default:
			throw new FlexlmException(LM_INTERNALERROR, 3012);
		}

		return feat;
	}

	/**
	 * Returns feature license back to the @FLEXlm server
	 */
	public synchronized void checkin(License lic) throws FlexlmException {

		// if this license is waiting for reconnect, just remove it from
		// the watch-for-reconnect list and return.
		if (licensesToReconnect != null
				&& licensesToReconnect.indexOf(lic) >= 0) {
			licensesToReconnect.remove(lic);
			if (getCheckedOutLicenseCount() == 0
					&& getLicensesToReconnectCount() == 0) {
				stopHeartbeat();
			}
			return;
		}

		Feature feat = lic.getFeature();

		String feature_name = feat.getName();
		String feature_ident = feat.getFeatureIdentifier();

		CheckinMessage checkinMsg = new CheckinMessage(feature_name,
				feature_ident);
		byte[] chkargs = lic.getCheckoutData();
		if (chkargs != null)
			checkinMsg.setCheckoutData(chkargs);

		FlexlmException err = null;
		Message msg = null;
		try {
			sendMessage(checkinMsg);
			msg = receiveMessage();
		} catch (FlexlmException exc) {
			err = exc;
		}
		// msg is non-null whenever err is null, because receiveMessage returned normally.
		if (err == null) {
			if (msg.getType() != Message.OK)
				err = new FlexlmException(LM_CHECKINBAD, 3020);
		}

		// Local bookkeeping is removed even when the server exchange failed, and the error is
		// thrown afterwards. A failed checkin still releases the license on this side.
		removeCheckedOutLicense(lic);
		if (getCheckedOutLicenseCount() == 0
				&& getLicensesToReconnectCount() == 0) {
			stopHeartbeat();
		}

		if (err != null) {
			throw err;
		}
	}

	/**
	 * Gets current usage information for the given FeatureSpecifier
	 * 
	 * @param featspec
	 *            FeatureSpecifier object for the feature.
	 * @return FeatureUsage object containing usage information for the given
	 *         feature as many different versions if necessary. If no features
	 *         exist with any version, null is returned.
	 */
	public FeatureUsage getFeatureUsage(FeatureSpecifier featspec)
			throws FlexlmException {
		return getFeatureUsage(featspec, vendor);
	}

	/**
	 * Get usage information about a feature.
	 * 
	 * @param featspec
	 *            A feature specifier with a name, and either a feature
	 *            identifier or a version.
	 * @param vendor_daemon
	 *            The name of the vendor daemon that controls the feature.
	 */
	public synchronized FeatureUsage getFeatureUsage(FeatureSpecifier featspec,
			String vendor_daemon) throws FlexlmException {
		// make sure we're connected to the right daemon
		if (connected && !vendor.equals(vendor_daemon)) {
			throw new FlexlmException(LM_WRONGVENDOR, 3086);
		}
		this.vendor = vendor_daemon;

		if (featspec == null || featspec.getName() == null) {
			throw new FlexlmException(LM_BADPARAM, 3054);
		}

		// With no feature identifier, this sums usage over every version at or above the requested
		// one. Each match recurses with a FeatureSpecifier built from the Feature, which carries
		// an identifier and takes the path below. The result is null when getFeatures reports
		// nothing added.
		if (featspec.getFeatureIdentifier() == null) {
			if (featspec.getVersion() == null) {
				throw new FlexlmException(LM_BADPARAM, 3055);
			}

			// This is a request for all versions at or above the given one

			Feature[] feats = getUnauthFeatureDetails(featspec.getName());
			FlexlmVersion featver = new FlexlmVersion(featspec.getVersion());

			FeatureUsage ret = new FeatureUsage(featspec.getName(),
					featspec.getFeatureIdentifier());

			for (int i = 0; feats != null && i < feats.length; i++) {
				if (feats[i].getVersionObject().compareTo(featver) >= 0) {
					ret.addUsage(getFeatureUsage(new FeatureSpecifier(feats[i])),
							feats[i]);
				}
			}

			if (ret.getFeatures() == null)
				ret = null;

			return ret;
		}

		VDInfoMessage vdim = new VDInfoMessage(featspec.getName(),
				featspec.getFeatureIdentifier(), Message.FEATURE_INFO);
		sendMessage(vdim);
		Message msg = receiveMessage();

		byte type = msg.getType();
		// A WhatMessage reply is not an error here; the method returns null usage.
		if (type != Message.FEAT_BUNDLE && type != Message.WHAT) {
			throw new FlexlmException(LM_INTERNALERROR, 3087);
		}

		FeatureUsage fu = null;
		if (type == Message.FEAT_BUNDLE) { // feature status
			FeatBundleMessage fbm = (FeatBundleMessage) msg;

			Feature[] feats = getUnauthFeatureDetails(featspec.getName());

			Feature feature = null;
			// Matching ignores case. If no unauthenticated line carries the identifier, feature
			// stays null and FeatureUsage is built without one.
			for (int i = 0; feats != null && i < feats.length; i++) {
				if (feats[i].getFeatureIdentifier().equalsIgnoreCase(
						featspec.getFeatureIdentifier())) {
					feature = feats[i];
					break;
				}
			}

			fu = new FeatureUsage(featspec.getName(),
					featspec.getFeatureIdentifier(), feature, fbm.getRev(),
					fbm.getTimeout(), fbm.getLinger(), fbm.getDup(),
					fbm.getReserved(), fbm.getTotalInUse(), fbm.getFloatInUse(),
					fbm.getUserCount(), fbm.getNumberLicenses(),
					fbm.getQueuedCount(), fbm.getOverdraft());

		}

		return fu;
	}

	/**
	 * Gets information known by the server about itself -- timeouts, daemon
	 * version, start times etc.
	 * @return ServerInfo object containing various information about the server.
	 * @throws FlexlmException if the server is down or it can't be queried for
	 * some reason.
	 * @see ServerInfo
	 */
	public synchronized ServerInfo getServerInfo() throws FlexlmException {
		sendMessage(new VDInfoMessage(null, null,
				Message.GENERIC_INFO));
		Message msg = receiveMessage();

		if (msg.getType() != Message.GENERIC_DAEMON_INFO) {
			throw new FlexlmException(LM_INTERNALERROR, 3060);
		}

		GenericDaemonInfoMessage gdim = (GenericDaemonInfoMessage) msg;
		ServerInfo info = new ServerInfo(gdim.getMinUserTimeout(),
				gdim.getMinLmRemoveInterval(), gdim.getCompareOnIncrement(),
				gdim.getCompareOnUpgrade(), gdim.getDaemonVersion(),
				gdim.getDaemonRevision(), gdim.getLmgrdStart(), gdim
						.getVendorDaemonStart(), gdim.getServerTime());
		return info;
	}

	/**
	 * Gets list of vendor daemon usernames that have checked out licenses for
	 * the feature name given.
	 * 
	 * @param vendor
	 *            The name of the vendor daemon controlling the license
	 * @param feature_name
	 *            The name of the feature to find usage information for
	 * @return Userlist object containing a list of usernames that have licenses
	 *         checked out for the given feature name, or null if the server has
	 *         no license for the feature name given. If no licenses are in use,
	 *         the Userlist holds no user data.
	 */
	public synchronized Userlist getUserlist(String vendor, String feature_name)
			throws FlexlmException {

		Userlist ul = null;

		if (connected && !this.vendor.equals(vendor)) {
			throw new FlexlmException(LM_WRONGVENDOR, 3064);
		}

		this.vendor = vendor;
		Feature feats[] = getUnauthFeatureDetails(feature_name);
		if (feats == null)
			return null;

		Vector userdatavec = new Vector();
		int totalUsers = 0;
		int totalLicenses = 0;

		for (int i = 0; i < feats.length; i++) {
			sendMessage(new UserlistMessage(feats[i].getName(), feats[i]
					.getFeatureIdentifier()));
			Message msg = receiveMessage();

			if (msg.getType() != Message.NUSERS) {
				throw new FlexlmException(LM_INTERNALERROR, 3062);
			}

			NUsersMessage nusmsg = (NUsersMessage) msg;
			int nusers = nusmsg.getNUsers();
			totalLicenses += nusmsg.getNLicenses();

			byte[] chkout_data = null;

			// A Username2Message carries checkout data for the following user and does not count
			// toward nusers. Each UsernameMessage consumes that data and finishes one user. When
			// nusers is 0, no further messages are read.
			while (nusers > 0) {
				msg = receiveMessage();
				if (msg.getType() == Message.USERNAME) { // user name
					Userdata ud = createUserData((UsernameMessage) msg, feats[i],
							chkout_data);
					chkout_data = null;
					userdatavec.add(ud);
					totalUsers += ud.getCount();
					nusers--; // finished this user
				} else if (msg.getType() == Message.USERNAME2) { // checkout data for next user
					Username2Message unmsg = (Username2Message) msg;
					chkout_data = unmsg.getCheckoutData();
				} else {
					throw new FlexlmException(LM_INTERNALERROR, 3063);
				}
			}
		}

		if (feats.length > 0) {
			Userdata[] uda = null;
			// uda stays null when no licenses are in use; the Userlist then holds no user data.
			if (userdatavec.size() > 0) {
				uda = (Userdata[]) userdatavec.toArray(new Userdata[userdatavec
						.size()]);
			}
			ul = new Userlist(uda, feature_name, totalLicenses, totalUsers);
		}

		return ul;
	}

	private static Userdata createUserData(UsernameMessage unmsg, Feature feat,
			byte[] chkout_data) {
		return new Userdata(feat, unmsg.getName(), unmsg.getNode(), unmsg
				.getDisplay(), chkout_data, unmsg.getNumLicenses(), unmsg
				.getTime(), unmsg.getVersion(), unmsg.getLinger(), unmsg
				.getHandle(), unmsg.getFlags());
	}

	/**
	 * Forces a vendor daemon to check a license back into the pool. This is
	 * useful if a user has checked out a license and then disappeared.
	 * 
	 * @param user
	 *            The name of the user to reclaim a license for.
	 * @param host
	 *            The node name (hostname) of the user to reclaim a license for.
	 * @param display
	 *            The display of the user to reclaim a license for.
	 * @param feature_name
	 *            The name of the feature that the license is checked out for.
	 */
	public synchronized void forceCheckin(String user, String host,
			String display, String feature_name) throws FlexlmException {
		sendMessage(new ForceCheckinMessage(feature_name, user, host,
				display));
		handleForceResponse(receiveMessage());
	}

	/**
	 * Forces a vendor daemon to check a license back into the pool.
	 * @param feature_name
	 *            The name of the feature that the license is checked out for.
	 * @param handle
	 *            The handle of the checkout to remove, as the user list reports it.
	 */
	public synchronized void forceCheckin(String feature_name, int handle)
			throws FlexlmException {
		sendMessage(new ForceCheckinMessage(feature_name, handle));
		handleForceResponse(receiveMessage());
	}

	private void handleForceResponse(Message msg) throws FlexlmException {
		switch (msg.getType()) {
		case Message.OK:
			break;
		case Message.NOSUCHFEATURE:
			throw new FlexlmException(LM_NOFEATURE, 3068);
		case Message.NOT_ADMIN:
			throw new FlexlmException(LM_NOTLICADMIN, 3066);
		case Message.TOO_SOON:
			throw new FlexlmException(LM_REMOVETOOSOON, 3070);
		case Message.NO_USER:
			throw new FlexlmException(LM_NOUSER, 3069);
		case Message.QUEUED:
			throw new FlexlmException(LM_FEATQUEUE, 3067);
		default:
			throw new FlexlmException(LM_INTERNALERROR, 3071);
		}
	}

	/**
	 * Shuts down the license server. Only allowed when this object is not
	 * already connected.
	 */
	public synchronized void shutdownServer() throws FlexlmException {
		if (connected)
			throw new FlexlmException(LM_ALREADY_CONN, 3078);

		// The hello message is built from vendor at connect time, so it must be cleared before
		// connect().
		vendor = null; // Request will go to the host with no specific vendor
						// name

		connect(); // We not yet connected, so must connect
		sendMessage(new ShutdownMessage(connectionData.getUsername(),
				connectionData.getHostname()));

		Message msg = receiveMessage();
		switch (msg.getType()) {
		case Message.NOSUCHFEATURE:
			throw new FlexlmException(LM_NOTLICADMIN, 3075);
		case Message.NOT_ADMIN:
			throw new FlexlmException(LM_NOTLICADMIN, 3074);
		case Message.OK:
			break;
		default:
			throw new FlexlmException(LM_SHUTDOWNFAILED, 3076);
		}
	}

	/**
	 * Requests that the given vendor daemon switch its report log.
	 * 
	 * @param filename
	 *            The name of the new report log file.
	 * @param vendor_daemon
	 *            The name of the vendor daemon.
	 */
	public synchronized void switchReportLog(String filename,
			String vendor_daemon) throws FlexlmException {
		if (connected && !vendor.equals(vendor_daemon)) {
			throw new FlexlmException(LM_WRONGVENDOR, 3089);
		}
		this.vendor = vendor_daemon;

		sendMessage(new SwitchReportlogMessage(filename));
		handleSwitchResponse(receiveMessage());
	}

	/**
	 * Requests that the given vendor daemon start a new report log.
	 * 
	 * @param filename
	 *            The report log file name sent with the request.
	 * @param vendor_daemon
	 *            The name of the vendor daemon.
	 */
	public synchronized void newReportLog(String filename, String vendor_daemon)
			throws FlexlmException {
		if (connected && !this.vendor.equals(vendor_daemon)) {
			throw new FlexlmException(LM_WRONGVENDOR, 3090);
		}
		this.vendor = vendor_daemon;

		sendMessage(new NewReportlogMessage(filename));
		handleSwitchResponse(receiveMessage());
	}

	/**
	 * Causes the given vendor daemon to switch its debug log.
	 * 
	 * @param filename
	 *            The name that the new debug log file will be written to.
	 * @param vendor_daemon
	 *            The name of the vendor daemon that will have its debug log
	 *            switched.
	 */
	public synchronized void switchDebugLog(String filename, String vendor_daemon)
			throws FlexlmException {
		if (connected && !this.vendor.equals(vendor_daemon)) {
			throw new FlexlmException(LM_WRONGVENDOR, 3091);
		}
		this.vendor = vendor_daemon;

		sendMessage(new SwitchDebuglogMessage(filename));
		handleSwitchResponse(receiveMessage());
	}

	private void handleSwitchResponse(Message msg) throws FlexlmException {

		switch (msg.getType()) {
		case Message.OK:
			break;
		default:
			int ret = msg.getIntData();
			// A non-OK reply's int data in the range -92 to -1 is passed through as the error
			// code; anything else becomes -527. For example, -15 is rethrown as -15, while 5 gives
			// -527.
			if (ret < 0 && ret >= MIN_SERVER_ERROR) { // known FLEXlm error code
				throw new FlexlmException(ret, 3083);
			}
			throw new FlexlmException(LM_SWITCHERR, 3084);
		}
	}

	/**
	 * Causes the given vendor daemon to reread its license file.
	 * 
	 * @param vendor_daemon
	 *            The name of the vendor daemon name to reread.
	 */
	public synchronized void rereadLicenses(String vendor_daemon)
			throws FlexlmException {
		if (connected && !vendor.equals(vendor_daemon)) {
			throw new FlexlmException(LM_WRONGVENDOR, 3088);
		}
		vendor = vendor_daemon;

		sendMessage(new ShutdownMessage(connectionData.getUsername(),
				connectionData.getHostname(), vendor_daemon));

		Message msg = receiveMessage();

		switch (msg.getType()) {
		case Message.TRY_ANOTHER:
			throw new FlexlmException(LM_BADPARAM, 3081);
		case Message.NOT_ADMIN:
			throw new FlexlmException(LM_NOTLICADMIN, 3080);
		case Message.OK:
			break;
		default:
			throw new FlexlmException(LM_BADCOMM, 3082);
		}
	}

	/**
	 * Checks if the given feature is queued for a checkout.
	 * 
	 * @param fspec
	 *            The feature to check.
	 * @return true if no feature-available message has arrived for the
	 *         feature, false otherwise.
	 */
	public synchronized boolean checkoutQueued(FeatureSpecifier fspec)
			throws FlexlmException {
		// Does not block. A matching message is consumed, so the next call reports queued again
		// until another one arrives.
		boolean queued = false;
		if (readFeatAvail(fspec.getName(), false) == null)
			queued = true;

		return queued;
	}

	/**
	 * Has no effect for license server connections.
	 * 
	 * @param setbackOK
	 *            ignored
	 */
	public void enableDateSetbackDetection(boolean setbackOK) {
		// intentionally blank
	}

	// get list of features without authenticating them. Use this routine to
	// quickly get the list of feature candidates (i.e. matching req'd vendor
	// etc.) and authenticate later.
	private synchronized LinkedList getUnauthenticated(String feature_name)
			throws FlexlmException {
		String last_inc = null;
		LinkedList featlines = new LinkedList();

		// The license text is fetched in portions. Each request is "P=" followed by the position
		// token from the previous reply, and the first request is a bare "P=". Paging stops on a
		// "NOMORE" reply or once the returned position is "ffffffff".
		while (true) {
			String sub_lfdata_req = "P=";
			if (last_inc != null)
				sub_lfdata_req += last_inc;

			// "ffffffff" marks the last portion
			if (last_inc == null || !last_inc.equalsIgnoreCase("ffffffff")) {
				String licfilesec = getLfData(new VDInfoMessage(feature_name,
						sub_lfdata_req));

				if (licfilesec.equalsIgnoreCase("NOMORE")) {
					break;
				}

				// the first token is the position for the next request, so get
				// rid of it.
				StringTokenizer st = new StringTokenizer(licfilesec);
				last_inc = st.nextToken();
				String licdatasec = licfilesec.substring(last_inc.length());

				LicenseCertificate licCert = null;
				try {
					licCert = new LicenseCertificate(new StringReader(
							licdatasec), null, vInfo);
				} catch (IOException exc) {
					throw new FlexlmException(LM_INTERNALERROR, 3044);
				}
				featlines.addAll(licCert.getFeatures());

				// Upgrades in this portion are applied to every feature line gathered so far,
				// including earlier portions. The upgrade lines are then kept as well.
				if (licCert.getUpgrades().size() > 0 && featlines.size() > 0) {

					// if there are any upgrades from this portion of the
					// license, and we have gotten a base feature, try to apply
					// them.
					UpgradeLine.applyUpgrades(featlines, licCert.getUpgrades());
				}
				featlines.addAll(licCert.getUpgrades());
			} else {
				break;
			}
		}

		return featlines;
	}

	// now verify the authenticity of the given feature -- returns null if not
	// authentic, else authenticated FeatureLine
	private synchronized FeatureLine getAuthenticated(String feature_name,
			String feature_ident) throws FlexlmException {
		FeatureLine flpure = null;

		String lfd = getLfData(new VDInfoMessage(feature_name, feature_ident));
		if (lfd == null) { // the pure authenticator data returns null if the
							// feature is not authentic.
			return null;
		}

		// the returned data has no SERVER line.
		lfd = addServerLine(lfd); // add fake SERVER line

		LicenseGroup lfGroup = new LicenseGroup(new StringReader(lfd), vInfo);
		FeatureLine[] featAvails = lfGroup.getFeaturesAvailable();
		if (featAvails != null) {
			for (int ft = 0; ft < featAvails.length; ft++) {
				if (featAvails[ft].getFeatureIdentifier().equals(feature_ident)) {
					flpure = featAvails[ft];
					// Lines are matched by identifier only, so the requested name is put back on
					// the result.
					flpure.setName(feature_name);
					break;
				}
			}
		}

		return flpure;
	}

	protected void setupHeartbeat(License lic) throws FlexlmException {
		if (autoHeartbeatThread != null) {
			return;
		}
		// initialize heartbeat settings from the connection data
		connectionData.initHeartbeat(this);
		startHeartbeat();
	}

	/**
	 * Gets the "name" of the object -- for LicenseServer, this is the port@hostname
	 * @return the port@host name
	 */
	public String getName() {
		return portAtHost;
	}

	/**
	 * Called only from tryCheckout, which holds the lock for the getAuthenticated exchange.
	 */
	private Feature checkoutOK(OKMessage okmsg, License checkoutLicense)
			throws FlexlmException {
		byte[] data = okmsg.getData();
		if (data == null)
			throw new FlexlmException(LM_INTERNALERROR, 3013);

		String ls_data = new String(data);

		// have to skip over the first 2 characters of the message data.
		String licdatasec = ls_data.substring(2);

		LicenseCertificate licCert = null;
		try {
			licCert = new LicenseCertificate(
					new StringReader(licdatasec), null, vInfo);
		} catch (IOException exc) {
			throw new FlexlmException(LM_INTERNALERROR, 3045);
		}
		LinkedList licList = licCert.getFeatures();
		// Falls back to upgrade lines when the OK data holds no feature lines.
		if (licList.size() == 0) {
			licList = licCert.getUpgrades();
			if (licList.size() == 0) {
				throw new FlexlmException(LM_INTERNALERROR, 3049);
			}
		}

		LicenseElement firstFeatureLine = (FeatureLine) licList.getFirst();

		String feature_name = firstFeatureLine.getName();
		if (feature_name == null)
			throw new FlexlmException(LM_INTERNALERROR, 3016);

		// now authenticate this feature by re-getting the feature line

		String ident = firstFeatureLine.getFeatureIdentifier();
		// The feature line in the OK reply is not used directly. It is fetched again through
		// getAuthenticated, and failing that, the checkout is refused with -510.
		FeatureLine fl = getAuthenticated(feature_name, ident);
		if (fl == null) {
			throw new FlexlmException(LM_FEATUREBADONSERVER, 3046);
		}

		Feature feat = fl.createFeature(this);
		return feat;
	}

	/*
	 * Queued feature has returned - throw an exception to the client if the
	 * queue mode is 2; otherwise wait until a feature/package is available
	 * and then return it.
	 */
	private Feature processQueuedFeature(int queue, String feature_name,
			QueuedMessage queueMessage) throws FlexlmException {

		FeatureLine fl = getAuthenticated(feature_name, queueMessage
				.getFeatureIdentifier());
		if (fl == null) {
			throw new FlexlmException(LM_FEATUREBADONSERVER, 3056);
		}
		Feature feat = fl.createFeature(this);

		if (queue == ASYNCH_QUEUE)
			throw new FlexlmQueuedException(LM_ENTEREDQUEUE, 3057, feat);

		// Blocks until a feature-available message for this name, or for any queued package,
		// arrives. The Feature returned is the one authenticated when the request was queued.
		while (readFeatAvail(feature_name, true) == null) {
			// only other features' messages were queued: wait for the next one
			fillMessageQueue(Message.FEATURE_AVAILABLE, true);
		} // this is a blocking
			// call - return when
			// we get a msg

		return feat;
	}

	private String addServerLine(String lfdata) {
		// Add a fake SERVER line for each token of the first line,
		// always using this_host.

		int index = lfdata.indexOf("\n");
		if (index == -1)
			return lfdata; // just return the unmodified data - it may throw an
							// exception

		String hostline = lfdata.substring(0, index);
		String license = lfdata.substring(index + 1);

		StringBuffer pureData = new StringBuffer();
		StringTokenizer st = new StringTokenizer(hostline);
		while (st.hasMoreTokens()) {
			String ht = st.nextToken();
			pureData.append("SERVER this_host " + ht + "\n");
		}
		pureData.append(license);

		return new String(pureData);
	}

	private synchronized void processNeedHostId(NeedHostIdMessage msg)
			throws FlexlmException {
		// offset indexes the current host ids of the requested type. Past the end, "NOMORE" is
		// sent instead; for example, with 2 ids and offset 2 the reply is "NOMORE".
		String hostid = "NOMORE";

		int hostidType = msg.getHostIdType();
		int offset = msg.getOffset();

		HostId[] hids = HostId.getCurrentTypeHostIds(hostidType, vInfo,
				connectionData);

		if (hids != null && offset < hids.length) {
			hostid = hids[offset].toString();
		}

		HostIdMessage resp = new HostIdMessage(hostidType, hostid);
		sendMessage(resp);

		// expect an OK response
		if (receiveMessage().getType() != Message.OK) {
			throw new FlexlmException(LM_NOTTHISHOST, 3047);
		}
	}

	private synchronized void handshake(VendorInfo vInfo) throws FlexlmException {
		handshakeInProgress = true;
		HandshakeMessage hs = new HandshakeMessage(vInfo);
		sendMessage(hs);
		Message rsp = receiveMessage();
		if (rsp.getType() != Message.HANDSHAKE) {
			throw new FlexlmException(LM_BADCOMM, 3021);
		}
		HandshakeMessage hsRsp = (HandshakeMessage) rsp;
		// The key is derived from both the handshake sent and the reply. Every later send and
		// receive on this connection uses it.
		encryption = hsRsp.getEncryption(hs);
		handshakeInProgress = false;
	}

	private HelloMessage createHelloMessage() {
		HelloMessage hm = new HelloMessage(vendor);

		hm.setUsername(connectionData.getUsername());
		hm.setHostname(connectionData.getHostname());
		hm.setDisplay(connectionData.getDisplay());
		hm.setServerTimeout(connectionData.getServerTimeout());

		return hm;
	}

	// returns license file data or a portion of the license file
	private synchronized String getLfData(VDInfoMessage vdim)
			throws FlexlmException {

		sendMessage(vdim);

		Message msg = receiveMessage();
		// Any other reply returns null rather than throwing.
		if (msg.getType() != Message.LICENSE_FILE_DATA)
			return null; // indicates that request was not allowed by server
							// (e.g. not authentic feature).

		LicenseFileDataMessage lfmsg = (LicenseFileDataMessage) msg;
		byte[] data = lfmsg.getLicenseFileData();
		String rsp = null;
		try {
			// ISO-8859-1 maps each byte to exactly one char, so the license bytes come through
			// unaltered.
			rsp = new String(data, CHARACTER_ENCODING);
		} catch (UnsupportedEncodingException exc) {
			throw new RuntimeException("encoding unsupported" + CHARACTER_ENCODING);
		}

		return rsp;
	}

	private synchronized void sendMessage(Message message)
			throws FlexlmException {
		if (!connected) {
			connect();
		}

		// The handshake happens only once a checkout has set doHandshake, and once per connection
		// because encryption becomes nonzero afterwards. errorDisconnect resets encryption to 0,
		// so the first send after a reconnect handshakes again. handshakeInProgress stops
		// handshake's own sendMessage call from recursing back into here.
		if (doHandshake && encryption == 0 && !handshakeInProgress) {
			handshake(vInfo);
		}

		try {
			message.send(outStream, encryption);
		} catch (IOException exc) {
			errorDisconnect();
			throw new FlexlmException(LM_CANTSEND, 3019, exc.getMessage());
		}
	}

	// this call blocks until a response message is available
	private Message receiveMessage() throws FlexlmException {
		// Callers hold this object's lock, so the head of the queue is taken as the single reply
		// to the request the caller just sent.
		if (receiveMessageQueue.size() == 0) {
			fillMessageQueue((byte) 0, true);
		}

		return (Message) receiveMessageQueue.remove(0);
	}

	/**
	 * Drains every message currently readable. Heartbeat responses only update
	 * lastHeartbeatResponseTime, feature-available messages go to their own queue, and everything
	 * else goes to receiveMessageQueue. Only those two kinds get a nonzero tag, their message
	 * type, so a wantMsgType of 0 stops the blocking wait at the first ordinary reply. After that
	 * the loop keeps reading without waiting until receiveIfAvailable returns null.
	 */
	private void fillMessageQueue(byte wantMsgType, boolean wait)
			throws FlexlmException {
		try {
			Message msg;

			while ((msg = Message.receiveIfAvailable(inStream, encryption, wait)) != null) {
				byte msgType = 0;
				// check if it's an FA or HbRsp message
				// and route it to the appropriate place
				if (msg instanceof HeartbeatResponseMessage) {
					msgType = Message.HEARTBEAT_RESPONSE;
					lastHeartbeatResponseTime = System.currentTimeMillis();
				} else if (msg instanceof FeatureAvailableMessage) {
					msgType = Message.FEATURE_AVAILABLE;
					featureAvailableMessageQueue.addElement(msg);
				} else {
					receiveMessageQueue.addElement(msg);
				}
				if (wait && msgType == wantMsgType) {
					wait = false; // we don't want to stay in this blocking loop any longer
				}
				// short wait with no timeout
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
		} catch (IOException exc) {
			// A read failure marks the connection lost, which moves the checked-out licenses onto
			// the reconnect list before the error reaches the caller.
			errorDisconnect();
			throw new FlexlmException(LM_CANTRECEIVE, 3018, exc.getMessage());
		}
	}

	/**
	 * Gets the last time that a heartbeat response was received from the
	 * server.
	 * 
	 * @return the timestamp for the last heartbeat response in millis from 1970
	 *         (value suitable for constructing a Date object
	 * @throws FlexlmException
	 */
	public synchronized long getLastHeartbeatResponseTime() throws FlexlmException {
		// Drains without waiting, which also queues any ordinary replies that are already
		// readable.
		if (connected) {
			fillMessageQueue(Message.HEARTBEAT_RESPONSE, false);
		}
		return lastHeartbeatResponseTime;
	}

	private FeatureAvailableMessage readFeatAvail(String featureName,
			boolean blocking) throws FlexlmException {
		FeatureAvailableMessage head = null;
		// An empty queue is refilled, waiting for a message when blocking. A non-blocking call
		// always drains what is readable, as the queue may hold only other features' messages.
		if (featureAvailableMessageQueue.size() == 0 || !blocking) {
			fillMessageQueue(Message.FEATURE_AVAILABLE, blocking);
		}

		// look for matching feature - return it if found, else null
		synchronized (featureAvailableMessageQueue) {
			for (int i = 0; i < featureAvailableMessageQueue.size(); i++) {
				FeatureAvailableMessage fa = (FeatureAvailableMessage) featureAvailableMessageQueue
						.elementAt(i);
				String fname = fa.getFeatureName();
				// A queued-package message matches any feature name. Only the first match is
				// removed from the queue.
				if (fname.equals(featureName) || fa.queuedPackage()) {
					head = fa;
					featureAvailableMessageQueue.remove(fa);
					break;
				}
			}
		}
		return head;
	}

	/**
	 * Clearing encryption forces a new handshake after reconnecting. Moving the checked-out
	 * licenses to licensesToReconnect lets the heartbeat's reconnectLicenses check them out again.
	 */
	private synchronized void errorDisconnect() {
		connected = false;
		encryption = 0;
		closeSocket();
		// move any checked out licenses to the reconnect list
		if (getCheckedOutLicenseCount() > 0) {
			if (licensesToReconnect == null)
				licensesToReconnect = new Vector();
			while (getCheckedOutLicenseCount() > 0) {
				License lic = (License) licensesCheckedOut.remove(0);
				licensesToReconnect.add(lic);
			}
		}
		if (DEBUG_COMM) {
			int lcount = 0;
			if (licensesToReconnect != null)
				lcount = licensesToReconnect.size();
			System.out.println("Lost connection, licenses to reconnect="
					+ lcount);
		}
	}

	private void closeSocket() {
		try {
			socket.close();
		} catch (IOException exc) {
		}
		socket = null;
	}

	// override LicenseSource methods to ensure that licensesToReconnect
	// does not get into an invalid state from
	// checking them back in.
	protected synchronized void addCheckedOutLicense(License license) {
		super.addCheckedOutLicense(license);
		if (licensesToReconnect != null) {
			licensesToReconnect.remove(license);
		}
	}

	protected synchronized void removeCheckedOutLicense(License license) {
		super.removeCheckedOutLicense(license);
		if (licensesToReconnect != null) {
			licensesToReconnect.remove(license);
		}
	}

	protected synchronized int getCheckedOutLicenseCount() {
		return super.getCheckedOutLicenseCount();
	}

	protected synchronized int getLicensesToReconnectCount() {
		if (licensesToReconnect == null)
			return 0;
		return licensesToReconnect.size();
	}

	// Heartbeat support methods

	/**
	 * Set the state of the heartbeatBlocked flag. If the flag is set, then
	 * SDK heartbeats are blocked from reaching the server, but the client
	 * can continue its normal operation. This is useful for simulating
	 * server time-out and tracing reconnection behavior.
	 * @param state true if the heartbeats are to be blocked
	 */
	public void setHeartbeatBlocked(boolean state) {
		heartbeatBlocked = state;
	}

	/**
	 * Returns the state of the heartbeatsBlocked flag.
	 * @return true if heartbeats are being blocked
	 */
	public boolean isHeartbeatBlocked() {
		return heartbeatBlocked;
	}

	/**
	 * Returns the minimum heartbeat interval for this class
	 * @return the minimum heartbeat interval in seconds
	 */
	public int getMinimumHeartbeatInterval() {
		if (ALLOW_SHORT_INTERVALS)
			return 1;
		return 20;
	}

	/**
	 * 0 disables heartbeats, and 1 to 19 is refused unless short intervals are allowed. Changing
	 * from 0 to a positive value starts the thread only while connected.
	 */
	public void setHeartbeatInterval(int howOften) throws FlexlmException {
		int oldValue = heartbeatInterval;
		if (!ALLOW_SHORT_INTERVALS && howOften < 20
				&& howOften > 0)
			throw new FlexlmException(LM_BADPARAM, 3050);
		heartbeatInterval = howOften;
		if (oldValue > 0 && heartbeatInterval == 0)
			stopHeartbeat();
		else if (oldValue == 0 && heartbeatInterval > 0 && isConnected()) {
			startHeartbeat();
		}
	}

	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public void setRetryInterval(int howOften) throws FlexlmException {
		if (!ALLOW_SHORT_INTERVALS && howOften < 20
				&& howOften > 0)
			throw new FlexlmException(LM_BADPARAM, 3051);
		retryInterval = howOften;
	}

	public int getRetryInterval() {
		return retryInterval;
	}

	/**
	 * Values below 1 fall back to the default of 5.
	 */
	public void setRetryLimit(int howMany) {
		if (howMany < 1)
			howMany = 5;
		retryLimit = howMany;
	}

	public int getRetryLimit() {
		return retryLimit;
	}

	/**
	 * Copy-on-write: the fire methods iterate the current array without taking the lock. A
	 * listener already present (same reference) is ignored.
	 */
	public synchronized void addHeartbeatListener(HeartbeatListener listener) {
		if (findHeartbeatListener(listener) >= 0)
			return;
		int oldLen = heartbeatListeners.length;
		HeartbeatListener[] listeners = new HeartbeatListener[oldLen + 1];
		System.arraycopy(heartbeatListeners, 0, listeners, 0, oldLen);
		listeners[oldLen] = listener;
		heartbeatListeners = listeners;
	}

	public synchronized void removeHeartbeatListener(HeartbeatListener listener) {
		int index = findHeartbeatListener(listener);
		if (index < 0)
			return;

		// Craft new array
		int oldLen = heartbeatListeners.length;
		HeartbeatListener[] listeners = new HeartbeatListener[oldLen - 1];
		if (index > 0)
			System.arraycopy(heartbeatListeners, 0, listeners, 0, index);
		if (oldLen > index + 1)
			System.arraycopy(heartbeatListeners, index + 1, listeners, index,
					oldLen - index - 1);
		heartbeatListeners = listeners;
	}

	public HeartbeatListener[] getHeartbeatListeners() {
		return heartbeatListeners;
	}

	/**
	 * Order matters. The previous response must be read before sendHeartbeatMessage overwrites
	 * latestHeartbeatSentTime. The send may itself reconnect or mark the link lost before
	 * reconnectLicenses runs. Being connected afterwards resets the count, so it only grows while
	 * disconnected. This method differs from sendHeartbeat only in firing reconnect events.
	 */
	public int doHeartbeat() {
		// check for blocked, or less than minimum from last send time
		if (cantSendHeartbeat())
			return unAckHeartbeatCount;
		getPreviousHeartbeatResponse();
		sendHeartbeatMessage();
		reconnectLicenses(true);
		if (isConnected())
			unAckHeartbeatCount = 0;
		return unAckHeartbeatCount;
	}

	public int sendHeartbeat() {
		if (cantSendHeartbeat())
			return unAckHeartbeatCount;
		getPreviousHeartbeatResponse();
		sendHeartbeatMessage();
		reconnectLicenses(false);
		if (isConnected())
			unAckHeartbeatCount = 0;
		return unAckHeartbeatCount;
	}

	/**
	 * One throttle applies to automatic and manual calls alike. For example, a manual call 5
	 * seconds after an automatic one is skipped under the 20-second minimum and returns the
	 * current unacknowledged count.
	 */
	private boolean cantSendHeartbeat() {
		if (isHeartbeatBlocked())
			return true;
		if (System.currentTimeMillis() - latestHeartbeatSentTime < getMinimumHeartbeatInterval() * 1000)
			return true;
		return false;
	}

	/**
	 * reconnectTimes is appended in time order, so this walks back from the newest entry until one
	 * is older than the window. For example, reconnects at 1, 3 and 10 minutes ago with
	 * intervalMinutes 5 return 2. The 60L multiplier keeps the arithmetic in long.
	 */
	public int getReconnects(int intervalMinutes) {
		long now = new Date().getTime();
		long tooOld = now - intervalMinutes * 60L * 1000;
		int tail = reconnectTimes.size() - 1;
		int head = tail;
		while (head >= 0 && ((Long) reconnectTimes.elementAt(head)).longValue() >= tooOld)
			head--;
		return tail - head;
	}

	// return index of listener, or -1 if listener not found
	private int findHeartbeatListener(HeartbeatListener listener) {
		for (int i = 0; i < heartbeatListeners.length; i++)
			if (heartbeatListeners[i] == listener)
				return i;
		return -1;
	}

	// starts an autoheartbeat thread
	protected synchronized void startHeartbeat() {
		if (DEBUG_HEARTBEAT) {
			System.out.println("LicenseServer.startHeartbeat");
			if (autoHeartbeatThread != null) {
				System.out.println("  already running");
			}
		}
		// A heartbeat is sent immediately, even when the thread is already running. No thread is
		// started while the interval is 0.
		sendHeartbeatMessage();
		if (autoHeartbeatThread != null)
			return;
		if (getHeartbeatInterval() == 0)
			return;
		stopHeartbeatFlag = false;
		autoHeartbeatThread = new Thread("FLEXlm Heartbeat") {
			public void run() {
				runHeartbeat();
			}
		};
		// A daemon thread, so it never keeps the JVM alive on its own.
		autoHeartbeatThread.setDaemon(true);
		autoHeartbeatThread.start();
	}

	protected synchronized void stopHeartbeat() {
		if (DEBUG_HEARTBEAT) {
			System.out.println("LicenseServer.stopHeartbeat");
			if (autoHeartbeatThread == null) {
				System.out.println("  already stopped");
			}
		}
		if (autoHeartbeatThread == null)
			return;
		// The flag is what ends runHeartbeat. interrupt only cuts the sleep short, and the 10 ms
		// join may return before the thread exits. This can run on the heartbeat thread itself via
		// reconnectLicenses, and the flag still ends its loop.
		stopHeartbeatFlag = true;
		autoHeartbeatThread.interrupt();
		try {
			autoHeartbeatThread.join(10); // no guarantee!
		} catch (InterruptedException e) {
		}
		autoHeartbeatThread = null;
	}

	protected void runHeartbeat() {
		if (DEBUG_HEARTBEAT)
			System.out.println("Heartbeat thread starting");
		while (!stopHeartbeatFlag) {
			try {
				// Sleeps for the heartbeat interval while connected and for the retry interval
				// while disconnected.
				int interval = getHeartbeatInterval();
				if (!isConnected()) {
					interval = getRetryInterval();
				}
				Thread.sleep(interval * 1000);
			} catch (InterruptedException e) {
			}
			// Rechecked after waking, so an interrupt from stopHeartbeat never triggers one more
			// heartbeat.
			if (!stopHeartbeatFlag)
				doHeartbeat();
		}
		if (DEBUG_HEARTBEAT)
			System.out.println("Heartbeat thread finishing");
	}

	// send a heartbeat message to the server; also record the time the message
	// was sent
	protected void sendHeartbeatMessage() {
		HeartbeatMessage hm = new HeartbeatMessage();
		previousHeartbeatSentTime = latestHeartbeatSentTime;
		latestHeartbeatSentTime = System.currentTimeMillis();
		try {
			sendMessage(hm);
		} catch (FlexlmException exc) {
			// ignore for now, we have made a reconnect attempt
		}
	}

	// read any pending heartbeat response; if it arrived after the last send,
	// the heartbeat has been acknowledged.
	protected void getPreviousHeartbeatResponse() {
		try {
			latestHeartbeatReceivedTime = getLastHeartbeatResponseTime();
		} catch (FlexlmException exc) {
		}
		// A response counts only if it arrived after the most recent send; otherwise the heartbeat
		// stays unacknowledged.
		if (latestHeartbeatReceivedTime > latestHeartbeatSentTime)
			unAckHeartbeatCount = 0;
		else
			unAckHeartbeatCount++;
	}

	// Fire the HeartbeatEvent to all listeners, or the default handler if
	// there are none.
	protected void fireReconnectAttempted(License lic, int attemptCount) {
		HeartbeatEvent he = new HeartbeatEvent(this, lic, lic.getFeature(),
				attemptCount);
		// With no listeners, the default handler runs. Registering any listener replaces all three
		// defaults.
		if (heartbeatListeners.length == 0) {
			defaultReconnectAttempted(he);
			return;
		}
		for (int i = 0; i < heartbeatListeners.length; i++) {
			heartbeatListeners[i].reconnectAttempted(he);
		}
	}

	protected void fireReconnectSucceeded(License lic, int attemptCount) {
		HeartbeatEvent he = new HeartbeatEvent(this, lic, lic.getFeature(),
				attemptCount);
		if (heartbeatListeners.length == 0) {
			defaultReconnectSucceeded(he);
			return;
		}
		for (int i = 0; i < heartbeatListeners.length; i++) {
			heartbeatListeners[i].reconnectSucceeded(he);
		}
	}

	protected void fireReconnectFailed(License lic, Feature feature,
			int attemptCount) {
		HeartbeatEvent he = new HeartbeatEvent(this, lic, feature, attemptCount);
		if (heartbeatListeners.length == 0) {
			defaultReconnectFailed(he);
			return;
		}
		for (int i = 0; i < heartbeatListeners.length; i++) {
			heartbeatListeners[i].reconnectFailed(he);
		}
	}

	// default behavior of reconnect attempt - do nothing
	protected void defaultReconnectAttempted(HeartbeatEvent hev) {
	}

	// default behavior of reconnect success - do nothing
	protected void defaultReconnectSucceeded(HeartbeatEvent hev) {
	}

	// default behavior of reconnect failure - exit with status code 1
	protected void defaultReconnectFailed(HeartbeatEvent hev) {
		License lic = hev.getLicense();
		FeatureSpecifier fs = lic == null ? null : lic.getFeatureSpecifier();
		String fname = fs == null ? "(no name)" : fs.getName();
		System.out.println("Reconnect failed for " + fname);
		// With no listeners registered, a failed reconnect ends the whole JVM with status 1.
		System.exit(1);
	}

	/*
	 * finalize just tries to close anything that may have been left open for
	 * locking or socket reasons.
	 */
	protected void finalize() {
		try {
			inStream.close();
			outStream.close();
		} catch (IOException exc) {
		}
		closeSocket();
	}
}
