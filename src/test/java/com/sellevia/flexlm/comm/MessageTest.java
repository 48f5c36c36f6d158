/*
 * Round-trips an OK message through a byte stream to test the chunk framing: encryption under a
 * key, the checksum check and the length check on receive.
 */
package com.sellevia.flexlm.comm;

import com.sellevia.flexlm.FlexlmConstants;
import com.sellevia.flexlm.FlexlmException;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class MessageTest implements FlexlmConstants {
	static final int KEY = 0x5a17c3e9;

	/**
	 * Builds one chunk with OK at byte 0 and data at offset 2, and returns the bytes that send
	 * writes for that key.
	 */
	static byte[] okOnTheWire(int key) throws Exception {
		byte[] chunk = new byte[Message.CHUNKSIZE];
		chunk[0] = Message.OK;
		System.arraycopy("data".getBytes(), 0, chunk, 2, 4);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new OKMessage(chunk).send(out, key);
		return out.toByteArray();
	}

	@Test
	void checksumAndEncryptionFrameEachChunk() throws Exception {
		byte[] wire = okOnTheWire(KEY);
		assertEquals(Message.CHUNKSIZE, wire.length);
		// Under a nonzero key the command byte on the wire is no longer OK.
		assertNotEquals(Message.OK, wire[0]);
		OKMessage ok = (OKMessage) Message.receive(new ByteArrayInputStream(wire), KEY);
		assertEquals("data", new String(ok.getData()));
		// A key whose low byte is the command byte turns that byte to zero on the wire.
		int keyLikeOk = KEY & ~0xff | Message.OK;
		byte[] zeroFirst = okOnTheWire(keyLikeOk);
		assertEquals(0, zeroFirst[0]);
		assertInstanceOf(OKMessage.class, Message.receive(new ByteArrayInputStream(zeroFirst), keyLikeOk));

		// Key 0 keeps the chunk plain, so flipping one bit at byte 100 is caught by the checksum,
		// minor 1003.
		byte[] plain = okOnTheWire(0);
		plain[100] ^= 1;
		FlexlmException bad = assertThrows(FlexlmException.class, () -> Message.receive(new ByteArrayInputStream(plain)));
		assertEquals(LM_BADCOMM, bad.getMajor());
		assertEquals(1003, bad.getMinor());
		// A chunk cut short is refused too.
		byte[] shortChunk = java.util.Arrays.copyOf(okOnTheWire(0), 100);
		assertEquals(1017, assertThrows(FlexlmException.class,
				() -> Message.receive(new ByteArrayInputStream(shortChunk))).getMinor());
	}
}
