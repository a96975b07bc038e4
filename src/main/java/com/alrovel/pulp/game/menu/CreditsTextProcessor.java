/*
 * Turns localized credits markup into a scene2d Table. The localization system passes plain text
 * to append and bracket tags to apply. The result is headings, two-column lists, images, blank
 * lines and centered paragraphs, stacked top to bottom. Plain text collects in a paragraph buffer
 * with inline color markup and becomes a Label only when a p tag arrives or getTable is called.
 * The fields heading, isList and listIndent record which tags are open, so append's branch depends
 * on the tags seen so far. Unknown tags that are not skin colors are echoed into the paragraph as
 * literal text.
 */
package com.alrovel.pulp.game.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NProcessor;

class CreditsTextProcessor implements I18NProcessor {

    private final Skin skin;
    private final Table table;
    private StringBuilder tmp = new StringBuilder();
    private StringBuilder paragraph = new StringBuilder();
    /**
     * Counts only real text, not color markup, so a paragraph holding nothing but color codes is
     * never flushed.
     */
    private int paragraphTextLength;
    /**
     * -1 means no heading is open; otherwise it holds the digit of h1 or h2.
     */
    private int heading = -1;
    private boolean isList = false;
    private Table[] listColumns = new Table[2];
    /**
     * Starts at -1 so the first li lands in column 0 and a nested li in column 1.
     */
    private int listIndent = -1;
    private final Color defaultTextColor;

    private static final int WIDTH = 240;

    CreditsTextProcessor() {
        skin = Graphics.assets.uiSkin;
        table = new Table();
        table.left().top();
        defaultTextColor = skin.getColor("white");
    }

    @Override
    public void reset(StringBuilder builder) {
        resetTable();
    }

    @Override
    public void append(StringBuilder builder, String text) {
        // A lone newline is dropped so line breaks around tags add no blank text.
        if (text.equals("\n")) {
            return;
        }

        // Heading text skips the paragraph buffer, so a paragraph begun before a heading is still
        // pending and is emitted after it.
        if (heading >= 0) {
            tmp.setLength(0);
            tmp.append(text.toUpperCase());

            Label h = new Label(tmp.toString(), skin, "creditsHeaderStyle");
            Table tmpTable = new Table();
            tmpTable.add(h);
            table.add(tmpTable).width(WIDTH).center().pad(8).padBottom(0).row();
        } else if (isList) {
            Label l = new Label(text, skin, "creditsTextStyle");
            // listIndent must be 0 or 1 here; column 0 holds right-aligned entries, and column 1
            // holds left-aligned wrapped entries.
            if (listIndent == 0) {
                l.setAlignment(Align.right | Align.top);
            } else {
                l.setAlignment(Align.left | Align.top);
                l.setWrap(true);
            }

            Cell<?> c = listColumns[listIndent].add(l).width(120).pad(8);
            if (listIndent == 0) {
                c.right().padRight(16);
            } else {
                c.left();
            }
            c.row();
        } else {
            appendToParagraph(text);
        }
    }

    @Override
    public void apply(StringBuilder builder, String[] arguments) {
        switch (arguments[0]) {
            case "h1":
            case "h2": {
                // "h2".charAt(1) - '0' yields 2; any value of 0 or more switches append to heading
                // mode.
                heading = arguments[0].charAt(1) - '0';
                break;
            }
            case "/h1":
            case "/h2": {
                heading = -1;
                break;
            }
            case "ul": {
                isList = true;
                listColumns[0] = new Table();
                listColumns[1] = new Table();
                listIndent = -1;
                break;
            }
            case "/ul": {
                isList = false;

                Table listTable = new Table();
                listTable.add(listColumns[0]).width(120).padRight(4).top().right();
                listTable.add(listColumns[1]).width(120).padLeft(4).top().left().row();

                table.add(listTable).width(WIDTH).left().row();
                break;
            }
            case "li": {
                // Nesting steps the column: the outer li gives 0, an inner li gives 1, and each
                // /li steps back one.
                listIndent++;
                break;
            }
            case "/li": {
                listIndent--;
                break;
            }
            case "p": {
                flushParagraph();
                break;
            }
            case "img": {
                if (arguments.length < 2) {
                    PulpHero.log.error("incomplete [img] tag");
                } else {
                    // optional returns null for a missing region, which is logged instead of
                    // added.
                    TextureRegion region = skin.optional(arguments[1], TextureRegion.class);
                    if (region == null) {
                        PulpHero.log.error("unknown [img] name '{}'", arguments[1]);
                    } else {
                        Image img = new Image(new TextureRegionDrawable(region));
                        // Wide images are capped at the column width so the layout never exceeds
                        // WIDTH.
                        table.add(img).width(Math.min(img.getPrefWidth(), WIDTH)).center().pad(8).row();
                    }
                }
                break;
            }
            case "br": {
                table.add(new Label(" ", skin)).pad(8).row();
                break;
            }
            default: {
                // "[/x]" is treated as closing x, so the lookup uses creditsText_x either way.
                boolean closing = arguments[0].charAt(0) == '/';
                String argument = closing ? arguments[0].substring(1) : arguments[0];
                if (!applyAsColor(argument, closing)) {
                    PulpHero.log.warn("unknown credits loca tag: {}", arguments[0]);
                    appendToParagraph("[" + argument);
                    for (int i = 1; i < arguments.length; i++) {
                        appendToParagraph(":" + arguments[i]);
                    }
                    appendToParagraph("]");
                }
            }
        }
    }

    private boolean applyAsColor(String argument, boolean closing) {
        // A closing color tag always returns to the default color, not to the color before it.
        String colorName = "creditsText_" + argument;
        if (skin.has(colorName, Color.class)) {
            if (closing) {
                changeParagraphColor(defaultTextColor);
            } else {
                changeParagraphColor(skin.getColor(colorName));
            }
            return true;
        }
        return false;
    }

    Table getTable() {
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
        changeParagraphColor(defaultTextColor);
    }

    private void appendToParagraph(String text) {
        paragraph.append(text);
        paragraphTextLength += text.length();
    }

    private void changeParagraphColor(Color color) {
        // rgb888 packs the color into 24 bits; white 0xFFFFFF becomes "[#FFFFFFFF]", fully opaque
        // color markup.
        int rgb = Color.rgb888(color);
        paragraph.append(String.format("[#%06XFF]", rgb));
    }

    private void flushParagraph() {
        if (paragraphTextLength == 0) {
            return;
        }
        // One trailing newline is trimmed so the label has no empty last line, and "[]" closes the
        // color markup the buffer pushed.
        String text = removeTrailingNewline(paragraph.toString()) + "[]";
        Label l = new Label(removeTrailingNewline(text), skin, "creditsTextStyleMarkup");
        l.setWrap(true);
        l.setAlignment(Align.center);
        table.add(l).width(WIDTH).
                center().pad(8).
                padBottom(0).
                padTop(0).row();

        resetParagraph();
    }

    /**
     * Expects non-empty text; flushParagraph guarantees this because it returns early when no text
     * was appended.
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
