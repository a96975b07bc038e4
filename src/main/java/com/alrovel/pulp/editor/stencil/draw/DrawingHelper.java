/*
 * Performs offscreen GPU drawing on canvas-sized textures through one FrameBuffer, whose colour
 * attachment is swapped to the target texture before each operation. Pencil strokes are stamped
 * with a brush, erase masks are applied with a separate shader, textures are cleared to a colour,
 * and pixels are read back into Pixmaps. Each GPU method first calls bindTextureToFBO, then
 * brackets its drawing with drawBuffer.begin and end, working in canvas pixel coordinates. Pixmap
 * helpers find the bounding box of non-transparent pixels, optionally cropping with a margin, flip
 * images vertically and force every pixel opaque.
 */
package com.alrovel.pulp.editor.stencil.draw;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.IntRectangle;
import com.badlogic.gdx.math.IntVector2;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.pulp.editor.stencil.StencilCanvas;
import com.alrovel.pulp.editor.stencil.StencilEditor;
import com.alrovel.pulp.graphics.Graphics;

import java.nio.ByteBuffer;

public class DrawingHelper implements Disposable {

    /**
     * Its own colour texture is replaced by whichever texture bindTextureToFBO attached last.
     */
    private FrameBuffer drawBuffer;
    private OrthographicCamera bufferCamera;
    private SpriteBatch bufferBatch;

    /**
     * Spans the whole canvas from (0,0); reads through getPixmapFromBuffer are limited to it.
     */
    public IntRectangle canvasBounds = new IntRectangle(0, 0, StencilCanvas.canvasWidth, StencilCanvas.canvasHeight);

    private ShaderProgram defaultShader;
    private ShaderProgram eraseShader;

    public DrawingHelper() {
        GLFrameBuffer.FrameBufferBuilder builder = new GLFrameBuffer.FrameBufferBuilder(StencilCanvas.canvasWidth, StencilCanvas.canvasHeight);
        builder.addBasicColorTextureAttachment(Pixmap.Format.RGBA8888);
        drawBuffer = builder.build();

        bufferCamera = new OrthographicCamera(StencilCanvas.canvasWidth, StencilCanvas.canvasHeight);
        // Centring the camera on the buffer puts world (0,0) at the buffer's bottom-left corner,
        // at one unit per pixel.
        bufferCamera.position.set(StencilCanvas.canvasWidth/2.0f, StencilCanvas.canvasHeight/2.0f, 0.0f);
        bufferCamera.update();

        setupShaders();
    }

    private void setupShaders() {
        defaultShader = Graphics.shaderPrograms.get("editorBatch").getProgram(0);
        bufferBatch = new SpriteBatch(1024, defaultShader);

        eraseShader = Graphics.shaderPrograms.get("eraseCommit").getProgram(0);

        // Set once because the buffer camera never moves.
        bufferBatch.setProjectionMatrix(bufferCamera.combined);
    }

    public void renderPencilStrokeToTexture(PencilStroke pencilStroke, Texture texture) {
        bindTextureToFBO(texture, drawBuffer);

        drawBuffer.begin();
        bufferBatch.begin();

        // Reset to the default shader because eraseRenderMaskToTexture leaves the erase shader
        // installed.
        bufferBatch.setShader(defaultShader);
        bufferBatch.setColor(pencilStroke.brushColor);
        for(int i = 0; i < pencilStroke.points.size; i++) {
            IntVector2 point = pencilStroke.points.get(i);
            // Centres the brush on each point using integer division: a brush 5 wide at x 10
            // starts at 8 and covers 8 to 12.
            bufferBatch.draw(pencilStroke.brush,
                    point.x - pencilStroke.brush.getRegionWidth()/2,
                    point.y - pencilStroke.brush.getRegionHeight()/2);
        }

        bufferBatch.end();
        drawBuffer.end();
    }

    public void eraseRenderMaskToTexture(Texture mask, Texture target, TextureRegion targetRegion) {
        bindTextureToFBO(target, drawBuffer);
        drawBuffer.begin();

        // The shader is switched before begin so the batch draws with it from the first sprite.
        bufferBatch.setShader(eraseShader);
        // GL_ONE, GL_ZERO: the shader's output replaces the target pixel outright, so erased
        // pixels can reach zero alpha instead of blending over the old colour.
        bufferBatch.setBlendFunction(1, 0);

        bufferBatch.begin();
        bufferBatch.setColor(Color.WHITE);
        // The mask sampler reads texture unit 1; after binding the mask there, unit 0 is made
        // active again so the batch binds targetRegion's texture to unit 0.
        bufferBatch.getShader().setUniformi("u_mask", 1);
        mask.bind(1);
        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        bufferBatch.draw(targetRegion, 0, 0);

        bufferBatch.end();
        drawBuffer.end();

        // Restores standard alpha blending (GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA) for later
        // strokes.
        bufferBatch.setBlendFunction(770, 771);
    }

