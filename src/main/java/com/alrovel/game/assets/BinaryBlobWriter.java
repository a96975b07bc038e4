/*
 * Writes primitives in little-endian order, and arrays behind an int count prefix, in the layout
 * that BinaryBlobReader reads back. Output is buffered over a file stream that the constructor
 * opens with retries. close flushes the buffer before it closes the file.
 */
package com.alrovel.game.assets;

import com.badlogic.gdx.files.FileHandle;
import com.alrovel.game.adapter.GameStatics;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BinaryBlobWriter implements AutoCloseable {

    private final FileOutputStream fileOutputStream;
    private final BufferedOutputStream outputStream;

    private final byte[] buffer = new byte[8];

    protected BinaryBlobWriter(FileHandle outputPath) throws FileNotFoundException {
        File file = outputPath.file();
        FileOutputStream fos = null;
        // Allows up to ten attempts to open the file, with a two-second sleep between them. The
        // tenth failure rethrows, and an interrupted sleep just moves on to the next attempt.
        int retries = 10;
        while (fos == null) {
            try {
                fos = new FileOutputStream(file);
            } catch (IOException e) {
                if (--retries < 1) {
                    throw e;
                }
                GameStatics.log.error("failed to open {} - trying {} more times", outputPath.name(), retries);
                try { Thread.sleep(2000); } catch (InterruptedException ie) { };
            }
        }
        this.fileOutputStream = fos;
        this.outputStream = new BufferedOutputStream(this.fileOutputStream);
    }

    @Override
    public void close() throws Exception {
        // The buffered stream itself is never closed, so it must be flushed first; the finally
        // block still closes the file if the flush fails.
        try {
            outputStream.flush();
        } finally {
            fileOutputStream.close();
        }
    }

    public void writeBoolean (boolean value) throws IOException {
        // Stored as 1 or 0, the only values readBoolean accepts.
        buffer[0] = (value ? (byte)1 : (byte)0);
        outputStream.write(buffer, 0, 1);
    }

    public void writeByte (int value) throws IOException {
        // Only 0..255 fits one unsigned byte; a value such as -1 throws rather than wrapping.
        if (value < 0 || value > 255) {
            throw new IllegalArgumentException();
        }

        buffer[0] = (byte)(value & 0xff);
        outputStream.write(buffer, 0, 1);
    }

    public void writeBytes (byte[] values, int offs, int cnt) throws IOException {
        // The prefix is cnt, not the length of the whole array.
        writeInt(cnt);
        outputStream.write(values, offs, cnt);
    }

    public void writeShort (short value) throws IOException {
        buffer[0] = (byte)(value & 0xff);
        buffer[1] = (byte)((value >>> 8) & 0xff);
        outputStream.write(buffer, 0, 2);
    }

    public void writeShorts (short[] values, int offs, int cnt) throws IOException {
        // The prefix counts shorts, which readShorts doubles into a byte count.
        writeInt(cnt);
        for (int i = offs; i < offs + cnt; ++i) {
            writeShort(values[i]);
        }
    }

    public void writeInt (int value) throws IOException {
        // 0x12345678 is written as 78 56 34 12.
        buffer[0] = (byte)(value & 0xff);
        buffer[1] = (byte)((value >>> 8) & 0xff);
        buffer[2] = (byte)((value >>> 16) & 0xff);
        buffer[3] = (byte)((value >>> 24) & 0xff);
        outputStream.write(buffer, 0, 4);
    }

    public void writeFloat (float value) throws IOException {
        // Raw bits keep NaN payloads unchanged.
        writeInt(Float.floatToRawIntBits(value));
    }

    public void writeFloats (float[] values, int offs, int cnt) throws IOException {
        writeInt(cnt);
        for (int i = offs; i < offs + cnt; ++i) {
            writeFloat(values[i]);
        }
    }
}
