/*
 * Provides Label and TextButton subclasses that run their text through a localization group before
 * display, plus static factories that build preconfigured widgets from the shared UI skin. Each
 * label variant either resolves its style by name from Graphics.assets.uiSkin or takes one
 * directly. It localizes the ID given to its constructor and localizes again in setText, so
 * callers pass text IDs rather than display strings. AchievementsLabel instead derives its text
 * from an Achievement and a Type, and GameUITextButton keeps its last ID so refresh can repeat the
 * lookup. Level badges are fetched as skin drawables named after a clamped level.
 */
package com.alrovel.pulp.gameplay.ui;

import com.badlogic.gdx.checksum.CRC32;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextButton;
import com.alrovel.pulp.gameplay.ui.achievements.AchievementsTextProcessor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

/** Allows easily setting various styles for commonly-used Widgets */
public class GameUIStyles {
    /**
     * Label whose text is looked up in the Items group; a null ID gives null text.
     */
    public static class ItemUILabel extends Label {
        public ItemUILabel(String styleName) {
            this(null, Graphics.assets.uiSkin.get(styleName, LabelStyle.class));
        }
        public ItemUILabel(LabelStyle style) {
            this(null, style);
        }
        public ItemUILabel(CharSequence locaId, String styleName) {
            this(locaId, Graphics.assets.uiSkin.get(styleName, LabelStyle.class));
        }
        public ItemUILabel(CharSequence locaId, LabelStyle style) {
            super(localize(locaId), style);
        }
        public ItemUILabel(CharSequence locaId, LabelStyle style, boolean uppercase) {
            // Uppercasing happens after localization, so the translated string is uppercased; with
            // uppercase false this matches the two-argument constructor.
            super(!uppercase ? localize(locaId) : localize(locaId).toUpperCase(), style);
        }

        @Override
        public void setText(CharSequence newText) {
            super.setText(localize(newText));
        }
        /**
         * Only newText is localized; the prefix is prepended as given, so prefix "x" with an ID
         * resolving to "Pistol" shows "xPistol".
         */
        public void setText(CharSequence newText, String prefix) {
            super.setText(prefix + localize(newText));
        }

        private static String localize(CharSequence locaId) {
            if (locaId == null) {
                return null;
            }
            return I18NGroup.Items.localize(locaId.toString());
        }
    }
    /**
     * Same pattern as ItemUILabel but looks text up in the GameUI group; the private constructor
     * and setRawText let QuotesLabel skip the GameUI lookup.
     */
    public static class GameUILabel extends Label {
        public GameUILabel(String styleName) {
            this(null, Graphics.assets.uiSkin.get(styleName, LabelStyle.class));
        }
        public GameUILabel(LabelStyle style) {
            this(null, style);
        }
        public GameUILabel(CharSequence locaId, String styleName) {
            this(locaId, Graphics.assets.uiSkin.get(styleName, LabelStyle.class));
        }
        public GameUILabel(CharSequence locaId, LabelStyle style) {
            super(localize(locaId), style);
        }
        public GameUILabel(CharSequence locaId, LabelStyle style, boolean uppercase) {
            super(!uppercase ? localize(locaId) : localize(locaId).toUpperCase(), style);
        }
        public GameUILabel(CharSequence locaId, String styleName, boolean uppercase) {
            this(locaId, Graphics.assets.uiSkin.get(styleName, LabelStyle.class), uppercase);
        }
        /**
         * Passes text to Label unchanged, with no localization; its parameter order (style first)
         * keeps its signature apart from the public (CharSequence, LabelStyle) constructor.
         */
        private GameUILabel(LabelStyle style, CharSequence text) {
            super(text, style);
        }

        @Override
        public void setText(CharSequence newText) {
            super.setText(localize(newText));
        }
        public void setText(CharSequence newText, String prefix) {
            super.setText(prefix + localize(newText));
        }
        /**
         * Calls Label.setText directly, so text set here bypasses this class's localizing
         * override.
         */
        private void setRawText(CharSequence text) {
            super.setText(text);
        }

        private static String localize(CharSequence locaId) {
            if (locaId == null) {
                return null;
            }
            return I18NGroup.GameUI.localize(locaId.toString());
        }
    }
    /**
     * Label whose text is built from an achievement's title or description; type and uppercase are
     * stored so later updates apply the same choice.
     */
    public static class AchievementsLabel extends Label {
        public enum Type {
            Title,
            Description
        }

        private final Type type;
        private final Achievement achievement;
        private final boolean uppercase;

        public AchievementsLabel(Type type, Achievement achievement, LabelStyle style) {
            this(type, achievement, style, false);
        }
        public AchievementsLabel(Type type, Achievement achievement, LabelStyle style, boolean uppercase) {
            // localize is static because it runs inside the super call, before this label's fields
            // are assigned.
            super(localize(type, achievement, uppercase), style);
            this.type = type;
            this.achievement = achievement;
            this.uppercase = uppercase;
        }
        public AchievementsLabel(Type type, Achievement achievement, String styleName, boolean uppercase) {
            this(type, achievement, Graphics.assets.uiSkin.get(styleName, LabelStyle.class), uppercase);
        }

        @Override
        public void setText(CharSequence newText) {
            // Plain string text is rejected with IllegalStateException; text can only change
            // through setText(Achievement).
            throw new IllegalStateException();
        }
        public void setText(Achievement achievement) {
            // Rebuilds the text with the type and uppercase flag fixed at construction.
            super.setText(localize(type, achievement, uppercase));
        }

