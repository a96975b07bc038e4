package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads MagicaVoxel .vox files: the "VOX " magic and version, then a MAIN chunk whose children
 * hold SIZE and XYZI (one pair per model) and an optional RGBA palette. Every chunk has a
 * four-char id, its content size and the size of its children, all little-endian. Only the
 * first model is read; other chunks are skipped.
 */
class VoxelFileReader {

    private static final int ID_MAIN = magicValue('M', 'A', 'I', 'N');
    private static final int ID_SIZE = magicValue('S', 'I', 'Z', 'E');
    private static final int ID_XYZI = magicValue('X', 'Y', 'Z', 'I');
    private static final int ID_RGBA = magicValue('R', 'G', 'B', 'A');

    /**
     * Calls onSize once before any voxel, onVoxel for each voxel of the first model and onColor
     * for the 256 palette entries if the file has a palette. A voxel's color index i (1..255) picks
     * the i-th palette entry, so entry k of the RGBA chunk is reported as index k+1 and the last
     * entry as index 0. Colors are RGBA8888.
     */
    void read(FileHandle path, SizeConsumer onSize, VoxelConsumer onVoxel, ColorConsumer onColor) throws IOException {
        ByteBuffer data = ByteBuffer.wrap(path.readBytes()).order(ByteOrder.LITTLE_ENDIAN);
        try {
            if (data.getInt() != magicValue('V', 'O', 'X', ' ')) {
                throw new IOException("Not a .vox file: " + path.path());
            }
            data.getInt(); // version

            if (data.getInt() != ID_MAIN) {
                throw new IOException("MAIN chunk missing: " + path.path());
            }
            int mainContentSize = data.getInt();
            int mainChildrenSize = data.getInt();
            data.position(data.position() + mainContentSize);
            int end = data.position() + mainChildrenSize;

            boolean hasSize = false;
            boolean hasVoxels = false;
            while (data.position() < end) {
                int id = data.getInt();
                int contentSize = data.getInt();
                int childrenSize = data.getInt();
                int next = data.position() + contentSize + childrenSize;

                if (id == ID_SIZE && !hasSize) {
                    hasSize = true;
                    int width = data.getInt();
                    int depth = data.getInt();
                    int height = data.getInt();
                    onSize.size(width, depth, height);
                } else if (id == ID_XYZI && hasSize && !hasVoxels) {
                    hasVoxels = true;
                    int numVoxels = data.getInt();
                    for (int i = 0; i < numVoxels; i++) {
                        int x = data.get() & 0xff;
                        int y = data.get() & 0xff;
                        int z = data.get() & 0xff;
                        int colorIndex = data.get() & 0xff;
                        onVoxel.voxel(x, y, z, colorIndex);
                    }
                } else if (id == ID_RGBA) {
                    for (int i = 0; i < 256; i++) {
                        int r = data.get() & 0xff;
                        int g = data.get() & 0xff;
                        int b = data.get() & 0xff;
                        int a = data.get() & 0xff;
                        onColor.color((i + 1) & 0xff, (r << 24) | (g << 16) | (b << 8) | a);
                    }
                }

                data.position(next);
            }

            if (!hasVoxels) {
                throw new IOException("No SIZE/XYZI model in " + path.path());
            }
        } catch (BufferUnderflowException | IllegalArgumentException e) {
            throw new IOException("Truncated .vox file: " + path.path(), e);
        }
    }

    /**
     * The first char goes in the lowest byte, matching a little-endian read of the id.
     */
    private static int magicValue(char a, char b, char c, char d) {
        return (d << 24) | (c << 16) | (b << 8) | a;
    }

    @FunctionalInterface interface SizeConsumer {
        void size(int width, int depth, int height);
    }

    @FunctionalInterface interface VoxelConsumer {
        void voxel(int x, int y, int z, int colorIndex);
    }

    @FunctionalInterface interface ColorConsumer {
        void color(int colorIndex, int rgba);
    }
}
