/*
 * Splits an animated GIF into PNG strips. Each frame is cut into horizontal bands of the frame
 * height, and each band becomes one strip with that band of every frame placed side by side.
 * Beside each strip it writes a JSON description holding the frame size and each frame's delay. As
 * a window, it offers buttons to choose an input GIF and an output folder. Without one, it loads
 * the saved configuration and opens the file dialog at once. Output goes to the recent output
 * folder if set, otherwise beside the input file.
 */
package com.alrovel.tow.editor.widgets.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisTable;
import com.kotcrab.vis.ui.widget.VisWindow;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationData;
import com.alrovel.game.graphics.voxel.VoxelSprite2DAnimationFrameData;
import com.alrovel.game.ui.widget.EditorImageButton;
import com.alrovel.tow.editor.Editor;
import com.alrovel.tow.editor.EditorFileOperations;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

public class GifProcessor extends VisWindow {

    /**
     * Frame size in pixels, plus one file-name suffix per band index.
     */
    @JsonSerializable
    public static class Configuration {
        @JsonSerialize(name = "frame-width")
        public int frameWidth = 32;

        @JsonSerialize(name = "frame-height")
        public int frameHeight = 32;

        /**
         * Index i names band i's output; a band without a suffix falls back to "#i".
         */
        @JsonSerialize(name = "append-names", array = @JsonArray(String.class))
        public Array<String> outputAppendNames = new Array<>();
    }

    private Configuration config = new Configuration();
    /**
     * Reused across runs; each run resets its size and frame list.
     */
    private VoxelSprite2DAnimationData animationData = new VoxelSprite2DAnimationData();

    public GifProcessor(Stage stage, boolean asWindow) {
        super("GIF Processor");

        // Only the non-window path loads the saved configuration, so the window uses the field
        // defaults.
        if (asWindow) {
            setModal(true);
            addCloseButton();
            closeOnEscape();
            centerWindow();
            setResizable(true);
            setKeepWithinStage(true);

            createButtonBar();

            updateWindowTitle();
            stage.addActor(this);
        } else {
            loadCurrentConfiguration();
            showGifFileDialog(stage);
        }
    }

    private void updateWindowTitle() {
        // The title shows the current output folder and is refreshed after a new folder is picked.
        getTitleLabel().setText("GIF Processor (output path: " + Editor.userConfiguration.gifProcessor.recentOutputFolder + ")");
    }

    private void createButtonBar() {
        VisTable buttonBar = new VisTable();

        buttonBar.left().padTop(2).padBottom(4);

        EditorImageButton loadButton = new EditorImageButton(CRC32.Zero, Editor.uiStyles.loadImageIcon);
        loadButton.onClick(listener -> showGifFileDialog(getStage()));
        buttonBar.add(loadButton).padRight(2);

        EditorImageButton outputFolderButton = new EditorImageButton(null, Editor.uiStyles.saveImageIcon);
        outputFolderButton.onClick(listener ->
                EditorFileOperations.showOpenGifProcessorOutputFolderDialog(getStage(), folder -> updateWindowTitle()));
        buttonBar.add(outputFolderButton).padRight(2);

        buttonBar.addSeparator(true).padRight(2);

        add(buttonBar).top().left().fillX().expandX().row();
    }

    private void loadCurrentConfiguration() {
        // Without a saved path, the defaults of 32 by 32 and no suffixes stay in effect.
        if (Editor.userConfiguration.gifProcessor.configPath == null) {
            System.err.println("Warning! No configuration set!");
            return;
        }

        FileHandle file = new FileHandle(Editor.userConfiguration.gifProcessor.configPath);
        try {
            // If reading fails, the previous configuration object is kept.
            config = AnnotatedJson.read(file, Configuration.class, json -> {});
        } catch (IOException e) {
            System.err.println("Error loading configuration " + file.path());
            e.printStackTrace();
        }
    }

