/*
 * Writes an address's raw bytes into a buffer, then flips the buffer so the caller can read them.
 */
package com.codedisaster.rt.lib.platform;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.nio.ByteBuffer;

public class InetAddressUtils {

	public static void getBytes(ByteBuffer buffer, InetAddress address) {

		if (address instanceof Inet4Address) {

			// The four shifts write this int high byte first.
			int ip = address.hashCode();

			buffer.put((byte) ((ip >>> 24) & 0xff));
			buffer.put((byte) ((ip >>> 16) & 0xff));
			buffer.put((byte) ((ip >>> 8) & 0xff));
			buffer.put((byte) (ip & 0xff));

		} else {

			byte[] ip = address.getAddress();
			buffer.put(ip);

		}

		// flip sets the limit to the current position and rewinds to zero.
		buffer.flip();

	}

}
