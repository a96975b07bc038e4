/*
 * Draws one option as a row: its name, modified score, a bar scaled by maxScore, maxScore itself,
 * the raw score and the multiplier. One static white texture is shared by the row background and
 * both bar segments, each tinted by its own colour. select and deselect change only the background
 * tint.
 */
package com.alrovel.pulp.gameplay.ai.debug.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.kotcrab.vis.ui.widget.VisImage;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.ai.AIOption;

import java.text.DecimalFormat;

public class AIOptionLine extends VisTable
{
    /**
     * Tints applied to the white background for the normal and selected states.
     */
    private static Color defaultColor = new Color(37 / 255f, 37 / 255f, 37 / 255f, 1f);
    private static Color selectedColor = new Color(50 / 255f, 50 / 255f, 50 / 255f, 1f);

    private AIOption option;
    private float maxScore;
    /**
     * Static and created lazily by the first row built, then shared by every row.
     */
    private static Texture whiteTexture;
    /**
     * Up to three decimals without trailing zeros, so 0.12345 shows as "0.123" and 2.0 as "2".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#.###");

    public AIOptionLine(AIOption option, float maxScore, Color barColor)
    {
        this.maxScore = maxScore;
        this.option = option;
        rebuild(barColor);
    }

    public void select()
    {
        setColor(selectedColor);
    }

    public void deselect()
    {
        setColor(defaultColor);
    }

    private void createWhiteTexture()
    {
        // A 2x2 white RGB pixmap; it is disposed once the texture has taken its pixels.
        Pixmap whitePixmap = new Pixmap(2, 2, Pixmap.Format.RGB888);
        whitePixmap.setColor(Color.WHITE);
        whitePixmap.drawRectangle(0, 0, 2, 2);
        whiteTexture = new Texture(whitePixmap);
        whiteTexture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        whitePixmap.dispose();
    }

    private void rebuild(Color barColor)
    {
        if(whiteTexture == null) {
            createWhiteTexture();
        }
        pad(2f);
        // The white background takes its visible shade from setColor below.
        setBackground(new NinePatchDrawable(new NinePatch(whiteTexture)));
        setColor(defaultColor);
        String nameLabel = (option.getName() != null) ? option.getName() : option.getClass().getSimpleName();
        add(new VisLabel(nameLabel)).expandX().left().padRight(20);
        add(new VisLabel(decimalFormat.format(option.getModifiedScore())));
        float modifiedScore = option.getModifiedScore();
        modifiedScore = MathUtils.clamp(modifiedScore, -999.9f, 999.9f);
        // Fraction of the 150-unit bar: score 30 with max 60 gives 0.5, so 75 coloured and 75
        // grey; a max of zero gives 0 instead of dividing by zero.
        float percentage = (maxScore != 0f) ? modifiedScore / maxScore : 0f;
        VisImage scoreBar = new VisImage(new NinePatchDrawable(new NinePatch(whiteTexture)));
        scoreBar.setColor(barColor);
        add(scoreBar).width(150f * percentage).height(20).padLeft(5f);
        VisImage totalBar = new VisImage(new NinePatchDrawable(new NinePatch(whiteTexture)));
        totalBar.setColor(Color.DARK_GRAY);
        // The grey remainder keeps the two segments at 150 units in total.
        add(totalBar).width(150f - (150f * percentage)).height(20);
        add(new VisLabel(decimalFormat.format(maxScore))).padLeft(5f).width(40f);
        // Empty fixed-width cells space out the raw score and multiplier columns.
        add().width(15);
        add(new VisLabel("S: " + decimalFormat.format(option.getRawScore()))).width(45f);
        add().width(15);
        add(new VisLabel("M: " + decimalFormat.format(option.getMultiplier()))).width(45f);
    }

    public AIOption getOption() {
        return option;
    }
}
