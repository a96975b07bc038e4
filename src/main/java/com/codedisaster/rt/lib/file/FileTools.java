/*
 * Compares the text after a file name's last dot with an extension, ignoring case; names without a
 * dot never match.
 */
package com.codedisaster.rt.lib.file;

import java.io.File;

public class FileTools {

	public static boolean matchesExtension(File file, String extension) {

		String fileName = file.getName();
		int ext = fileName.lastIndexOf('.');

		return (ext >= 0) && fileName.substring(ext + 1).equalsIgnoreCase(extension);
	}
}
