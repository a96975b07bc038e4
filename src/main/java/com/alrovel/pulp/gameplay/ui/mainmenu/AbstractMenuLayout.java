/*
 * Base for the main-menu screens built from a StageLayout. setupLayout looks up the shared
 * back-button, journal-button and cash groups by name, and subclasses choose their window group
 * with window(). fadeIn and fadeOut animate a group while pushing or popping this layout on one
 * static MenuInputMultiplexer, which stays blocked until each fade ends; isAnyVisible reports
 * whether that multiplexer holds any layout. The save-slot helpers load the active slot into
 * PulpHero.currentSaveSlot or into the static sharedSaveSlot that every layout reads. setupLayout
 * and window must run before the helpers that use the groups they fill in.
 */
package com.alrovel.pulp.gameplay.ui.mainmenu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.codex.CodexType;
import com.alrovel.pulp.game.progress.GameSaveSlot;
import com.alrovel.pulp.game.progress.GameSaveSlotIndex;
import com.alrovel.pulp.gameplay.objects.inventory.ResourceType;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.JournalPanel;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

import java.io.IOException;

/**
 * Manages any common functionality for the main menu button based layouts.
 */
public abstract class AbstractMenuLayout implements MenuInputAdapter {

  protected final Skin skin;
  protected StageLayout layout;
  Group mainWindowGroup;
  Group backButtonGroup;
  Group codexButtonGroup;

  private JournalPanel journalPanel;

  Group cashDisplayGroup;
  private Label cashAmountLabel;

  /**
   * Game save slot shared by the main menu layouts.
   * In rezzed demo mode this is the current save slot.
   */
  static GameSaveSlot sharedSaveSlot;

  /**
   * One instance is shared by every layout: a layout is pushed at the start of its fade-in and
   * popped at the start of its fade-out.
   */
  private static MenuInputMultiplexer multiplexer = new MenuInputMultiplexer();
  final Color dropShadowColor;

  AbstractMenuLayout() {
    this.skin = Graphics.assets.uiSkin;
    // This colour tints every shadow image here, through shadow() and the shadows made for the
    // back and journal buttons.
    this.dropShadowColor = skin.getColor("dropShadow");
  }

  public void setupLayout(StageLayout layout, JournalPanel journalPanel) {
    this.layout = layout;
    this.journalPanel = journalPanel;

    backButtonGroup = layout.get("BackButtonDisplayGroup", LayoutGroup.class);
    codexButtonGroup = layout.get("CodexButtonDisplayGroup", LayoutGroup.class);
    cashDisplayGroup = layout.get("CashDisplayGroup", LayoutGroup.class);
    cashAmountLabel = layout.get("CashAmountLabel", Label.class);

    // The cash shadow is tinted here, so subclasses need not tint it.
    shadow("CashDisplayShadow");
  }

  /** Called when language is changed */
  public void onChangeLanguage() {}

  protected void show() {
    // In demo mode the in-memory slot is reused instead of loading from disk; otherwise
    // sharedSaveSlot keeps whatever it already held.
    if (PulpHero.rezzedDemoMode) {
      /* In demo mode, stick with the current save slot previously loaded or created */
      sharedSaveSlot = PulpHero.currentSaveSlot;
    }
  }

  /** Load the activeSaveSlot as the current save slot, unless in rezzed demo mode */
  void reloadCurrentSaveSlot() {
    final GameSaveSlotIndex slotIndex = PulpHero.settings.game.activeSaveSlot;
    // Nothing loads when no slot is active, and demo mode keeps its in-memory slot; an IOException
    // becomes an unchecked GdxRuntimeException.
    if (slotIndex != GameSaveSlotIndex.NONE && !PulpHero.rezzedDemoMode) {
      try {
        PulpHero.currentSaveSlot =
            GameSaveSlot.load(PulpHero.settings.game.activeSaveSlot);
      } catch (IOException e) {
        throw new GdxRuntimeException(e);
      }
    }
  }

