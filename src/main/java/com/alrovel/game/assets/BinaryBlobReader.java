/*
 * Reads the little-endian primitives and int-count-prefixed arrays that BinaryBlobWriter writes,
 * from either a pak entry or an ordinary file. The fixed-size reads share one scratch buffer, and
 * any read that gets fewer bytes than it needs throws IOException.
 */
package com.alrovel.game.assets;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BinaryBlobReader implements AutoCloseable {

    private final InputStream inputStream;
    private final byte[] buffer = new byte[8];

    /**
     * Pak entries need the plain read() stream, since PakFileHandle throws on read(int); other
     * files get a 4096-byte buffered stream.
     */
    protected BinaryBlobReader(FileHandle file) {
        if (file instanceof PakFileHandle) {
            PakFileHandle pakFile = (PakFileHandle) file;
            this.inputStream = pakFile.read();
        } else {
            this.inputStream = file.read(4096);
        }
    }

    @Override
    public void close() throws Exception {
        inputStream.close();
    }

    public boolean readBoolean() throws IOException {
        int result = inputStream.read(buffer, 0, 1);
        // Only 0 or 1 is valid; any other byte throws.
        if (result < 1 || buffer[0] < 0 || buffer[0] > 1) {
            throw new IOException();
        }
        return (buffer[0] > 0);
    }

    public int readByte() throws IOException {
        int result = inputStream.read(buffer, 0, 1);
        if (result < 1) {
            throw new IOException();
        }
        // Masked so that a stored 0xFF returns 255, not -1.
        return buffer[0] & 0xff;
    }

    public int readBytes (OutputStream consumer) throws IOException {
        // The prefix is the byte count, and the bytes go to the consumer one at a time.
        int count = readInt();
        for(int i = 0; i < count; ++i) {
            consumer.write(readByte());
        }
        return count;
    }

    public byte[] readBytes() throws IOException {
        int count = readInt();
        byte[] bytes = new byte[count];
        // Reads repeat until count bytes have arrived; an earlier end of stream throws.
        int result = 0;
        int n;
        while (result < count && (n = inputStream.read(bytes, result, count - result)) > 0) {
            result += n;
        }
        if (result < count) {
            throw new IOException();
        }
        return bytes;
    }

    public short readShort() throws IOException {
        int result = inputStream.read(buffer, 0, 2);
        if (result < 2) {
            throw new IOException();
        }
        // The low byte is masked and the high byte keeps its sign, so 0x34 0x12 gives 0x1234 and
        // 0xFF 0xFF gives -1.
        short value = (short) (buffer[0] & 0xff);
        value |= (buffer[1] << 8);
        return value;
    }

    public byte[] readShorts () throws IOException {
        // The prefix counts shorts, so it is doubled; the raw bytes come back in file order, low
        // byte first.
        int count = readInt() * 2;
        byte[] bytes = new byte[count];
        int result = 0;
        int n;
        while (result < count && (n = inputStream.read(bytes, result, count - result)) > 0) {
            result += n;
        }
        if (result < count) {
            throw new IOException();
        }
        return bytes;
    }

    public int readInt() throws IOException {
        int result = inputStream.read(buffer, 0, 4);
        if (result < 4) {
            throw new IOException();
        }
        // Bytes 0x78 0x56 0x34 0x12 give 0x12345678.
        int value = buffer[0] & 0xff;
        value |= (buffer[1] & 0xff) << 8;
        value |= (buffer[2] & 0xff) << 16;
        value |= (buffer[3] & 0xff) << 24;
        return value;
    }

    public float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    public void readFloats (float[] values, int offs) throws IOException {
        // Fills values from offs onward, so the array must hold offs + count entries.
        int count = readInt();
        for(int i = offs; i < offs + count; ++i) {
            values[i] = readFloat();
        }
    }
}
