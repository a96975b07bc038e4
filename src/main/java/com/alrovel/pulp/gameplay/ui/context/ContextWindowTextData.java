/*
 * Supplies localized text for a context window. The text is resolved once, in the constructor.
 * With a key alone it is localized directly. With a format and arguments, this object is passed as
 * the I18N processor, so apply fills the placeholders. fillContextWindow then sizes a label and
 * its background to that text.
 */
package com.alrovel.pulp.gameplay.ui.context;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.utils.StringBuilder;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;
import com.alrovel.pulp.i18n.I18NProcessor;

public class ContextWindowTextData implements ContextWindowData, I18NProcessor {

    public final String text;
    public final Object[] arguments;

    public ContextWindowTextData(String text) {
        this.arguments = null;
        this.text = I18NGroup.GameUI.localize(text);
    }

    public ContextWindowTextData(String format, Object... arguments) {
        this.arguments = arguments;
        this.text = I18NGroup.GameUI.localize(format, this);
    }

    public ContextWindowType getContextWindowType() {
        return ContextWindowType.Text;
    }

    public void fillContextWindow(LayoutGroup contextWindowActor, StageLayout layout) {
        Label textLabel = contextWindowActor.findActor("ContextWindowTextLabel");
        Image image = contextWindowActor.findActor("ContextWindowTextBG");

        textLabel.setText(text);
        textLabel.layout();
        textLabel.setWidth(textLabel.getPrefWidth());
        textLabel.setHeight(textLabel.getPrefHeight());
        textLabel.setColor(Graphics.assets.uiSkin.getColor("eventText"));

        // The background is 10 px larger than the text in each dimension. The window takes the
        // background's size before the stage layout resizes it.
        image.setWidth(textLabel.getPrefWidth() + 10);
        image.setHeight(textLabel.getPrefHeight() + 10);

        contextWindowActor.setSize(image.getWidth(), image.getHeight());
        layout.resize(contextWindowActor, true);
    }

    @Override
    public void reset(StringBuilder writer) {

    }

    @Override
    public void apply(StringBuilder writer, String[] params) {
        // Each parameter "0" to "3" writes that argument. With two arguments, "1" writes
        // arguments[1], while "2" writes "{out of bounds: 2}". Any other parameter writes an
        // "{invalid: ...}" marker, so bad templates show up in the text instead of failing.
        for (String param : params) {
            switch (param) {
                case "0":
                case "1":
                case "2":
                case "3":
                    int index = Integer.parseInt(param);
                    if (index < 0 || index >= arguments.length) {
                        writer.append("{out of bounds: ").append(param).append("}");
                    } else
                        writer.append(arguments[index]);
                    break;
                default:
                    writer.append("{invalid: ").append(param).append("}");
                    break;
            }
        }
    }
}
