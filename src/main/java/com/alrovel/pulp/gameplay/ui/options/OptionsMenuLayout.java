/*
 * Drives the options window described by a StageLayout. setupLayout looks up the window, the four
 * tabs, the page container and the button table, and it wires the confirm and cancel buttons.
 * Picking a tab closes the current page and shows only that tab's group. It then builds a fresh
 * options page over the shared OptionsData and puts it in a vertical-only ScrollPane inside the
 * container. Confirm applies the active page and cancel reverts it; both then run the runnable
 * given to onClose. activePage stays null until a tab is activated, so show must run before any
 * button or key handling.
 */
package com.alrovel.pulp.gameplay.ui.options;

import com.badlogic.gdx.function.Functions;
import com.badlogic.gdx.function.IntConsumer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.LayoutGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.StageLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.utils.AutoScrollFocusListener;
import com.alrovel.pulp.gameplay.ui.utils.DialogsHelper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class OptionsMenuLayout {
  /**
   * Static, so the last chosen tab carries over to every instance and to the next show; it starts
   * on the first tab.
   */
  private static int activeTabId = 0;
  private Tab[] tabs;
  private Container container;
  private GameUIStyles.GameUITextButton confirmButton;
  private GameUIStyles.GameUITextButton cancelButton;
  private Group optionsWindowGroup;
  private boolean isInGame;
  private AbstractOptions activePage;
  private AutoScrollFocusListener scrollListener;
  private Runnable onMenuClose = Functions.NOOP_RUNNABLE;
  /**
   * Every page built by onTabActivate gets this same object, so all pages work on one shared
   * state; applySettings also asks it whether critical video settings changed.
   */
  private final OptionsData sharedData = new OptionsData();

  public void setupLayout(StageLayout layout, boolean isInGame) {
    Skin skin = Graphics.assets.uiSkin;
    Color dropShadowColor = skin.getColor("dropShadow");
    this.isInGame = isInGame;

    optionsWindowGroup = layout.get("OptionsWindowGroup", LayoutGroup.class);
    // The window starts fully transparent, and show fades it in.
    optionsWindowGroup.getColor().a = 0f;

    // The ids 0 to 3 must match the cases of the switch in onTabActivate, because any other id
    // throws there.
    tabs =
        new Tab[] {
          new Tab(layout, "OptionsTab1Group", "OptionsTab1BGGroup", 0, this::onTabActivate),
          new Tab(layout, "OptionsTab2Group", "OptionsTab2BGGroup", 1, this::onTabActivate),
          new Tab(layout, "OptionsTab3Group", "OptionsTab3BGGroup", 2, this::onTabActivate),
          new Tab(layout, "OptionsTab4Group", "OptionsTab4BGGroup", 3, this::onTabActivate),
        };

    container = layout.get("OptionsContainer", Container.class);

    confirmButton =
        getButton(
            skin, "OptionsMenu_Confirm", EventChoiceButton.EventChoiceIcon.Done);
    confirmButton.setOffsets(0, 0);
    confirmButton.addListener(
        new SfxClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            confirmSfx();
            // The page is applied and closed before onMenuClose runs, so the closing code sees the
            // settings already applied.
            applySettings();
            onMenuClose.run();
          }
        });

    cancelButton =
        getButton(skin, "OptionsMenu_Cancel", EventChoiceButton.EventChoiceIcon.Cancel);
    cancelButton.setOffsets(0, 0);
    cancelButton.addListener(
        new SfxClickListener() {
          @Override
          public void clicked(InputEvent event, float x, float y) {
            confirmSfx();
            cancelSettings();
            onMenuClose.run();
          }
        });

    Table buttonTable = layout.get("ConfirmCancelButtons", Table.class);
    // Both buttons get the same fixed cell size, 158 by 15, with 4 units of padding.
    buttonTable.add(confirmButton).width(158f).height(15f).left().pad(4f);
    buttonTable.add(cancelButton).width(158f).height(15f).left().pad(4f);

    layout.get("OptionsWindowShadow", Image.class).setColor(dropShadowColor);
  }

  public void onChangeLanguage() {
    confirmButton.refresh();
    cancelButton.refresh();
  }

  public void show() {
    // Re-activating the remembered tab builds a new page instance each time the window opens.
    onTabActivate(activeTabId);
    optionsWindowGroup.addAction(
        Actions.sequence(
            Actions.alpha(0), Actions.visible(true), Actions.fadeIn(0.2f, Interpolation.exp5Out)));
  }

  public void hide(Runnable runnable) {
    // The runnable runs only after the fade-out ends and the group is hidden and reset to alpha 0.
    optionsWindowGroup.addAction(
        Actions.sequence(
            Actions.fadeOut(0.2f, Interpolation.exp5Out),
            Actions.visible(false),
            Actions.alpha(0),
            Actions.run(runnable)));
  }

  public boolean isVisible() {
    return optionsWindowGroup.isVisible();
  }

  public float getWindowGroupAlpha() {
    return optionsWindowGroup.getColor().a;
  }

  private void applySettings() {
    // The stage is read before the page is applied and closed, and it hosts the confirmation
    // dialog.
    Stage stage = activePage.getStage();
    activePage.apply();
    activePage.onClose();

    // When critical video settings were applied, a dialog is shown; the callback it is given
    // reverts them through sharedData.
    if (sharedData.hasAppliedCriticalVideoSettings()) {
      Dialog keepSettings =
          DialogsHelper.confirmVideoOptionsChange(sharedData::revertToPreviousVideoSettings);
      keepSettings.show(stage);
    }
  }

  private void cancelSettings() {
    activePage.cancel();
    activePage.onClose();
  }

  public void onClose(Runnable runnable) {
    this.onMenuClose = runnable;
  }

  private void onTabActivate(int tabId) {
    // The outgoing page is closed before it is replaced, but its pending changes are neither
    // applied nor cancelled.
    if (activePage != null) {
      activePage.onClose();
    }

    for (int idx = 0; idx < tabs.length; idx++) {
      tabs[idx].setVisible(idx == tabId);
    }

    AbstractOptions page;
    switch (tabId) {
      case 0:
        page = new GameOptions(sharedData, isInGame);
        break;
      case 1:
        page = new VideoOptions(sharedData, isInGame);
        break;
      case 2:
        page = new AudioOptions(sharedData, isInGame);
        break;
      case 3:
        page = new ControlOptions(sharedData, isInGame);
        break;
      default:
        throw new IllegalArgumentException();
    }
    activePage = page;
    // The tab is stored statically so that the next show reopens on it.
    activeTabId = tabId;

    ScrollPane scrollPane = new ScrollPane(page, Graphics.assets.uiSkin, "optionsScroll");
    // Horizontal scrolling is off and vertical scrolling is on, with scroll bars always shown and
    // knobs of fixed size.
    scrollPane.setScrollingDisabled(true, false);
    scrollPane.setFadeScrollBars(false);
    scrollPane.setVariableSizeKnobs(false);
    container.setActor(scrollPane);
    container.size(388f, 240f);
    // The old listener is removed first, so the container keeps only one focus listener, tied to
    // the current page, instead of gaining another on each tab switch.
    if (scrollListener != null) container.removeListener(scrollListener);
    container.addListener(
        scrollListener = new AutoScrollFocusListener(page) {
          @Override
          public boolean scrolled(InputEvent event, float x, float y, float amountX, float amountY) {
            // Close any open select box list when the page is scrolled.
            AbstractOptions.SelectBoxListView.hide();
            return false;
          }
        });
  }

  /**
   * Pairs a group that is shown only while its tab is active with a background group that takes
   * the clicks selecting the tab.
   */
  private static class Tab {
    final int tabId;
    final Group group;
    final Group bgGroup;
    final IntConsumer onClick;

    Tab(StageLayout layout, String groupName, String bgGroupName, int tabId, IntConsumer onClick) {
      this.tabId = tabId;
      this.group = layout.get(groupName, LayoutGroup.class);
      this.bgGroup = layout.get(bgGroupName, LayoutGroup.class);

      // The listener reads onClick through Tab.this when a click happens, so setting the field
      // after registering the listener still works for any click that comes later.
      bgGroup.addListener(
          new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              confirmSfx();
              Tab.this.onClick.accept(Tab.this.tabId);
            }
          });

      this.onClick = onClick;
    }

    void setVisible(boolean visible) {
      group.setVisible(visible);
    }
  }

  /**
   * Builds a localized button from the eventChoice style with text taken from the GameUI group
   * under locaId; the text is left-aligned, wraps, and the button has a fixed height of 15.
   */
  private GameUIStyles.GameUITextButton getButton(
      Skin skin, String locaId, EventChoiceButton.EventChoiceIcon type) {
    TextButton.TextButtonStyle style = skin.get("eventChoice", TextButton.TextButtonStyle.class);
    GameUIStyles.GameUITextButton button =
        new GameUIStyles.GameUITextButton(locaId, style, I18NGroup.GameUI, type);
    button.setHeight(15f);
    button.padLeft(8f);
    button.padTop(3f);
    button.padBottom(1f);
    button.align(Align.left);
    button.getLabel().setAlignment(Align.left);
    button.getLabel().setWrap(true);
    return button;
  }

  /**
   * Key events go to the active page; the returned flag tells whether that page consumed the key.
   */
  public boolean onCapturedKeyDown(int keycode) {
    return activePage.onCapturedKeyDown(keycode);
  }

  public boolean onCapturedKeyUp(int keycode) {
    return activePage.onCapturedKeyUp(keycode);
  }
}
