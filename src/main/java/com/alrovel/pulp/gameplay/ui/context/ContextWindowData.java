/*
 * Contract for context window content: an implementation names the window kind it needs and fills
 * the given group with its content.
 */
package com.alrovel.pulp.gameplay.ui.context;

import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;

public interface ContextWindowData {

    enum ContextWindowType {
        Text,
        Cost,
        None,
    }

    ContextWindowType getContextWindowType();

    void fillContextWindow(LayoutGroup contextWindowActor, StageLayout layout);
}
