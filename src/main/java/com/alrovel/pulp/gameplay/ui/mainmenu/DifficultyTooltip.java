/*
 * Shows a hover tooltip above one difficulty slider, built in the constructor as a background
 * table with an arrow. Entering the slider shows it on the slider's stage. Leaving hides it unless
 * a drag is in progress. A value change moves it, publishes two converted numbers as
 * GameUITextProcessor global values 0 and 1, switches the content text id, and hides it if the
 * pointer is no longer over the slider. setDisabled turns every listener into a no-op.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;

public class DifficultyTooltip extends NoTransformGroup {

    private Slider slider;

    /**
     * In getAdjustedValue only EnemyStrength, Resource and Daytime produce values; Fuel and Ammo
     * fall through to {0, 0}.
     */
    public enum DifficultyType{
        EnemyStrength,
        Fuel,
        Ammo,
        Resource,
        Daytime
    }


    /**
     * A reused scratch vector for the stage-coordinate conversion in updatePosition.
     */
    private Vector2 tmp = new Vector2();

    Label contentLabel;
    private String contentId;
    /**
     * Set on enter and cleared on exit, so a drag that ends off the slider hides the tooltip on
     * the next change event.
     */
    private boolean isOver = false;
    private DifficultyType type;
    private boolean disabled = false;

    Table tooltipTable;



    public DifficultyTooltip(DifficultyType type, Slider slider, String  titleId, String contentId){
        this.slider = slider;
        this.contentId = contentId;
        this.type = type;

        Skin uiSkin = Graphics.assets.uiSkin;
        tooltipTable = new Table();
        tooltipTable.setBackground(uiSkin.getDrawable("generic_context_window"));
        contentLabel = TooltipsHelper.fillWithDifficultySliderTooltip(tooltipTable, titleId, contentId);
        tooltipTable.pack();


        Image tooltipArrow = new Image(uiSkin.getDrawable("generic_context_window_arrow_down"));
        // Centers the arrow under the table, overlapping it by 1 unit, with x truncated to an int.
        tooltipArrow.setPosition( (int) (tooltipTable.getWidth() / 2f - tooltipArrow.getWidth() / 2f), -tooltipArrow.getHeight() + 1);
        addActor(tooltipTable);
        addActor(tooltipArrow);

        // Sized from the table's preferred size only, so the arrow hangs below the group's bounds.
        setSize(tooltipTable.getPrefWidth(), tooltipTable.getPrefHeight());

        slider.addListener(new InputListener() {
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                if (disabled) {return;}
                updatePosition();
                show(DifficultyTooltip.this.slider.getStage());
                isOver = true;
            }

            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                if (disabled) {return;}
                isOver = false;
                // While dragging, the tooltip stays up; the change listener hides it later once
                // isOver is false.
                if (!slider.isDragging())
                    hide();
            }
        });
        slider.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (disabled) {return;}
                updatePosition();
                int[] values = getAdjustedValue();
                GameUITextProcessor.setGlobalValue(0,values[0]);
                GameUITextProcessor.setGlobalValue(1,values[1]);
                // A value of 0 or more picks the "Positive" variant, so 0 also uses it.
                contentLabel.setText(DifficultyTooltip.this.slider.getValue()>=0 ? contentId+"Positive" : contentId);

                if (!isOver) {hide();}

            }
        });
    }

    /**
     * Converts the slider value, truncated to an int, into the two numbers shown in the tooltip
     * text, as {first, second}.
     */
    public int[] getAdjustedValue(){
        int[] adjustedValues = new int[2];

        // Both numbers are value×10; a slider at -2 gives {-20, -20}.
        if(type == DifficultyType.EnemyStrength){
            int value = (int)slider.getValue();
            adjustedValues[0] = value*10;
            adjustedValues[1] = value*10;
        }
        else if(type == DifficultyType.Resource){
            // The first number maps -2, -1, 1, 2 to -2, -1, 5, 10, and the second maps them to
            // -10, -5, 10, 20; any other value gives 0, so a slider at 1 gives {5, 10}.
            int value = (int)slider.getValue();
            int adjusted = 0;

            if(value == -1){
                adjusted = -1;
            }
            else if(value == -2){
                adjusted = -2;
            }
            else if(value == 1){
                adjusted = 5;
            }
            else if(value == 2){
                adjusted = 10;
            }
            adjustedValues[0] = adjusted;
            if(value == -1){
                adjusted = -5;
            }
            else if(value == -2){
                adjusted = -10;
            }
            else if(value == 1){
                adjusted = 10;
            }
            else if(value == 2){
                adjusted = 20;
            }
            adjustedValues[1] = adjusted;

        }
        else if(type == DifficultyType.Daytime){
            // Only -2, 0 and 2 are mapped, to -8, 0 and 8; any other value, such as -1, yields {0,
            // 0}.
            int value = (int)slider.getValue();
            int adjusted = 0;
            if(value == -2){
                adjusted = -8;
            }
            else if(value == 0){
                adjusted = 0;
            }
            else if(value == 2){
                adjusted = 8;
            }
            adjustedValues[0] = adjusted;
            adjustedValues[1] = adjusted;
        }


        return adjustedValues;
    }

    public void show(Stage uiStage) {
        uiStage.addActor(this);
        // toFront keeps the tooltip drawn above the other actors already on the stage.
        toFront();
    }

    public void hide() {
        remove();
    }

    /**
     * Converts the slider's origin to stage coordinates, then shifts right by 13 per slider unit
     * plus 30, minus half the width, and raises it by 13. At value 2 the left edge is x + 56 −
     * width/2, truncated to an int.
     */
    public void updatePosition(){
        tmp.set(slider.getX(), slider.getY());
        slider.getParent().localToStageCoordinates(tmp);
        float adjustedValue = slider.getValue();
        float widthAdjustment = adjustedValue*13;
        setPosition((int) (tmp.x - getWidth() / 2f + widthAdjustment + 30), (int)(tmp.y + 13));
    }

    public void setContentLabel(String locaId){
        contentLabel.setText(locaId);
        tooltipTable.pack();
    }
    /**
     * Only stops the listeners from acting; a tooltip already on the stage stays until hide is
     * called.
     */
    public void setDisabled(boolean disabled){
        this.disabled = disabled;
    }


}
