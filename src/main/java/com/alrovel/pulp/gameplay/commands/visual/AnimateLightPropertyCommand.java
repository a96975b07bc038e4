/*
 * Animates one numeric property of a light. Each frame it reads the property's immutable and
 * runtime values, runs them through the animation and writes the result back as the runtime value.
 * Colour animations are linked to the light's two colours during prepare.
 */
package com.alrovel.pulp.gameplay.commands.visual;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.visual.animations.ColorAnimation;
import com.alrovel.pulp.gameplay.commands.visual.lights.LightProperty;
import com.alrovel.pulp.gameplay.objects.Light;
import com.alrovel.pulp.gameplay.signal.Signal;

public class AnimateLightPropertyCommand extends AnimateVisualPropertyCommand<Light>
{
    @JsonSerialize
    public LightProperty property;


    public AnimateLightPropertyCommand() {
        this(null);
    }

    public AnimateLightPropertyCommand(LightProperty property) { this.property = property; }

    @Override
    protected void prepare(Signal<Command<Light>> signal, Command<Light> affected) {
        // Linking happens before super.prepare, whose restart calls animation.start. For
        // ColorAnimation, start reads the colours linked here.
        animation.prepare((anim, clazz) -> {
            if (clazz.equals(ColorAnimation.class))
                ((ColorAnimation)anim).linkToColor(getActor().getColor(true), getActor().getColor(false));
        });
        super.prepare(signal, affected);
    }

    @Override
    protected void act(float deltaTime) {
        float immutable = property.get(actor, true);
        float runtime = property.get(actor, false);
        runtime = super.animate(immutable, runtime, deltaTime);
        property.set(actor, runtime);
    }


}
