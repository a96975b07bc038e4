/*
 * Builds the end-of-adventure summary panel. The panel has a background, a corner symbol chosen by
 * whether the run ended in game over, the kill tally, a scatter of trashbag item icons with their
 * cash value, and a two-section table of adventure and combat figures read from the current save
 * slot's AdventureStats. Everything is built once in the constructor. Building it also credits the
 * trashbag's total value to the player's cash and empties the bag. The panel starts invisible;
 * show adds it to a stage, centres it and slides it in, and the continue button fades out any
 * attached music before running the post-cutscene callback.
 */
package com.alrovel.pulp.gameplay.ui.exploration;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.audio.AudioStreamType;
import com.alrovel.pulp.audio.MusicManager;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.AdventureStats;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.Trashbag;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class AdventureStatsActor extends NoTransformGroup {

    private Image cornerSymbol;

    private Image background;
    private Image backgroundShadow;

    private Image title;
    private Image titleShadow;

    private Label killsLabel;
    private Label valuablesLabel;

    private ShadowLabel cashAmountLabel;
    private Label cashLabel;

    private AdventureKillsActor killsActor;
    private Group itemIcons;

    private TextButton continueButton;

    // --- Data --- //

    private Runnable postCutsceneRunnable;
    /**
     * Picks the enemy corner symbol instead of the player one, and makes show start the game-over
     * track once the entrance animation has finished.
     */
    private boolean isGameOver;

    /**
     * Track faded out by the continue button. It is set either through setMusic or by show's
     * game-over track, and stays null otherwise, so the click then skips the fade.
     */
    private MusicManager.AudioTrackLayer music;

    public AdventureStatsActor(Runnable postCutsceneRunnable, boolean isGameOver) {
        this.postCutsceneRunnable = postCutsceneRunnable;
        this.isGameOver = isGameOver;
        setupUI();
    }

    private void setupUI() {
        Skin uiSkin = Graphics.assets.uiSkin;

        // Starts hidden and fully transparent so nothing flashes before show runs its entrance
        // actions; the alpha read by the desaturation supplier therefore also begins at zero.
        setVisible(false);
        getColor().a = 0;

        background = new Image(uiSkin.getDrawable("adventure_stats_two_bg"));
        backgroundShadow = new Image(uiSkin.getDrawable("adventure_stats_bg_shadow"));
        // The shadow sits 2 pixels below the background at 40% opacity. The panel's own size is
        // taken from the background, and show uses that size for centring.
        backgroundShadow.setPosition(0,-2);
        backgroundShadow.getColor().a = 0.4f;
        setSize(background.getWidth(), background.getHeight());

        cornerSymbol = new Image(uiSkin.getDrawable(isGameOver? "turn_phase_enemy_symbol": "turn_phase_player_symbol"));
        // Anchors the symbol in the top-right corner, 12 pixels in from the right edge and 10 down
        // from the top, whatever the symbol's own size.
        cornerSymbol.setPosition(background.getWidth() - cornerSymbol.getWidth() - 12, background.getHeight() - cornerSymbol.getHeight() - 10);

        title = new Image(uiSkin.getDrawable("adventure_stats_statistics"));
        title.setPosition(128,260);

        titleShadow = new Image(uiSkin.getDrawable("adventure_stats_statistics_shadow"));
        titleShadow.setPosition(title.getX(), title.getY() - 2);

        killsLabel = new Label(I18NGroup.GameUI.localize("CombatStats_Kills").toUpperCase(), uiSkin.get("combatStatsBorderTextStyle", Label.LabelStyle.class));
        killsLabel.setPosition(61,229);
        killsLabel.setAlignment(Align.center, Align.top);

        {
            ObjectMap<String, Integer> killsTest = new ObjectMap<>();
            killsTest.put("infantrist_0", 5);
            killsTest.put("zombie_0", 10);
            killsTest.put("sniper_0", 2);
            killsTest.put("dog_0", 2);
            killsActor = new AdventureKillsActor(PulpHero.currentSaveSlot.getAdventureStats().enemyKillCounter);
        }

        killsActor.setPosition(75, 172);

        valuablesLabel = new Label(I18NGroup.GameUI.localize("AdventureStats_Valuables").toUpperCase(), uiSkin.get("adventureStatsBorderTextStyle", Label.LabelStyle.class));
        valuablesLabel.setPosition(47,102);
        valuablesLabel.setAlignment(Align.center, Align.top);

        Trashbag trashbag = PulpHero.currentPlayerData.getTrashbag();
        // Global slot 0 is set before the amount label is built so its localized text can take the
        // bag's total. The same slot is overwritten for each stat row below, so each set must stay
        // right before the label that uses it.
        GameUITextProcessor.setGlobalValue(0, trashbag.getTotalValue());
        cashAmountLabel = new ShadowLabel(I18NGroup.GameUI.localize("AdventureStats_ValuablesAmount"), uiSkin.get("cashStatsLarge", ShadowLabel.ShadowLabelStyle.class));
        cashAmountLabel.setAlignment(Align.right);
        cashAmountLabel.setWidth(66);
        cashAmountLabel.setPosition(58, 36);

        cashLabel = new Label(I18NGroup.GameUI.localize("MainMenu_Label_Cash").toUpperCase(), uiSkin.get("pathwaySmall", Label.LabelStyle.class));
        cashLabel.setPosition(44, 32);

        itemIcons = new Group();
        itemIcons.setPosition(35, 52);
        // Order matters here. Icons and the cash amount are taken from the bag first, then its
        // total is added to the player's Cash attribute and the bag is cleared, so the value moves
        // into cash.
        fillTrashbag(trashbag);
        PulpHero.currentPlayerData.adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, trashbag.getTotalValue());
        trashbag.clear();

        continueButton = new TextButton(I18NGroup.GameUI.localize("AdventureStats_ContinueButton").toUpperCase(), uiSkin.get("adventureStatsButton", TextButton.TextButtonStyle.class));
        continueButton.setPosition(221,29);
        continueButton.padTop(2);
        continueButton.setWidth(134);
        continueButton.addListener(new SfxClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                confirmSfx();
                // The null check is needed because music is only set by setMusic or the game-over
                // track. The fade runs over 5 seconds, while the callback runs at once.
                if (music != null) {
                    PulpHero.musicManager.fadeOutStream(music, 5f);
                }
                if (postCutsceneRunnable != null) postCutsceneRunnable.run();
            }
        });

        AdventureStats stats = PulpHero.currentSaveSlot.getAdventureStats();

        Table statsTable = new Table();
        statsTable.setSize(278, 182);
        statsTable.padLeft(10); statsTable.padRight(10); statsTable.padTop(8);

        addTitleTable(statsTable, "AdventureStats_AdventureTitle");

        float totalTime = stats.timeTaken;
        // Splits the seconds into whole minutes and a zero-padded two-digit seconds string whose
        // digits go into slots 1 and 2. For 125.7 seconds, minutes is 2, the remainder is 5 and
        // the string is "05", so slots 0, 1 and 2 get 2, 0 and 5.
        int minutes = (int) Math.floor(totalTime / 60);
        int remainder = (int) (totalTime - (minutes * 60));
        String remainderString = String.format("%02d", remainder);

        GameUITextProcessor.setGlobalValue(0, minutes);
        GameUITextProcessor.setGlobalValue(1, Character.getNumericValue(remainderString.charAt(0)));
        GameUITextProcessor.setGlobalValue(2, Character.getNumericValue(remainderString.charAt(1)));
        // Rows pass a backdrop drawable and null in turn, so shaded rows alternate with bare ones.
        // Each row is 13 pixels high and fills the table's width.
        Table timeTaken = getStatTable("AdventureStats_TimeTakenLabel", "AdventureStats_TimeTakenAmount", uiSkin.getDrawable("adventure_stats_backdrop_0"));
        statsTable.add(timeTaken).fillX().expandX().height(13).row();

        GameUITextProcessor.setGlobalValue(0, stats.fuelUsed);
        Table fuelUsed = getStatTable("AdventureStats_FuelUsedLabel", "AdventureStats_FuelUsedAmount", null);
        statsTable.add(fuelUsed).fillX().expandX().height(13).row();

        GameUITextProcessor.setGlobalValue(0, stats.ammoUsed);
        Table ammoUsed = getStatTable("AdventureStats_AmmoUsedLabel", "AdventureStats_AmmoUsedAmount", uiSkin.getDrawable("adventure_stats_backdrop_1"));
        statsTable.add(ammoUsed).fillX().expandX().height(13).row();

        GameUITextProcessor.setGlobalValue(0, stats.itemsCollected);
        Table itemsCollected = getStatTable("AdventureStats_ItemsCollectedLabel", "AdventureStats_ItemsCollectedAmount", null);
        statsTable.add(itemsCollected).fillX().expandX().height(13).row();

        GameUITextProcessor.setGlobalValue(0, stats.moneyCollected);
        Table moneyCollected = getStatTable("AdventureStats_MoneyCollectedLabel", "AdventureStats_MoneyCollectedAmount", uiSkin.getDrawable("adventure_stats_backdrop_2"));
        statsTable.add(moneyCollected).fillX().expandX().height(13).row();

        GameUITextProcessor.setGlobalValue(0, stats.experienceGained);
        Table experienceGained = getStatTable("AdventureStats_ExperienceGainedLabel", "AdventureStats_ExperienceGainedAmount", null);
        // The extra bottom padding separates the adventure section from the combat section that
        // follows.
        statsTable.add(experienceGained).fillX().expandX().height(13).padBottom(10).row();

        addTitleTable(statsTable, "AdventureStats_CombatTitle");

        GameUITextProcessor.setGlobalValue(0, stats.totalDamageDealt);
        Table damageDealt = getStatTable("AdventureStats_DamageDealtLabel", "AdventureStats_DamageDealtAmount", uiSkin.getDrawable("adventure_stats_backdrop_0"));
        statsTable.add(damageDealt).fillX().expandX().height(13).row();

        if (stats.shotsFired > 0) {
            // Accuracy is hits over shots as a percentage, rounded up and clamped to 0–100; 7 hits
            // from 9 shots gives 77.8, which ceils to 78. The shotsFired check avoids dividing by
            // zero and shows 0 instead.
            int shotAccuracy = (int) MathUtils.clamp(Math.ceil(((float)stats.shotsHit / stats.shotsFired) * 100), 0.0, 100.0);
            GameUITextProcessor.setGlobalValue(0, shotAccuracy);
        } else {
            GameUITextProcessor.setGlobalValue(0, 0);
        }
        Table shotAccuracy = getStatTable("AdventureStats_ShotAccuracyLabel", "AdventureStats_ShotAccuracyAmount", null);
        statsTable.add(shotAccuracy).fillX().expandX().height(13).row();

        GameUITextProcessor.setGlobalValue(0, stats.totalEvades);
        Table evades = getStatTable("AdventureStats_EvadesLabel", "AdventureStats_EvadesAmount", uiSkin.getDrawable("adventure_stats_backdrop_1"));
        statsTable.add(evades).fillX().expandX().height(13).row();

        GameUITextProcessor.setGlobalValue(0, stats.totalCrits);
        Table crits = getStatTable("AdventureStats_CritsLabel", "AdventureStats_CritsAmount", null);
        statsTable.add(crits).fillX().expandX().height(13).row();

        statsTable.setPosition(150,63);

        // Children are added back to front: each shadow before the image it sits under, and the
        // button last so it draws on top.
        addActor(backgroundShadow);
        addActor(background);
        addActor(cornerSymbol);
        addActor(titleShadow);
        addActor(title);
        addActor(killsLabel);
        addActor(killsActor);
        addActor(valuablesLabel);
        addActor(cashAmountLabel);
        addActor(cashLabel);
        addActor(itemIcons);

        addActor(statsTable);

        addActor(continueButton);

        // Registers a supplier that reads this actor's alpha, so the desaturation stack can follow
        // the panel as it fades in and out.
        Graphics.desaturateSceneStack.addSupplier(()->getAlpha());
    }

    /**
     * Replaces the icon group's children with one image per trashbag entry, using the icon of an
     * item clone looked up by id. The shared random is seeded from the bag's total value before
     * positions are drawn, with x drawn over 0 to 65 and y over 0 to 21, relative to the group.
     */
    private void fillTrashbag(Trashbag trashbag) {
        Skin uiSkin = Graphics.assets.uiSkin;

        itemIcons.clear();

        Array<Trashbag.TrashbagEntry> entries = trashbag.getEntries();
        PulpHero.volatileRandom.seed(trashbag.getTotalValue(), trashbag.getTotalValue() - 1);
        for (int i=0; i < entries.size; i++) {
            Trashbag.TrashbagEntry entry = entries.get(i);
            Item item = Queries.simulation.getItemCloneById(entry.itemId);
            Image img = new Image(uiSkin.getDrawable(item.itemIcon));
            img.setPosition(PulpHero.volatileRandom.nextInt(0, 65), PulpHero.volatileRandom.nextInt(0, 21));
            itemIcons.addActor(img);
        }
    }

    /**
     * Adds a section heading row made of a 1-pixel bar, the upper-cased localized title and a
     * second bar. Both bars expand, so they share the space on either side of the label within the
     * 257-pixel width.
     */
    private void addTitleTable(Table table, String titleId) {
        Table titleTable = new Table();
        Label.LabelStyle style = Graphics.assets.uiSkin.get("achievementCategoryTextStyle", Label.LabelStyle.class);
        titleTable.add(new Image(Graphics.assets.uiSkin.getDrawable("combat_single_bar"))).expandX().fillX().height(1);
        titleTable.add(new Label(I18NGroup.GameUI.localize(titleId).toUpperCase(), style)).padLeft(4).padRight(4);
        titleTable.add(new Image(Graphics.assets.uiSkin.getDrawable("combat_single_bar"))).expandX().fillX().height(1);
        table.add(titleTable).padBottom(3).width(257).expandX().row();
    }

    /** The amount label is named after its id so it can be found by name. */
    private Table getStatTable(String labelId, String amountId, Drawable background) {
        // A null background leaves the row without a backdrop; that is how the bare rows between
        // shaded ones are made.
        Table statTable = new Table();
        statTable.setBackground(background);

        GameUIStyles.GameUILabel statLabel = new GameUIStyles.GameUILabel(labelId, "pathwayLarge", true);
        GameUIStyles.GameUILabel statAmount = new GameUIStyles.GameUILabel(amountId, "eventTitleStyle");
        statAmount.setName(amountId);
        // The label column expands, which pushes the amount to the right edge of the row.
        statTable.add(statLabel).expandX().left().padLeft(4).padTop(2);
        statTable.add(statAmount).right().padRight(4).padTop(2);

        return statTable;
    }

    public void show(Stage stage) {
        // Removing first means a second call re-parents the actor instead of adding it twice. The
        // stage's camera viewport then gives the centre.
        remove();
        stage.addActor(this);
        int viewportWidth = (int)getStage().getCamera().viewportWidth;
        int viewportHeight = (int)getStage().getCamera().viewportHeight;
        // Centres on the viewport and lowers the panel by 5 pixels. For example, a 640 by 360
        // viewport and a 400 by 300 panel give x 120 and y 25.
        setPosition((int)(viewportWidth / 2 - getWidth() / 2), (int)(viewportHeight / 2 - getHeight() / 2) - 5);
        // The sequence resets visibility and alpha and drops the panel 100 pixels. It then slides
        // the panel back up while fading it in over half a second with exp5Out easing. The
        // game-over track starts only after that.
        addAction(Actions.sequence(Actions.visible(false), Actions.alpha(0), Actions.moveBy(0, -100), Actions.visible(true),
                                   Actions.parallel(Actions.moveBy(0, 100, 0.5f, Interpolation.exp5Out), Actions.fadeIn(0.5f, Interpolation.exp5Out)),
                                   Actions.run(()-> { if (isGameOver) { music = PulpHero.musicManager.playTrack("miscTracks", "gameOver", AudioStreamType.Music, 0.1f); } })));
    }

    public void hide() {
        // Only fades alpha to zero over 0.2 seconds; the actor is neither removed from the stage
        // nor set invisible.
        addAction(Actions.fadeOut(0.2f));
    }

    public float getAlpha() {
        return getColor().a;
    }

    public void setMusic(MusicManager.AudioTrackLayer musicLayer) {
        this.music = musicLayer;
    }

    public void setPostCutsceneRunnable(Runnable runnable) {
        this.postCutsceneRunnable = runnable;
    }
}
