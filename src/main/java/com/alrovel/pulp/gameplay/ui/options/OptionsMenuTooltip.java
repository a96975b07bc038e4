/*
 * A floating tooltip panel with a corner icon, a title, a divider bar and a wrapped description.
 * refresh sets the localized text and packs the table to its new size. show adds the panel to the
 * target actor's stage, places it next to that actor, and slides it up while it fades in. hide
 * slides it down while fading out, then removes it from the stage. refresh should come before
 * show, because placement uses the preferred size.
 */
package com.alrovel.pulp.gameplay.ui.options;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

class OptionsMenuTooltip extends Table {
  private Image symbol;
  private Label title;
  private Label content;
  /**
   * A static scratch vector shared by every instance and used only inside setPreferredPosition.
   */
  private static final Vector2 tmpVec2 = new Vector2();

  OptionsMenuTooltip() {
    setupUI();
  }

  private void setupUI() {
    Skin skin = Graphics.assets.uiSkin;
    pad(4f);
    align(Align.center);

    symbol = new Image(skin.getDrawable("info_corner_icon"));

    title = new Label("(no title)", skin.get("optionsTooltipLarge", Label.LabelStyle.class));
    title.setWrap(true);
    title.setWidth(150f);

    content = new Label("(no description)", skin.get("optionsTooltipSmall", Label.LabelStyle.class));
    content.setWrap(true);

    setBackground(skin.getDrawable("generic_context_window"));

    // The icon is a free child rather than a cell, so it is positioned by hand; refresh later
    // moves it to the top-left corner.
    symbol.setPosition(-3f, 11f);
    addActor(symbol);

    add(title).width(150f)
        .left().pad(3f).expandX().fillX().row();

    Image separator = new Image(skin.getDrawable("dividing_double_bar"));
    add(separator).fillX().expandX().height(3f).padTop(2f).padBottom(3f).row();

    add(content).left().pad(3f).expandX().fillX();
  }

  void show(Actor forActor) {
    // Clearing actions stops a hide still in progress, whose final step would otherwise remove the
    // panel that was just shown.
    clearActions();
    setVisible(false);

    forActor.getStage().addActor(this);
    setPreferredPosition(forActor);
    addAction(
        Actions.sequence(
            Actions.moveBy(0, -20f, 0f),
            Actions.alpha(0f),
            Actions.show(),
            Actions.parallel(
                Actions.fadeIn(0.15f),
                Actions.moveBy(0, 20f, 0.15f, Interpolation.exp5Out))));
  }

  void hide() {
    clearActions();
    addAction(
        Actions.sequence(
            Actions.parallel(
                Actions.fadeOut(0.2f),
                Actions.moveBy(0, -20f, 0.2f, Interpolation.exp5In)),
            Actions.hide(),
            Actions.run(this::remove)));
  }

  void refresh(OptionsMenuTooltipData tooltipData) {
    title.setText(I18NGroup.GameUI.localize(tooltipData.title()));
    content.setText(I18NGroup.GameUI.localize(tooltipData.content()));
    layout();
    pack();
    // Places the icon 4 units below the top edge of the packed panel.
    symbol.setPosition(-3f, getPrefHeight() - 4f);
  }

  private void setPreferredPosition(Actor forActor) {
    // Gives the target actor's bottom-left corner in stage coordinates.
    forActor.localToStageCoordinates(tmpVec2.set(0, 0));
    int w = (int) getPrefWidth();
    int h = (int) getPrefHeight();
    // By default the panel sits 10 units right of the actor, with its top at the actor's bottom;
    // for an actor at (100,200) that is 50 wide and a panel of 120 by 60, the panel goes to
    // (160,140).
    int x = (int) (tmpVec2.x + forActor.getWidth() + 10f);
    int y = (int) (tmpVec2.y - getPrefHeight());

    Camera camera = forActor.getStage().getCamera();

    int cx = (int) camera.position.x;
    int cy = (int) camera.position.y;
    int halfCW = (int) (camera.viewportWidth / 2f);
    int halfCH = (int) (camera.viewportHeight / 2f);

    // If the panel would pass the right edge of the camera view, it flips to the actor's left; in
    // the example x becomes 100 - 120 - 10 = -30.
    if (x + w > cx + halfCW) {
      x = (int) (tmpVec2.x - w - 10f);
    }
    // Keeps a 10-unit margin from the top and bottom of the view; the bottom check runs last, so
    // it wins when the panel is taller than the view.
    if (y + h + 10 > cy + halfCH) {
      y = cy + halfCH - h - 10;
    }
    if (y - 10 < cy - halfCH) {
      y = cy - halfCH + 10;
    }

    setPosition(x, y);
  }
}
