/*
 * Turns localised codex text into a scene2d Table by receiving plain text through append and
 * bracket tags through apply. Headers, list items and images become rows of their own as soon as
 * they arrive, while ordinary text accumulates in a paragraph buffer carrying colour markup until
 * a [p] tag or getTable turns it into one wrapped label. The heading, list and indent fields are
 * state shared between tag calls and the following text, so tags must arrive before the text they
 * affect. The same table instance is reused, and resetTable or reset clears it between entries.
 */
package com.alrovel.pulp.gameplay.ui.codex;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.controls.Controls;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.data.BraveryGainBalancing;
import com.alrovel.pulp.gameplay.objects.CoverCircleStrip;
import com.alrovel.pulp.gameplay.objects.damage.DamageType;
import com.alrovel.pulp.gameplay.objects.damage.DamageTypes;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NProcessor;

/***
 * Tags:
 *  [h1],[h2]   header
 *  [ul]        unordered list
 *  [li]        list item
 *  [p]         end of paragraph
 *  [img:<drawable>]    image
 *  [ref]       ignored
 *  [<color>]   set the skin color "codexText_<color>" for the following text
 *  [/<color>]  set default color for the following text
 *  [bravery:..], [cover:..], [damage:..:..], [key:..]   balancing values and key bindings
 *
 */
class CodexTextProcessor implements I18NProcessor {
    private final Skin skin;
    private final Table table;
    /**
     * Scratch buffer for header text, reused to avoid allocating a builder for each header.
     */
    private com.badlogic.gdx.utils.StringBuilder tmp = new com.badlogic.gdx.utils.StringBuilder();
    private com.badlogic.gdx.utils.StringBuilder paragraph = new com.badlogic.gdx.utils.StringBuilder();
    /**
     * Counts only real text, not the colour markup, so a paragraph holding only colour tags is
     * never flushed as an empty label.
     */
    private int paragraphTextLength;
    /**
     * -1 means not in a header; otherwise holds 1 or 2 from the tag, though only "is it
     * non-negative" is used.
     */
    private int heading = -1;
    private boolean isList = false;
    /**
     * -1 right after [ul]; each [li] raises it, so a top-level item is at 0 and a nested item at
     * 1.
     */
    private int listIndent = -1;
    private int listIndentLast = -1;
    private final Color defaultTextColor;

    CodexTextProcessor() {
        skin = Graphics.assets.uiSkin;
        table = new Table();
        table.left().top();

        defaultTextColor = skin.getColor("darkPurple");
    }

    @Override
    public void reset(com.badlogic.gdx.utils.StringBuilder sb) {
        resetTable();
    }

    @Override
    public void append(com.badlogic.gdx.utils.StringBuilder sb, String s) {
        // Bare newlines are dropped; spacing comes from row padding and [p] instead.
        if (s.equals("\n")) {
            return;
        }

        if (heading >= 0) {
            tmp.setLength(0);
            tmp.append("  ");
            tmp.append(s);
            // The header is indented by two spaces and upper-cased, then placed between two
            // dividers that expand to fill the 360 px row.
            Label l = new Label(tmp.toString().toUpperCase(), skin, "codexHeaderStyle");
            Table t = new Table();
            t.add(new Image(Graphics.assets.uiSkin.getDrawable("achievements_double_divider"))).expandX().fillX().height(3);
            t.add(l).padRight(8);
            t.add(new Image(Graphics.assets.uiSkin.getDrawable("achievements_double_divider"))).expandX().fillX().height(3);
            table.add(t).size(360, 20).left().pad(8).padBottom(4).row();
        } else if (isList) {
            // Text inside a list but outside any [li] is discarded.
            if (listIndent >= 0) {
                // An item at the same depth as the previous one gets 8 px of top padding, while a
                // change of depth gets -8 to pull it closer; after [ul] sets last to 0, the first
                // top-level item gets 8 and a first nested item gets -8.
                int listPadTop = listIndent == listIndentLast ? 8 : -8;
                listIndentLast = listIndent;

                Table t = new Table();
                // One 12 px column per depth level, with the dash only in the deepest; e.g. depth
                // 1 gives an empty cell then "-".
                for (int i = 0; i <= listIndent; ++i) {
                    Label li = new Label(i == listIndent ? "-" : "", skin, "codexTextStyle");
                    li.setAlignment(Align.topLeft);
                    t.add(li).top().padLeft(4).padTop(listPadTop).width(12);
                }
                Label l = new Label(s, skin, "codexTextStyle");
                l.setAlignment(Align.topLeft);
                l.setWrap(true);
                t.add(l).growX().left().padTop(listPadTop).row();
                table.add(t).width(360).left().padLeft(8).padRight(8).row();
            }
        } else {
            appendToParagraph(s);
        }
    }