  /** Loads the activeSaveSlot as @sharedSaveSlot and refills its starting resources */
  void setupSharedSaveSlot() {
    try {
      // Each call loads a fresh copy from disk and replaces the previous shared slot.
      // simulateStartNewAdventure runs first, then the refill uses the balancing start fuel and
      // ammo, with the slot's own MaxFuel and MaxAmmo as the last two values.
      sharedSaveSlot = GameSaveSlot.load(PulpHero.settings.game.activeSaveSlot);
      sharedSaveSlot.simulateStartNewAdventure();
    } catch (IOException e) {
      throw new GdxRuntimeException(e);
    }
    sharedSaveSlot.refillResources(
        PulpHero.resourceBalancing.startFuel,
        PulpHero.resourceBalancing.startAmmo,
        0,
        sharedSaveSlot.getResource(ResourceType.MaxFuel),
        sharedSaveSlot.getResource(ResourceType.MaxAmmo));
  }

  public boolean isVisible() {
    return mainWindowGroup.isVisible();
  }

  public static boolean isAnyVisible() {
    // Because fadeOut pops at its start and fadeIn pushes at its start, a layout stops counting as
    // soon as it begins fading out and counts as soon as it begins fading in.
    return !multiplexer.isEmpty();
  }

  public boolean isFading() {
    final float alpha = mainWindowGroup.getColor().a;
    // Only an alpha strictly between 0.01 and 0.99 counts as fading: 0.5 gives true, while 0 or 1
    // gives false.
    return alpha > 0.01f && alpha < 0.99f;
  }

  /** Sets the main window group */
  protected void window(String groupName) {
    this.mainWindowGroup = layout.get(groupName, LayoutGroup.class);
    // The window starts fully transparent, so the first fadeIn animates it from zero.
    this.mainWindowGroup.getColor().a = 0;
  }

  protected void shadow(String imageName) {
    layout.get(imageName, Image.class).setColor(dropShadowColor);
  }

  /**
   * Builds a left-aligned, wrapping button of the "eventChoice" style, with its text localized
   * from the GameUI group.
   */
  protected GameUIStyles.GameUITextButton button(String locaId, EventChoiceButton.EventChoiceIcon icon) {
    final TextButton.TextButtonStyle style =
        skin.get("eventChoice", TextButton.TextButtonStyle.class);
    GameUIStyles.GameUITextButton button =
        new GameUIStyles.GameUITextButton(locaId, style, I18NGroup.GameUI, icon);
    button.setHeight(15f);
    button.padLeft(8f);
    button.padTop(3f);
    button.padBottom(1f);
    button.align(Align.left);
    button.getLabel().setAlignment(Align.left);
    button.getLabel().setWrap(true);
    return button;
  }

