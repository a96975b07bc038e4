/*
 * Blends the scene palette from one named colour ramp palette to another. start looks both names
 * up in the palette atlas. Each apply passes delta to the graphics scene's palette blend and
 * returns 1 while that blend is active, otherwise 0.
 */
package com.alrovel.pulp.gameplay.commands.visual.animations;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.game.graphics.ColorRampAtlas;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.GraphicsScene;

public class PaletteAnimation extends Animation {

    @JsonSerialize
    public String from;
    @JsonSerialize
    public String to;

    private ColorRampPalette source;
    private ColorRampPalette target;

    @Override
    public void start() {
        ColorRampAtlas atlas = Graphics.assets.palettes;
        source = atlas.find(from);
        target = atlas.find(to);

    }

    @Override
    public float apply(float immutableValue, float runtimeValue, float delta) {
        GraphicsScene scene = PulpHero.context.getGraphicsScene();
        scene.setPaletteBlendTo(new ColorRampPalette[]{source}, new ColorRampPalette[]{target}, null, delta);
        return scene.isPaletteBlendActive() ? 1f : 0f;
    }
}
