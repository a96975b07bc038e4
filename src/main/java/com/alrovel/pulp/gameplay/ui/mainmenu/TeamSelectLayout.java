/*
 * Builds and drives the team-selection screen for one adventure. setupLayout pulls named widgets
 * from a StageLayout, adds the character panes to the info group and wires click handlers for
 * recruit, dismiss, heal, equip and the skills tab. Selecting a roster actor fills the panes and
 * rebuilds the skills tab content, then refreshButtons picks one of four info states: locked,
 * hospitalized, dead or available. Equip stays disabled while the formation holds fewer units than
 * the adventure needs; clicking it fades out the main window and then hands adventure id,
 * formation and selected character to the consumer given to setOnEquip. setupLayout has to run
 * before show or select, because both use the widgets it assigns.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.JournalPanel;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.achievements.AchievementsTextProcessor;
import com.alrovel.pulp.gameplay.ui.character.BioPane;
import com.alrovel.pulp.gameplay.ui.character.CharacterVitals;
import com.alrovel.pulp.gameplay.ui.character.EquipmentPane;
import com.alrovel.pulp.gameplay.ui.character.StatsPane;
import com.alrovel.pulp.gameplay.ui.progress.SkillTreeWindowContent;
import com.alrovel.pulp.gameplay.ui.recruiting.RecruitingSkillsTabActor;
import com.alrovel.pulp.i18n.I18NGroup;

public class TeamSelectLayout extends AbstractTeamMenuLayout {

    public TeamSelectLayout() {
        super(true, true);
    }

    private Group characterInfoGroup;
    private StatsPane statsPane;
    private EquipmentPane equipmentPane;
    private CharacterVitals vitalsPane;

    private BioPane bioPane;
    private TextButton skillsButton;
    private Group skillsTab;

    private RecruitingSkillsTabActor skillsTabActor;
    /**
     * Sign of the next skills-tab slide: -1 means the tab is closed and the next toggle moves it
     * 200 left, +1 means it is open and the next toggle moves it back.
     */
    private int skillsTabSlideDirection = -1;

    private Group skillTreeWindowGroup;
    private SkillTreeWindowContent skillTreeWindowContent;
    private Container skillTreeContentGroup;

    private Label adventureTitle;

    private GameUIStyles.GameUITextButton recruitButton;
    private GameUIStyles.GameUITextButton dismissButton;

    private TextButton equipBtn;
    private TextButton healButton;

    private Image unitInfoBorder;
    private Label unitInfoText;
    private Label unitInfoTextTwo;
    private Image unitInfoIcon;
    private Image unitInfoDivider;

    private Drawable lockedIcon;
    private Drawable hospitalizedIcon;

    private Image deadUnitInfoBorder;
    private Label deadUnitInfoText;

    /**
     * Must be set through setOnEquip before the equip button is clicked, since the click handler
     * calls it directly once the fade-out ends.
     */
    private OnEquipConsumer onEquip;


    @Override
    public void setupLayout(StageLayout layout, JournalPanel journalPanel) {
        super.setupLayout(layout, journalPanel, "TeamSelect");
        shadow("TeamSelectPaperShadow");

        recruitButton = button("TeamSelect_Recruit", EventChoiceButton.EventChoiceIcon.None);
        recruitButton.setOffsets(0, 0);
        recruitButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                recruitHighlighted();
            }
        });

        dismissButton = button("TeamSelect_Dismiss", EventChoiceButton.EventChoiceIcon.None);
        dismissButton.setOffsets(0, 0);
        dismissButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                dismissHighlighted();
            }
        });

        Table recruitDismissButtonTable = layout.get("TeamSelectRecruitDismissButtons", Table.class);
        // Each button gets its own 240 by 16 row, left aligned, so recruit sits above dismiss.
        recruitDismissButtonTable.add(recruitButton).width(240).height(16).left().pad(2).row();
        recruitDismissButtonTable.add(dismissButton).width(240).height(16).left().pad(2).row();
        // Only the buttons take touches; the table itself lets input pass through to whatever lies
        // behind it.
        recruitDismissButtonTable.setTouchable(Touchable.childrenOnly);

        unitInfoBorder = layout.get("TeamSelectUnitInfoBorder", Image.class);
        unitInfoText = layout.get("TeamSelectUnitInfoText", Label.class);
        unitInfoTextTwo = layout.get("TeamSelectUnitInfoTextTwo", Label.class);
        unitInfoIcon = layout.get("TeamSelectUnitInfoIcon", Image.class);
        unitInfoDivider = layout.get("TeamSelectUnitInfoDivider", Image.class);

        deadUnitInfoBorder = layout.get("TeamSelectDeadUnitInfoBorder", Image.class);
        deadUnitInfoText = layout.get("TeamSelectDeadUnitInfoText", Label.class);

        lockedIcon = skin.getDrawable("large_unit_locked_icon");
        hospitalizedIcon = skin.getDrawable("large_unit_hospitalized_icon");

        // Positions of these panes are relative to characterInfoGroup, which they are added to
        // below.
        statsPane = new StatsPane();
        statsPane.setPosition(0, -1);
        statsPane.setWidth(56);

        equipmentPane = new EquipmentPane(false);
        equipmentPane.setPosition(62, -47);
        equipmentPane.setWidth(140);
        equipmentPane.setHeight(80);

        vitalsPane = new CharacterVitals(false);
        vitalsPane.setPosition(-20, 73);
        
        bioPane = new BioPane();
        bioPane.setPosition(114, 71);
        
        characterInfoGroup = layout.get("TeamSelectCharInfoPane", LayoutGroup.class);
        characterInfoGroup.addActor(statsPane);
        characterInfoGroup.addActor(equipmentPane);
        characterInfoGroup.addActor(vitalsPane);
        characterInfoGroup.addActor(bioPane);
        
        skillsButton = new TextButton(I18NGroup.GameUI.localize("CharacterPanel_Label_Skills"), skin.get("skillsButton", TextButton.TextButtonStyle.class));
        skillsButton.setPosition(-13, 56);
        skillsButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                toggleSkills();
            }
        });
        characterInfoGroup.addActor(skillsButton);

        skillsTab = layout.get("TeamSelectSkillsTab", LayoutGroup.class);
        shadow("TeamSelectSkillsTabShadow");

        skillTreeWindowGroup = layout.get("SkillTreeWindowGroup", LayoutGroup.class);
        skillTreeWindowContent = new SkillTreeWindowContent();
        // Confirming in the skill tree content closes the whole window group again.
        skillTreeWindowContent.setOnConfirm(this::hideSkillTreeWindow);
        skillTreeContentGroup = layout.get("SkillTreeWindow", Container.class);
        skillTreeContentGroup.setActor(skillTreeWindowContent);
        shadow("SkillTreeWindowBGShadow");

        equipBtn = layout.get("TeamSelectEquip", TextButton.class);
        equipBtn.getLabelCell().padTop(3f);
        equipBtn.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // A disabled button returns before the superclass handler runs, so nothing further
                // happens and onEquip is not called.
                if (equipBtn.isDisabled()) return;
                super.clicked(event, x, y);
                fadeOut(mainWindowGroup, () -> onEquip.accept(adventure.id, formation, getSelectedCharacterId()));
            }
        });

        healButton = layout.get("TeamSelectUnitHealButton", TextButton.class);
        healButton.padTop(3f);
        // Global value slot 0 is filled with the heal cost before the heal label is localized, the
        // same order refreshButtons uses when it relabels the button.
        GameUITextProcessor.setGlobalValue(0, PulpHero.characterHealCost.healCost);
        healButton.setText(I18NGroup.GameUI.localize("TeamSelect_HospitalizedRecover"));
        healButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // refreshButtons disables this button when Cash is below the heal cost, so a click
                // in that state only plays the decline sound.
                if (healButton.isDisabled()) {
                    declineSfx();
                    return;
                }

                confirmSfx();
                TeamRosterActor actor = getHighlighted();
                // Cash is reduced by the heal cost before the character leaves the hospital; the
                // actor, the buttons, the vitals and the cash display are then refreshed so the
                // screen shows the new state.
                sharedSaveSlot.changeResource(ResourceType.Cash, -PulpHero.characterHealCost.healCost);
                sharedSaveSlot.recoverCharacterFromHospital(entity);
                actor.refresh(sharedSaveSlot);
                refreshButtons(actor);
                vitalsPane.refresh();
                refreshCashDisplay();
            }
        });

        adventureTitle = layout.get("TeamSelectAdventureTitle", Label.class);
        adventureTitle.setWrap(true);

        // In demo mode the back button is hidden and equip is relabeled as depart, leaving equip
        // as the only way forward.
        if (PulpHero.rezzedDemoMode) {
            backButtonGroup.setVisible(false);
            equipBtn.setText(I18NGroup.GameUI.localize("TeamEquip_Depart"));
        }
    }

    private void toggleSkills() {
        // Slides the tab 200 units in the current direction over 0.3 seconds, then flips the sign:
        // starting at -1 it moves to -200, and the next toggle moves it by +200 back to where it
        // started.
        skillsTab.addAction(Actions.moveBy(200 * skillsTabSlideDirection, 0, 0.3f, Interpolation.exp5Out));
        skillsTabSlideDirection = - skillsTabSlideDirection;
    }

    private void hideSkill() {
        // Acts only while the tab is open (direction +1), so calling it on a closed tab does not
        // push the tab further off.
        if (skillsTabSlideDirection > 0) {
            skillsTab.addAction(Actions.moveBy(200 * skillsTabSlideDirection, 0, 0.3f, Interpolation.exp5Out));
            skillsTabSlideDirection = - skillsTabSlideDirection;
        }
    }

    public void setOnEquip(OnEquipConsumer consumer) { this.onEquip = consumer; }

    @Override
    public void show(String adventureId, Array<String> formation, String selectedChar) {
        super.show(adventureId, formation, selectedChar);
        // Drops the window 20 units at once, then eases it back up over 0.3 seconds so it slides
        // into place.
        mainWindowGroup.addAction(Actions.sequence(Actions.moveBy(0, -20), Actions.moveBy(0, 20, 0.3f, Interpolation.exp5Out)));
        // The codex notification waits 0.3 seconds, the length of the slide-in.
        mainWindowGroup.addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(() -> showCodexNotification(CodexType.Characters, false))));

        // The title key is the adventure's localization group id followed by "_Title".
        adventureTitle.setText(I18NGroup.GameUI.localize(adventure.desc.locaGroupId + "_Title"));
        refreshEquipButton();
    }
    
    @Override
    protected void select(TeamRosterActor actor) {
        super.select(actor);
        // With no entity the whole character info group is hidden and only the buttons are
        // refreshed.
        if (entity != null) {
            // Closes the skills tab so each newly selected character starts with it closed.
            hideSkill();
            statsPane.setEntity(entity);
            equipmentPane.setEntity(entity);
            vitalsPane.setEntity(entity, !actor.isUnlocked(), actor.isHospitalized(), actor.isDead());
            bioPane.setEntity(entity);
            // The previous character's skills actor is removed first, so skillsTab holds at most
            // one of them.
            if (skillsTabActor != null) {
                skillsTab.removeActor(skillsTabActor);
                skillsTabActor = null;
            }
            skillsTabActor = new RecruitingSkillsTabActor(entity);
            skillsTabActor.setOnSkillsTreeButton(this::showSkillTreeWindow);
            skillsTab.addActor(skillsTabActor);
            characterInfoGroup.setVisible(true);
        } else {
            characterInfoGroup.setVisible(false);
        }
        refreshButtons(actor);
    }

    /**
     * Every info widget and button is hidden first, then only the ones for the actor's state are
     * shown; the checks run in order, so a locked actor shows as locked even if it is also
     * hospitalized or dead.
     */
    private void refreshButtons(TeamRosterActor actor) {
        recruitButton.setVisible(false);
        dismissButton.setVisible(false);
        unitInfoBorder.setVisible(false);
        unitInfoText.setVisible(false);
        unitInfoTextTwo.setVisible(false);
        unitInfoIcon.setVisible(false);
        unitInfoDivider.setVisible(false);
        deadUnitInfoBorder.setVisible(false);
        deadUnitInfoText.setVisible(false);
        healButton.setVisible(false);

        if (!actor.isUnlocked()) {
            unitInfoBorder.setVisible(true);
            unitInfoText.setVisible(true);
            unitInfoTextTwo.setVisible(true); // only the achievement version has this visible.
            unitInfoIcon.setVisible(true);
            unitInfoDivider.setVisible(true);
            unitInfoText.setText(I18NGroup.GameUI.localize("TeamSelect_LockedInfo").toUpperCase());
            // The second line shows the description of the achievement that unlocks this
            // character; if no achievement is found for the id, the line is hidden instead.
            Achievement achievement = PulpHero.achievements.getAchievement(actor.getEntity().unlockAchievementId);
            if (achievement != null) {
                unitInfoTextTwo.setText(AchievementsTextProcessor.localizeDescription(achievement).toUpperCase());
            } else {
                unitInfoTextTwo.setVisible(false);
            }
            unitInfoIcon.setDrawable(lockedIcon);
            // The divider width follows the state: 195 for locked, 135 for hospitalized.
            unitInfoDivider.setWidth(195);
        } else if (actor.isHospitalized()) {
            unitInfoBorder.setVisible(true);
            unitInfoText.setVisible(true);
            unitInfoIcon.setVisible(true);
            unitInfoDivider.setVisible(true);
            // Slot 0 is set again here so the heal label shows the current cost each time a
            // hospitalized actor is shown.
            GameUITextProcessor.setGlobalValue(0, PulpHero.characterHealCost.healCost);
            healButton.setText(I18NGroup.GameUI.localize("TeamSelect_HospitalizedRecover"));
            healButton.setVisible(true);
            // The button is disabled below the heal cost in Cash, and the click handler treats a
            // disabled button as a decline.
            healButton.setDisabled(sharedSaveSlot.getResource(ResourceType.Cash) < PulpHero.characterHealCost.healCost);

            unitInfoText.setText(I18NGroup.GameUI.localize("TeamSelect_HospitalizedInfo").toUpperCase());
            unitInfoTextTwo.setText(I18NGroup.GameUI.localize("TeamSelect_HospitalizedTime").toUpperCase());
            unitInfoTextTwo.setVisible(true);
            unitInfoIcon.setDrawable(hospitalizedIcon);
            unitInfoDivider.setWidth(135);
        } else if (actor.isDead()) {
            deadUnitInfoBorder.setVisible(true);
            deadUnitInfoText.setVisible(true);
        } else {
            // Recruit is enabled only for actors not yet in the team, and dismiss only for actors
            // already in it, so exactly one of the two is usable.
            recruitButton.setText("TeamSelect_Recruit");
            boolean isInTeam = actor.isInTeam();
            recruitButton.setVisible(true);
            recruitButton.setDisabled(isInTeam);
            dismissButton.setVisible(true);
            dismissButton.setDisabled(!isInTeam);
        }
        // Lays out the recruit button again after its text and visibility have changed.
        recruitButton.layout();

        // Recruiting or dismissing changes the formation size, so equip availability is checked
        // again here.
        refreshEquipButton();
    }

    private void refreshEquipButton() {
        // For example, with adventure.info.units at 4 and three characters in the formation, equip
        // is disabled until a fourth is recruited.
        boolean tooFewUnits = formation.size < adventure.info.units;
        equipBtn.setDisabled(tooFewUnits);
    }

    @Override
    void recruitHighlighted() {
        // The superclass changes the formation first, so the refresh below sees the new team
        // membership.
        super.recruitHighlighted();
        refreshButtons(getHighlighted());
    }

    @Override
    void dismissHighlighted() {
        // Same order as recruiting: the formation changes first, then the buttons are refreshed
        // for the highlighted actor.
        super.dismissHighlighted();
        refreshButtons(getHighlighted());
    }
    
    private void showSkillTreeWindow(Entity entity) {
        // The content is set on the container again and brought to the front with a very large
        // z-index before the group is shown.
        skillTreeContentGroup.setActor(skillTreeWindowContent);
        skillTreeWindowContent.setEntity(entity);
        skillTreeWindowContent.setZIndex(99999);
        // Visibility is changed through an action, so it takes effect when the group next acts
        // rather than at once.
        skillTreeWindowGroup.addAction(Actions.visible(true));
    }

    private void hideSkillTreeWindow() {
        skillTreeWindowGroup.addAction(Actions.visible(false));
    }

	@FunctionalInterface
    public interface OnEquipConsumer {
	    void accept(String adventureId, Array<String> formation, String characterId);
    }

    @Deprecated
    private static class TeamSizeInfo extends Dialog {
        TeamSizeInfo(int required, Skin skin) {
            super("", skin);
            setClip(false);
            pad(10f);

            GameUITextProcessor.setGlobalValue(0, required);
            text(I18NGroup.GameUI.localize("TeamSelect_SizeQuestion"));
            button(I18NGroup.GameUI.localize("TeamSelect_SizeQuestionOk"));
        }
    }
}
