/*
 * A dialog asking for star ratings of overall quality and visuals, plus difficulty when battle is
 * true; Dismiss gives the dialog result false and Submit gives true. Each getter returns 0 for a
 * rating left untouched, otherwise 1 to 5.
 */
package com.alrovel.pulp.gameplay.ui.analytics;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class EventSurveyWindow extends Dialog {
    private StarRatingActor overallRating;
    private StarRatingActor visualsRating;
    private StarRatingActor difficultyRating;

    public EventSurveyWindow(Skin skin, boolean battle) {
        super("", skin);
        setClip(false);

        pad(10);

        overallRating = new StarRatingActor("Overall:", 5);
        visualsRating = new StarRatingActor("Visuals:", 5);
        // Always created but only added for battles, so outside a battle getDifficultyRating
        // returns 0.
        difficultyRating = new StarRatingActor("Difficulty:", "[easy]", "[hard]", 5);

        getContentTable().add(overallRating).row();
        getContentTable().add(visualsRating).row();

        if (battle) {
            getContentTable().add(difficultyRating).row();
        }

        button("Dismiss", false);
        button("Submit", true);
    }

    public int getOverallRating() {
        return overallRating.getRating();
    }

    public int getVisualsRating() {
        return visualsRating.getRating();
    }

    public int getDifficultyRating() {
        return difficultyRating.getRating();
    }

    @Override
    public Dialog show(Stage stage) {
        // Zero alpha before the stage's default show, which fades the dialog in, so it starts from
        // fully invisible.
        getColor().a = 0;
        return super.show(stage);
    }
}
