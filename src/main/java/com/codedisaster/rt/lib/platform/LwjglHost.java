/*
 * Host platform variant whose printInfo logs the LWJGL library version.
 */
package com.codedisaster.rt.lib.platform;

import org.lwjgl.Version;
import org.slf4j.Logger;

public final class LwjglHost extends Host.Platform {

	@Override
	void printInfo(Logger log) {
		log.info("LWJGL version: {}", Version.getVersion());
	}

}
