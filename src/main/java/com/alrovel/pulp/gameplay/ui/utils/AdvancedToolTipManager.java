package com.alrovel.pulp.gameplay.ui.utils;

import com.badlogic.gdx.scenes.scene2d.ui.TooltipManager;

/**
 * Manager of {@link AdvancedToolTip}s. The shared instance gives all game tooltips one show/hide timing; a tooltip
 * with its own manager keeps its own timing.
 */
public class AdvancedToolTipManager extends TooltipManager {

    private static AdvancedToolTipManager instance;

    public static AdvancedToolTipManager getInstance() {
        if (instance == null) {
            instance = new AdvancedToolTipManager();
        }
        return instance;
    }
}
