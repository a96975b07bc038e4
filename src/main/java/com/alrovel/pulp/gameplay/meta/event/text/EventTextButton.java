/*
 * Builds a left-aligned, word-wrapping event choice button whose label is event text localized
 * through the Events group, optionally followed by a bracketed suffix. Each constructor passes its
 * text through the matching static localize overload before calling the superclass, then sets the
 * same alignment and wrapping on the button and its label.
 */
package com.alrovel.pulp.gameplay.meta.event.text;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.i18n.I18NGroup;

public class EventTextButton extends EventChoiceButton {

    public EventTextButton(String text, TextButton.TextButtonStyle style, EventChoiceIcon type) {
        super(localize(text), style, type);

        align(Align.left);
        getLabel().setAlignment(Align.left);
        getLabel().setWrap(true);
    }

    public EventTextButton(String text, EntityAdjustments.EventAdjustmentType perkEffect, TextButton.TextButtonStyle style, EventChoiceIcon type) {
        super(localize(text, perkEffect), style, type);

        align(Align.left);
        getLabel().setAlignment(Align.left);
        getLabel().setWrap(true);
    }

    public EventTextButton(String text, String eventEffect, TextButton.TextButtonStyle style, EventChoiceIcon type) {
        super(localize(text, eventEffect), style, type);

        align(Align.left);
        getLabel().setAlignment(Align.left);
        getLabel().setWrap(true);
    }

    /**
     * These helpers are static because they run inside the super(...) argument, before the
     * instance exists.
     */
    private static String localize(String text) {
        return I18NGroup.Events.localize(text);
    }

    /**
     * The suffix is looked up in the Perks group under "EventAdjustmentType_" plus the constant's
     * name, so a constant X gives "<localized text> [<localized EventAdjustmentType_X>]"; a null
     * perkEffect throws on name().
     */
    private static String localize(String text, EntityAdjustments.EventAdjustmentType perkEffect) {
        text = localize(text);
        String suffix = I18NGroup.Perks.localize ("EventAdjustmentType_" + perkEffect.name());

        return text + " [" + suffix + "]";
    }

    /**
     * Unlike the perk overload, the effect text is appended exactly as given, without
     * localization.
     */
    private static String localize(String text, String effectText) {
        text = localize(text);

        return text + " [" + effectText + "]";
    }
}
