/*
 * Attaches a VisUI tooltip to an actor, given either ready-made content or text. Null content, or
 * null or empty text, attaches nothing, and the ENABLED constant switches all tooltips off when
 * set to false.
 */
package com.alrovel.game.ui.widget;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.kotcrab.vis.ui.widget.Tooltip;

public class EditorTooltips {
    private static final boolean ENABLED = true;

    public static void build(Actor target, Actor content) {
        if (!ENABLED) return;
        if (content != null) {
            new Tooltip.Builder(content)
                    .target(target)
                    .build();
        }
    }

    public static void build(Actor target, String content) {
        if (!ENABLED) return;
        if (content != null && !content.isEmpty()) {
            new Tooltip.Builder(content)
                    .target(target)
                    .build();
        }
    }
}
