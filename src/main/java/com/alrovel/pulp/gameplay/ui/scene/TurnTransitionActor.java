/*
 * Plays the full-screen banner that announces a player, enemy or planning turn. The constructor
 * picks a team palette plus the artwork and positions for the type, stacks them in a paper group
 * and starts the actor transparent. show needs the actor on a stage; it inserts a dimming
 * background just below it and runs timed actions on the actor, paper group, text and background.
 * For the two-second main sequence the desaturation palette is swapped to the team palette, and
 * the caller's runnable runs once the actor is hidden, just before that palette is reset.
 */
package com.alrovel.pulp.gameplay.ui.scene;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.alrovel.game.graphics.ColorRampPalette;
import com.alrovel.pulp.graphics.Graphics;

public class TurnTransitionActor extends Table
{
	public enum TransitionType{Player, Enemy, Planning}

	private static Color backgroundColor = Color.valueOf("2d2b29ff");
	private static Color playerColor = Color.valueOf("0fc617ff");
	private static Color enemyColor = new Color(0.2f, 0.2f, 0.2f, 0.35f);

	/**
	 * Colors parsed from hex are fully opaque, so their alpha is lowered here once, for every
	 * instance sharing them.
	 */
	static
	{
		backgroundColor.a = 0.6f;
		playerColor.a = 0.35f;
	}

	private Table background;
	private Color color;
	private PolyshapeImage[] stripes = new PolyshapeImage[2];

	private Group paperGroup;
	private Image paperBackground;
	private Image paperBackgroundShadow;
	private Image turnphaseSymbol;
	private Image text;
	private Image textShadow;
	private TransitionType type;

	int runningX;

	private ColorRampPalette palette;

	public TurnTransitionActor(TransitionType type)
	{
		this.type = type;

		setFillParent(true);

		if (type == TransitionType.Planning || type == TransitionType.Player)
			palette = Graphics.assets.palettes.find("pulp001PlayerTeam");
		else
			palette = Graphics.assets.palettes.find("pulp001EnemyTeam");

		// Starts invisible; show sets alpha 0 again and fades it in.
		getColor().a = 0;

		paperGroup = new Group();

		background = new Table();
		background.setFillParent(true);
		background.setBackground(Graphics.assets.uiSkin.getDrawable("white"));
		background.setColor(backgroundColor);

		if (type == TransitionType.Player || type == TransitionType.Planning)
			color = playerColor;
		else
			color = enemyColor;

		paperBackground = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_background"));
		paperBackgroundShadow = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_background_solid"));
		paperBackgroundShadow.setColor(Color.BLACK);
		paperBackgroundShadow.getColor().a = 0.4f;

		if (type == TransitionType.Player)
		{
			turnphaseSymbol = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_player_symbol"));
			turnphaseSymbol.setPosition(253, 11);
			text = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_player"));
			text.setPosition(85, 28);
			textShadow = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_player_shadow"));
			textShadow.setPosition(text.getX() + 2, text.getY() - 2);
		}
		else if (type == TransitionType.Enemy)
		{
			turnphaseSymbol = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_enemy_symbol"));
			turnphaseSymbol.setPosition(253, 11);
			text = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_enemy"));
			text.setPosition(95, 28);
			textShadow = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_enemy_shadow"));
			textShadow.setPosition(text.getX() + 2, text.getY() - 2);
		}
		else if (type == TransitionType.Planning)
		{
			turnphaseSymbol = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_planning_symbol"));
			turnphaseSymbol.setPosition(248, 7);
			text = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_planning"));
			text.setPosition(65, 28);
			textShadow = new Image(Graphics.assets.uiSkin.getDrawable("turn_phase_planning_shadow"));
			textShadow.setPosition(text.getX() + 2, text.getY() - 2);
		}

		// Children added later draw on top, so shadows go first and the symbol last.
		paperGroup.addActor(paperBackgroundShadow);
		paperGroup.addActor(paperBackground);
		paperGroup.addActor(textShadow);
		paperGroup.addActor(text);
		paperGroup.addActor(turnphaseSymbol);
		addActor(paperGroup);

	}

