/*
 * Moves a point in a straight line toward a target at constant speed and flags itself for removal
 * once it has covered the distance.
 */
package com.alrovel.pulp.gameplay.objects;

import com.badlogic.gdx.math.Vector2;

public class Projectile
{
    public float x,y;
    public float targetX, targetY;
    public Vector2 velocity;
    public float distTravelled, totalDistance;
    public boolean removeMe = false;


    /**
     * Velocity starts as target minus start, its length becomes totalDistance, and it is then
     * scaled to speed: from (0,0) to (3,4) at speed 10, the total is 5 and the velocity is (6,8).
     */
    public Projectile(float x, float y, float targetX, float targetY, float speed)
    {
        this.x = x;
        this.y = y;
        this.targetX = targetX;
        this.targetY = targetY;
        velocity = new Vector2(targetX, targetY);
        velocity.sub(x,y);
        totalDistance = velocity.len();
        velocity.nor().scl(speed);
    }

    public void act(float delta)
    {
        x += velocity.x * delta;
        y += velocity.y * delta;
        distTravelled += Vector2.len(velocity.x * delta, velocity.y * delta);

        // The position may pass the target in the last step, and when start equals target, the
        // first act already sets removeMe.
        if(distTravelled >=totalDistance)
            removeMe = true;
    }
}
