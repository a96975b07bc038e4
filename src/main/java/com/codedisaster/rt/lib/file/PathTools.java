/*
 * Helpers that split a file name at its last dot to read, strip, replace or insert text before its
 * extension, plus directory creation.
 */
package com.codedisaster.rt.lib.file;

import java.nio.file.Path;
import java.nio.file.Paths;

public class PathTools {

	public static String getFileNameWithoutExtension(Path path) {

		String fileName = path.getFileName().toString();
		int ext = fileName.lastIndexOf('.');

		return (ext >= 0) ? fileName.substring(0, ext) : fileName;
	}

	public static String getFilePathWithoutExtension(Path path) {

		String filePath = path.toString().replace('\\', '/');
		int ext = filePath.lastIndexOf('.');

		// Only a dot after the last separator counts: 'a.b/c' stays whole, while 'a/b.txt' gives
		// 'a/b'; backslashes become forward slashes first.
		return (ext > filePath.lastIndexOf('/')) ? filePath.substring(0, ext) : filePath;
	}

	public static String getExtension(Path path) {

		String fileName = path.getFileName().toString();
		int ext = fileName.lastIndexOf('.');

		return (ext >= 0) ? fileName.substring(ext + 1) : "";
	}

	public static Path expandFileName(Path path, String expand) {

		String ext = getExtension(path);
		Path pathNoExt = removeExtension(path);

		// Inserts text before the extension: 'dir/file.png' with '_2' gives 'dir/file_2.png'.
		return Paths.get(pathNoExt.toString() + expand + (ext.isEmpty() ? "" : "." + ext));
	}

	public static Path removeExtension(Path path) {

		Path parent = path.getParent();
		String fileName = path.getFileName().toString();

		int ext = fileName.lastIndexOf('.');
		if (ext >= 0) {
			fileName = fileName.substring(0, ext);
		}

		path = Paths.get(fileName);
		return (parent != null) ? parent.resolve(path) : path;
	}

	public static Path replaceExtension(Path path, String extension) {

		Path parent = path.getParent();
		String fileName = path.getFileName().toString();

		int ext = fileName.lastIndexOf('.');
		if (ext >= 0) {
			// Keeps everything up to and including the last dot, so 'a.tar.gz' with 'zip' gives
			// 'a.tar.zip'.
			fileName = fileName.substring(0, ext + 1) + extension;
		} else {
			fileName = fileName + "." + extension;
		}

		path = Paths.get(fileName);
		return (parent != null) ? parent.resolve(path) : path;
	}

	public static boolean mkdirs(Path path) {

		// Returns false both when creation fails and when the directory already exists.
		return path.toFile().mkdirs();
	}
}
