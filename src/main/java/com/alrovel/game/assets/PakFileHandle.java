/*
 * Presents one entry of a LibIO pak archive as a libGDX FileHandle, keyed by its path with any
 * mount prefix stripped. The contents are reached through a LibIO.PakFile: mapPakFile maps the
 * entry by that key, and address, asByteBuffer, length and read all go through that PakFile. close
 * unmaps it, so the handle fits try-with-resources. A classpath handle built from the raw path
 * answers only parent and type. The path, name, bulk-read, write, listing and filesystem calls
 * throw IllegalStateException, so code given this handle must use read() or the mapped buffer.
 */
package com.alrovel.game.assets;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.codedisaster.dico.LibIO;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * File handle for a single file inside a pak archive. Most file operations are unsupported.
 */
public class PakFileHandle extends FileHandle implements AutoCloseable {

	/**
	 * Built from the uncleansed path and used only by parent and type.
	 */
	private final FileHandle file;

	private final LibIO.PakFile pakFile;
	private final LibIO.Pak pakArchive;
	/**
	 * The archive key: exists and mapPakFile look up by it, and equals and hashCode compare only
	 * it.
	 */
	private final String pakFilePath;

	public PakFileHandle (LibIO.Pak archive, String path) {
		file = Gdx.files.classpath(path);

		pakArchive = archive;
		pakFile = new LibIO.PakFile(archive);
		// Nothing is mapped here; PakFileReader calls mapPakFile before it hands the handle to a
		// consumer.
		pakFilePath = cleanse(path);
	}

	@Override
	public boolean equals (Object obj) {
		// The archive is not compared, so entries with the same path in different archives are
		// equal.
		if (obj instanceof PakFileHandle) {
			return pakFilePath.equals(((PakFileHandle) obj).pakFilePath);
		}
		return false;
	}

	@Override
	public int hashCode () {
		return pakFilePath.hashCode();
	}

	private static String cleanse (String fileName) {
		// Drops everything up to and including the first ":/", so "base:/maps/a.dcf" becomes
		// "maps/a.dcf". A path that starts with ":/" (index 0), or has none, is kept as is.
		int mount = fileName.indexOf(":/");
		if (mount > 0) {
			return fileName.substring(mount + 2);
		}
		return fileName;
	}

	@Override
	public void close() {
		// Unmapping on close lets try-with-resources release the mapping once a consumer is done.
		unmapPakFile();
	}

	public void mapPakFile() {
		pakFile.map(pakFilePath);
	}

	public void unmapPakFile() {
		pakFile.unmap();
	}

	public long address() {
		return pakFile.address();
	}

	public ByteBuffer asByteBuffer() {
		return pakFile.asByteBuffer();
	}

	@Override
	public boolean exists () {
		return pakArchive.fileExists(pakFilePath);
	}

	@Override
	public long length () {
		return pakFile.size();
	}

	@Override
	public InputStream read () {
		return new InputStream() {
			// The buffer is fetched once, when the stream is made, and remain counts down from its
			// remaining bytes.
			final ByteBuffer buffer = pakFile.asByteBuffer();
			long remain = buffer.remaining();

			// Only the single-byte read is overridden, so InputStream's bulk reads fetch one byte
			// per call.
			@Override
			public int read () throws IOException {
				// End of stream is reported as -1, as InputStream requires.
				if (remain == 0) {
					return -1;
				}

				byte value = buffer.get();
				--remain;
				// Masked so that bytes 0x80..0xFF come back as 128..255, not as negative values
				// that could look like end of stream.
				return ((int)value) & 0xff;
			}
		};
	}

	@Override
	public FileHandle parent () {
		return file.parent();
	}

	@Override
	public Files.FileType type () {
		return file.type();
	}

	@Override
	public String toString () {
		return pakFilePath;
	}

	@Override
	public File file () {
		// There is no java.io.File for an archive entry.
		throw new IllegalStateException();
	}

