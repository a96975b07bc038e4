/*
 * Holds a text label's position, colour, scale and lifetime, and flags the label for removal once
 * enough time has passed.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.graphics.Color;

public class InfoText {

    public String text;
    public float x, y;
    public float size = 1;
    public float duration, stateTime;
    public boolean removeMe = false;
    public Color color;

    public InfoText(String text, float duration, float x, float y, Color color) {
        this.text = text;
        this.duration = duration;
        this.x = x;
        this.y = y;
        this.color = color;
    }

    public InfoText(String text, float duration, float x, float y, Color color, float size) {
        this(text, duration, x, y, color);
        this.size = size;
    }

    /**
     * Adds dt to stateTime and sets removeMe once it reaches duration, never clearing it; a
     * duration of 0 flags the label on its first call.
     */
    public void act(float dt) {
        stateTime += dt;
        if (stateTime >= duration) {
            removeMe = true;
        }
    }

}
