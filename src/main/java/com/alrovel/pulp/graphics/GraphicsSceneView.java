/*
 * Derives the render resolution from the screen size and holds the optional offscreen render
 * target. resize stores the screen size, chooses the scene and UI upscales, computes the render
 * size and the window size, and marks the shadow map dirty. With an offscreen target, rendering
 * follows three steps in order: bindRenderTarget creates or resizes the framebuffer to the
 * back-buffer size and binds it. unbindRenderTarget copies its contents into copyTexture, and
 * drawRenderTarget draws that texture flipped vertically. changePixelUpscale steps an upscale
 * through validUpscales and then resizes without recalculating.
 */
package com.alrovel.pulp.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL30;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.GLFrameBuffer;
import com.badlogic.gdx.graphics.glutils.HdpiUtils;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.MathUtilsExt;
import com.badlogic.gdx.utils.AutoDisposer;
import com.badlogic.gdx.utils.Disposable;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.lights.DirectionalLightShadowMap;

public class GraphicsSceneView implements Disposable {
    private int screenWidth, screenHeight;
    private int windowWidth, windowHeight;
    /**
     * Render size is the screen size divided by the scene upscale; window size is the render size
     * multiplied back, so it can differ from the screen size.
     */
    private int renderWidth, renderHeight;

    private int[] pixelUpscale = { 2, 3 }; // [0] scene upscale, [1] UI upscale
    private boolean allowChangePixelUpscale;

    private FrameBuffer renderTarget;
    private Texture copyTexture;

    /**
     * When false, no framebuffer or copy texture is ever created, and the bind, unbind and draw
     * methods return at once.
     */
    private final boolean useRenderTarget;

    DirectionalLightShadowMap directionalLightShadowMap;

    public GraphicsSceneView( boolean useOffscreenRenderTarget, boolean allowChangePixelUpscale ) {
        useRenderTarget = useOffscreenRenderTarget;
        this.allowChangePixelUpscale = allowChangePixelUpscale;

        directionalLightShadowMap = new DirectionalLightShadowMap( );
    }

    @Override
    public void dispose() {
        AutoDisposer.dispose( directionalLightShadowMap );

        // The framebuffer and texture are owned, and disposed here, only when the offscreen target
        // is used.
        if( useRenderTarget ) {
            if( renderTarget != null ) { renderTarget.dispose( ); }
            if( copyTexture != null ) { copyTexture.dispose( ); }
        }
    }

    public void resize( int width, int height, boolean recalculatePixelUpscale ) {
        resize( width, height, recalculatePixelUpscale, recalculatePixelUpscale );
    }

    /**
     * With recalculateUIPixelUpscale false, a recalculation changes only the scene upscale and
     * keeps the UI upscale.
     */
    public void resize( int width, int height, boolean recalculatePixelUpscale, boolean recalculateUIPixelUpscale ) {
        this.screenWidth = width;
        this.screenHeight = height;

        // Outside the editor, and unless upscale changes are allowed, both upscales are forced to
        // 1 on every resize, which also overrides values set by changePixelUpscale.
        if( !allowChangePixelUpscale && !PulpHero.isInEditorMode ) {
            this.pixelUpscale[0] = 1;
            this.pixelUpscale[1] = 1;
        }
        else if( recalculatePixelUpscale ) {
            this.pixelUpscale[0] = calculatePixelUpscale();
            if( recalculateUIPixelUpscale ) {
                this.pixelUpscale[1] = adjustPixelUpscaleForUI( pixelUpscale[0] );
            }
        }

        // Integer division happens before MathUtilsExt.ceil is applied with 4; the window size
        // below is then recomputed from this render size.
        renderWidth = MathUtilsExt.ceil( width / pixelUpscale[0], 4 );
        renderHeight = MathUtilsExt.ceil( height / pixelUpscale[0], 4 );

        windowWidth = renderWidth * pixelUpscale[0];
        windowHeight = renderHeight * pixelUpscale[0];

        // Any resize marks the shadow map dirty.
        directionalLightShadowMap.setDirty( true );
    }

    private int calculatePixelUpscale( ) {
        final int tolerance = 31;
        // Worked example: 1920x1080 gives 1951/896 = 2 and 1111/512 = 2, so both axes give 3;
        // 1280x720 gives 2 on both axes. The larger value is used and clamped to the range 1 to 8.
        int screenWidthT = screenWidth + tolerance;
        int screenHeightT = screenHeight + tolerance;

        final int maxVisibleX = 896;
        final int maxVisibleY = 512;
        
        final int upscaleX = 1 + screenWidthT / maxVisibleX;
        final int upScaleY = 1 + screenHeightT / maxVisibleY;

        int upscale = Math.max( upscaleX, upScaleY );
        upscale = MathUtils.clamp( upscale, 1, 8 );
        return upscale;
    }

