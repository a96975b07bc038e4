/*
 * A table row showing a name label, an optional lower label, starsNumber clickable stars and an
 * optional upper label. Clicking star i fills stars 0 through i and stores i + 1, so the rating
 * runs from 0, meaning nothing chosen, up to starsNumber.
 */
package com.alrovel.pulp.gameplay.ui.analytics;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.graphics.Graphics;

public class StarRatingActor extends Table {
    private Label nameLabel;
    private Label minLabel;
    private Label maxLabel;

    private Image[] stars;
    /**
     * 0 means no star has been clicked yet; a click stores a value from 1 to starsNumber.
     */
    private int rating = 0;

    private final int starsNumber;

    public StarRatingActor(String name, int starsNumber) {
        this(name, null, null, starsNumber);
    }

    public StarRatingActor(String name, String minName, String maxName, int starsNumber) {
        this.starsNumber = starsNumber;

        setupUI(name, minName, maxName);
    }

    private void setupUI(String name, String min, String max) {
        nameLabel = new Label(name, Graphics.assets.uiSkin.get("pathwayLarge", Label.LabelStyle.class));
        nameLabel.setAlignment(Align.left);
        add(nameLabel).pad(5).expandX().fillX().left();

        stars = new Image[starsNumber];

        // The min and max labels are shown upper-cased, and a null skips them, which is what the
        // two-argument constructor passes.
        if (min != null) {
            Label minLabel = new Label(min.toUpperCase(), Graphics.assets.uiSkin.get("pathwaySmall", Label.LabelStyle.class));
            add(minLabel).padLeft(2).padRight(2);
        }

        for (int i = 0; i < starsNumber; i++) {
            Image image = new Image(Graphics.assets.uiSkin.getDrawable("star_empty"));
            add(image).pad(3).width(16).height(16);

            // The loop index is copied into a local the click listener can capture; it is the
            // zero-based star index, not the stored rating.
            int rating = i;
            image.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    setRating(rating);
                }
            });

            stars[i] = image;
        }

        if (max != null) {
            Label maxLabel = new Label(max.toUpperCase(), Graphics.assets.uiSkin.get("pathwaySmall", Label.LabelStyle.class));
            add(maxLabel).padLeft(2).padRight(2);
        }
    }

    /**
     * Takes a zero-based star index: with 5 stars, setRating(2) fills stars 0, 1 and 2, empties 3
     * and 4, and stores 3.
     */
    public void setRating(int rating) {
        for (int i = 0; i < starsNumber; i++) {
            if (i <= rating) {
                stars[i].setDrawable(Graphics.assets.uiSkin.getDrawable("star_filled"));
            } else {
                stars[i].setDrawable(Graphics.assets.uiSkin.getDrawable("star_empty"));
            }
        }

        this.rating = rating + 1;
    }

    public int getRating() {
        return rating;
    }
}
