/*
 * Builds a rig of scene sprites, effect sprites and point lights from a named face-light room and
 * keeps it positioned relative to a unit. Setup adds each item of every visible layer to the
 * graphics scene once and records its room position minus (16,16,0) as an offset. update then
 * places each item at the supplier's position plus that offset, and setActive switches them all
 * together. With a null or unknown room name the lists stay empty, and update and setActive do
 * nothing.
 */
package com.alrovel.pulp.gameplay.animation;

import com.badlogic.gdx.function.Iterables;
import com.badlogic.gdx.function.Supplier;
import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.graphics.voxel.EffectSprite2D;
import com.alrovel.game.graphics.voxel.EffectSprite2DInstance;
import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.game.graphics.voxel.VoxelSprite2DInstance;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.scene.RoomData;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.lights.PointLightSource;
import com.alrovel.pulp.graphics.scene.lights.PointLightData;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstanceData;
import com.alrovel.pulp.graphics.voxel.SpriteInstanceData;

class UnitAnimationFaceLight {
    
    /**
     * Pairs a scene item with its offset from the unit. A room item at (20,18,4) gets the offset
     * (4,2,4).
     */
    private static class Track<T> {
        
        T instance;
        IntVector3 relativePosition;
        
        Track(T i, IntVector3 p) {
            instance = i;
            relativePosition = new IntVector3(p).sub(16, 16, 0);
        }
    }
    
    private final Supplier<IntVector3> positionSupplier;
    private final Array<Track<VoxelSprite2DInstance>> sprites;
    private final Array<Track<EffectSprite2DInstance>> effectSprites;
    private final Array<Track<PointLightSource>> lights;
    
    /**
     * update runs right after setup so items start at the unit's current position; the supplier is
     * therefore called during construction and must already work.
     */
    UnitAnimationFaceLight(String lightSceneName, Supplier<IntVector3> positionSupplier) {
        this.sprites = new Array<>();
        this.effectSprites = new Array<>();
        this.lights = new Array<>();
        this.positionSupplier = positionSupplier;
        
        setup(lightSceneName);
        update();
    }
    
    private void setup(String lightSceneName) {
        if (lightSceneName == null) {
            return;
        }
        
        // Every item is created inside the scene callback, using the scene it provides.
        PulpHero.context.forGraphicsScene((scene) -> {
            RoomData roomData = Graphics.assets.faceLightRoomData.get(lightSceneName);
            if (roomData == null) {
                return;
            }
            
            Iterables.forEach(roomData.spriteLayers, (layer) -> {
                // Items on invisible layers are never created, so setActive can never show them.
                if (!layer.visible) return;
                
                Iterables.forEach(layer.sets, (set) -> {
                    VoxelSprite2D sprite = Graphics.assets.spriteData.get(set.setName);
                    
                    Iterables.forEach(set.sprites, (data) -> {
                        SpriteInstanceData instanceData = new SpriteInstanceData(data);
                        
                        VoxelSprite2DInstance instance = scene.addSprite(sprite, instanceData, layer.timeOfDay);
                        Track<VoxelSprite2DInstance> track = new Track<>(instance, instanceData.position);
                        
                        sprites.add(track);
                    });
                });
            });
            
            Iterables.forEach(roomData.effectSpriteLayers, (layer) -> {
                if (!layer.visible) return;
                
                Iterables.forEach(layer.sets, (set) -> {
                    EffectSprite2D sprite = Graphics.assets.effectSpriteData.get(set.setName);
                    
                    Iterables.forEach(set.effectSprites, (data) -> {
                        EffectSpriteInstanceData instanceData = new EffectSpriteInstanceData(data);
                        
                        EffectSprite2DInstance instance = scene.addEffectSprite(sprite, instanceData, layer.blendMode, layer.timeOfDay);
                        // Effect sprites store a 2D position plus a separate height, combined here
                        // into x, y and z for the offset.
                        Track<EffectSprite2DInstance> track = new Track<>(instance, new IntVector3(instanceData.position, instanceData.height));
                        
                        effectSprites.add(track);
                    });
                });
            });
            
            Iterables.forEach(roomData.lightLayers, (layer) -> {
                if (!layer.visible) return;
                
                layer.forEachPointLight((pointLightData) -> {
                    PointLightData instanceData = pointLightData.getCopy();
                    
                    PointLightSource instance = scene.addPointLight(instanceData, layer.timeOfDay);
                    Track<PointLightSource> track = new Track<>(instance, instanceData.getPosition());
                    
                    lights.add(track);
                });
            });
        });
    }
    
    /**
     * Sprites and lights get full 3D positions. Effect sprites get only x and y, with the unit's z
     * added to y and their own z offset ignored. A unit at (100,50,10) with effect offset (4,2,0)
     * puts the effect at (104,62).
     */
    void update() {
        IntVector3 position = positionSupplier.get();
        
        Iterables.forEach(sprites, (track) -> {
            track.instance.setPosition(
                position.x + track.relativePosition.x, 
                position.y + track.relativePosition.y,
                position.z + track.relativePosition.z);
        });

        Iterables.forEach(effectSprites, (track) -> {
            track.instance.setPosition(
                position.x + track.relativePosition.x, 
                position.y + position.z + track.relativePosition.y // add height to y, they are billboarded
            );
        });

        Iterables.forEach(lights, (track) -> {
            track.instance.setPosition(
                position.x + track.relativePosition.x, 
                position.y + track.relativePosition.y,
                position.z + track.relativePosition.z,
                false);
        });
    }
    
    /**
     * Toggles all three lists the same way; the positions are left alone.
     */
    public void setActive(boolean active) {
        Iterables.forEach(sprites, (track) -> track.instance.setActive(active));
        Iterables.forEach(effectSprites, (track) -> track.instance.setActive(active));
        Iterables.forEach(lights, (track) -> track.instance.setActive(active));
    }
}
