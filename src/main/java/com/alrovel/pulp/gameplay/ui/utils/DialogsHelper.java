/*
 * Builds the game's modal yes/no confirmations. Each factory creates a dialog, localizes its
 * question into a wrapped 275-wide label, and adds two buttons whose result object is a Runnable.
 * Clicking a button hands that Runnable to result, which runs it. Callers still have to call show,
 * which fades the dialog in and centers it. The timed variant also counts down, localizes the
 * question again each frame with the remaining seconds, and runs the No action when time runs out.
 */
package com.alrovel.pulp.gameplay.ui.utils;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class DialogsHelper {

    public static Dialog confirmDeleteProfile(Runnable onYes) {
        return new YesNoDialog(Graphics.assets.uiSkin)
                .question("ChangeProfile_DeleteQuestion")
                .buttons("ChangeProfile_DeleteQuestionYes",
                        "ChangeProfile_DeleteQuestionNo",
                        onYes, Functions.NOOP_RUNNABLE);
    }

	public static Dialog confirmNewAdventure(Runnable onYes) {
        return new YesNoDialog(Graphics.assets.uiSkin)
                .question("NewAdventure_Question")
                .buttons("NewAdventure_QuestionYes",
                        "NewAdventure_QuestionNo",
                        onYes, Functions.NOOP_RUNNABLE);
	}

    @Deprecated
	public static Dialog confirmDismissCharacter(Entity entity, Runnable onYes) {
        // Set before question() because the question text is localized at once while the dialog is
        // built.
        GameUITextProcessor.setEntity(entity);
        return new YesNoDialog(Graphics.assets.uiSkin)
                .question("CharacterDismiss_Question")
                .buttons("CharacterDismiss_Ok",
                        "CharacterDismiss_Cancel",
                        onYes, Functions.NOOP_RUNNABLE);
	}

	public static Dialog confirmVideoOptionsChange(Runnable onNoOrTimeout) {
        // Twenty seconds; buttons records the No action as the timeout action, so it also runs
        // when the timer expires.
        return new YesNoTimerDialog(Graphics.assets.uiSkin)
                .timeout(20)
				.question("VideoOptionsKeep_Question")
				.buttons("VideoOptionsKeep_QuestionYes",
						"VideoOptionsKeep_QuestionNo",
						Functions.NOOP_RUNNABLE,
                        onNoOrTimeout);
	}


    private static class YesNoDialog extends Dialog {

        Label questionLabel;

        YesNoDialog(Skin skin) {
            super("", skin);
            setClip(false);
            // Kept hidden until the show action makes it visible.
            setVisible(false);
            getButtonTable().padBottom(5);
            getContentTable().pad(8).padLeft(0).padRight(0);
        }

        protected void result(Object object) {
            // Every button added through buttons passes a Runnable as its result object, and this
            // cast relies on that.
            Runnable runnable = (Runnable) object;
            runnable.run();
        }

        public Dialog show (Stage stage) {
            // Hiding, zeroing alpha and then showing again makes the fade start from full
            // transparency; the fade-in then takes 0.4 seconds.
            Action showAction = Actions.sequence(Actions.visible(false), Actions.alpha(0), Actions.visible(true), Actions.fadeIn(0.4f, Interpolation.exp5Out));
            super.show(stage, showAction);
            // Centered on the stage, with the coordinates floored to whole units.
            setPosition(MathUtils.floor((stage.getWidth() - getWidth()) / 2), MathUtils.floor((stage.getHeight() - getHeight()) / 2));
            return this;
        }

        YesNoDialog question(String locaId) {
            questionLabel = new Label(I18NGroup.GameUI.localize(locaId), getSkin().get("eventTextStyle", Label.LabelStyle.class));
            questionLabel.setWrap(true);
            questionLabel.setWidth(275);
            getContentTable().add(questionLabel).width(275);
            return this;
        }

        YesNoDialog buttons(String yesLocaId, String noLocaId, Runnable onYes, Runnable onNo) {
            button(I18NGroup.GameUI.localize(yesLocaId), onYes, getSkin().get("eventChoice", TextButton.TextButtonStyle.class));
            button(I18NGroup.GameUI.localize(noLocaId), onNo, getSkin().get("eventChoice", TextButton.TextButtonStyle.class));
            return this;
        }
    }

    private static class YesNoTimerDialog extends YesNoDialog {

        /**
         * Used when timeout() is never called.
         */
        private float timeout = 999;
        private String questionLocaId;
        private Runnable onTimeout;


        YesNoTimerDialog(Skin skin) {
            super(skin);
        }

        YesNoTimerDialog timeout(int seconds) {
            this.timeout = seconds;
            return this;
        }

        @Override
        YesNoDialog question(String locaId) {
            this.questionLocaId = locaId;
            return super.question(locaId);
        }

        @Override
        YesNoDialog buttons(String yesLocaId, String noLocaId, Runnable onYes, Runnable onNo) {
            // The No action doubles as the timeout action.
            this.onTimeout = onNo;
            return super.buttons(yesLocaId, noLocaId, onYes, onNo);
        }

        @Override
        public void act (float delta) {
            Stage stage = getStage();
            // Recentered every frame, so the dialog stays centered if the stage size changes.
            setPosition(MathUtils.floor((stage.getWidth() - getWidth()) / 2), MathUtils.floor((stage.getHeight() - getHeight()) / 2));

            super.act(delta);

            timeout -= delta;
            // The remaining time, rounded up, goes to global value 0 of the text processor, so
            // with 0.7 seconds left the number is 1. Localizing the question again afterwards lets
            // its text pick up the new number.
            GameUITextProcessor.setGlobalValue(0, MathUtils.ceil(timeout));
            questionLabel.setText(I18NGroup.GameUI.localize(questionLocaId));

            // Clearing onTimeout after it runs makes expiry fire only once, even though act keeps
            // being called.
            if (timeout < 0 && onTimeout != null) {
                this.hide();
                onTimeout.run();
                onTimeout = null;
            }
        }
    }
}
