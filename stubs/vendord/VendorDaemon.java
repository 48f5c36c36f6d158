/*
 * Stand-in for the licence server (vendor daemon) that licsource.LicenseServer talks to, which
 * can't be had here. Written from the client's side of the protocol in comm/ and LicenseServer.
 * It listens on a loopback port, serves one vendor and the licence text of one file, and refuses
 * every checkout. Start it with:
 *
 *   java -cp target/classes vendord.VendorDaemon port vendor seed1 seed2 licence-file [port@host]
 *
 * Port 0 picks a free port, which it prints. The seeds are the vendor's two encryption seeds
 * (decimal or 0x hex); a last port@host answers every hello with a redirect there.
 */
package vendord;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import com.sellevia.flexlm.comm.Message;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.sellevia.flexlm.comm.Message.*;

public class VendorDaemon implements FlexlmConstants {
	private final ServerSocket server;
	private final String vendor;
	private final int seedKey;
	private final String licenseFile;
	private final String redirect;
	private final long startTime = System.currentTimeMillis() / 1000;
	private volatile List<String> lines;
	private String logFile;

	public VendorDaemon(int port, String vendor, int seed1, int seed2, String licenseFile, String redirect)
			throws IOException {
		this.vendor = vendor;
		this.seedKey = seed1 ^ seed2;
		this.licenseFile = licenseFile;
		this.redirect = redirect;
		readLicense();
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public static void main(String[] args) throws IOException {
		VendorDaemon d = new VendorDaemon(Integer.parseInt(args[0]), args[1], Integer.decode(args[2]),
				Integer.decode(args[3]), args[4], args.length > 5 ? args[5] : null);
		System.out.println("listening on port " + d.getPort());
		d.serve();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	/** Serves in a daemon thread until shut down or stopped. */
	public VendorDaemon start() {
		Thread t = new Thread(this::serve, "vendord " + getPort());
		t.setDaemon(true);
		t.start();
		return this;
	}

	public void stop() throws IOException {
		server.close();
	}

	public void serve() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> talk(s), "vendord client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** Logical licence lines: comments dropped, continuation lines joined. */
	private void readLicense() throws IOException {
		List<String> read = new ArrayList<>();
		StringBuilder cur = new StringBuilder();
		for (String l : Files.readAllLines(Paths.get(licenseFile), StandardCharsets.ISO_8859_1)) {
			l = l.trim();
			if (l.startsWith("#"))
				continue;
			boolean more = l.endsWith("\\");
			cur.append(more ? l.substring(0, l.length() - 1) : l).append(' ');
			if (!more && cur.toString().trim().length() > 0) {
				read.add(cur.toString().trim());
				cur.setLength(0);
			}
		}
		lines = read;
	}

	private static String keyword(String line) {
		return line.split("\\s+")[0];
	}

	private static String token(String line, int i) {
		String[] t = line.split("\\s+");
		return i < t.length ? t[i] : "";
	}

	private static boolean isFeature(String line) {
		return keyword(line).equals("FEATURE") || keyword(line).equals("INCREMENT");
	}

	/** The FEATURE, INCREMENT and UPGRADE lines of a feature; with an identifier, those holding it. */
	private List<String> featureLines(String name, String ident) {
		List<String> found = new ArrayList<>();
		for (String l : lines)
			if ((isFeature(l) || keyword(l).equals("UPGRADE")) && token(l, 1).equals(name)
					&& (ident == null || l.contains(ident)))
				found.add(l);
		return found;
	}

	private static int count(String line) {
		String c = token(line, keyword(line).equals("UPGRADE") ? 6 : 5);
		return c.equalsIgnoreCase("uncounted") ? 0 : Integer.parseInt(c);
	}

	/** The host id type a line's HOSTID keyword names, or 0 for none. */
	private static int hostIdType(String line) {
		for (String t : line.split("\\s+")) {
			if (!t.startsWith("HOSTID="))
				continue;
			String id = t.substring("HOSTID=".length());
			String kind = id.contains("=") ? id.substring(0, id.indexOf('=')) : id.toUpperCase();
			switch (kind) {
				case "ANY": return 3;
				case "USER": return 4;
				case "DISPLAY": return 5;
				case "HOSTNAME": return 6;
				case "INTERNET": return 12;
				case "DEMO": return 13;
				default: return id.matches("[0-9a-fA-F]{12}") ? 2 : 1;
			}
		}
		return 0;
	}

	private synchronized void log(String entry) {
		if (logFile == null)
			return;
		try (PrintWriter w = new PrintWriter(new FileWriter(logFile, true))) {
			w.println(new Date() + " " + entry);
		} catch (IOException e) {
			System.err.println("vendord: cannot write log " + logFile + ": " + e.getMessage());
		}
	}

	/** One client connection: a request, then its reply, until the client goes. */
	private void talk(Socket s) {
		int key = 0;
		Set<String> askedHostId = new HashSet<>();
		try (Socket socket = s) {
			InputStream in = socket.getInputStream();
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte[] req;
				try {
					req = Chunk.read(in, key);
				} catch (FlexlmException e) {
					return; // stream ended or a bad checksum
				}
				byte cmd = req[0];
				if (cmd == SWITCH || cmd == SWITCH_REPORT || cmd == NEWREPLOG)
					logFile = Chunk.text(req, 2);
				log((char) cmd + " " + Chunk.text(req, 2));
				switch (cmd) {
					case HELLO:
						String v = Chunk.text(req, 58);
						if (redirect != null)
							new Chunk(TRY_ANOTHER).put(2, 32, redirect.substring(redirect.indexOf('@') + 1))
									.put(35, 9, redirect.substring(0, redirect.indexOf('@'))).send(out, key);
						else if (v.isEmpty() || v.equals(vendor))
							new Chunk(OK).send(out, key);
						else
							new Chunk(WHAT).put(2, 10, "" + LM_NOSERVSUPP).send(out, key);
						break;
					case HANDSHAKE:
						Chunk reply = new Chunk(HANDSHAKE);
						key = reply.handshake(req, seedKey);
						reply.send(out, 0);
						break;
					case DAEMON_INFO:
						daemonInfo(req, out, key);
						break;
					case CHECKOUT:
						String name = Chunk.text(req, 2);
						List<String> fl = featureLines(name, null);
						int type = fl.isEmpty() ? 0 : hostIdType(fl.get(0));
						if (fl.isEmpty())
							new Chunk(NOSUCHFEATURE).send(out, key);
						else if (type != 0 && askedHostId.add(name))
							new Chunk(NEED_HOSTID).put(2, 20, type + " 0").send(out, key);
						else
							new Chunk(NUSERS).put(2, 10, "0").put(13, 10, "" + count(fl.get(0))).send(out, key);
						break;
					case LIST:
						List<String> ul = featureLines(Chunk.text(req, 2), Chunk.text(req, 33));
						new Chunk(NUSERS).put(2, 10, "0").put(13, 10, "" + (ul.isEmpty() ? 0 : count(ul.get(0))))
								.send(out, key);
						break;
					case FORCE_CHECKIN:
					case FORCE_CHECKIN_H:
						new Chunk(NO_USER).send(out, key);
						break;
					case SHUTDOWN:
						new Chunk(OK).send(out, key);
						stop();
						return;
					case REREAD:
						readLicense();
						new Chunk(OK).send(out, key);
						break;
					case HEARTBEAT:
						new Chunk(HEARTBEAT_RESPONSE).send(out, key);
						break;
					case CHECKIN:
					case SENDHOSTID: // a host id sent on request
					case SWITCH:
					case SWITCH_REPORT:
					case NEWREPLOG:
						new Chunk(OK).send(out, key);
						break;
					default:
						new Chunk(WHAT).put(2, 10, "" + LM_BADCOMM).send(out, key);
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** DAEMON_INFO requests: feature list, licence text, a feature's lines, server and feature information. */
	private void daemonInfo(byte[] req, OutputStream out, int key) throws IOException {
		String feature = Chunk.text(req, 3);
		String code = Chunk.text(req, 34);
		switch (req[2]) {
			case GET_FEATLIST:
				Set<String> names = new LinkedHashSet<>();
				for (String l : lines)
					if (isFeature(l))
						names.add(token(l, 1));
				Chunk.sendData(out, key, String.join(" ", names));
				break;
			case GET_CONFIG: // licence text in portions: "P=" position
				List<String> part = featureLines(feature, null);
				int pos = code.length() > 2 ? Integer.parseInt(code.substring(2), 16) : 0;
				if (pos >= part.size())
					Chunk.sendData(out, key, "NOMORE");
				else
					Chunk.sendData(out, key, (pos + 1 < part.size() ? String.format("%08x", pos + 1) : "ffffffff")
							+ " " + part.get(pos) + "\n");
				break;
			case VERIFY_KEY: // a feature's own lines, the server host ids first
				List<String> own = featureLines(feature, code);
				if (own.isEmpty()) {
					new Chunk(NOSUCHFEATURE).send(out, key);
					break;
				}
				StringBuilder hosts = new StringBuilder();
				for (String l : lines)
					if (keyword(l).equals("SERVER"))
						hosts.append(token(l, 2)).append(' ');
				Chunk.sendData(out, key, (hosts.length() > 0 ? hosts.toString().trim() : "ANY") + "\n" + own.get(0) + "\n");
				break;
			case GENERIC_INFO: // server information
				long now = System.currentTimeMillis() / 1000;
				new Chunk(GENERIC_DAEMON_INFO).put(36, 10, "0").put(47, 10, "0").put(76, 1, " ").put(77, 1, " ")
						.put(78, 10, "" + FLEXLM_VERSION).put(89, 10, "" + FLEXLM_REVISION)
						.put(101, 8, Long.toHexString(startTime)).put(110, 8, Long.toHexString(startTime))
						.put(119, 8, Long.toHexString(now)).send(out, key);
				break;
			case FEATURE_INFO: // feature usage: the counts of the file, nothing in use
				List<String> usage = featureLines(feature, code);
				if (usage.isEmpty())
					new Chunk(WHAT).put(2, 10, "" + LM_NOFEATURE).send(out, key);
				else
					new Chunk(FEAT_BUNDLE).put(90, 10, "" + count(usage.get(0))).send(out, key);
				break;
			default:
				new Chunk(WHAT).put(2, 10, "" + LM_BADCOMM).send(out, key);
		}
	}

	/** A message of the protocol; it subclasses Message for its helpers. */
	static final class Chunk extends Message {
		Chunk(byte command) {
			message[COMMAND] = command;
		}

		Chunk put(int offset, int length, String value) {
			copyBytes(message, offset, length, value.getBytes(StandardCharsets.ISO_8859_1));
			return this;
		}

		static byte[] read(InputStream in, int key) throws IOException, FlexlmException {
			return getChunk(in, key);
		}

		/** The zero-terminated text at offset, or "". */
		static String text(byte[] msg, int offset) {
			byte[] b = getByteString(msg, offset);
			return b == null ? "" : new String(b, StandardCharsets.ISO_8859_1);
		}

		/**
		 * LICENSE_FILE_DATA: 134 bytes of data a chunk, each chunk giving the count of the bytes
		 * not yet sent.
		 */
		static void sendData(OutputStream out, int key, String data) throws IOException {
			byte[] b = (data.isEmpty() ? " " : data).getBytes(StandardCharsets.ISO_8859_1);
			for (int sent = 0; sent < b.length; sent += 134) {
				Chunk c = new Chunk(LICENSE_FILE_DATA);
				encodeDecimal(c.message, 2, 10, b.length - sent);
				copyBytes(c.message, 13, 134, b, sent);
				c.send(out, key);
			}
		}

		/**
		 * Fills this reply to a client's handshake: each of its four data items, read with the
		 * seed key, goes back changed as the client expects. Returns the key of the connection.
		 */
		int handshake(byte[] req, int seedKey) {
			int[] fields = { 4, 22, 31, 40 };
			int connectionKey = 0;
			for (int i = 0; i < fields.length; i++) {
				byte[] item = new byte[8];
				System.arraycopy(req, fields[i], item, 0, 8);
				decryptBytes(item, seedKey);
				byte[] hex = getByteString(item, 0);
				int d = hex == null ? 0 : (int) Long.parseLong(new String(hex, StandardCharsets.ISO_8859_1), 16);
				if (i == 0)
					connectionKey = d;
				encodeHex(item, 0, 8, d ^ 0x12ff210);
				encryptBytes(item, seedKey);
				System.arraycopy(item, 0, message, fields[i], 8);
			}
			return connectionKey;
		}
	}
}
