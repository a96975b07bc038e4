/*
 * Shows or hides an object's visual instance by setting the active flag on whichever of three
 * visual kinds it is: a light source, a sprite instance or an effect sprite instance. The flag in
 * place before the change is stored for reverse, which checks the type again and restores it. An
 * instance of any other type is left alone, yet the command still completes. The active field here
 * means the desired visibility, not the game object's own active flag.
 */
package com.alrovel.pulp.gameplay.commands.objects;

import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.AttributeObject;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.graphics.lights.LightSource;
import com.alrovel.pulp.graphics.voxel.EffectSpriteInstance;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class SetVisibleCommand extends Command<InteractiveGameObject> {

    private boolean completed;
    private boolean active;
    private boolean previousState;

    public SetVisibleCommand(InteractiveGameObject actor, boolean active) {
        setActor(actor);
        this.active = active;
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) { return; }

        // The visual instance is fetched on each call instead of at construction, so a relinked or
        // replaced instance is handled.
        AttributeObject object = actor.getVisualInstance();
        // The branches are tested in order and the first match wins, so an object matching more
        // than one type is treated by the earliest branch.
        if(object instanceof LightSource) {
            LightSource light = (LightSource) object;
            previousState = light.isActive();
            light.setActive(active);
        } else if(object instanceof SpriteInstance) {
            SpriteInstance sprite = (SpriteInstance) object;
            previousState = sprite.isActive();
            sprite.setActive(active);
        } else if(object instanceof EffectSpriteInstance) {
            EffectSpriteInstance instance = (EffectSpriteInstance) object;
            previousState = instance.isActive();
            instance.setActive(active);
        }
        // Set even when no branch matched, so an unsupported visual type does not hold up a
        // sequence.
        completed = true;
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        // The type is checked again at reverse time; if it no longer matches the kind seen by act,
        // the stored flag goes to whichever branch matches now.
        AttributeObject object = actor.getVisualInstance();
        if(object instanceof LightSource) {
            LightSource light = (LightSource) object;
            light.setActive(previousState);
        } else if(object instanceof SpriteInstance) {
            SpriteInstance sprite = (SpriteInstance) object;
            sprite.setActive(previousState);
        } else if(object instanceof EffectSpriteInstance) {
            EffectSpriteInstance sprite = (EffectSpriteInstance) object;
            sprite.setActive(previousState);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The one extra step does nothing if act already ran, because the completed flag returns
        // early.
        act(0);
    }

    @Override
    public String toString() {
        return "SET-VISIBLE";
    }
}
