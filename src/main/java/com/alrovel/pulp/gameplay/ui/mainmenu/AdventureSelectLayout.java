/*
 * Runs a paged adventure-picker window. setupLayout looks up widgets by name in the stage layout,
 * builds one page marker per listed adventure and hooks the arrow, marker and confirm clicks to
 * the shared currentPage index. showCurrentPage draws the adventure at that index: its photo,
 * localized text, lock visuals, difficulty skulls and confirm state. show() refreshes the markers
 * and plays the entry animations. Confirming fades the window out, writes the chosen difficulties
 * and starting resources into sharedSaveSlot, then passes the adventure id to the consumer from
 * setOnConfirm, so setupLayout must run before show and setOnConfirm before any confirm click.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

import com.badlogic.gdx.function.Consumer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.lang.Box;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.ui.JournalPanel;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.i18n.I18NGroup;

public class AdventureSelectLayout extends AbstractMenuLayout {
    /**
     * Holds one marker per entry in adventures, at the same index; its length is the page count
     * that the right arrow clamps to.
     */
    private PageMarker[] pageMarkers;

    /**
     * Indexes both adventures and pageMarkers. show() does not reset it, so the last viewed page
     * is kept across shows.
     */
    private int       currentPage  = 0;
    /**
     * Filled and sorted by getNumAdventures during setupLayout; marker order and page order both
     * follow this list.
     */
    private Array<AdventureConfiguration> adventures = new Array<>();


    private Label title;
    private Label description;
    private Image lockedStamp;
    private Image lockedFrame;
    private Label unlockInfo;
    /**
     * Five skull images, looked up as AdventureDifficultySkull0 to AdventureDifficultySkull4.
     */
    private final Image[] difficulty = new Image[5];
    private TextButton confirmBtn;
    private Consumer<String> onConfirm;
    private DifficultyWidget difficultyWidget;

    @Override
    public void setupLayout(StageLayout layout, JournalPanel journalPanel) {
        super.setupLayout(layout, journalPanel);
        window("AdventureSelectWindowGroup");
        shadow("AdventureSelectWindowShadow");
        shadow("AdventureSelectPhotoFrameShadow");
        shadow("AdventureSelectPaperShadow");

        var pagesLeft = layout.get("AdventureSelectPageMarkerLeft", Table.class);
        pagesLeft.clear();
        pagesLeft.right();

        var pagesRight = layout.get("AdventureSelectPageMarkerRight", Table.class);
        pagesRight.clear();
        pagesRight.left();
        // Besides counting, this rebuilds the adventures list, so it must run before markers are
        // built or any page is shown.
        var pages = getNumAdventures();
        pageMarkers = new PageMarker[pages];
        // The first half, rounded down, goes to the left table and the rest to the right; with 5
        // adventures, markers 0–1 sit left and 2–4 sit right.
        for(int page = 0; page < pages /2; ++page) {
            pageMarkers[page] = new PageMarker(skin, page);
            pagesLeft.add(pageMarkers[page]).right().padLeft(2).padRight(2);
        }
        for(int page = pages/2; page < pages; ++page) {
            pageMarkers[page] = new PageMarker(skin, page);
            pagesRight.add(pageMarkers[page]).left().padLeft(2).padRight(2);
        }

        layout.get("AdventureSelectLeftPage", Button.class).addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clamped at the first page, so a click on page 0 leaves the page unchanged and
                // only plays the decline sound.
                var page = Math.max(currentPage - 1, 0);
                if( page != currentPage) {
                    confirmSfx();
                    currentPage = page;
                    showCurrentPage();
                    PulpHero.sounds.getSound("ui", "JournalOpen").play();
                }
                else {
                    declineSfx();
                }
            }
        });

        layout.get("AdventureSelectRightPage", Button.class).addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clamped at the last page, the same way as the left arrow.
                var page = Math.min(currentPage + 1, pageMarkers.length - 1);
                if( page != currentPage) {
                    confirmSfx();

                    currentPage = page;
                    showCurrentPage();
                    PulpHero.sounds.getSound("ui", "JournalOpen").play();
                }
                else {
                    declineSfx();
                }
            }
        });

        confirmBtn = layout.get("AdventureSelectConfirm", TextButton.class);
        confirmBtn.getLabelCell().padTop(3f);
        confirmBtn.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                // The save-slot writes and the onConfirm call happen in the fade-out callback, so
                // they run once the window has faded, using the currentPage at that moment.
                fadeOut(mainWindowGroup, () -> {
                    var adventure = adventures.get(currentPage);
                    sharedSaveSlot.setEnemyDifficulty(difficultyWidget.getEnemyDifficulty());
                    // getResourceDifficulty returns fuel at index 0 and ammo at index 1.
                    sharedSaveSlot.setFuelDifficulty(difficultyWidget.getResourceDifficulty()[0]);
                    sharedSaveSlot.setAmmoDifficulty(difficultyWidget.getResourceDifficulty()[1]);
                    AbstractMenuLayout.sharedSaveSlot.setDayTimeADjustment(difficultyWidget.getDayTimeAdjustment());
                    // Starting fuel and ammo are the balancing base plus the offset just stored;
                    // for example, a base of 10 with a fuel difficulty of -2 gives 8. The maximums
                    // come from the save slot's MaxFuel and MaxAmmo.
                    sharedSaveSlot.refillResources(PulpHero.resourceBalancing.startFuel + sharedSaveSlot.getFuelDifficulty(),
                            PulpHero.resourceBalancing.startAmmo + sharedSaveSlot.getAmmoDifficulty(),
                            0,
                            sharedSaveSlot.getResource(ResourceType.MaxFuel),
                            sharedSaveSlot.getResource(ResourceType.MaxAmmo));
                    onConfirm.accept(adventure.id);
                });
            }
        });

        title = layout.get("AdventureSelectTitle", Label.class);
        title.setWrap(true);
        description = layout.get("AdventureSelectDescription", Label.class);
        description.setWrap(true);
        description.setAlignment(Align.topLeft);
        lockedStamp = layout.get("AdventureSelectLockedStamp", Image.class);
        lockedFrame = layout.get("AdventureSelectButtonLockedFrame", Image.class);
        unlockInfo = layout.get("AdventureSelectUnlockInfo", Label.class);
        for (int i = 0; i < difficulty.length; ++i)
            difficulty[i] = layout.get("AdventureDifficultySkull" + i, Image.class);

        Container difficultyContainer = layout.get("AdventureDifficultyContainer",Container.class);
        // Created once here; show and showCurrentPage reset it to the current adventure.
        difficultyWidget = new DifficultyWidget();
        difficultyContainer.setActor(difficultyWidget);
    }

    public void setOnConfirm(Consumer<String> consumer) {
        this.onConfirm = consumer;
    }

    @Override
    protected void onBackButton(Runnable runnable) {
        // Only the main window fade carries the runnable, so it runs when that fade ends; the
        // other three groups fade without callbacks.
        fadeOut(mainWindowGroup, runnable);
        fadeOut(backButtonGroup);
        fadeOut(cashDisplayGroup);
        fadeOut(codexButtonGroup);
    }

    public void hideCashDisplay() {
        fadeOut(cashDisplayGroup);
    }

    public void showCashDisplay() {
        fadeIn(cashDisplayGroup);
    }

    /**
     * Reads the tutorial flag from PulpHero.currentSaveSlot, not from sharedSaveSlot.
     */
    public boolean hasBeenShownOverlay() {
        return PulpHero.currentSaveSlot.hasBeenShownTutorialOverlay();
    }

    public void setHasBeenShownOverlay(boolean shown) {
        PulpHero.currentSaveSlot.setHasBeenShownTutorialOverlay(shown);
    }


    @Override
    public void show() {
        super.show();
        // Must come before the marker refresh and showCurrentPage, because both read lock state
        // from sharedSaveSlot.
        setupSharedSaveSlot();

        for (var marker: pageMarkers) {
            marker.refresh();
        }
        showCurrentPage();

        fadeIn(mainWindowGroup);
        // These groups fade in only when hidden, so showing again while they are visible does not
        // restart their fade.
        if (!backButtonGroup.isVisible()) fadeIn(backButtonGroup);
        if (!codexButtonGroup.isVisible()) fadeIn(codexButtonGroup);

        // Drops the window 20 units at once, then eases it back up over 0.3 s, so it slides into
        // place.
        mainWindowGroup.addAction(Actions.sequence(
                Actions.moveBy(0f, -20), Actions.moveBy(0f, 20, 0.3f, Interpolation.exp5Out)));

        // After 0.5 s the overlay flag is read before it is set, so the first show passes true to
        // the codex notification and later shows pass false.
        mainWindowGroup.addAction(Actions.sequence(
                Actions.delay(0.5f),
                Actions.run(() -> {
                    var hasBeenShown = hasBeenShownOverlay();
                    setHasBeenShownOverlay(true);
                    showCodexNotification(CodexType.Adventures, !hasBeenShown);
                })
        ));

        difficultyWidget.reset(getAdventureAtCurrentPage());

        refreshCashDisplay();
        if (!cashDisplayGroup.isVisible())
            fadeIn(cashDisplayGroup);

    }

    public float getMainWindowGroupAlpha(){
      return mainWindowGroup.getColor().a;
    }



    /**
     * Rebuilds adventures from PulpHero.adventures, skipping any entry with a negative sortIndex,
     * and returns how many remain.
     */
    private int getNumAdventures() {
        adventures.clear();
        Box.withInteger(cnt -> {
            cnt.set(0);
            PulpHero.adventures.forEach(adventure -> {
                if (adventure.info.sortIndex < 0 ) return;
                cnt.add(1);
                adventures.add(adventure);
            });
        });
        // Sorts ascending by sortIndex; for example, indexes 2, 0, 1 become pages 0, 1, 2.
        adventures.sort(Functions.comparingInt(adv -> adv.info.sortIndex));
        return adventures.size;
    }

    private AdventureConfiguration getAdventureAtCurrentPage() {
        return adventures.get(currentPage);
    }

    /**
     * Re-renders every page-dependent widget from the adventure at currentPage and that
     * adventure's unlock state in sharedSaveSlot.
     */
    private void showCurrentPage() {
        var config = getAdventureAtCurrentPage();
        var isUnlocked = sharedSaveSlot.isAdventureUnlocked(config.id);
        difficultyWidget.reset(getAdventureAtCurrentPage());
        // A locked adventure shows its difficulty widget but it cannot be changed.
        difficultyWidget.setDisabled(!isUnlocked);

        // Uses the skin region "<photo>_photo", or the generic photograph when the skin lacks it;
        // when photo is null the previous image stays.
        if (config.info.photo != null) {
            var photo = layout.get("AdventureSelectPhotoFrame", Image.class);
            var photoName = config.info.photo + "_photo";
            if (!skin.has(photoName, TextureRegion.class))
                photoName = "adventure_select_photograph";
            photo.setDrawable(skin.getDrawable(photoName));
        }

        // The title and description keys are the adventure's locaGroupId with _Title or _Desc
        // appended.
        title.setText(I18NGroup.GameUI.localize(config.desc.locaGroupId + "_Title"));
        description.setVisible(true);
        description.setText(I18NGroup.GameUI.localize(config.desc.locaGroupId +"_Desc"));

        lockedStamp.setVisible(!isUnlocked);
        lockedFrame.setVisible(!isUnlocked);
        unlockInfo.setVisible(!isUnlocked);

        // Skulls below the adventure's difficulty are grey and the rest tan; difficulty 3 makes
        // skulls 0–2 grey and 3–4 tan.
        for (int i = 0; i < difficulty.length; ++i) {
            Drawable drawable = i < config.info.difficulty
                    ? skin.getDrawable("difficulty_skull_grey")
                    : skin.getDrawable("difficulty_skull_tan");
            difficulty[i].setDrawable(drawable);
        }

        confirmBtn.setDisabled(!isUnlocked);
        confirmBtn.setText(I18NGroup.GameUI.localize(isUnlocked
                ? "AdventureSelect_Select" : "AdventureSelect_SelectDisabled"));

        // Only the marker for the current page is checked.
        for (var marker: pageMarkers) {
            marker.setChecked(marker.idx == currentPage);
        }


    }

    /**
     * A checkbox for one page. Clicking it jumps straight to that page and, unlike the arrows,
     * plays no page sound.
     */
    private class PageMarker extends CheckBox {
        final int idx;

        PageMarker(Skin skin, int idx) {
            // Starts with the unlocked style; refresh swaps in the locked style from save-slot
            // state on each show.
            super("", skin.get("adventureSelectPageMarker", CheckBox.CheckBoxStyle.class));
            this.idx = idx;
            addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    currentPage = idx;
                    showCurrentPage();
                }
            });
        }

        void refresh() {
            setStyle(getPageMarkerStyle(AdventureSelectLayout.this.skin, idx));
        }
    }

    /**
     * Picks the normal or locked marker style by whether the adventure at idx is unlocked in
     * sharedSaveSlot.
     */
    private CheckBox.CheckBoxStyle getPageMarkerStyle(Skin skin, int idx) {
        boolean isUnlocked = sharedSaveSlot.isAdventureUnlocked(adventures.get(idx).id);
        return skin.get(isUnlocked
                ? "adventureSelectPageMarker" : "adventureSelectPageMarkerLocked", CheckBox.CheckBoxStyle.class);
    }

    /**
     * A small portrait background with the 1-based number idx+1 drawn at (8, 5), sized to the
     * portrait.
     */
    private class TeamSizeIndicator extends NoTransformGroup {
        TeamSizeIndicator(int idx, Skin skin) {
            Image portrait = new Image(skin.getDrawable("blank_portrait_bg_small"));
            addActor(portrait);
            Label label = new Label("" + (idx+1), skin, "pathwayLarge");
            label.setPosition(8, 5);
            addActor(label);
            setSize(portrait.getWidth(), portrait.getHeight());
        }

    }
}
