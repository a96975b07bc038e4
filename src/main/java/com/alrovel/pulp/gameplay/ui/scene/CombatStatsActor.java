/*
 * Builds the end-of-combat summary panel in a victory or defeat variant and plays its reveal. The
 * constructor lays out a fixed 252x268 panel with a title, a portrait strip, five stat rows and
 * the choice buttons, and it zeroes the shared GameUITextProcessor value slots so every number
 * starts at 0. The caller must then call show(). It adds the panel to the stage, centres it,
 * starts the portrait crosses and sets up the reload button on a victory. It then slides the panel
 * in, reveals each stat in turn once the crosses finish, and starts the win or lose music. act()
 * advances the three counter wrappers, and either continue button sends a deferred
 * GameProgressEvent for the target level type.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.alrovel.game.event.EventHandler;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.progress.events.GameProgressEvent;
import com.alrovel.pulp.game.scene.events.ChangeLevelEvent;
import com.alrovel.pulp.gameplay.TacticalSimulation;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextButton;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.Weapon;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUIStyles.GameUILabel;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.exploration.ResourceLabelWrapper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class CombatStatsActor extends NoTransformGroup {

    public enum CombatStatsType {
        Victory,
        Defeat
    }

    /**
     * Chooses the variant for every part of the layout: colours, images, which party is portrayed,
     * the buttons, the reload check and the music.
     */
    private CombatStatsType type;

    private Image titleImage;
    private Image titleImageShadow;
    private Image typeSymbol;
    private GameUILabel damageDealtAmount;
    private GameUILabel shotAccuracyAmount;
    private GameUILabel evadesAmount;
    private GameUILabel critsAmount;
    private GameUILabel timeTakenAmount;
    private ResourceLabelWrapper damageDealtWrapper;
    private ResourceLabelWrapper evadesWrapper;
    private ResourceLabelWrapper critsWrapper;

    private CombatStatsPortraitsActor portraitsActor;

    private Table overlay;
    private Table background;

    /**
     * Both colours are static and shared by all instances; the static block lowers their alpha to
     * 0.6 once, so the tint table is translucent.
     */
    private static Color victoryColor = Color.valueOf("00bd04ff");
    private static Color defeatColor = Color.valueOf("ff0000ff");

    static {
        victoryColor.a = 0.6f;
        defeatColor.a = 0.6f;
    }

    public CombatStatsActor(CombatStatsType type, ChangeLevelEvent.Type target) {
        this.type = type;
        this.target = target;
        setupUI();
    }

    private void setupUI() {
        // The panel starts fully transparent; the fade-in in show() brings it up, and
        // getCombatStatsAlpha exposes that progress.
        getColor().a = 0;
        background = new Table();
        background.setFillParent(true);
        background.setBackground(Graphics.assets.uiSkin.getDrawable("white"));
        background.setColor(type == CombatStatsType.Victory ? victoryColor : defeatColor);

        Skin uiSkin = Graphics.assets.uiSkin;
        Table contentTable = new Table();

        Image background = new Image(uiSkin.getDrawable("combat_stats_bg"));
        background.setHeight(270);
        Image backgroundShadow = new Image(uiSkin.getDrawable("combat_stats_bg_shadow"));
        backgroundShadow.setColor(0, 0, 0, 0.45f);
        backgroundShadow.setPosition(0, -2.0f);

        contentTable.setSize(252, 268);
        contentTable.top().center();
        contentTable.padLeft(22.0f);
        contentTable.padRight(22.0f);

        setSize(252, 268);

        String typeFile = type == CombatStatsType.Victory ? "turn_phase_player_symbol" : "turn_phase_enemy_symbol";
        typeSymbol = new Image(uiSkin.getDrawable(typeFile));
        // Puts the symbol in the top-right corner of the 270-high background image, inset 12 px
        // from the right and 10 px from the top.
        typeSymbol.setPosition(background.getWidth() - typeSymbol.getWidth() - 12,
                background.getHeight() - typeSymbol.getHeight() - 10);

        String titleFile = type == CombatStatsType.Victory ? "combat_victory" : "combat_defeat";

        titleImage = new Image(uiSkin.getDrawable(titleFile));
        titleImageShadow = new Image(uiSkin.getDrawable(titleFile + "_shadow"));
        titleImageShadow.setPosition(0, -2);
        Group titleGroup = new Group();
        titleGroup.addActor(titleImageShadow);
        titleGroup.addActor(titleImage);
        // The extra 2 px of height make room for the shadow, which sits 2 px below the title.
        titleGroup.setSize(titleImage.getWidth(), titleImage.getHeight() + 2);
        contentTable.add(titleGroup).expandX().center().padTop(10.0f).row();

        contentTable.add(new Image(uiSkin.getDrawable("combat_stats_separator")))
                .padTop(10).padBottom(10.0f).expandX().width(207.0f).height(5.0f).center().row();

        // A victory shows the AI party, whose slots get crossed out; a defeat shows the human
        // party under the hospitalized border.
        portraitsActor = new CombatStatsPortraitsActor(type,
                type == CombatStatsType.Victory ?
                        Queries.simulation.getAIParty().getMembers() :
                        Queries.simulation.getHumanParty().getMembers());
        contentTable.add(portraitsActor).padBottom(8.0f).row();


        contentTable.add(new Image(uiSkin.getDrawable("combat_stats_double_bar")))
                .fillX().expandX().height(3.0f).padTop(1.0f).padLeft(3.0f).padRight(3.0f).padBottom(6.0f).row();

        // The slot indices 0, 2 and 3 match the third argument given to the wrappers below. Slot 1
        // holds accuracy, slots 4 to 6 hold minutes and the two seconds digits, and slot 7 holds
        // turns, all as written by show().
        GameUITextProcessor.setGlobalValue(0, 0);
        GameUITextProcessor.setGlobalValue(1, 0);
        GameUITextProcessor.setGlobalValue(2, 0);
        GameUITextProcessor.setGlobalValue(3, 0);
        GameUITextProcessor.setGlobalValue(4, 0);
        GameUITextProcessor.setGlobalValue(5, 0);
        GameUITextProcessor.setGlobalValue(6, 0);
        GameUITextProcessor.setGlobalValue(7, 0);


        {
            Table damageDealt = getStatTable("CombatStats_DamageDealtLabel", "CombatStats_DamageDealtAmount", uiSkin.getDrawable("combat_stats_backdrop_0"));
            // findActor finds the amount label because getStatTable names it with this same id.
            damageDealtAmount = damageDealt.findActor("CombatStats_DamageDealtAmount");
            contentTable.add(damageDealt).fillX().expandX().height(13.0f).padLeft(3.0f).padRight(3.0f).row();
            damageDealtWrapper = new ResourceLabelWrapper(damageDealtAmount, "CombatStats_DamageDealtAmount", 0);
            damageDealtWrapper.setFancyAnimation(false);
        }

        {
            // Accuracy has no counter wrapper; show() sets global slot 1 and then resets the label
            // text directly.
            Table shotAccuracy = getStatTable("CombatStats_ShotAccuracyLabel", "CombatStats_ShotAccuracyAmount", null);
            shotAccuracyAmount = shotAccuracy.findActor("CombatStats_ShotAccuracyAmount");
            contentTable.add(shotAccuracy).fillX().expandX().height(13.0f).padLeft(3.0f).padRight(3.0f).row();
        }

        {
            Table evades = getStatTable("CombatStats_EvadesLabel", "CombatStats_EvadesAmount", uiSkin.getDrawable("combat_stats_backdrop_1"));
            evadesAmount = evades.findActor("CombatStats_EvadesAmount");
            contentTable.add(evades).fillX().expandX().height(13.0f).padLeft(3.0f).padRight(3.0f).row();
            evadesWrapper = new ResourceLabelWrapper(evadesAmount, "CombatStats_EvadesAmount", 2);
            evadesWrapper.setFancyAnimation(false);
        }

        {
            Table crits = getStatTable("CombatStats_CritsLabel", "CombatStats_CritsAmount", null);
            critsAmount = crits.findActor("CombatStats_CritsAmount");
            contentTable.add(crits).fillX().expandX().height(13.0f).padLeft(3.0f).padRight(3.0f).row();
            critsWrapper = new ResourceLabelWrapper(critsAmount, "CombatStats_CritsAmount", 3);
            critsWrapper.setFancyAnimation(false);
        }

        {
            Table timeTaken = getStatTable("CombatStats_TimeTakenLabel", "CombatStats_TimeTakenAmount", uiSkin.getDrawable("combat_stats_backdrop_0"));
            timeTakenAmount = timeTaken.findActor("CombatStats_TimeTakenAmount");
            contentTable.add(timeTaken).fillX().expandX().height(13.0f).padLeft(3.0f).padRight(3.0f).row();
        }

        contentTable.add(new Image(uiSkin.getDrawable("combat_stats_double_bar")))
                .fillX().expandX().height(3.0f).padTop(1.0f).padBottom(2.0f).padLeft(3.0f).padRight(3.0f).row();


        if (type == CombatStatsType.Victory) {
            // Kept in a field because show() decides later whether the button gets a reload
            // listener or is disabled.
            reloadButton = GameUIStyles.createEventChoiceButton(
                    I18NGroup.GameUI.localize("CombatStats_ReloadLabel").toUpperCase(),
                    uiSkin.get("eventChoice", TextButton.TextButtonStyle.class), EventChoiceButton.EventChoiceIcon.Reload);

            reloadButton.setOffsets(0, -2);

            EventTextButton continueButton = GameUIStyles.createEventChoiceButton(
                    I18NGroup.GameUI.localize("CombatStats_ContinueLabel").toUpperCase(),
                    uiSkin.get("eventChoice", TextButton.TextButtonStyle.class), EventChoiceButton.EventChoiceIcon.Done);

            continueButton.addListener(new SfxClickListener()  {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    confirmSfx();

                    // Sent in DEFERRED mode, with the state set to Encounter, the constructor's
                    // target level type, and both generator names cleared.
                    PulpHero.events.signal(e -> {
                        e.currentState = GameProgressState.Encounter;
                        e.type = target;
                        e.generatorName = null;
                        e.coreGeneratorName = null;
                    }, GameProgressEvent.class, EventHandler.SignalMode.DEFERRED);
                }
            });

            contentTable.add(reloadButton).left().pad(4.0f).padBottom(0).expandX().fillX().row();
            contentTable.add(continueButton).left().pad(4.0f).expandX().fillX().row();
        } else {
            EventTextButton continueButton = GameUIStyles.createEventChoiceButton(
                    I18NGroup.GameUI.localize("CombatStats_ContinueLabel").toUpperCase(),
                    uiSkin.get("eventChoice", TextButton.TextButtonStyle.class), EventChoiceButton.EventChoiceIcon.Done);

            contentTable.add(continueButton).left().pad(4.0f).expandX().fillX().padTop(26).row();
            continueButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    confirmSfx();
                    PulpHero.events.signal(e -> {
                        e.currentState = GameProgressState.Encounter;
                        e.type = target;
                        e.generatorName = null;
                        e.coreGeneratorName = null;
                    }, GameProgressEvent.class, EventHandler.SignalMode.DEFERRED);
                }
            });
        }

        // The order of adding sets the draw order: shadow, background image, type symbol, then the
        // content table on top.
        addActor(backgroundShadow);
        addActor(background);
        addActor(typeSymbol);
        addActor(contentTable);
    }

    /**
     * The level type handed to GameProgressEvent by both continue buttons.
     */
    private ChangeLevelEvent.Type target;
    private EventTextButton reloadButton;

    /**
     * Builds one stat row, with the label expanded to the left and the amount pushed right. A null
     * background leaves the row bare, and the callers alternate rows with and without a backdrop.
     * The amount label is named with amountId so it can be found afterwards.
     */
    private Table getStatTable(String labelId, String amountId, Drawable background) {
        Table statTable = new Table();
        statTable.setBackground(background);
        GameUILabel statLabel = new GameUILabel(labelId, "pathwayLarge", true);
        GameUILabel statAmount = new GameUILabel(amountId, "eventTitleStyle");
        statAmount.setName(amountId);
        statTable.add(statLabel).expandX().left().padLeft(4.0f).padTop(2.0f);
        statTable.add(statAmount).right().padRight(4.0f).padTop(2.0f);
        return statTable;
    }

    public void show(Stage stage) {
        remove();
        stage.addActor(this);
        // The position is centred in the camera viewport and cut to whole pixels; for example, a
        // 640x360 viewport gives x = 320 - 126 = 194 and y = 180 - 134 = 46.
        int viewportWidth = (int)getStage().getCamera().viewportWidth;
        int viewportHeight = (int)getStage().getCamera().viewportHeight;
        setPosition((int)(viewportWidth / 2 - getWidth() / 2.0f),
                (int)(viewportHeight / 2 - getHeight() / 2.0f));

        // The seconds until the portrait crosses are done; the stat reveal below waits this long
        // plus 0.5 s.
        float crossAnimTime = portraitsActor.animate();

        if (type == CombatStatsType.Victory) {
            // The flag is true as soon as one human member with a weapon has a current magazine
            // count that differs from its magazine size.
            boolean needsReloading = false;
            for (Entity entity : Queries.simulation.getHumanParty().getMembers()) {
                if (entity.getWeapon() != null &&
                        entity.getWeaponAttribute(Weapon.WeaponAttribute.CurrentMag) !=
                                entity.getWeaponAttribute(Weapon.WeaponAttribute.MagSize)) {
                    needsReloading = true;
                    break;
                }
            }

            // The reload listener is attached only when there is ammo and a weapon to top up; in
            // every other case the button is disabled straight away.
            if (Queries.exploration.getPlayerData().getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo) != 0 && needsReloading) {
                reloadButton.addListener(new SfxClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        // After one reload the button is disabled, so any further click only plays
                        // the decline sound.
                        if (reloadButton.isDisabled()) {
                            declineSfx();
                        } else {
                            confirmSfx();
                            for (Entity entity : Queries.simulation.getHumanParty().getMembers()) {
                                if (entity.getWeapon() != null &&
                                        entity.getWeaponAttribute(Weapon.WeaponAttribute.CurrentMag) !=
                                                entity.getWeaponAttribute(Weapon.WeaponAttribute.MagSize)) {

                                    Weapon weapon = entity.getWeapon();
                                    // The amount refilled is the rounds missing, capped by the
                                    // ammo left. For example, mag 8, current 3 and ammo 4 give
                                    // min(4, 5) = 4, which leaves ammo 0 and current 7, so later
                                    // members get 0 rounds.
                                    int reloadAmount = entity.getWeaponAttribute(Weapon.WeaponAttribute.MagSize) -
                                            entity.getWeaponAttribute(Weapon.WeaponAttribute.CurrentMag);

                                    reloadAmount = Math.min(
                                            Queries.exploration.getPlayerData().getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Ammo), reloadAmount);

                                    Queries.exploration.getPlayerData().adjustAttribute(ExplorationPlayer.PlayerAttribute.Ammo, -reloadAmount);
                                    // The new count is written straight into the weapon field,
                                    // based on the entity's current attribute value.
                                    weapon.currentMag = entity.getWeaponAttribute(Weapon.WeaponAttribute.CurrentMag) + reloadAmount;
                                    // Rounds loaded here are added to the adventure's ammoUsed
                                    // statistic.
                                    PulpHero.currentSaveSlot.getAdventureStats().ammoUsed += reloadAmount;
                                }
                            }

                            PulpHero.sounds.getSound("shotgun_smoothbore", "Reload").play();
                            reloadButton.setDisabled(true);
                            reloadButton.padLeft(21);
                        }
                    }
                });
            } else {
                    reloadButton.setDisabled(true);
                    reloadButton.padLeft(21);
                }
            }

        // The panel is hidden while it is reset to alpha 0 and moved 100 px down, so no frame
        // shows it in the wrong place. It then rises 100 px back into place while fading in over
        // 0.5 s.
        addAction(Actions.sequence(
                Actions.visible(false), Actions.alpha(0.0f), Actions.moveBy(0, -100.0f), Actions.visible(true),
                Actions.parallel(Actions.moveBy(0, 100.0f, 0.5f, Interpolation.exp5Out),
                         Actions.fadeIn(0.5f, Interpolation.exp5Out))
        ));

        // Captured once so every delayed reveal step reads the same simulation's stats.
        TacticalSimulation simulation = Queries.getTacticalSimulation();

        // Each stat appears on its own tick, the first at crossAnimTime + 0.5 and each later one
        // 0.3 s after the last. With four crosses (2.0 s), the stats appear at 2.5, 2.8, 3.1, 3.4
        // and 3.7 s.
        addAction(Actions.sequence(
                Actions.delay(crossAnimTime + 0.5f),
                Actions.run(() -> {
                    damageDealtWrapper.setTargetAmount(simulation.stats.damageDealt, false);
                    PulpHero.sounds.getSound("ui", "CombatStatsNumber").play();
                }),
                Actions.delay(0.3f),
                Actions.run(() -> {
                    if (simulation.stats.shots > 0) {
                        // Accuracy is the hit ratio as a percentage, rounded up and clamped to
                        // 0..100; for example, 7 hits from 9 shots gives 77.8, shown as 78. The
                        // shots > 0 check avoids dividing by zero.
                        int shotAccuracy = (int) MathUtils.clamp(Math.ceil((float)simulation.stats.hits / simulation.stats.shots * 100.0f), 0, 100);
                        GameUITextProcessor.setGlobalValue(1, shotAccuracy);
                    } else {
                        GameUITextProcessor.setGlobalValue(1, 0);
                    }
                    shotAccuracyAmount.setText("CombatStats_ShotAccuracyAmount");
                    PulpHero.sounds.getSound("ui", "CombatStatsNumber").play();
                }),
                Actions.delay(0.3f),
                Actions.run(() -> {
                    evadesWrapper.setTargetAmount(simulation.stats.evades, false);
                    PulpHero.sounds.getSound("ui", "CombatStatsNumber").play();
                }),
                Actions.delay(0.3f),
                Actions.run(() -> {
                    critsWrapper.setTargetAmount(simulation.stats.crits, false);
                    PulpHero.sounds.getSound("ui", "CombatStatsNumber").play();
                }),
                Actions.delay(0.3f),
                Actions.run(() -> {
                    // Splits the elapsed seconds into whole minutes and two-digit seconds, one
                    // digit per slot. For example, 125.7 s gives minutes 2 and remainder 5,
                    // formatted as "05", so slot 5 = 0, slot 6 = 5 and slot 4 = 2.
                    float totalTime = simulation.stats.elapsedTime;
                    int minutes = (int)Math.floor(totalTime / 60.0f);
                    int remainder = (int)(totalTime - minutes * 60);
                    String remainderString = String.format("%02d", remainder);
                    GameUITextProcessor.setGlobalValue(5, Character.getNumericValue(remainderString.charAt(0)));
                    GameUITextProcessor.setGlobalValue(6, Character.getNumericValue(remainderString.charAt(1)));
                    GameUITextProcessor.setGlobalValue(4, minutes);
                    GameUITextProcessor.setGlobalValue(7, simulation.stats.turns);
                    timeTakenAmount.setText("CombatStats_TimeTakenAmount");
                    PulpHero.sounds.getSound("ui", "CombatStatsNumber").play();
                })
        ));

        if (type == CombatStatsType.Victory) {
            PulpHero.musicManager.playRandomBattleWin();
        } else {
            PulpHero.musicManager.playRandomBattleLose();
        }
    }

    public void hide() {

    }

    public float getCombatStatsAlpha() {
        return getColor().a;
    }

    /**
     * The wrappers are not actors on the stage, so each frame's delta is passed to them here to
     * advance their counting.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        damageDealtWrapper.act(delta);
        evadesWrapper.act(delta);
        critsWrapper.act(delta);
    }
}
