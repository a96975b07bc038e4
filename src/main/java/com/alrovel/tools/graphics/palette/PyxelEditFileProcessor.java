/*
 * Recolors the images inside .pyxel archives. Each archive is unpacked into a folder beside it,
 * named after the file. The PNG processor rewrites those images in place, then the folder is
 * packed into the output file and deleted.
 */
package com.alrovel.tools.graphics.palette;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.tools.FileProcessor;

public class PyxelEditFileProcessor extends FileProcessor {

    private PNGFileProcessor pngProcessor;

    public PyxelEditFileProcessor(PaletteSwapFile paletteSwapFile) {
        this.addInputSuffix(".pyxel");
        pngProcessor = new PNGFileProcessor(paletteSwapFile);
    }

    @Override
    protected void processFile (Entry entry) throws Exception {
        System.out.println("Processing ... " + entry.inputFile.getPath());
        FileHandle pyxelEditFile = new FileHandle(entry.inputFile);

        FileHandle tmpFolder = new FileHandle(pyxelEditFile.pathWithoutExtension() + "/");
        tmpFolder.mkdirs();

        ZipHelper.unzipFolder(pyxelEditFile, tmpFolder);

        // Input and output are the same folder, so each image is overwritten by its recolored
        // version.
        pngProcessor.process(tmpFolder.file(), tmpFolder.file());

        ZipHelper.zipFolder(tmpFolder, new FileHandle(entry.outputFile));
        tmpFolder.deleteDirectory();
    }
}
