/*
 * Resolves placeholders of localized event text and picks an optional suffix for it. apply writes
 * a placeholder's value from globalVars when it maps to a String, and otherwise echoes the layout
 * markers or an {unknown: ...} note. getOptionalSuffix uses globalVarsRaw to find the first Entity
 * referenced after the pages skipped by setFirstPage, returning "_female" unless it is male. With
 * the no-argument constructor both lookups return the key itself, so apply echoes the first
 * argument and no suffix is ever returned.
 */
package com.alrovel.pulp.gameplay.meta.event.text;

import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.i18n.Translation;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityGender;
import com.alrovel.pulp.i18n.I18NProcessor;

public class EventTextProcessor implements I18NProcessor {

    private final Function<String, ?> globalVars;
    private final Function<String, ?> globalVarsRaw;
    private int firstPage = 0;

    public EventTextProcessor() {
        globalVars = t -> t;
        globalVarsRaw = t -> t;
    }

    public EventTextProcessor(Function<String, ?> globalVars, Function<String, ?> globalVarsRaw) {
        this.globalVars = globalVars;
        this.globalVarsRaw = globalVarsRaw;
    }

    @Override
    public void reset(com.badlogic.gdx.utils.StringBuilder builder) { }

    public void setFirstPage(int firstPage) { this.firstPage = firstPage; }

    @Override
    public String getOptionalSuffix(Translation translation) {
        Array<Translation.Substitute> substitutes = translation.getSubstitutes();

        // Example: with firstPage 1 and substitutes [X, \c, Y], the first loop passes X, counts
        // down on \c and exits with idx 2, so only Y is checked for an Entity.
        int pagesToSkip = firstPage;
        int idx;

        //Skip pages that are not visible
        for (idx = 0; idx < substitutes.size && pagesToSkip > 0; idx++) {
            Translation.Substitute substitute = substitutes.get(idx);
            if (substitute.arguments[0].equals("\\c"))
                pagesToSkip--;
        }

        //Search relevant entity
        for (; idx < substitutes.size; idx++) {
            Translation.Substitute substitute = substitutes.get(idx);

            Object anEntity = globalVarsRaw.apply(substitute.arguments[0]);
            if (anEntity instanceof Entity) {
                Entity entity = (Entity) anEntity;

                // The first Entity found decides: Male gives null, every other gender gives
                // "_female".
                return entity.gender == EntityGender.Male ? null : "_female";
            }
        }

        return null;
    }

    @Override
    public void apply(com.badlogic.gdx.utils.StringBuilder builder, String[] arguments) {

        Object varAsObject = globalVars.apply(arguments[0]);
        // Any non-String value, including an Entity or null, falls through to the marker handling
        // below.
        String var = (varAsObject instanceof String) ? (String) varAsObject : null;

        if (var != null) {

            builder.append(var);
            return;
        }

        for (String argument : arguments) {
            switch (argument) {

                case "\\t":
                case "\\n":
                case "\\c":
                case "\\p":
                    builder.append(argument);
                    break;

                default:
                    builder.append("{unknown: ").append(argument).append("}");
            }
        }

    }

}
