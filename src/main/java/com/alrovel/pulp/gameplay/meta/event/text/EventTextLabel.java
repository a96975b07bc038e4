/*
 * Turns an event text into a vertical stack of wrapped labels, one row per paragraph. When
 * localize is set, the text is first localized through the Events group with a Processor that
 * resolves placeholders from the two variable lookups and colors "char" ones. The result is split
 * on the \p markers the preprocessor inserts, and paragraphs starting with the \t dialog marker
 * get the talk icon beside their label. A nested label subclass can draw text with a one-pixel
 * drop shadow.
 */
package com.alrovel.pulp.gameplay.meta.event.text;

import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.alrovel.pulp.i18n.I18NGroup;

public class EventTextLabel extends Table {

    public EventTextLabel (String text, Function<String, ?> globalVars, Function<String, ?> globalVarsRaw, Label.LabelStyle style, Drawable talkIconDrawable, boolean localize) {

        String localizedText;
        if (localize) {
            Processor processor = new Processor(globalVars, globalVarsRaw);
            localizedText = I18NGroup.Events.localize(text, processor);
        } else
            localizedText = text;

        // The pattern matches a literal backslash followed by p; each piece between markers
        // becomes one row, and text with no marker yields a single row.
        String[] paragraphs = localizedText.split("\\\\p");
        for (String paragraph : paragraphs) {

            paragraph = paragraph.trim();
            // Only a \t at the very start of the trimmed paragraph is recognised; substring(2)
            // drops its two characters, so "\tHello" is shown as "Hello".
            if (paragraph.startsWith("\\t")) {
                Table indent = new Table();
                Image image = new Image(talkIconDrawable);
                // The icon is pinned to the top-left of the row, so a label that wraps onto
                // several lines grows downward beside it.
                indent.add(image).top().left().padRight(2).padTop(1);

                Label l = new Label(paragraph.substring(2), style);
                l.setWrap(true);

                indent.add(l).padTop(2).growX().row();
                add(indent).growX().padBottom(8).row();
            } else {

                Label l = new Label(paragraph, style);
                l.setWrap(true);
                add(l).growX().padBottom(8).row();
            }
        }

    }

    public static class Processor extends EventTextProcessor
    {
        public Processor(Function<String, ?> globalVars, Function<String, ?> globalVarsRaw) {
            super(globalVars, globalVarsRaw);
        }

        @Override
        public void apply(com.badlogic.gdx.utils.StringBuilder builder, String[] arguments) {

            boolean suffix = false;
            // Arguments starting with "char" are wrapped in a color markup tag. The "[]" restores
            // the previous color.
            if (arguments[0].startsWith("char")) {
                builder.append("[#FFFF99FF]");
                suffix = true;
            }

            super.apply(builder, arguments);

            if (suffix)
                builder.append("[]");
        }
    }

    private static class ShadowLabel extends Label {

        private static final boolean dropShadowEnabled = true;
        private static final Color tmpColor = new Color();
        private static final Color shadowColor = new Color(0.2f, 0.2f, 0.2f, 1f);

        ShadowLabel (CharSequence text, LabelStyle style) {
            super(text, style);
        }

        @Override
        public void draw (Batch batch, float parentAlpha) {

            // The style's fontColor is shared state: it is overwritten with shadowColor for the
            // offset pass at (x + 1, y - 1) and restored from tmpColor afterwards, along with the
            // position, so other labels using the same style keep their color.
            tmpColor.set(getStyle().fontColor);
            float x = getX();
            float y = getY();

            getStyle().fontColor.set(shadowColor);
            setPosition(x + 1, y - 1);
            super.draw(batch, parentAlpha);

            getStyle().fontColor.set(tmpColor);
            setPosition(x, y);
            super.draw(batch, parentAlpha);
        }
    }
}