  public void backButton(Runnable runnable) {
    final Button backBtn = new Button(skin.get("mainMenuBackButton", Button.ButtonStyle.class));
    backBtn.addListener(
        new SfxClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            super.clicked(event, x, y);
            // The runnable is passed to the subclass, which decides when to run it, for example
            // after its own fade-out.
            onBackButton(runnable);
          }
        });

    final Image dropShadow = new Image(skin.getDrawable("main_menu_back_button_shadow"));
    dropShadow.setPosition(0, -1);
    dropShadow.setColor(dropShadowColor);

    // Clearing first means repeated calls replace the button instead of stacking copies; adding
    // the shadow before the button draws it behind.
    backButtonGroup.clear();
    backButtonGroup.addActor(dropShadow);
    backButtonGroup.addActor(backBtn);
  }


  public void journalButton(Runnable runnable) {
    Button journalBtn = new Button(skin.get("buttonJournal", Button.ButtonStyle.class));
    journalBtn.addListener(new SfxClickListener() {
      @Override public void clicked(InputEvent event, float x, float y) {
        super.clicked(event, x, y);
        runnable.run();
      }
    });
    // Needs the journalPanel from setupLayout, so this fails if called before it.
    journalPanel.linkToJournalButton(journalBtn);

    Image dropShadow = new Image(skin.getDrawable("journal_button_shadow"));
    dropShadow.setPosition(1, -1);
    dropShadow.setColor(dropShadowColor);

    codexButtonGroup.clear();
    codexButtonGroup.addActor(dropShadow);
    codexButtonGroup.addActor(journalBtn);
  }

  public void showCodexNotification(CodexType type, boolean overlay) {
    journalPanel.showCodexNotification(type, overlay);
  }

  public void clearCodexNotification(CodexType type) {
    journalPanel.clearCodexNotification(type);
  }

  protected abstract void onBackButton(Runnable runnable);

  void refreshCashDisplay() {
    final int cash = sharedSaveSlot.getResource(ResourceType.Cash);
    // Slot 0 is set before localizing, so the cash text is built while slot 0 holds the current
    // amount.
    GameUITextProcessor.setGlobalValue(0, cash);
    cashAmountLabel.setText(I18NGroup.GameUI.localize("MainMenu_Cash_Display"));
  }


  protected void fadeIn(Group group) {
    fadeIn(group, Functions.NOOP_RUNNABLE);
  }

  /**
   * Fades in the @group
   */
  protected void fadeIn(Group group, Runnable runnable) {
    // The touchability in effect at call time is captured and restored after the fade; in between,
    // the group ignores touches so a half-faded window can't be clicked.
    Touchable touchable = group.getTouchable();
    // Order matters: the layout is pushed and input blocked first, alpha is reset to 0 before the
    // group becomes visible so it never shows at full opacity, and the callback runs only after
    // input is unblocked.
    group.addAction(
        Actions.sequence(
            Actions.run(this::pushInputAdapter),
            Actions.run(() -> multiplexer.block()),
            Actions.alpha(0f),
            Actions.visible(true),
            Actions.touchable(Touchable.disabled),
            Actions.fadeIn(0.2f, Interpolation.exp5Out),
            Actions.touchable(touchable),
            Actions.run(() -> multiplexer.unblock()),
            Actions.run(runnable)));
  }

  protected void fadeOut(Group group) {
    fadeOut(group, Functions.NOOP_RUNNABLE);
  }

  protected void fadeOut(Group group, Runnable runnable) {
    Touchable touchable = group.getTouchable();
    // Popping first stops this layout from taking menu input at once; hiding and then zeroing
    // alpha leaves the group ready for the next fadeIn.
    group.addAction(
        Actions.sequence(
            Actions.run(this::popInputAdapter),
            Actions.run(() -> multiplexer.block()),
            Actions.touchable(Touchable.disabled),
            Actions.fadeOut(0.2f, Interpolation.exp5Out),
            Actions.touchable(touchable),
            Actions.visible(false),
            Actions.alpha(0f),
            Actions.run(() -> multiplexer.unblock()),
            Actions.run(runnable)));
  }

  private void pushInputAdapter() {
    setupInputMultiplexer();
    multiplexer.push(this);
  }

  private void popInputAdapter() {
    multiplexer.pop(this);
  }

  private void setupInputMultiplexer() {
    // The cast requires the global input processor to be an InputMultiplexer, or it throws
    // ClassCastException. Removing and then re-adding at index 0 keeps one copy of the menu
    // multiplexer, ahead of every other processor.
    InputMultiplexer processor = (InputMultiplexer) Gdx.input.getInputProcessor();

    processor.removeProcessor(multiplexer);
    processor.addProcessor(0, multiplexer);
  }

  public Group getMainWindowGroup() {
    return mainWindowGroup;
  }

  public float getWindowGroupAlpha() {
    return mainWindowGroup.getColor().a;
  }

  public static GameSaveSlot getSharedSaveSlot() {
    return sharedSaveSlot;
  }
}