    private int adjustPixelUpscaleForUI( int upscale ) {
        return upscale;
    }

    int getScreenWidth( ) { return screenWidth; }

    int getScreenHeight( ) { return screenHeight; }

    int getWindowWidth( ) { return windowWidth; }

    int getWindowHeight( ) { return windowHeight; }

    public int getRenderWidth( ) {
        return renderWidth;
    }

    public int getRenderHeight( ) {
        return renderHeight;
    }

    public int getPixelUpscale( int group ) {
        return pixelUpscale[group];
    }

    public int[] getPixelUpscales( ) {
        // Returns the live array, so changes made by the caller affect this view directly.
        return pixelUpscale;
    }

    public void setAllowChangePixelUpscale( boolean allow ) {
        allowChangePixelUpscale = allow;
    }

    public void changePixelUpscale( int group, int amount ) {
        // step is the sign of amount; side is 0 when stepping down and 1 when stepping up.
        // Together they select which entry of the pair for the current upscale is read on each
        // step.
        int step = amount / Math.abs( amount );
        int side = ( step + 1 ) / 2;
        while( amount != 0 ) {
            pixelUpscale[group] = validUpscales[pixelUpscale[group] * 2 + side];
            amount -= step;
        }
        // Passes false so the value chosen here is kept and not recalculated.
        resize( screenWidth, screenHeight, false );
    }

    void bindRenderTarget( ) {
        if( !useRenderTarget ) { return; }

        int backbufferWidth = HdpiUtils.toBackBufferX( screenWidth );
        int backbufferHeight = HdpiUtils.toBackBufferY( screenHeight );

        // A zero-sized back buffer leaves the existing target as it is. Otherwise the target and
        // texture are rebuilt when either is missing or the framebuffer size no longer matches.
        if( backbufferWidth > 0 && backbufferHeight > 0 && ( renderTarget == null || copyTexture == null ||
                renderTarget.getWidth( ) != backbufferWidth || renderTarget.getHeight( ) != backbufferHeight ) ) {
            if( renderTarget != null ) { renderTarget.dispose( ); }
            if( copyTexture != null ) { copyTexture.dispose( ); }

            GLFrameBuffer.FrameBufferBuilder builder = new GLFrameBuffer.FrameBufferBuilder( backbufferWidth, backbufferHeight );
            builder.addBasicColorTextureAttachment( Pixmap.Format.RGB888 );
            renderTarget = builder.build( );
            copyTexture = new Texture( backbufferWidth, backbufferHeight, Pixmap.Format.RGB888 );
        }

        if( renderTarget != null ) {
            renderTarget.bind( );

            Gdx.gl30.glClearColor( 0, 1, 0, 1 );
            // The bound target is cleared before anything is drawn into it.
            Gdx.gl30.glClear( GL30.GL_COLOR_BUFFER_BIT );
        }
    }

    void unbindRenderTarget( ) {
        if( !useRenderTarget ) { return; }

        if( renderTarget != null && copyTexture != null ) {
            FrameBuffer.unbind( );

            // Reads from the offscreen framebuffer into copyTexture, then unbinds the texture and
            // the read framebuffer again.
            Gdx.gl30.glBindFramebuffer( GL30.GL_READ_FRAMEBUFFER, renderTarget.getFramebufferHandle( ) );
            copyTexture.bind( );
            Gdx.gl30.glCopyTexImage2D( GL30.GL_TEXTURE_2D, 0, GL30.GL_RGB, 0, 0, copyTexture.getWidth( ), copyTexture.getHeight( ), 0 );
            Gdx.gl30.glBindTexture( GL30.GL_TEXTURE_2D, 0 );
            Gdx.gl30.glBindFramebuffer( GL30.GL_READ_FRAMEBUFFER, 0 );
        }
    }

    public void drawRenderTarget( Batch batch ) {
        if( !useRenderTarget || copyTexture == null ) { return; }
        // Starts at the top edge with a negative height, so the copied image is drawn vertically
        // flipped.
        batch.draw( copyTexture, 0, windowHeight, windowWidth, -windowHeight );
    }

    public void drawRenderTarget( Batch batch, float x, float y, float width, float height ) {
        if( !useRenderTarget || copyTexture == null ) { return; }
        batch.draw( copyTexture, x, y + height, width, -height );
    }

    // pairs per upscale: [upscale * 2] is the next lower, [upscale * 2 + 1] the next higher value
    private static final int[] validUpscales = {
        1, 1, 1, 2, 1, 3, 2, 4, 3, 5, 4, 6, 5, 8, 6, 8, 6, 8
    };
}