	@Override
	public String path () {
		throw new IllegalStateException();
	}

	@Override
	public String pathWithoutExtension() {
		throw new IllegalStateException();
	}

	@Override
	public String name () {
		throw new IllegalStateException();
	}

	@Override
	public String extension () {
		throw new IllegalStateException();
	}

	@Override
	public String nameWithoutExtension () {
		throw new IllegalStateException();
	}

	@Override
	public ByteBuffer map() {
		throw new IllegalStateException();
	}

	@Override
	public ByteBuffer map(FileChannel.MapMode mode) {
		throw new IllegalStateException();
	}

	@Override
	public BufferedInputStream read (int bufferSize) {
		// Buffered reads are not offered, which is why BinaryBlobReader uses read() for pak
		// entries.
		throw new IllegalStateException();
	}

	@Override
	public Reader reader () {
		throw new IllegalStateException();
	}

	@Override
	public Reader reader (String charset) {
		throw new IllegalStateException();
	}

	@Override
	public BufferedReader reader (int bufferSize) {
		throw new IllegalStateException();
	}

	@Override
	public BufferedReader reader (int bufferSize, String charset) {
		throw new IllegalStateException();
	}

	@Override
	public String readString () {
		throw new IllegalStateException();
	}

	@Override
	public String readString (String charset) {
		throw new IllegalStateException();
	}

	@Override
	public byte[] readBytes () {
		throw new IllegalStateException();
	}

	@Override
	public int readBytes (byte[] bytes, int offset, int size) {
		throw new IllegalStateException();
	}

	@Override
	public OutputStream write (boolean append) {
		throw new IllegalStateException();
	}

	@Override
	public OutputStream write (boolean append, int bufferSize) {
		throw new IllegalStateException();
	}

	@Override
	public void write (InputStream input, boolean append) {
		throw new IllegalStateException();
	}

	@Override
	public Writer writer (boolean append) {
		throw new IllegalStateException();
	}

	@Override
	public Writer writer (boolean append, String charset) {
		throw new IllegalStateException();
	}

	@Override
	public void writeString (String string, boolean append) {
		throw new IllegalStateException();
	}

	@Override
	public void writeString (String string, boolean append, String charset) {
		throw new IllegalStateException();
	}

	@Override
	public void writeBytes (byte[] bytes, boolean append) {
		throw new IllegalStateException();
	}

	@Override
	public void writeBytes (byte[] bytes, int offset, int length, boolean append) {
		throw new IllegalStateException();
	}

	@Override
	public FileHandle[] list () {
		throw new IllegalStateException();
	}

	@Override
	public FileHandle[] list (FileFilter filter) {
		throw new IllegalStateException();
	}

	@Override
	public FileHandle[] list (FilenameFilter filter) {
		throw new IllegalStateException();
	}

	@Override
	public FileHandle[] list (String suffix) {
		throw new IllegalStateException();
	}

	@Override
	public boolean isDirectory () {
		// An entry is always reported as a single file.
		return false;
	}

	@Override
	public FileHandle child (String name) {
		throw new IllegalStateException();
	}

	@Override
	public FileHandle sibling (String name) {
		throw new IllegalStateException();
	}

	@Override
	public void mkdirs () {
		throw new IllegalStateException();
	}

	@Override
	public boolean delete () {
		throw new IllegalStateException();
	}

	@Override
	public boolean deleteDirectory () {
		throw new IllegalStateException();
	}

	@Override
	public void emptyDirectory () {
		throw new IllegalStateException();
	}

	@Override
	public void emptyDirectory (boolean preserveTree) {
		throw new IllegalStateException();
	}

	@Override
	public void copyTo (FileHandle dest) {
		throw new IllegalStateException();
	}

	@Override
	public void moveTo (FileHandle dest) {
		throw new IllegalStateException();
	}

	@Override
	public long lastModified () {
		// Like the other filesystem queries, this throws for an entry.
		throw new IllegalStateException();
	}
}
