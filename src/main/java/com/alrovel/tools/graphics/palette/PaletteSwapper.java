/*
 * Reads a palette-swap configuration and runs each job in it. The constructor parses the JSON into
 * config. process then handles each job in turn: it loads the palette, recolors PNGs from the
 * input folder into the output folder, and, if the job asks for it, also recolors .pyxel archives
 * into the same output folder.
 */
package com.alrovel.tools.graphics.palette;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.utils.GdxRuntimeException;

public class PaletteSwapper {

    private PaletteSwapConfigurationFile config;

    public static void main(PaletteSwapperCommandLine cmdLine) {
        try {
            String configPath = cmdLine.configPath();
            System.out.println("Config path: " + cmdLine.configPath());
            PaletteSwapper swapper = new PaletteSwapper(Gdx.files.local(configPath));
            swapper.process();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs on success and on failure alike, so the app closes after a single pass.
        Gdx.app.exit();
    }

    public PaletteSwapper(FileHandle configurationFile) {
        try {
            config = AnnotatedJson.read(configurationFile, PaletteSwapConfigurationFile.class, json -> {});
        } catch (Exception e) {
            throw new GdxRuntimeException(e);
        }
    }

    public void process () {
        for (PaletteSwapConfigurationFile.PaletteSwapConfiguration processItem : config.configurations) {
            // The palette is read outside the try below, so a failure here leaves process and
            // skips the remaining jobs; each palette cell is 14 by 14 pixels.
            PaletteSwapFile paletteSwap = new PaletteSwapFile(new FileHandle(processItem.paletteFile), 14, 14);
            FileHandle inputFolder = Gdx.files.local(processItem.inputFolder);
            FileHandle outputFolder = Gdx.files.local(processItem.outputFolder);
            boolean processPyxelEdit  = processItem.processPyxelEdit;
            PNGFileProcessor pngFileProcessor = new PNGFileProcessor(paletteSwap);
            PyxelEditFileProcessor pyxelProcessor = new PyxelEditFileProcessor(paletteSwap);

            try {
                pngFileProcessor.process(inputFolder.file(), outputFolder.file());
                if (processPyxelEdit)
                    pyxelProcessor.process(inputFolder.file(), outputFolder.file());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

}
