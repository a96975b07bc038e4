/*
 * Throws an object's visual instance along a random ballistic path until it has bounced four
 * times, then resolves the tile where it landed. Velocity is chosen once in the constructor. Each
 * step applies gravity, moves the integer position and reflects the vertical velocity at the
 * ground.
 */
package com.alrovel.pulp.gameplay.commands.objects;

import com.badlogic.gdx.math.IntVector3;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.graphics.voxel.SpriteInstance;

public class FlingObjectCommand extends Command<InteractiveGameObject<SpriteInstance>> {

    private boolean completed;
    private Vector3 velocity;
    private int bounces = 0;

    public FlingObjectCommand(InteractiveGameObject<SpriteInstance> actor, float minForce, float maxForce) {
        setActor(actor);

        // Each axis gets a random magnitude with a random sign; the vertical range is three times
        // wider, and a negative start sends the object straight into its first bounce.
        velocity = new Vector3(MathUtils.randomSign() * MathUtils.random(minForce, maxForce),
                MathUtils.randomSign() * MathUtils.random(minForce, maxForce),
                MathUtils.randomSign() * MathUtils.random(minForce * 3, maxForce * 3));
    }

    @Override
    protected void act(float deltaTime) {
        if (completed) { return; }

        // Gravity scales with frame time; at a delta of 0.016 the vertical velocity drops by 0.16
        // per step.
        velocity.z -= 10 * deltaTime;

        IntVector3 position = actor.getVisualInstance().getPosition(new IntVector3());
        // Position fields are integers, so each compound add truncates. For example, x = 10 plus
        // 2.7 becomes 12, and sub-unit speeds move nothing on that axis.
        position.z += velocity.z;
        position.x += velocity.x;
        position.y += velocity.y;

        // Ground contact clamps to zero and inverts the vertical speed without damping, so the
        // bounce count alone ends the motion.
        if(position.z <= 0) {
            position.z = 0;
            velocity.z *= -1;
            bounces++;
        }
        actor.getVisualInstance().setPosition(position);

        if(bounces == 4) {
            completed = true;
            // The actor's tile coordinate object is passed in together with the landing position,
            // and it is logged as the new tile afterwards.
            Queries.tiles.getTileFromGraphicsWorld(actor.getTileCoordinates(), position.x, position.y);
            PulpHero.log.info("New Tile Position: " + actor.getTileCoordinates().x + "," + actor.getTileCoordinates().y);
        }
    }

    @Override
    public boolean isFinished() {
        return completed;
    }

    @Override
    public void reverse() {
        super.reverse();
        completed = false;
        // Only the flags are reset; the position and current velocity stay as they were.
        bounces = 0;
    }

    @Override
    public void finish() {
        super.finish();
        // A zero delta adds no gravity, but the current velocity is still added to the position
        // once.
        act(0);
    }

    @Override
    public String toString() {
        return "FLING";
    }
}
