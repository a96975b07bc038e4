package com.alrovel.pulp.i18n;

import com.badlogic.gdx.utils.StringBuilder;
import com.alrovel.game.i18n.Translation;

/**
 * Hooks that I18NGroup calls while building localized text: an optional key suffix, a reset before
 * each build, plain-text appends, and the rendering of each substitute's arguments.
 */
public interface I18NProcessor {

    default String getOptionalSuffix(Translation translation) {
        return null;
    }
    
    void reset(StringBuilder builder);
    
    default void append(StringBuilder builder, String text) {
        builder.append(text);
    }
    
    void apply(StringBuilder builder, String[] arguments);
    
}
