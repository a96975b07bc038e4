/*
 * Builds and drives a scene2d menu from actors named in a StageLayout: four option buttons, and
 * for the MAIN type also a continue button, party portraits, a sliding profile panel and windows
 * to create, switch or delete save profiles. setupLayout must run first, because it looks up the
 * named actors, creates the widgets and wires every listener that show(), hide(),
 * onChangeLanguage() and the profile windows later use. Fields for MAIN-only widgets stay null for
 * the other types. Profile changes write the active save slot into PulpHero.settings, save the
 * settings, reload the slot and redraw the paper view. The blockButtons flag makes hide() ignore
 * option clicks while a profile window fades out.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisTextField;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSettings;
import com.alrovel.pulp.game.progress.GameProgressState;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;
import com.alrovel.pulp.gameplay.meta.adventure.AdventureConfiguration;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.JournalPanel;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.utils.DialogsHelper;
import com.alrovel.pulp.i18n.I18NGroup;

import java.io.IOException;
import java.util.Locale;

/**
 * Menu layout whose contents depend on the Type fixed at construction; one instance serves either
 * the title menu or the EXPLORATION or ENCOUNTER variant.
 */
public class MainMenuLayout extends AbstractMenuLayout {

    /**
     * Only MAIN builds the profile, party and continue widgets. The other two values hide the
     * paper and photo images and use the return-to-game and exit-current-game label keys for
     * buttons 0 and 2.
     */
    public enum Type {
        MAIN, EXPLORATION, ENCOUNTER
    }

    private final Type type;

    private Group profileDisplayGroup;
    private Label profileDisplayName;
    private ContinueButton continueBtn;

    /**
     * Starts as a no-op, so a continue click before setOnContinueButton is called does nothing.
     */
    private Runnable onContinueButton = Functions.NOOP_RUNNABLE;
    private OptionButton[] buttons = new OptionButton[4];
    /**
     * Entries start null and are filled by setOnButton; hide() ignores a null runnable, so
     * clicking a button with no registered action has no effect.
     */
    private Runnable[] onButton = new Runnable[4];
    /**
     * True while a profile window fades out; until its fadeOut callback clears it, hide() does
     * nothing.
     */
    private boolean blockButtons = false;

    private Group newProfileWindowGroup;
    private ProfileInputField newProfileInput;
    /**
     * Slot waiting to be created or switched to; NONE means nothing is pending. It is set by
     * showNewProfileWindow or by the change confirm button, and reset to NONE once it is applied.
     */
    private GameSaveSlotIndex newProfileIndex = GameSaveSlotIndex.NONE;
    private GameUIStyles.GameUITextButton newProfileButton;
    private GameUIStyles.GameUITextButton changeProfileButton;

    private Group changeProfileWindowGroup;
    /**
     * Row picked in the change-profile list, or null. ProfileSelection.draw reads it to decide
     * which row is highlighted.
     */
    private ProfileSelection changeProfileSelected = null;
    private GameUIStyles.GameUITextButton newProfileConfirmButton;
    private GameUIStyles.GameUITextButton newProfileCancelButton;
    private GameUIStyles.GameUITextButton changeProfileConfirmButton;
    private GameUIStyles.GameUITextButton changeProfileDeleteButton;

    /**
     * Four portrait slots; refreshPaperView shows one per party member and hides the rest.
     */
    private TeamSizeIndicator[] partyIndicators = new TeamSizeIndicator[4];
    private Table partyTable;
    private Table continueGameBtnTable;

    public MainMenuLayout(Type type) {
        this.type = type;
    }

