/*
 * Swaps the sprite that an actor's visual instance is linked to, in a single step. The target
 * sprite is looked up by id from the shared sprite assets when the command is built. The sprite
 * that was linked is read only when the command acts, so reverse relinks whatever was showing at
 * that moment.
 */
package com.alrovel.pulp.gameplay.commands.objects;

import com.alrovel.game.graphics.voxel.VoxelSprite2D;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class ChangeSpriteCommand extends Command<InteractiveGameObject<SpriteInstance>> {

    private boolean completed;
    private String newSpriteId;
    private VoxelSprite2D oldSprite;
    private VoxelSprite2D newSprite;

    public ChangeSpriteCommand(InteractiveGameObject<SpriteInstance> actor, String newSpriteId ) {

        setActor(actor);
        this.newSpriteId = newSpriteId;
        newSprite = Graphics.assets.spriteData.get(newSpriteId);

    }

    @Override
    protected void act(float deltaTime) {
        if (completed) { return; }

        completed = true;

        // Recorded right before the swap, so a chain of sprite changes reverses correctly step by
        // step.
        oldSprite = actor.getVisualInstance().getSprite();
        actor.getVisualInstance().linkToSprite(newSprite);
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        // Reverse relies on act having run first, since oldSprite is only filled there.
        actor.getVisualInstance().linkToSprite(oldSprite);
    }

    @Override
    public void finish() {
        super.finish();
        act(0);
    }

    @Override
    public String toString() {
        return "CHANGE-SPRITE";
    }
}
