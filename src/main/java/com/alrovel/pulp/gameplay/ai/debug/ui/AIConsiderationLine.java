/*
 * Builds one table row that summarises a single AI consideration for a debug panel. The row shows
 * the consideration's class name, then score, multiplier and rank columns. Each column is filled
 * independently by checking which consideration types the object is, and shows "-" when it does
 * not apply. Numbers are formatted to at most three decimals. The first instance to build also
 * creates a shared 2x2 white texture.
 */
package com.alrovel.pulp.gameplay.ai.debug.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.ai.AIConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIMultiplierConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIRankConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIScoreConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedMultiplierConsideration;
import com.alrovel.pulp.gameplay.ai.considerations.util.AIWeightedScoreConsideration;

import java.text.DecimalFormat;

public class AIConsiderationLine extends VisTable {

    /**
     * Static, so every line shares one texture. It is created lazily on the first build().
     */
    private static Texture whiteTexture;
    private AIConsideration consideration;

    private void createWhiteTexture() {

        Pixmap whitePixmap = new Pixmap(2, 2, Pixmap.Format.RGB888);
        whitePixmap.setColor(Color.WHITE);
        // On a 2x2 pixmap the rectangle outline covers every pixel, so the whole image is white.
        whitePixmap.drawRectangle(0, 0, 2, 2);

        whiteTexture = new Texture(whitePixmap);
        whiteTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);

        // The texture keeps its own copy of the uploaded pixels, so the pixmap can be disposed
        // straight away.
        whitePixmap.dispose();
    }

    /**
     * Prints up to three fraction digits and drops trailing zeros. For example 1.23456 becomes
     * "1.235", 2.0 becomes "2", and 0.75 becomes ".75", because the integer part is optional.
     */
    private DecimalFormat decimalFormat = new DecimalFormat("#.###");

    public AIConsiderationLine(AIConsideration consideration) {
        super();

        this.consideration = consideration;
        build();
    }

    private void build() {

        if (whiteTexture == null)
            createWhiteTexture();

        this.pad(2);

        // The class name takes the spare width and pushes the three value columns to the right.
        this.add(new VisLabel(consideration.getClass().getSimpleName())).expandX().left().padRight(20);

        String scoreString = "-";
        String multiplierString = "-";
        String rankString = "-";

        // These three checks are separate ifs rather than else-ifs, so one consideration can fill
        // the rank, multiplier and score columns all at once.
        if (consideration instanceof AIRankConsideration) {
            AIRankConsideration rankConsideration = (AIRankConsideration) consideration;
            rankString = Integer.toString(rankConsideration.getRank());
        }

        if (consideration instanceof AIMultiplierConsideration) {

            // The weighted case is checked first and shows raw, weight and final value. For
            // example raw 0.5, weight 2 and multiplier 1 give ".5 @ 2=1".
            if (consideration instanceof AIWeightedMultiplierConsideration) {
                AIWeightedMultiplierConsideration multiplierConsideration = (AIWeightedMultiplierConsideration) consideration;
                multiplierString =
                        decimalFormat.format(multiplierConsideration.getRawMultiplier()) + " @ " +
                        decimalFormat.format(multiplierConsideration.getWeight()) + "=" +
                        decimalFormat.format(multiplierConsideration.getMultiplier());
            } else {
                AIMultiplierConsideration multiplierConsideration = (AIMultiplierConsideration)consideration;
                multiplierString = decimalFormat.format(multiplierConsideration.getMultiplier());
            }
        }

        if (consideration instanceof AIScoreConsideration) {

            // Weighted scores use the same layout with " * " between raw and weight, such as "3 *
            // .5=1.5".
            if (consideration instanceof AIWeightedScoreConsideration) {
                AIWeightedScoreConsideration weightedScoreConsideration = (AIWeightedScoreConsideration) consideration;
                scoreString = decimalFormat.format(weightedScoreConsideration.getRawScore()) + " * " +
                        decimalFormat.format(weightedScoreConsideration.getWeight()) + "=" +
                        decimalFormat.format(weightedScoreConsideration.getScore());
            } else {
                AIScoreConsideration scoreConsideration = (AIScoreConsideration)consideration;
                scoreString = decimalFormat.format(scoreConsideration.getScore());
            }
        }

        // Fixed widths keep the S, M and R columns aligned across every line in the same pane.
        add(new VisLabel("S: " + scoreString)).left().width(175);
        add(new VisLabel("M: " + multiplierString)).left().width(175);
        add(new VisLabel("R: " + rankString)).left().width(50);
    }
}