    private void showGifFileDialog(Stage stage) {
        // Processing errors are printed to the console and not passed on to the dialog.
        EditorFileOperations.showOpenGifProcessorFileDialog(stage, file -> {
            try {
                processGifFile(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    private void processGifFile(FileHandle file) throws IOException {

        System.out.println("Processing '" + file.name() + "'...");

        // The width and height describe a single frame, not a whole strip.
        animationData.width = config.frameWidth;
        animationData.height = config.frameHeight;
        animationData.frames = new Array<>();

        try (ImageInputStream stream = ImageIO.createImageInputStream(file.file())) {

            Iterator<ImageReader> readers = ImageIO.getImageReaders(stream);
            if (!readers.hasNext()) {
                throw new IOException("No image reader found");
            }

            ImageReader reader = readers.next();
            reader.setInput(stream);

            // Passing true lets the reader scan the whole stream to count its frames.
            int numFrames = reader.getNumImages(true);
            // Integer division drops any leftover rows: a 100-pixel-high first frame with
            // frameHeight 32 gives 3 bands and ignores the last 4 rows.
            int numAnimations = reader.getHeight(0) / config.frameHeight;

            Pixmap[] pixmaps = new Pixmap[numAnimations];
            try {
            for (int i = 0; i < numAnimations; i++) {
                // Each strip holds every frame in one row, e.g. 8 frames at width 32 give a 256 by
                // 32 strip.
                pixmaps[i] = new Pixmap(config.frameWidth * numFrames, config.frameHeight, Pixmap.Format.RGBA8888);
            }

            for (int i = 0; i < numFrames; i++) {
                BufferedImage image = reader.read(i);

                IIOMetadata imageMetadata = reader.getImageMetadata(i);
                IIOMetadataNode root = (IIOMetadataNode)imageMetadata.getAsTree("javax_imageio_gif_image_1.0");
                // The GraphicControlExtension node in the GIF image metadata carries the frame
                // delay; it can be absent.
                IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);

                // GIF delays are in hundredths of a second, so 5 becomes 50 here; a missing
                // extension gives 0.
                int delayTime = gce != null ? Integer.parseInt(gce.getAttribute("delayTime")) : 0;
                VoxelSprite2DAnimationFrameData frame = new VoxelSprite2DAnimationFrameData();
                frame.frameTime = delayTime * 10;
                animationData.frames.add(frame);

                Pixmap pixmap = createPixmapFromBufferedImage(image);
                try {
                for (int j = 0; j < numAnimations; j++) {
                    Pixmap singleImage = pixmaps[j];
                    // Copies band j of frame i (source rows starting at j * frameHeight) into
                    // column i of strip j; with 32-pixel frames, frame 2 of band 1 goes to x 64,
                    // taken from y 32.
                    singleImage.drawPixmap(pixmap, i * config.frameWidth, 0, 0, j * config.frameHeight, config.frameWidth, config.frameHeight);
                }
                } finally {
                // Frees the converted frame even if a copy throws.
                pixmap.dispose();
                }
            }

            for (int i = 0; i < numAnimations; i++) {
                String appendName = getOutputAppendName(i);
                // For "walk.gif" with suffix "_left", this gives "<folder>/walk_left", which
                // becomes walk_left.png and walk_left.json.
                String outputPath = getOutputFolder(file.parent().path()) + "/" + file.nameWithoutExtension() + appendName;

                FileHandle fileHandle = Gdx.files.absolute(outputPath + ".png");
                PixmapIO.writePNG(fileHandle, pixmaps[i]);

                String descFilePath = outputPath + ".json";
                // Every band gets the same description, since all strips share frame count, size
                // and timings.
                writeAnimationData(Gdx.files.absolute(descFilePath));

                pixmaps[i].dispose();
                // Clearing the slot keeps the finally block from disposing this strip a second
                // time.
                pixmaps[i] = null;
            }
            } finally {
                // Frees any strips not yet written when an exception leaves the loop early.
                for (Pixmap p : pixmaps) {
                    if (p != null) {
                        p.dispose();
                    }
                }
            }

        }
    }

    private Pixmap createPixmapFromBufferedImage(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();

        int[] pixels = new int[width * height];
        // Fills pixels with packed ARGB ints, one image row after another, using the width as the
        // row stride.
        image.getRGB(0, 0, width, height, pixels, 0, width);

        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        Color color = new Color();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++){
                int pixel = pixels[y * width + x];
                Color.argb8888ToColor(color, pixel);
                // Unpacks each ARGB int into a Color and repacks it before drawing, one pixel at a
                // time.
                pixmap.drawPixel(x, y, Color.argb8888(color.r, color.g, color.b, color.a));
            }
        }

        return pixmap;
    }

    private void writeAnimationData(FileHandle file) {
        try {
            AnnotatedJson.write(file, animationData, VoxelSprite2DAnimationData.class, null);
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrows as unchecked so processing stops; the caller's finally still frees the
            // remaining strips.
            throw new RuntimeException(e);
        }
    }

    private String getOutputFolder(String inputFolder) {
        String folder = Editor.userConfiguration.gifProcessor.recentOutputFolder;
        // A chosen output folder takes precedence over the input file's folder.
        return folder != null ? folder : inputFolder;
    }

    private String getOutputAppendName(int index) {
        // Suffixes are matched by band index; e.g. two suffixes and three bands give the third
        // band "#2".
        if (index < config.outputAppendNames.size) {
            return config.outputAppendNames.get(index);
        } else {
            System.err.println("Error: no append name for animation index " + index);
            return "#" + index;
        }
    }

}
