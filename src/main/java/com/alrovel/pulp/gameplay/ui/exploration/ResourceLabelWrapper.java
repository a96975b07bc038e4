/*
 * Animates a label that shows a resource count. setTargetAmount records a new target and may start
 * a colour flash and a small bob on the label. act, called every frame, steps currentAmount toward
 * the target. Each displayed value is written into GameUITextProcessor's global slot at
 * globalIndex before locaId is localized, and the label text is rebuilt from the result.
 */
package com.alrovel.pulp.gameplay.ui.exploration;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.inventory.InventorySlotActor;
import com.alrovel.pulp.i18n.I18NGroup;

/**
 * A wrapper to update the table label of a resource
 *
 */
public class ResourceLabelWrapper {
    private Label label;
    private int targetAmount;
    /**
     * Starts at 0, so the first animated target counts up from zero unless setCurrentAmount was
     * called.
     */
    private int currentAmount = 0;
    private String locaId;
    private int globalIndex;

    private final float duration = 0.5f;
    private float countPerSecond = 20f;

    /**
     * Carries fractional steps across frames while the per-frame step is below one.
     */
    private float currentRemainderCount = 0;

    private boolean fancyAnimation = true;

    public ResourceLabelWrapper(Label label, String locaId, int globalIndex) {
        this.label = label;
        this.locaId = locaId;
        this.globalIndex = globalIndex;
    }

    public void setCurrentAmount(int currentAmount) {
        this.currentAmount = currentAmount;
    }
    public void setFancyAnimation(boolean fancyAnimation) {
        this.fancyAnimation = fancyAnimation;
    }

    /**
     * With immediate set, the value and label jump at once and no animation starts.
     */
    public void setTargetAmount(int targetAmount, boolean immediate) {
        this.targetAmount = targetAmount;
        if (immediate) {
            currentAmount = targetAmount;
            refresh();
            return;
        }

        int delta = Math.abs(targetAmount - currentAmount);
        // The speed is chosen so the whole change takes about half a second, at no less than one
        // unit per second. For example, going from 10 to 50 gives delta 40 and 80 per second.
        countPerSecond = Math.max(1f, delta / duration);

        // The pulse starts only when the label is idle, so rapid repeated changes don't stack
        // movements. The moves of 3 and -3 return the label to where it started.
        if (delta != 0 && label.getActions().size == 0 && fancyAnimation) {
            label.clearActions();
            label.addAction(Actions.parallel(
                    Actions.sequence(
                            Actions.color(InventorySlotActor.resourceColor, 0.2f, Interpolation.exp5Out),
                            Actions.color(Color.WHITE, 0.4f, Interpolation.exp5In)),
                    Actions.sequence(
                            Actions.moveBy(0,3,  0.2f, Interpolation.exp5Out),
                            Actions.moveBy(0,-3,  0.5f, Interpolation.exp5In))
            ));
        }
    }

    public void act(float deltaTime) {
        if (currentAmount != targetAmount) {
            // TODO: this doesn't increment at a constant rate because the numbers are rounded off
            if (targetAmount > currentAmount) {
                float count = countPerSecond * deltaTime;

                // Below one step per frame the fraction accumulates. For example, 4 per second at
                // 60 fps adds about 0.067 per frame and steps once after about 15 frames.
                if (count < 1) {
                    currentRemainderCount += count;
                    if (currentRemainderCount > 1) {
                        currentRemainderCount -= 1;
                        currentAmount++;
                    }
                }
                else {
                    // Clamped so a large step can't overshoot the target.
                    currentAmount = Math.min(currentAmount + (int)count, targetAmount);
                }
            }
            else {
                float count = countPerSecond * deltaTime;

                if (count < 1) {
                    currentRemainderCount += count;
                    if (currentRemainderCount > 1) {
                        currentRemainderCount -= 1;
                        currentAmount--;
                    }
                }
                else {
                    currentAmount = Math.max(currentAmount - (int)count, targetAmount);
                }
            }

            // The text is only rebuilt while the value is still changing.
            GameUITextProcessor.setGlobalValue(globalIndex, currentAmount);
            label.setText(I18NGroup.GameUI.localize(locaId));
        }

    }

    /**
     * Rewrites the text from currentAmount without touching the target.
     */
    public void refresh() {
        GameUITextProcessor.setGlobalValue(globalIndex, currentAmount);
        label.setText(I18NGroup.GameUI.localize(locaId));
    }

}
