/*
 * Callback that receives a byte buffer with an int count and may throw IOException.
 */
package com.badlogic.gdx.files;

import java.io.IOException;

@FunctionalInterface
public interface FileStreamConsumer
{
    void read(byte[] buffer, int read) throws IOException;
}
