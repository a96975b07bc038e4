/*
 * Poolable sprite entry with an integer position, a main region, a shadow region and a tint; reset
 * drops both regions and sets the tint to purple before reuse.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Pool;

class UISprite implements Pool.Poolable {

    int x,y;
    TextureRegion region, shadowRegion;
    final Color color = new Color();

    @Override
    public void reset() {
        region = shadowRegion = null;
        color.set(Color.PURPLE);
    }
}