    @Override
    public void apply(com.badlogic.gdx.utils.StringBuilder sb, String[] args) {
        switch (args[0]) {
            // The level is the tag's digit; e.g. "h2" gives 2.
            case "h1", "h2" -> heading = args[0].charAt(1) - '0';
            case "/h1", "/h2" -> heading = -1;
            case "ul" -> {
                isList = true;
                listIndent = -1;
                listIndentLast = 0;
            }
            case "/ul" -> isList = false;
            case "li" -> listIndent++;
            case "/li" -> listIndent--;
            case "p" -> flushParagraph();
            case "ref" -> {
                // skip
            }
            case "img" -> {
                if (args.length < 2) {
                    PulpHero.log.error("incomplete [img] tag");
                } else {
                    // optional returns null for a missing region, so an unknown name is logged
                    // instead of throwing.
                    TextureRegion tr = skin.optional(args[1], TextureRegion.class);
                    if (tr == null) {
                        PulpHero.log.error("unknown [img] name '{}'", args[1]);
                    } else {
                        Image image = new Image(new TextureRegionDrawable(tr));
                        // Width is capped at the 360 px content width; narrower images keep their
                        // own width and are centred.
                        table.add(image).width(Math.min(image.getPrefWidth(), 360)).center().pad(8).row();
                    }
                }
            }
            default -> {
                // Any other tag is tried first as a colour (with or without '/'), then, if not
                // closing, as a balancing value; failing both, it is logged and echoed into the
                // text as [name:arg…].
                boolean closing = args[0].charAt(0) == '/';
                String argument = closing ? args[0].substring(1) : args[0];
                if (!applyAsColor(argument, closing)) {
                    if (!closing && applyAsBalancingValue(args)) {
                        // done
                    } else {
                        PulpHero.log.warn("unknown codex loca tag: {}", args[0]);
                        appendToParagraph("[" + argument);
                        for (int i = 1; i < args.length; ++i) {
                            appendToParagraph(":" + args[i]);
                        }
                        appendToParagraph("]");
                    }
                }
            }
        }
    }

    private boolean applyAsColor(String argument, boolean closing) {
        String colorName = "codexText_" + argument;
        if (skin.has(colorName, Color.class)) {
            // A closing colour tag always restores the default colour, whatever colour was opened.
            if (closing) {
                changeParagraphColor(defaultTextColor);
            } else {
                changeParagraphColor(skin.getColor(colorName));
            }

            return true;
        }
        return false;
    }

    /**
     * Returns true for every known tag name even when arguments are missing, in which case nothing
     * is appended.
     */
    private boolean applyAsBalancingValue(String[] args) {
        switch (args[0]) {
            case "bravery" -> {
                if (args.length > 1) {
                    BraveryGainBalancing type = BraveryGainBalancing.byName(args[1]);
                    appendToParagraph(Integer.toString(type.getAmount()));
                }
                return true;
            }
            case "cover" -> {
                if (args.length > 1) {
                    int value = CoverCircleStrip.CoverType.getHitChanceReduce(args[1]);
                    appendToParagraph(Integer.toString(value));
                }
                return true;
            }
            case "damage" -> {
                if (args.length > 2) {
                    // args[2] selects the multiplier: 0 or a non-numeric value means health, any
                    // other number means armor.
                    DamageType type = DamageTypes.byName(args[1]).get();
                    int idx;
                    try {
                        idx = Integer.parseInt(args[2]);
                    } catch (NumberFormatException e) {
                        idx = 0;
                    }
                    float value = idx == 0 ? type.getHealthMultiplier() : type.getArmorMultiplier();

                    // The extra 0.1 keeps a multiplier stored just below an exact percentage from
                    // being truncated one lower; e.g. 0.75 gives 75.075, cast to 75.
                    int percent = (int) (value * 100.1f);
                    appendToParagraph(Integer.toString(percent));
                }
                return true;
            }
            case "key" -> {
                if (args.length > 1) {
                    Controls.Action action = Controls.Action.byName(args[1]);
                    Controls.Binding[] bindings = Controls.getActionBindings(action);
                    String text = "???";
                    if (bindings != null) {
                        // The first bound binding of the two is shown, and "???" appears when
                        // neither is bound or the action has no bindings.
                        if (bindings[0].isBound()) {
                            text = bindings[0].formatAsText();
                        } else if (bindings[1].isBound()) {
                            text = bindings[1].formatAsText();
                        }
                    }
                    appendToParagraph(text);
                }

                return true;
            }
            default -> {
                return false;
            }
        }
    }

    Table getTable() {
        // Pending paragraph text is flushed first so text after the last [p] still appears.
        flushParagraph();

        return table;
    }

    void resetTable() {
        table.clear();
        resetParagraph();
    }

    private void resetParagraph() {
        paragraph.setLength(0);
        paragraphTextLength = 0;
        // Each paragraph opens with the default colour markup, so text before any colour tag uses
        // it.
        changeParagraphColor(defaultTextColor);
    }

    private void appendToParagraph(String text) {
        paragraph.append(text);
        paragraphTextLength += text.length();
    }

    private void changeParagraphColor(Color color) {
        // The colour becomes six hex digits plus opaque alpha; e.g. pure red gives "[#FF0000FF]".
        int rgb = Color.rgb888(color);
        paragraph.append(String.format("[#%06XFF]", rgb));
    }

    private void flushParagraph() {
        if (paragraphTextLength == 0) {
            return;
        }

        // "[]" closes the last colour markup before the text becomes a markup-enabled label.
        paragraph.append("[]");
        String text = paragraph.toString();
        Label l = new Label(removeTrailingNewline(text), skin, "codexTextStyleMarkup");
        l.setWrap(true);
        table.add(l).width(360).left().pad(8).row();

        resetParagraph();
    }

    /**
     * Drops one final newline character if the text ends with one.
     */
    private String removeTrailingNewline(String text) {
        int idx = text.length() - 1;
        if (text.charAt(idx) == '\n') {
            return text.substring(0, idx);
        } else {
            return text;
        }
    }
}
