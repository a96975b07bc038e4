/*
 * Places one view of a voxel sprite in the world. It wraps instance data (view index, position,
 * shadow flag), resolves the view from the sprite by that index, and keeps per-channel colors only
 * in memory. If the data's index changes, the view stays stale until linkToView is called again.
 */
package com.alrovel.game.graphics.voxel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.IntVector3;

public class VoxelSpriteViewInstance<T extends VoxelSpriteViewInstanceData>
        implements ColorChannels
{
    protected T jsonData;
    protected VoxelSpriteView view;
    
    /**
     * Kept outside jsonData, so colors are neither serialized nor considered by equals.
     */
    private final ColorChannels.Instance colors = new Instance();

    public VoxelSpriteViewInstance(VoxelSprite sprite, T jsonData) {
        this.jsonData = jsonData;
        this.linkToView(sprite);
    }

    public void linkToView(VoxelSprite sprite) {
        view = sprite.getView(jsonData.index);
    }

    public VoxelSpriteView getView() {
        return view;
    }

    public T getJsonData() {
        return jsonData;
    }

    public int getViewIndex() {
        return jsonData.index;
    }

    public IntVector3 getPosition() {
        return jsonData.position;
    }

    public boolean castShadow() {
        return jsonData.castShadow;
    }

    /**
     * Two instances are equal when their sprites share a resource name and their instance data
     * compare equal. The resolved view object itself is not compared.
     */
    public boolean equals(Object obj) {
        if((obj == null) || !(obj instanceof VoxelSpriteViewInstance)) {
            return false;
        }
        VoxelSpriteViewInstance other = (VoxelSpriteViewInstance) obj;
        return view.sprite.getResourceName().equals(other.view.sprite.getResourceName()) && (jsonData.equals(other.jsonData));
    }

    @Override
    public Color getColor(ColorChannel channel) {
        return colors.getColor(channel);
    }

    @Override
    public void setColor(ColorChannel channel, float r, float g, float b, float a) {
        colors.setColor(channel, r, g, b, a);
    }

    /**
     * Unpacks the Color's components into the channel setter.
     */
    public void setColor(ColorChannel channel, Color color) {
        setColor(channel, color.r, color.g, color.b, color.a);
    }

    @Override
    public void setAlpha(ColorChannel channel, float alpha) {
        colors.setAlpha(channel, alpha);
    }
}