    @Override
    public void setupLayout(StageLayout layout, JournalPanel journalPanel) {
        // Base setup runs before any lookups below.
        super.setupLayout(layout, journalPanel);

        window("MainMenuWindowGroup");
        if (type == Type.MAIN) {
            partyTable = layout.get("MainMenuPaperParty", Table.class);
            partyTable.top().left();
            // Four indicators in one row with 5 px right padding; their portraits and visibility
            // are set later by refreshPaperView.
            for (int i = 0; i < 4; i++) {
                partyIndicators[i] = new TeamSizeIndicator(skin);
                partyTable.add(partyIndicators[i]).padRight(5f);
            }

            continueBtn = new ContinueButton(skin);
            // Disabled when the active slot has no running adventure; refreshPaperView re-checks
            // this each time the paper is shown.
            continueBtn.setDisabled(!ContinueButton.allowContinue());
            // Goes through hide so the main window fades out first and onContinueButton runs as
            // the fade callback.
            continueBtn.setOnClick(() -> hide(onContinueButton));
            continueGameBtnTable = layout.get("ContinueGameBtn", Table.class);
            continueGameBtnTable.add(continueBtn);
        }
        else {
            // Outside MAIN the paper and photo decoration is hidden; refreshPaperView keeps it
            // hidden because its visible flag stays false for these types.
            layout.get("MainMenuPhotoFrameShadow", Image.class).setVisible(false);
            layout.get("MainMenuPhotoFrame", Image.class).setVisible(false);
            layout.get("MainMenuPaperShadow", Image.class).setVisible(false);
            layout.get("MainMenuPaper", Image.class).setVisible(false);
        }


        String buttonLocaId0;
        if (type == Type.MAIN) {
            // The alternate new-game label is used only when nothing can be continued and the
            // progress state is a win or fail state.
            boolean useAltText = !ContinueButton.allowContinue() &&
                    GameProgressState.isWinOrFailState(PulpHero.progress.getCurrentState());
            if (!useAltText) {
                buttonLocaId0 = "MainMenu_Btn_NewGame";
            }
            else {
                buttonLocaId0 = "MainMenu_Btn_NewGameAlt";
            }
        }
        else {
            buttonLocaId0 = "MainMenu_Btn_ReturnToGame";
        }
        buttons[0] = new OptionButton(buttonLocaId0, skin, 0);
        buttons[0].setOnClick(() -> {
            // In MAIN, starting over while an adventure could be continued first shows a
            // confirmation dialog, whose accept action then hides with onButton[0]. Otherwise
            // button 0 hides directly.
            if (type == Type.MAIN && ContinueButton.allowContinue()) {
                Dialog confirm = DialogsHelper.confirmNewAdventure(() -> hide(onButton[0]));
                confirm.show(buttons[0].getStage());
            }
            else {
                hide(onButton[0]);
            }
        });
        buttons[1] = new OptionButton("MainMenu_Btn_Options", skin, 1);
        buttons[1].setOnClick(() -> hide(onButton[1]));
        String buttonLocaId2;
        if (type == Type.MAIN) {
            buttonLocaId2 = "MainMenu_Btn_Credits";
        }
        else if (!PulpHero.rezzedDemoMode) {
            buttonLocaId2 = "MainMenu_Btn_ExitCurrentGame";
        }
        else {
            buttonLocaId2 = "MainMenu_Btn_ExitCurrentGameDemo";
        }
        buttons[2] = new OptionButton(buttonLocaId2, skin, 2);
        buttons[2].setOnClick(() -> hide(onButton[2]));
        buttons[3] = new OptionButton("MainMenu_Btn_Exit", skin, 3);
        buttons[3].setOnClick(() -> hide(onButton[3]));
        Table buttonTable = layout.get("OptionButtons", Table.class);
        // Four left-aligned rows, each with 1 px bottom padding, in index order 0 to 3.
        buttonTable.add(buttons[0]).left().padBottom(1f).row();
        buttonTable.add(buttons[1]).left().padBottom(1f).row();
        buttonTable.add(buttons[2]).left().padBottom(1f).row();
        buttonTable.add(buttons[3]).left().padBottom(1f).row();

        shadow("MainMenuWindowShadow");
        shadow("MainMenuPhotoFrameShadow");
        shadow("MainMenuPaperShadow");


        if (type == Type.MAIN) {
        }


        if (type == Type.MAIN) {
            profileDisplayGroup = layout.get("ProfileDisplayGroup", LayoutGroup.class);
            // Hover listener: entering slides the profile panel up, and leaving slides it back
            // down unless the pointer has only moved onto a child or is still inside the group.
            profileDisplayGroup.addListener(new ClickListener() {
                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    showProfileGroup();
                }

                @Override
                public void exit (InputEvent event, float x, float y, int pointer, Actor toActor) {
                    // Moving onto a child also fires exit on the group, so that case keeps the
                    // panel open.
                    if (toActor != null && toActor.isDescendantOf(profileDisplayGroup)) {
                        return;
                    }
                    // hit is called with touchable=false, so any child under the point counts as
                    // still inside, whatever its touchable setting.
                    if (profileDisplayGroup.hit(x, y, false) != null) {
                        return;
                    }
                    hideProfileGroup();
                }
            });
            shadow("ProfileDisplayShadow");

            profileDisplayName = layout.get("ProfileUserName", Label.class);
            GameSaveSlotIndex saveSlotIndex = PulpHero.settings.game.activeSaveSlot;
            // With no active slot, the name label keeps whatever text the layout gave it.
            if (saveSlotIndex != GameSaveSlotIndex.NONE) {
                refreshProfileDisplayName(saveSlotIndex);
            }
            newProfileButton = button("MainMenu_Profile_New", EventChoiceButton.EventChoiceIcon.None);
            // Each profile action closes the sliding panel as soon as its window opens.
            newProfileButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    showNewProfileWindow();
                    hideProfileGroup();
                }
            });
            changeProfileButton = button("MainMenu_Profile_Change", EventChoiceButton.EventChoiceIcon.None);
            changeProfileButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    showChangeProfileWindow();
                    hideProfileGroup();
                }
            });

            Table profileButtonTable = layout.get("ProfileUserButtons", Table.class);
            // Both profile buttons are 145 by 15 and stacked with 4 px between them.
            profileButtonTable.add(newProfileButton).width(145f).height(15f)
                    .left().padBottom(4f).row();
            profileButtonTable.add(changeProfileButton).width(145f).height(15f)
                    .left().row();
        }


        if (type == Type.MAIN) {
            newProfileWindowGroup = layout.get("NewProfileWindowGroup", LayoutGroup.class);
            shadow("NewProfileWindowShadow");
            // Preset text is replaced by typing because showNewProfileWindow selects all of it.
            // Pressing Enter commits, just like the confirm button.
            newProfileInput = new ProfileInputField("NEW PROFILE", skin);
            newProfileInput.setOnEnterKey(() -> hideNewProfileWindow(true));
            Table newProfileInputField = layout.get("NewProfileInputField", Table.class);
            newProfileInputField.add(newProfileInput).growX();
            newProfileConfirmButton = button("NewProfile_Confirm", EventChoiceButton.EventChoiceIcon.None);
            newProfileConfirmButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    hideNewProfileWindow(true);
                }
            });
            newProfileCancelButton = button("NewProfile_Cancel", EventChoiceButton.EventChoiceIcon.None);
            newProfileCancelButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // While no save slot exists, cancel is ignored, including its click sound, so
                    // the window can only be left by creating a profile.
                    if (GameSaveSlotIndex.getNumExists() == 0) {
                        return;
                    }
                    super.clicked(event, x, y);
                    hideNewProfileWindow(false);
                }
            });

            Table newProfileButtonTable = layout.get("NewProfileButtons", Table.class);
            newProfileButtonTable.add(newProfileConfirmButton).width(300f).height(15f)
                    .left().padBottom(4f).row();
            newProfileButtonTable.add(newProfileCancelButton).width(300f).height(15f)
                    .left().row();
        }

        if (type == Type.MAIN) {
            changeProfileWindowGroup = layout.get("ChangeProfileWindowGroup", LayoutGroup.class);
            shadow("ChangeProfileWindowShadow");
            // The grid-lines image is not touchable, so hits go to the profile rows instead of the
            // overlay.
            layout.get("ChangeProfileWindowGridLines", Image.class).setTouchable(Touchable.disabled);
            changeProfileConfirmButton = button("ChangeProfile_Confirm", EventChoiceButton.EventChoiceIcon.None);
            changeProfileConfirmButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Without a selected row the confirm does nothing. Otherwise the row's slot
                    // becomes the pending index that hideChangeProfileWindow(true) applies.
                    if (changeProfileSelected != null) {
                        newProfileIndex = changeProfileSelected.slot;
                        hideChangeProfileWindow(true);
                    }
                }
            });
            changeProfileDeleteButton = button("ChangeProfile_Delete", EventChoiceButton.EventChoiceIcon.None);
            changeProfileDeleteButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    // Deletion happens only after the dialog is accepted;
                    // deleteSelectedChangeProfile then rebuilds the list.
                    Dialog deleteInfo = DialogsHelper.confirmDeleteProfile(() -> deleteSelectedChangeProfile());
                    deleteInfo.show(changeProfileDeleteButton.getStage());
                }
            });

            Table changeProfileButtonTable = layout.get("ChangeProfileButtons", Table.class);
            changeProfileButtonTable.add(changeProfileConfirmButton).width(132f).height(15f)
                    .left().padBottom(4f).row();
            changeProfileButtonTable.add(changeProfileDeleteButton).width(132f).height(15f)
                    .left().row();
        }
    }

    private void showProfileGroup() {
        // Slides the panel to y=58 over 0.3 s, but only when it rests at the bottom; while it is
        // partly raised, extra enter events start no new move.
        if (profileDisplayGroup.getY() < 0.1f) {
            profileDisplayGroup.addAction(Actions.moveTo(profileDisplayGroup.getX(), 58, 0.3f, Interpolation.exp5Out));
        }
    }

    private void hideProfileGroup() {
        // Any height above zero slides it back to y=0 with the same 0.3 s easing.
        if (profileDisplayGroup.getY() > 0.f) {
            profileDisplayGroup.addAction(Actions.moveTo(profileDisplayGroup.getX(), 0, 0.3f, Interpolation.exp5Out));
        }
    }

    @Override
    public void onChangeLanguage() {
        super.onChangeLanguage();
        // Every widget built here stores a localization key and re-reads its text. MAIN-only
        // widgets are refreshed only for MAIN, since they are null otherwise.
        layout.refreshAll();
        for (OptionButton button : buttons) {
            button.refresh();
        }
        if (type == Type.MAIN) {
            continueBtn.refresh();
            refreshProfileDisplayName(PulpHero.settings.game.activeSaveSlot);
            newProfileButton.refresh();
            changeProfileButton.refresh();
            newProfileConfirmButton.refresh();
            newProfileCancelButton.refresh();
            changeProfileConfirmButton.refresh();
            changeProfileDeleteButton.refresh();
        }
    }

    @Override
    protected void onBackButton(Runnable runnable) {

    }

    @Override
    public void show() {
        // Only MAIN reloads the active save slot and runs the base show; the other types go
        // straight to the paper refresh and fade-in.
        if (type == Type.MAIN) {
            reloadCurrentSaveSlot();
            super.show();
        }
        refreshPaperView();
        fadeIn(mainWindowGroup);
        if (type == Type.MAIN) {
            // Once the profile panel has faded in, profile setup is forced: with no slots the
            // new-profile window opens, and with slots but none active the change-profile window
            // opens.
            fadeIn(profileDisplayGroup, () -> {
                if (GameSaveSlotIndex.getNumExists() == 0) {
                    showNewProfileWindow();
                }
                else if (PulpHero.settings.game.activeSaveSlot == GameSaveSlotIndex.NONE) {
                    showChangeProfileWindow();
                }
            });
            // Moves the panel 50 down at once, then eases it back up by 50 over 0.3 s, so it rises
            // from below. For example, from y=0 it jumps to -50 and returns to 0.
            profileDisplayGroup.addAction(Actions.sequence(Actions.moveBy(0, -50),
                    Actions.moveBy(0, 50, 0.3f, Interpolation.exp5Out)));
        }
    }

    public float getMainWindowGroupAlpha() {
        return mainWindowGroup.getColor().a;
    }

    /**
     * Sum of both profile windows' alphas; 0 means neither is showing. Valid only for MAIN, where
     * both groups exist.
     */
    public float getProfileGroupAlpha() {
        return changeProfileWindowGroup.getColor().a + newProfileWindowGroup.getColor().a;
    }

    public void hide(Runnable runnable) {
        // Clicks are dropped while blockButtons is set or when no action is registered. The
        // runnable runs as the callback of the main window's fadeOut, and MAIN also fades the
        // profile panel.
        if (!blockButtons && runnable != null) {
            fadeOut(mainWindowGroup, runnable);
            if (type == Type.MAIN) {
                fadeOut(profileDisplayGroup);
            }
        }
    }

    private void refreshPaperView() {
        // Stays false outside MAIN, so the paper images and title are hidden for those types.
        boolean visible = false;
        Label adventureTitle = layout.get("MainMenuPaperAdventureTitle", Label.class);
        adventureTitle.setWrap(true);
        if (type == Type.MAIN) {
            GameSaveSlotIndex slot = PulpHero.settings.game.activeSaveSlot;
            // The paper is shown only when the active slot has an adventure in progress.
            visible = slot.hasActiveAdventure();
            if (visible) {
                AdventureConfiguration adventure =
                        PulpHero.adventures.getAdventureById(slot.getDisplayAdventureId());
                // Looks for a TextureRegion named after the adventure photo plus "_photo_small"
                // and falls back to main_menu_photograph. A null photo leaves the previous
                // drawable in place.
                if (adventure.info.photo != null) {
                    Image photo = layout.get("MainMenuPhotoFrame", Image.class);
                    String photoName = adventure.info.photo + "_photo_small";
                    if (!skin.has(photoName, TextureRegion.class)) {
                        photoName = "main_menu_photograph";
                    }
                    photo.setDrawable(skin.getDrawable(photoName));
                }
                // The title key is the adventure's loca group id plus "_Title".
                adventureTitle.setText(I18NGroup.GameUI.localize(adventure.desc.locaGroupId + "_Title"));
                // Global value 0 of the text processor holds the displayed adventure day for
                // localized text that refers to it.
                GameUITextProcessor.setGlobalValue(0, slot.getDisplayAdventureDay());

                Array<String> partyIds = slot.getDisplayPartyIds();
                // With two party ids, indicators 0 and 1 get portraits and are shown, and the loop
                // below hides indicators 2 and 3.
                for (int i = 0; i < partyIds.size; i++) {
                    EntityData entityData = PulpHero.entities.getEntityData(partyIds.get(i));
                    Drawable drawable = skin.getDrawable(entityData.portrait + "_small");
                    partyIndicators[i].setPortrait(drawable);
                    partyIndicators[i].setVisible(true);
                }
                for (int i = partyIds.size; i < 4; i++) {
                    partyIndicators[i].setVisible(false);
                }
                continueBtn.setDisabled(!ContinueButton.allowContinue());
            }
            partyTable.setVisible(visible);
            continueGameBtnTable.setVisible(visible);
        }
        layout.get("MainMenuPhotoFrameShadow", Image.class).setVisible(visible);
        layout.get("MainMenuPhotoFrame", Image.class).setVisible(visible);
        layout.get("MainMenuPaperShadow", Image.class).setVisible(visible);
        layout.get("MainMenuPaper", Image.class).setVisible(visible);
        adventureTitle.setVisible(visible);
    }


    public void setOnContinueButton(Runnable runnable) {
        onContinueButton = runnable;
    }

    /**
     * idx indexes both onButton and buttons, so it must be 0 to 3; button 0 is new game or return,
     * 1 is options, 2 is credits or exit current game, and 3 is exit.
     */
    public void setOnButton(int idx, Runnable runnable) {
        onButton[idx] = runnable;
    }

    @Override
    public void onKeyUp(int keycode) {
        switch (keycode) {
            case Input.Keys.ESCAPE:
                // Escape acts like button 0 only outside MAIN; in MAIN the key is ignored.
                if (type != Type.MAIN) {
                    hide(onButton[0]);
                }
                break;
        }
    }


    private void showNewProfileWindow() {
        // Reserves the next free slot. When none is free, the window is not opened and
        // newProfileIndex stays NONE.
        newProfileIndex = GameSaveSlotIndex.getNextFree();
        if (newProfileIndex == GameSaveSlotIndex.NONE) {
            return;
        }
        // Chained fades: the main window goes out, the new-profile window comes in, and then the
        // field is focused with all of its text selected so typing replaces the preset.
        fadeOut(mainWindowGroup, () -> {
            fadeIn(newProfileWindowGroup, () -> {
                newProfileInput.focusField();
                newProfileInput.setCursorAtTextEnd();
                newProfileInput.selectAll();
            });
        });
    }
    private void hideNewProfileWindow(boolean save) {
        // A repeated Enter after the slot has been used finds NONE here, so it only fades the
        // window out without creating a second profile.
        if (save && newProfileIndex != GameSaveSlotIndex.NONE) {
            String profileName = newProfileInput.getText();
            // Locale.ENGLISH keeps the uppercase result independent of the device locale.
            profileName = profileName.toUpperCase(Locale.ENGLISH);

            // The new slot becomes active and is saved before reloadCurrentSaveSlot and
            // refreshPaperView, so both read the new profile.
            GameSaveSlot.createNew(newProfileIndex, profileName, null);
            PulpHero.settings.game.activeSaveSlot = newProfileIndex;
            PulpHeroSettings.save(PulpHero.settings);
            refreshProfileDisplayName(newProfileIndex);
            // Cleared so a later confirm cannot reuse this index.
            newProfileIndex = GameSaveSlotIndex.NONE;
            reloadCurrentSaveSlot();
            refreshPaperView();

            PulpHero.sounds.getSound("ui", "RevealItem").play();
            PulpHero.sounds.getSound("ui", "RareItem").play();
        }

        // Set before the fade so option clicks are ignored until the callback brings the main
        // window back.
        blockButtons = true;
        fadeOut(newProfileWindowGroup, () -> {
            blockButtons = false;
            fadeIn(mainWindowGroup);
        });
    }
    private void showChangeProfileWindow() {
        // The list is rebuilt right away, while the fades run; refreshChangeProfileList closes the
        // window again when it finds no profiles.
        fadeOut(mainWindowGroup, () -> fadeIn(changeProfileWindowGroup));
        refreshChangeProfileList();
    }
    private void hideChangeProfileWindow(boolean change) {
        // Same apply sequence as profile creation, but it only switches the active slot to the
        // pending index.
        if (change && newProfileIndex != GameSaveSlotIndex.NONE) {
            PulpHero.settings.game.activeSaveSlot = newProfileIndex;
            PulpHeroSettings.save(PulpHero.settings);
            refreshProfileDisplayName(newProfileIndex);
            newProfileIndex = GameSaveSlotIndex.NONE;
            reloadCurrentSaveSlot();
            refreshPaperView();

            PulpHero.sounds.getSound("ui", "RevealItem").play();
            PulpHero.sounds.getSound("ui", "RareItem").play();
        }

        blockButtons = true;
        fadeOut(changeProfileWindowGroup, () -> {
            // If the last profile was deleted, the new-profile window is opened once this window
            // has faded out.
            if (GameSaveSlotIndex.getNumExists() == 0) {
                showNewProfileWindow();
            }

            blockButtons = false;
            fadeIn(mainWindowGroup);
        });
    }

    private void refreshProfileDisplayName(GameSaveSlotIndex slotIndex) {
        profileDisplayName.setText(slotIndex.getDisplayName());
        // Invalid slots show their name in the skin's menuDecoRed color.
        profileDisplayName.setColor(skin.getColor(slotIndex.isValid() ? "white" : "menuDecoRed"));
    }

    private void refreshChangeProfileList() {
        // Clears any previous selection, because the rows it pointed to are removed below.
        selectChangeProfile(null);

        Table root = layout.get("ChangeProfileListTable", Table.class);
        root.clearChildren();
        root.left().top();

        Array<GameSaveSlotIndex> profiles = GameSaveSlotIndex.getExistsSorted(false);

        ProfileSelection first = null;
        for (int i = 0; i < profiles.size; i++) {
            GameSaveSlotIndex slot = profiles.get(i);
            ProfileSelection selection = new ProfileSelection(i, profiles.get(i), skin);
            // Preselects the row of the currently active slot.
            if (slot == PulpHero.settings.game.activeSaveSlot) {
                selectChangeProfile(selection);
            }
            if (first == null) {
                first = selection;
            }
            root.add(selection).width(290).height(15).padBottom(1f).row();
        }

        // If no row matched the active slot, the first row is selected and made the active slot in
        // settings. With no rows at all, the window closes without a change.
        if (changeProfileSelected == null) {
            if (first != null) {
                selectChangeProfile(first);
                PulpHero.settings.game.activeSaveSlot = first.slot;
            }
            else {
                hideChangeProfileWindow(false);
            }
        }
    }
    private void selectChangeProfile(ProfileSelection selection) {
        changeProfileSelected = selection;
    }
    private void deleteSelectedChangeProfile() {
        if (changeProfileSelected == null) {
            return;
        }

        // An IOException is only printed; the list is rebuilt either way.
        try {
            GameSaveSlot.delete(changeProfileSelected.slot);
        } catch (IOException e) {
            e.printStackTrace();
        }

        refreshChangeProfileList();
    }

    /**
     * Blank portrait background sized to its own image. The party portrait image is created on the
     * first setPortrait call, placed at (3,3), and reused afterwards.
     */
    private class TeamSizeIndicator extends NoTransformGroup {
        private Image small;

        TeamSizeIndicator(Skin skin) {
            Image portrait = new Image(skin.getDrawable("blank_portrait_bg_small"));
            addActor(portrait);
            setSize(portrait.getWidth(), portrait.getHeight());
        }

        void setPortrait(Drawable drawable) {
            if (small == null) {
                small = new Image(drawable);
                small.setPosition(3, 3);
                addActor(small);
            }
            else {
                small.setDrawable(drawable);
            }
        }
    }

    /**
     * Menu button that keeps its localization key for refresh and runs a replaceable click action
     * after the click sound. Its label is moved into a left-aligned, padded cell.
     */
    private static class OptionButton extends ImageTextButton {
        private final String locaId;
        private Runnable onClick = Functions.NOOP_RUNNABLE;

        OptionButton(String locaId, Skin skin, int idx) {
            super(localize(locaId), getStyle(skin, idx));
            this.locaId = locaId;

            Label label = getLabel();
            removeActor(label);
            label.setAlignment(Align.left);
            add(label).left().padLeft(4).padTop(1).growX();

            addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    super.clicked(event, x, y);
                    onClick.run();
                }
            });
        }

        void refresh() {
            setText(localize(locaId));
        }

        void setOnClick(Runnable runnable) {
            onClick = runnable;
        }

        private static String localize(String locaId) {
            return I18NGroup.GameUI.localize(locaId);
        }

        private static ImageTextButtonStyle getStyle(Skin skin, int idx) {
            // Cycles through three styles: idx 0 uses style 1, 1 uses 2, 2 uses 3, and 3 wraps
            // back to 1.
            return skin.get("mainMenuOptionButton" + (1 + idx % 3), ImageTextButtonStyle.class);
        }
    }

    /**
     * Checks allowContinue at click time: it plays the confirm sound and runs the action, or plays
     * only the decline sound. super.clicked is not called, so only one of these sounds plays.
     */
    private static class ContinueButton extends ImageTextButton {
        private Runnable onClick = Functions.NOOP_RUNNABLE;

        ContinueButton(Skin skin) {
            super(localize(), getStyle(skin));

            Label label = getLabel();
            removeActor(label);
            label.setAlignment(Align.left);
            add(label).left().padLeft(4).padTop(1).growX();

            addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    if (allowContinue()) {
                        confirmSfx();
                        onClick.run();
                    }
                    else {
                        declineSfx();
                    }
                }
            });
        }

        void refresh() {
            setText(localize());
        }

        void setOnClick(Runnable runnable) {
            onClick = runnable;
        }

        private static String localize() {
            return I18NGroup.GameUI.localize("MainMenu_Btn_Continue");
        }

        private static ImageTextButtonStyle getStyle(Skin skin) {
            return skin.get("mainMenuContinueButton", ImageTextButtonStyle.class);
        }

        /**
         * Reads the global active slot on every call, so the result follows profile switches.
         */
        private static boolean allowContinue() {
            return PulpHero.settings.game.activeSaveSlot.hasActiveAdventure();
        }
    }

    /**
     * Name field limited to 16 characters; only letters, digits and whitespace pass the filter.
     */
    private static class ProfileInputField extends VisTextField {

        private Runnable onEnterKey = Functions.NOOP_RUNNABLE;

        ProfileInputField(String presetText, Skin skin) {
            super(presetText, getStyle(skin));
            setMaxLength(16);
            setTextFieldFilter((textField, c) ->
                    Character.isLetterOrDigit(c) || Character.isWhitespace(c));
        }

        @Override
        protected void initialize() {
            super.initialize();
            getListeners().removeIndex(getListeners().size-1);
        }

        @Override
        protected InputListener createInputListener() {
            return new VisTextField.TextFieldClickListener() {
                @Override
                public boolean keyTyped(InputEvent event, char character) {
                    // Both CR and LF trigger onEnterKey and consume the event; every other
                    // character gets the default text-field handling.
                    if (character == '\r' || character == '\n') {
                        onEnterKey.run();
                        return true;
                    }
                    return super.keyTyped(event, character);
                }
            };
        }

        void setOnEnterKey(Runnable runnable) {
            onEnterKey = runnable;
        }

        private static VisTextFieldStyle getStyle(Skin skin) {
            TextField.TextFieldStyle style = skin.get("newProfileName", TextField.TextFieldStyle.class);
            // VisTextField needs its own style type, so one is built from the font, colors,
            // cursor, selection and background of the skin's newProfileName TextFieldStyle.
            return new VisTextFieldStyle(style.font, style.fontColor,
                    style.cursor, style.selection, style.background);
        }

    }

    /**
     * Row of the change-profile list. Clicking its number or its name selects it, and isOver
     * tracks hover for highlighting.
     */
    private class ProfileSelection extends Table {
        private final GameSaveSlotIndex slot;
        private final Drawable bg;
        private boolean isOver = false;

        private final TextButton idxBtn;
        private final TextButton nameBtn;

        ProfileSelection(int idx, GameSaveSlotIndex slot, Skin skin) {
            this.slot = slot;
            bg = skin.getDrawable("change_profile_name_highlight_bar");
            addListener(new InputListener() {
                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    isOver = true;
                }
                @Override
                public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                    // Leaving onto one of the row's own children keeps the hover state on.
                    if (toActor != null) {
                        isOver = toActor.isDescendantOf(ProfileSelection.this);
                    }
                    else {
                        isOver = false;
                    }
                }
            });

            // The shown number is 1-based: list position 0 is displayed as "1".
            idxBtn = new TextButton("" + (idx + 1), skin, "changeProfileChoice");
            idxBtn.getLabel().setAlignment(Align.center);
            idxBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    selectChangeProfile(ProfileSelection.this);
                }
            });

            nameBtn = new TextButton(slot.getDisplayName(), skin, "changeProfileChoice");
            nameBtn.getLabel().setAlignment(Align.right);
            nameBtn.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    selectChangeProfile(ProfileSelection.this);
                }
            });

            add(idxBtn).width(36).height(15).padTop(1);
            add(nameBtn).width(254).height(15).padTop(1).padRight(8);

            // Invalid slots get both labels in the error color.
            if (!this.slot.isValid()) {
                Color errorColor = skin.getColor("menuDecoRed");
                idxBtn.getLabel().setColor(errorColor);
                nameBtn.getLabel().setColor(errorColor);
            }
        }

        @Override
        public void draw(Batch batch, float parentAlpha) {
            // The background is chosen every frame: the hovered row is highlighted only while
            // nothing is selected, and otherwise the selected row is highlighted.
            if (changeProfileSelected == null && isOver) {
                setBackground(bg);
            }
            else if (changeProfileSelected == this) {
                setBackground(bg);
            }
            else {
                setBackground((Drawable)null);
            }
            super.draw(batch, parentAlpha);
        }
    }
}
