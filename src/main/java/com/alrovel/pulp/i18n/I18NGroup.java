/*
 * Each constant binds one translation group of the current language and turns its entries into
 * text. changeLanguage, called from I18N, swaps in each group and installs the default processor
 * where none is set. localize then finds an entry by key or hash, may switch to a suffixed
 * variant, and splices processor output into the text at each substitute's position. Before any
 * language is set, or when a group is missing, lookups return the key or hash in braces.
 */
package com.alrovel.pulp.i18n;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.StringBuilder;
import com.alrovel.game.i18n.Language;
import com.alrovel.game.i18n.Translation;
import com.alrovel.game.i18n.TranslationGroup;
import com.alrovel.pulp.game.PulpHero;

public enum I18NGroup {

    Events("Events"),
    GameUI("GameUI"),
    Items("Items"),
    Quotes("Quotes"),
    Tutorial("Tutorial"),
    Achievements("Achievements"),
    Perks("Perks"),
    Codex("Codex"),
    ;

    public final int id;
    private TranslationGroup group;
    /**
     * Scratch buffer owned by this constant; every substituting call clears it first, so calls on
     * the same group must not overlap.
     */
    private final StringBuilder builder = new StringBuilder();
    private I18NProcessor processor;

    private I18NGroup(String id) {
        // The lookup key is the hash code of a CRC32 over the lowercased name, so GameUI is hashed
        // as "gameui"; Language.getGroup is queried with this int.
        this.id = CRC32.calculateString(id.toLowerCase()).hashCode();
    }

    static void changeLanguage(Language language) {
        for(I18NGroup group : values()) {
            group.group = language.getGroup(group.id);
            // A missing group is only logged; this constant then answers every lookup with the
            // braced fallback.
            if(group.group == null) {
                PulpHero.log.error("No translation group found for: {}", group.name());
            }
            if(group.processor == null) {
                group.processor = DEFAULT_PROCESSOR;
            }
        }
    }

    public boolean containsTranslation(String locaId) {
        if(group == null) return false;
        return group.containsTranslation(locaId, true);
    }

    public String localize(String text) {
        return localize(text, processor);
    }

    public String localize(String text, I18NProcessor processor) {
        if(group == null) {
            return "{"+text+"}";
        }
        Translation translation = group.getTranslation(text);

        // The processor may name a variant key, so suffix "_f" turns "hero" into "hero_f"; the
        // variant is used only when the group contains it, otherwise the base translation is kept.
        String suffix = processor.getOptionalSuffix(translation);
        if(suffix != null) {
            String textWithSuffix = text+suffix;
            if(group.containsTranslation(textWithSuffix, true)) {
                translation = group.getTranslation(textWithSuffix);
            }
        }

        return localize(translation, processor);
    }

    public String localize(int textHash) {
        return localize(textHash, processor);
    }

    public String localize(int textHash, I18NProcessor processor) {
        if(group == null) {
            return "{"+textHash+"}";
        }
        return localize(group.getTranslation(textHash), processor);
    }

    private String localize(Translation translation, I18NProcessor processor) {
        Array<Translation.Substitute> substitutes = translation.getSubstitutes();
        // Without substitutes the stored text is returned unchanged and the processor is never
        // called.
        if(substitutes == null || substitutes.size == 0) {
            return translation.text;
        }

        int index = 0;
        int length = translation.text.length();

        builder.setLength(0);
        processor.reset(builder);

        for (Translation.Substitute substitute : substitutes) {
            if(index < substitute.from) {
                processor.append(builder, translation.text.substring(index, substitute.from));
            }
            processor.apply(builder, substitute.arguments);
            index = substitute.to;
            // When from < to, to is inclusive: with from 3 and to 5, characters 3 to 5 are
            // replaced and copying resumes at 6. When from equals to, nothing is skipped and the
            // output is inserted before character from.
            if(substitute.from < substitute.to) index++;
        }
        if(index < length) {
            processor.append(builder, translation.text.substring(index, length));
        }
        return builder.toString();
    }

    public void findTextStartsWith(String substring, BiConsumer<String, String> consumer) {
        if(group == null) return;
        group.enumerateTranslationStartsWith(substring, translation -> {
            consumer.accept(translation.id, translation.text);
        });
    }

    public void changeProcessor(I18NProcessor processor) {
        // Null restores the default processor.
        this.processor = (processor != null) ? processor : DEFAULT_PROCESSOR; 
    }
    
    public I18NProcessor getProcessor() {
        return processor;
    }

    private static final I18NProcessor DEFAULT_PROCESSOR = new I18NProcessor() {
        @Override
        public void reset(StringBuilder builder) {
            // do nothing
        }
        @Override
        public void apply(StringBuilder builder, String[] arguments) {
            // Writes the arguments as a bracketed list, so {"a","b"} becomes "[a, b]";
            // arguments[0] is read unconditionally, so at least one argument is required.
            builder.append('[').append(arguments[0]);
            for (int i = 1; i < arguments.length; i++) {
                builder.append(", ").append(arguments[i]);
            }
            builder.append(']');
        }
    };
}