    public void clearTexture(Texture texture, Color color) {
        bindTextureToFBO(texture, drawBuffer);

        drawBuffer.begin();
        // A clear writes the colour directly, ignoring blending, so even a fully transparent
        // colour empties the texture.
        Gdx.gl.glClearColor(color.r, color.g, color.b, color.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        drawBuffer.end();
    }

    private void bindTextureToFBO(Texture texture, FrameBuffer fbo) {
        GL20 gl = Gdx.gl20;
        // Attaching needs the framebuffer bound; it is unbound afterwards, and the later
        // drawBuffer.begin binds it again.
        gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, fbo.getFramebufferHandle()); // Bind canvas frame buffer
        // Bind canvas texture to color attachment
        gl.glFramebufferTexture2D(GL20.GL_FRAMEBUFFER, GL20.GL_COLOR_ATTACHMENT0, GL20.GL_TEXTURE_2D, texture.getTextureObjectHandle(), 0);
        gl.glBindFramebuffer(GL20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Returns a Pixmap with a copy of the pixels of the given texture that lie within the specified bounds.
     * The bounds are limited to the canvas bounds first.
     * @param texture the texture to read the pixels from
     * @param bounds the bounds of the pixmap to be returned
     *
     * @return a Pixmap containing a copy of the pixels contained between the bounds.
     */
    public Pixmap getPixmapFromBuffer(Texture texture, IntRectangle bounds) {
        bindTextureToFBO(texture, drawBuffer);

        // Calculate actual bounds (in case the requested bounds extend past canvas bounds)
        bounds.limit(canvasBounds);

        drawBuffer.begin();
        // Asks OpenGL to pack rows with no padding, matching the tightly packed Pixmap buffer.
        Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
        Pixmap pixmap = new Pixmap(bounds.dims.x, bounds.dims.y, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        // OpenGL's origin is the bottom-left, so row 0 of the Pixmap holds the lowest framebuffer
        // row; flipPixmapVertically can turn it upright.
        Gdx.gl.glReadPixels(bounds.orig.x, bounds.orig.y, bounds.dims.x, bounds.dims.y, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pixels);
        drawBuffer.end();

        return pixmap;
    }

    public IntRectangle getCanvasDrawArea() {
        // Reads the whole canvas texture, measures its non-transparent box, then frees the
        // temporary Pixmap.
        Pixmap pixmap = getStencilCanvasPixmaps();
        IntRectangle area = getAutoCropDimensions(pixmap);
        pixmap.dispose();
        return area;
    }

    public Pixmap getStencilCanvasPixmaps() {
        return getPixmapFromBuffer(StencilEditor.currentStencil.getCanvasTexture(), canvasBounds);
    }

    /**
     * Makes four scans for the leftmost column, rightmost column, lowest row and highest row
     * holding any pixel with alpha above zero, then copies that box inside a border of margin
     * pixels. The input Pixmap is disposed, so callers must not use it afterwards. Example:
     * content at x 3 to 7 and y 2 to 4 with margin 1 gives a 7x5 result, with outCropDimensions at
     * (2,1) size (7,5). A fully transparent input keeps the defaults and is copied whole.
     */
    public Pixmap autoCropPixmap(Pixmap pixmap, IntRectangle outCropDimensions, int margin) {
        int minX = 0, maxX = pixmap.getWidth() - 1;
        int minY = 0, maxY = pixmap.getHeight() - 1;

        boolean abort = false;
        for(int x = 0; x < pixmap.getWidth() && !abort; x++) {
            for(int y = 0; y < pixmap.getHeight() && !abort; y++) {
                int pixel = pixmap.getPixel(x, y);
                // In an RGBA8888 int the alpha byte is the low eight bits.
                int alpha = pixel & 0x000000FF;
                if(alpha > 0) {
                    minX = x;
                    abort = true;
                }
            }
        }

        abort = false;
        for(int x = pixmap.getWidth() - 1; x >= 0 && !abort; x--) {
            for(int y = 0; y < pixmap.getHeight() && !abort; y++) {
                int pixel = pixmap.getPixel(x, y);
                int alpha = pixel & 0x000000FF;
                if(alpha > 0) {
                    maxX = x;
                    abort = true;
                }
            }
        }

        abort = false;
        for(int y = 0; y < pixmap.getHeight() && !abort; y++) {
            for(int x = 0; x < pixmap.getWidth() && !abort; x++) {
                int pixel = pixmap.getPixel(x, y);
                int alpha = pixel & 0x000000FF;
                if(alpha > 0) {
                    minY = y;
                    abort = true;
                }
            }
        }

        abort = false;
        for(int y = pixmap.getHeight() - 1; y >= 0 && !abort; y--) {
            for(int x = 0; x < pixmap.getWidth() && !abort; x++) {
                int pixel = pixmap.getPixel(x, y);
                int alpha = pixel & 0x000000FF;
                if(alpha > 0) {
                    maxY = y;
                    abort = true;
                }
            }
        }

        // Now we have the bounds in maxX, maxY, minX, and minY
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        // Set up a new pixmap with the cropped size
        Pixmap newPixmap = new Pixmap(width + margin*2, height + margin*2, pixmap.getFormat());
        newPixmap.drawPixmap(pixmap, margin, margin, minX, minY, width, height);

        // The origin can go negative: minX 0 with margin 2 gives -2.
        outCropDimensions.orig.set(minX - margin, minY - margin);
        outCropDimensions.dims.set(width + margin*2, height + margin*2);

        pixmap.dispose();

        return newPixmap;
    }

    /**
     * Uses the same four scans as autoCropPixmap but only measures, without copying or disposing
     * the input; a fully transparent Pixmap yields its full size from (0,0).
     */
    public IntRectangle getAutoCropDimensions(Pixmap pixmap) {
        int minX = 0, maxX = pixmap.getWidth() - 1;
        int minY = 0, maxY = pixmap.getHeight() - 1;

        boolean abort = false;
        for(int x = 0; x < pixmap.getWidth() && !abort; x++) {
            for(int y = 0; y < pixmap.getHeight() && !abort; y++) {
                int pixel = pixmap.getPixel(x, y);
                int alpha = pixel & 0x000000FF;
                if(alpha > 0) {
                    minX = x;
                    abort = true;
                }
            }
        }

        abort = false;
        for(int x = pixmap.getWidth() - 1; x >= 0 && !abort; x--) {
            for(int y = 0; y < pixmap.getHeight() && !abort; y++) {
                int pixel = pixmap.getPixel(x, y);
                int alpha = pixel & 0x000000FF;
                if(alpha > 0) {
                    maxX = x;
                    abort = true;
                }
            }
        }

        abort = false;
        for(int y = 0; y < pixmap.getHeight() && !abort; y++) {
            for(int x = 0; x < pixmap.getWidth() && !abort; x++) {
                int pixel = pixmap.getPixel(x, y);
                int alpha = pixel & 0x000000FF;
                if(alpha > 0) {
                    minY = y;
                    abort = true;
                }
            }
        }

        abort = false;
        for(int y = pixmap.getHeight() - 1; y >= 0 && !abort; y--) {
            for(int x = 0; x < pixmap.getWidth() && !abort; x++) {
                int pixel = pixmap.getPixel(x, y);
                int alpha = pixel & 0x000000FF;
                if(alpha > 0) {
                    maxY = y;
                    abort = true;
                }
            }
        }

        // Now we have the bounds in maxX, maxY, minX, and minY
        int width = maxX - minX + 1;
        int height = maxY - minY + 1;
        IntRectangle dimensions = new IntRectangle();
        dimensions.orig.set(minX, minY);
        dimensions.dims.set(width, height);

        return dimensions;
    }

    public void flipPixmapVertically(Pixmap pixmap) {
        // Flip pixmap
        Pixmap tmp = new Pixmap(pixmap.getWidth(), pixmap.getHeight(), pixmap.getFormat());
        for(int x = 0; x < pixmap.getWidth(); x++) {
            for(int y = 0; y < pixmap.getHeight(); y++) {
                tmp.drawPixel(x, y, pixmap.getPixel(x, pixmap.getHeight() - 1 - y));
            }
        }
        pixmap.setColor(0, 0, 0, 0);
        pixmap.fill();
        pixmap.drawPixmap(tmp, 0, 0);
        tmp.dispose();
    }

    /**
     * Sets every pixel's alpha to full while keeping its RGB, reusing one Color for all pixels.
     */
    public void fixAlphaValues(Pixmap pixmap) {
        Color oldColor = new Color();
        for(int x = 0; x < pixmap.getWidth(); x++) {
            for(int y = 0; y < pixmap.getHeight(); y++) {
                // getPixel returns the color as RGBA8888
                int color = pixmap.getPixel(x, y);
                Color.rgba8888ToColor(oldColor, color);
                oldColor.a = 1.0f;
                pixmap.setColor(oldColor);
                pixmap.drawPixel(x, y);
            }
        }
    }

    @Override
    public void dispose() {
        // Frees the framebuffer and the batch; the shaders come from Graphics.shaderPrograms.
        drawBuffer.dispose();
        bufferBatch.dispose();
    }
}