	public void show(Runnable postShowRunnable)
	{
		background.setVisible(false);
		int w = (int)getStage().getCamera().viewportWidth;
		int h = (int)getStage().getCamera().viewportHeight;

		// Centres the paper group and drops it 30 units so the first move ends centred. Example: a
		// viewport 640 wide and a 300-wide background give x = 320 - 150 = 170.
		paperGroup.setPosition(
			(int)((w / 2) - (paperBackground.getPrefWidth() / 2)),
			(int)((h / 2) - (paperBackground.getPrefHeight() / 2) - 30));

		// Timed like mainAction: a 0.3 s rise, a 1.3 s hold, then another 30-unit rise during the
		// 0.4 s fade-out.
		paperGroup.addAction(Actions.sequence(
			Actions.moveBy(0, 30, 0.3f, Interpolation.circleOut),
			Actions.delay(1.3f),
			Actions.moveBy(0, 30, 0.4f, Interpolation.circleOut)
		));

		// The background goes into the stage root directly before this actor, so it draws behind
		// the banner and is removed by its own action.
		getStage().getRoot().addActorBefore(this, background);

		Action mainAction = Actions.sequence(
			Actions.run(() -> Graphics.desaturateSceneStack.setDesaturatePalette(palette)),
			Actions.alpha(0),
			Actions.show(),
			Actions.fadeIn(0.3f, Interpolation.circleOut),
			Actions.delay(1.3f),
			Actions.fadeOut(0.4f),
			Actions.hide(),
			Actions.run(postShowRunnable),
			Actions.run(() -> Graphics.desaturateSceneStack.resetDesaturatePalette())
		);

		// The text fades in over its first 0.2 s, on top of the actor's own fade.
		text.addAction(Actions.sequence(
			Actions.alpha(0),
				Actions.alpha(1f, 0.2f)
		));

		background.addAction(
			Actions.sequence(
				getBarFadeAction(
					backgroundColor,
					0.5f,
					Interpolation.circleOut
				),
				Actions.removeActor()
			)
		);

		addAction(mainAction);
	}

	private void randomizeStripes()
	{
		int moveBy = 100;
		// Example: runningX starts between -350 and -200; each stripe after the first adds a 25 to
		// 100 gap, then its own 75 to 350 width.
		runningX = MathUtils.random(-350, -200);

		for (int i = 0; i < stripes.length; i++)
		{
			randomizeStripe(stripes[i], 300, moveBy, i != 0	);
		}
	}

	private void randomizeStripe(PolyshapeImage stripe, int lean, int moveBy, boolean addSpacing)
	{
		int h = (int)getStage().getCamera().viewportHeight;
		int width = MathUtils.random(75, 350);
		if (addSpacing)
			runningX += MathUtils.random(25, 100);

		// Parallelogram with its base on y = 0 and its top shifted right by lean. Example:
		// runningX -300, width 100, lean 300, h 720 gives (0,720), (-300,0), (100,720), (-200,0).
		stripe.setVertices
		(
			runningX + lean, h,
			runningX, 0,
			runningX + width + lean, h,
			runningX + width, 0
		);

		runningX += width;

		// Slides the stripe right by moveBy over 2.2 s, then jumps it back at once with a
		// zero-length move.
		stripe.addAction(Actions.sequence(
			Actions.parallel
			(
				Actions.moveBy(moveBy, 0, 2.2f, Interpolation.linear)
			),
			Actions.parallel
			(
				Actions.moveBy(-moveBy, 0, 0, Interpolation.linear)
			)
		));
	}

	private Action getBarFadeAction(Color c, float time, Interpolation interpolation)
	{
		// The delay is 1.5 - time, so fade-in plus hold always lasts 1.5 s; with time 0.5 the bar
		// reaches alpha 0.6 in 0.5 s, holds 1 s and fades over 0.4 s.
		return Actions.sequence(
			Actions.alpha(0),
			Actions.show(),
			Actions.alpha(c.a, time, interpolation),
			Actions.delay(1.5f - time),
			Actions.fadeOut(0.4f)
		);
	}

	public float getAlpha()
	{
		// A quarter of the current alpha, so a fully shown actor reports 0.25.
		return getColor().a * 0.25f;
	}
}