        private static String localize(Type type, Achievement achievement, boolean uppercase) {
            // A null achievement shows an empty string rather than null text.
            if (achievement == null) {
                return "";
            }
            String text;

            switch (type) {
                case Title:
                    text = AchievementsTextProcessor.localizeTitle(achievement);
                    break;
                case Description:
                    text = AchievementsTextProcessor.localizeDescription(achievement);
                    break;
                default:
                    // Only reached if Type gains a constant that this switch does not handle.
                    throw new IllegalStateException();
            }

            return !uppercase ? text : text.toUpperCase();
        }
    }

    /**
     * GameUILabel variant that looks text up in the Quotes group instead of GameUI.
     */
    public static class QuotesLabel extends GameUILabel {
        public QuotesLabel(String styleName) {
            this(null, Graphics.assets.uiSkin.get(styleName, LabelStyle.class));
        }
        public QuotesLabel(LabelStyle style) {
            this(null, style);
        }
        public QuotesLabel(CharSequence locaId, String styleName) {
            this(locaId, Graphics.assets.uiSkin.get(styleName, LabelStyle.class));
        }
        public QuotesLabel(CharSequence locaId, LabelStyle style) {
            // Uses GameUILabel's private constructor so the Quotes translation is not looked up a
            // second time in GameUI.
            super(style, localize(locaId));
        }

        @Override
        public void setText(CharSequence newText) {
            // setRawText is needed because GameUILabel.setText would look the already-translated
            // quote up again in the GameUI group.
            super.setRawText(localize(newText));
        }

        private static String localize(CharSequence locaId) {
            if (locaId == null) {
                return null;
            }
            return I18NGroup.Quotes.localize(locaId.toString());
        }
    }
    /**
     * Choice button that localizes its ID in a group chosen by the caller and remembers the raw
     * ID.
     */
    public static class GameUITextButton extends EventChoiceButton {
        private I18NGroup locaGroup;
        private String locaId;
        public GameUITextButton(TextButtonStyle style, I18NGroup locaGroup, EventChoiceIcon type) {
            this(null, style, locaGroup, type);
        }
        public GameUITextButton(String locaId, TextButtonStyle style, I18NGroup locaGroup, EventChoiceIcon type) {
            // The button starts with empty text, and the real text is set only after locaGroup is
            // assigned, because localize returns null while the group is unset.
            super("", style, type);

            this.locaGroup = locaGroup;
            setText(locaId);
        }

        @Override
        public void setText(String text) {
            // The raw ID is stored before localizing so that refresh can repeat the lookup and
            // pick up whatever the group now returns.
            this.locaId = text;
            super.setText(localize(text));
        }
        public void refresh() {
            setText(locaId);
        }

        private String localize(String locaId) {
            // A null ID or a null group gives null text.
            if (locaId == null || locaGroup == null) {
                return null;
            }
            return locaGroup.localize(locaId);
        }
    }

    /** Adds a 'large'-type label with the specified text ID (translation will be performed) */
    public static Label addLargeLabel(Table table, String locaId) {
        // The ID is lowercased before hashing with CRC32.calculateString(...).hashCode(), so the
        // lookup ignores case in the ID.
        return addLargeLabel(table, CRC32.calculateString(locaId.toLowerCase()).hashCode());
    }
    private static Label addLargeLabel(Table table, int locaId) {
        String text = I18NGroup.GameUI.localize(locaId);
        // Uses the "pathwayLarge" skin style; the cell is left-aligned with 10 pixels of left
        // padding.
        Label label = new Label(text, Graphics.assets.uiSkin.get("pathwayLarge", Label.LabelStyle.class));

        table.add(label).left().padLeft(10);

        return label;
    }

    /** Creates a button which continues an event */
    public static TextButton createEventProgressButton(EventChoiceButton.EventChoiceIcon type) {
        // Only the Done icon gets the Done text; every other icon type shows the Continue text.
        TextButton textButton = new GameUITextButton(
                type == EventChoiceButton.EventChoiceIcon.Done ? "EventDialog_Button_Done" : "EventDialog_Button_Continue",
                Graphics.assets.uiSkin.get("eventChoice", TextButton.TextButtonStyle.class),
                I18NGroup.GameUI,
                type);

        // Fixed height and padding, with a left-aligned, wrapping label, so long choice text
        // breaks into lines instead of widening the button.
        textButton.setHeight(15.0F);
        textButton.padTop(3);
        textButton.padBottom(1);
        textButton.padLeft(8);
        textButton.align(Align.left);
        textButton.getLabel().setAlignment(Align.left);
        textButton.getLabel().setWrap(true);

        return textButton;
    }
    /**
     * Same sizing and padding as the progress button, but alignment and wrapping are left at the
     * EventTextButton defaults.
     */
    public static EventTextButton createEventChoiceButton(String locaId, TextButton.TextButtonStyle style, EventChoiceButton.EventChoiceIcon type) {
        EventTextButton textButton = new EventTextButton(locaId, style, type);

        textButton.setHeight(15.0F);
        textButton.padTop(3);
        textButton.padBottom(1);
        textButton.padLeft(8);

        return textButton;
    }

    /**
     * Gets the level badge icon associated with the specified level
     * @param level -- clamped to a value from 1 to 6
     */
    public static Drawable getLevelBadge(int level, boolean shadow) {
        // Clamping keeps the drawable name in range: level 0 becomes 1, level 9 becomes 6 and
        // loads "level_badge_6" or "level_badge_6_shadow".
        level = MathUtils.clamp(level, 1, 6);
        return Graphics.assets.uiSkin.getDrawable("level_badge_" + level + (shadow ? "_shadow" : ""));
    }
}
