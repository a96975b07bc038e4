/*
 * Combines a CharacterVitals panel without the level-up or XP elements, a BioPane and a Skills
 * button at fixed positions. setEntity hands the same entity to both child panes. The button's
 * click handler reads the stored entity to slide out the recruitment tab for it.
 */
package com.alrovel.pulp.gameplay.ui.character;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class CharacterVitalsBioPane extends NoTransformGroup {

    //elements
    CharacterVitals vitals;
    BioPane bioPane;
    TextButton skillsButton;
    /**
     * Kept so the Skills button acts on the entity currently shown; it is null until setEntity is
     * called.
     */
    private Entity entity;

    public CharacterVitalsBioPane() {
        vitals = new CharacterVitals(false);
        vitals.setPosition(5, 30);

        bioPane = new BioPane();
        bioPane.setPosition(140, 27);
        bioPane.setSize(105, 75);

        skillsButton = new TextButton(I18NGroup.GameUI.localize("CharacterPanel_Label_Skills"), Graphics.assets.uiSkin.get("skillsButton", TextButton.TextButtonStyle.class));
        skillsButton.setPosition(12, 13);
        skillsButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The listener's base click behaviour runs before the tab slides out.
                super.clicked(event, x, y);
                PulpHero.context.explorationScene.explorationUI.slideOutRecruitmentTab(entity);
            }
        });

        addActor(vitals);
        addActor(bioPane);
        addActor(skillsButton);

    }

    public void setEntity(Entity entity) {
        this.entity = entity;

        // The single-argument form clears the locked, hospitalized and dead flags on the vitals
        // panel.
        vitals.setEntity(entity);
        bioPane.setEntity(entity);
    }
}
