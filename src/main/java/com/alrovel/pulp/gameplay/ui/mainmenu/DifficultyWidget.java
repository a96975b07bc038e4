/*
 * Builds a fixed-size menu group with three icon-and-slider rows for enemy strength, resources and
 * daytime. Each slider is paired with a DifficultyTooltip that turns its position into the values
 * the getters return. The constructor lays out and adds all controls. reset returns every slider
 * to 0 and uses the save slot to decide whether the daytime slider may be used. setDisabled then
 * relies on that decision, so the daytime slider stays disabled until reset has unlocked it.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.graphics.Graphics;

/**
 * Shows 3 difficulty sliders (enemy strength, resources and daytime) that determine the difficulty of the adventure
 */
public class DifficultyWidget extends NoTransformGroup {

    private Slider enemySlider;
    private Slider resourceSlider;
    private Slider dayNightSlider;
    private Image enemyIcon;
    private Image resourceIcon;
    private Image dayNightIcon;
    Vector2 tmp = new Vector2();
    DifficultyTooltip enemyTooltip;
    DifficultyTooltip resourceTooltip;
    DifficultyTooltip dayNightTooltip;
    /**
     * Set only by reset; while false, setDisabled keeps the daytime slider disabled whatever it is
     * asked.
     */
    boolean isDaytimeSliderUnlocked = false;

    public DifficultyWidget() {
        setupUI();
    }

    private void setupUI() {
        setSize(80, 40);

        Skin uiSkin = Graphics.assets.uiSkin;
        // Global text values 0 to 2 are set to 0 before any tooltip is created.
        GameUITextProcessor.setGlobalValue(0, 0);
        GameUITextProcessor.setGlobalValue(1, 0);
        GameUITextProcessor.setGlobalValue(2, 0);


        enemyIcon = new Image(uiSkin.getDrawable("difficulty_enemy_icon"));
        enemyIcon.setPosition(9, 41);

        // A range of -2 to 2 with step 1 gives five positions, and the slider starts at the middle
        // value 0.
        enemySlider = new Slider(-2, 2, 1, false, uiSkin.get("difficultySlider", Slider.SliderStyle.class));
        enemySlider.setPosition(19, 42);
        enemySlider.setSize(59, 5);
        enemySlider.setValue(0);
        enemyTooltip = new DifficultyTooltip(DifficultyTooltip.DifficultyType.EnemyStrength, enemySlider, "AdventureSelect_EnemyStrength", "AdventureSelect_EnemyStrengthDescription");


        resourceIcon = new Image(uiSkin.getDrawable("difficulty_fuel_icon"));
        resourceIcon.setPosition(10, 26);

        resourceSlider = new Slider(-2, 2, 1, false, uiSkin.get("difficultySlider", Slider.SliderStyle.class));
        resourceSlider.setPosition(19, 27);
        resourceSlider.setSize(59, 5);
        resourceSlider.setValue(0);
        resourceTooltip = new DifficultyTooltip(DifficultyTooltip.DifficultyType.Resource, resourceSlider, "AdventureSelect_Resource", "AdventureSelect_ResourceDescription");


        dayNightIcon = new Image(uiSkin.getDrawable("difficulty_daytime_icon"));
        dayNightIcon.setPosition(9, 9);

        // Step 2 over the same range leaves three positions (-2, 0 and 2), which fits the
        // three-stop slider style.
        dayNightSlider = new Slider(-2, 2, 2, false, uiSkin.get("difficultySliderThree", Slider.SliderStyle.class));
        dayNightSlider.setPosition(19, 10);
        dayNightSlider.setSize(59, 5);
        dayNightSlider.setValue(0);
        dayNightTooltip = new DifficultyTooltip(DifficultyTooltip.DifficultyType.Daytime, dayNightSlider, "AdventureSelect_DayTime", "AdventureSelect_DayTimeDescription");

        addActor(enemySlider);
        addActor(enemyIcon);
        addActor(resourceSlider);
        addActor(resourceIcon);
        addActor(dayNightSlider);
        addActor(dayNightIcon);

    }

    public int[] getEnemyDifficulty() {
        return enemyTooltip.getAdjustedValue();
    }

    public int[] getResourceDifficulty() {
        return resourceTooltip.getAdjustedValue();
    }

    /**
     * Only the first element of the tooltip's adjusted array is returned, while the two getters
     * above return the whole array.
     */
    public int getDayTimeAdjustment() {
        return dayNightTooltip.getAdjustedValue()[0];
    }

    public void reset(AdventureConfiguration configuration) {
        dayNightSlider.setValue(0);
        // The stat is found by passing linkedAchievementId to the enum's valueOf, which throws if
        // the string names no GameStatsType constant. Any positive stat, or development mode,
        // unlocks the daytime slider.
        if (PulpHero.currentSaveSlot.getGameStat(GameStatsType.valueOf(configuration.linkedAchievementId)) > 0 || PulpHero.isInDevelopmentMode()) {
            isDaytimeSliderUnlocked = true;
            GameUITextProcessor.setGlobalValue(0, 0);
            // The tooltip text switches between the normal and the disabled description so it
            // matches the slider's lock state.
            dayNightTooltip.setContentLabel("AdventureSelect_DayTimeDescription");
        } else {
            isDaytimeSliderUnlocked = false;
            GameUITextProcessor.setGlobalValue(0, 0);
            dayNightTooltip.setContentLabel("AdventureSelect_DayTimeDescriptionDisabled");
        }

        resourceSlider.setValue(0);
        enemySlider.setValue(0);

    }

    public void setDisabled(boolean disabled) {
        resourceSlider.setDisabled(disabled);
        enemySlider.setDisabled(disabled);

        // Runs only when enabling an unlocked slider. Moving it to -2 and back changes its value
        // twice, so the slider fires change events and its listeners see 0 again.
        if (!disabled && isDaytimeSliderUnlocked) {
            // Toggle the value to refresh the slider
            dayNightSlider.setValue(-2);
            dayNightSlider.setValue(0);
        }
        // A locked daytime slider is disabled even when disabled is false.
        dayNightSlider.setDisabled(isDaytimeSliderUnlocked ? disabled : true);


        enemyTooltip.setDisabled(disabled);
        resourceTooltip.setDisabled(disabled);

    }

}
