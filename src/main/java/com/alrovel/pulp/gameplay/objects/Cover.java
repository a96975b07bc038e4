/*
 * A piece of cover tied to a tile, with health, a cover type that sets its protection, and an
 * intact or destroyed state. setTilePosition derives the pixel position from the tile position, so
 * the two stay in step.
 */
package com.alrovel.pulp.gameplay.objects;

import com.alrovel.pulp.gameplay.renderer.MapRenderer;

public class Cover extends GameObject {
    public int health = 60;
    /**
     * Set from health's default, so it starts at 60. Later changes to health do not carry over.
     */
    public int currentHealth = health;
    public CoverCircleStrip.CoverType coverType = CoverCircleStrip.CoverType.MediumCover;
    public CoverState state = CoverState.Intact;

    public Cover(int tileX, int tileY, CoverCircleStrip.CoverType coverType) {
        super();

        this.setTilePosition(tileX, tileY);

        this.coverType = coverType;
    }


    /**
     * Adds the signed amount to the chosen stat with no clamping, so a negative value lowers it.
     */
    public void adjustAttribute(CoverAttribute attribute, int amount) {
        switch(attribute) {
            case CurrentHealth:
                currentHealth += amount;
                break;
            case Health:
                health += amount;
                break;
            default:
                break;
        }
    }

    public void setTilePosition(int tileX, int tileY) {
        this.tileX = tileX;
        this.tileY = tileY;
        this.x = tileX * MapRenderer.TILE_WIDTH;
        this.y = tileY * MapRenderer.TILE_HEIGHT;
    }

    public enum CoverAttribute {
        CurrentHealth("CHEA"),
        Health("HEA");


        private String abbreviation;
        CoverAttribute(String abbreviation) {
            this.abbreviation = abbreviation;
        }

        @Override
        public String toString() {
            return abbreviation;
        }
    }

    public enum CoverState {
        Intact,
        Destroyed
    }
}
