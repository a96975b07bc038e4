/*
 * Shows one achievement as a 58x58 coin tile: a frame, an empty slot drawn from the achievement's
 * icon, and, once the achievement is unlocked, a gold coin with a shadow, plus a badge while it is
 * still unclaimed. setAchievement stores the achievement and calls refresh. refresh reads unlock
 * and claim state from Queries.achievements and rebuilds the hover tooltip. Until setAchievement
 * is called the tile shows only its frame and default slot. In Default mode, clicking an unlocked,
 * unclaimed tile claims it, plays a white flash over the coin and a sound, then refreshes; the
 * mode also picks the badge drawable.
 */
package com.alrovel.pulp.gameplay.ui.achievements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.NoTransformGroup;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.alrovel.pulp.PulpHeroVersion;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTip;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTipManager;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;

public class AchievementActor extends NoTransformGroup {

    private Image background;
    private Image emptyCoinSlot;
    private Image coin;
    private Image coinShadow;
    private Image coinSolid;
    private Image claimableNotification;
    private Achievement achievement;
    private Table toolTipTable;
    /**
     * Set true by refresh only for an unlocked, unclaimed achievement in Default mode. The click
     * handler claims only while it is true and sets it false itself, because refresh leaves it
     * untouched once the achievement is claimed.
     */
    private boolean isClaimable;
    private AchievementsGrid.AchievementsMode mode;


    public AchievementActor(AchievementsGrid.AchievementsMode mode)
    {
        this.mode = mode;
        setupUI();
    }

    private void setupUI()
    {
        // set frame
        background = new Image(Graphics.assets.uiSkin.getDrawable("coin-frame"));

        emptyCoinSlot = new Image(Graphics.assets.uiSkin.getDrawable("empty-coin-slot"));
        emptyCoinSlot.setPosition(9,9);

        // set coin
        coin = new Image(Graphics.assets.uiSkin.getDrawable("gold-coin"), Scaling.none );
        coin.setPosition(8,7);
        coin.setVisible(false);

        // set coin shadow
        coinShadow = new Image(Graphics.assets.uiSkin.getDrawable("coin-shadow"), Scaling.none );
        coinShadow.setColor(Graphics.assets.uiSkin.getColor("resourceBrown"));
        // One pixel below the coin at (8,7), so the tinted shadow shows as a drop shadow under it.
        coinShadow.setPosition(8, 6);
        coinShadow.setVisible(false);

        // solid coin shadow for flash effect
        coinSolid = new Image(Graphics.assets.uiSkin.getDrawable("coin-shadow"), Scaling.none );
        coinSolid.setPosition(8,7);
        coinSolid.setOrigin(Align.center);
        coinSolid.setVisible(false);
        coinSolid.setColor(Color.WHITE);
        // Alpha starts at 0 so the flash overlay stays invisible until the click action fades it
        // in.
        coinSolid.getColor().a = 0;

        // notification
        Drawable notification = Graphics.assets.uiSkin.getDrawable(mode == AchievementsGrid.AchievementsMode.Default ? "generic_icon_notification_achievement" : "generic_icon_notification_disabled");
        claimableNotification = new Image(notification);
        claimableNotification.setPosition(45, 4);
        claimableNotification.setVisible(false);

        // set size
        setSize(58, 58);

        // add elements
        addActor(background);
        addActor(emptyCoinSlot);
        addActor(coinShadow);
        addActor(coin);
        addActor(coinSolid);
        addActor(claimableNotification);

        // setup tooltip
        toolTipTable = new Table();
        toolTipTable.pad(4.0f);
        toolTipTable.setBackground(Graphics.assets.uiSkin.getDrawable("generic_context_window"));


        AdvancedToolTipManager manger = AdvancedToolTipManager.getInstance();
        // The tooltip table starts empty and is filled by each refresh.
        addListener(new AdvancedToolTip<>(toolTipTable, manger));
        addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {

                // Outside release builds, Ctrl-click forces this achievement unlocked and re-runs
                // all achievement checks. It does not refresh the tile, so isClaimable still holds
                // its old value for the check below.
                if(UIUtils.ctrl() && !PulpHeroVersion.RELEASE) {
                    Queries.achievements.unlockAndAdjustForAchievement(achievement);
                    Queries.achievements.checkAllAchievements();
                }

                if(isClaimable) {
                    Queries.achievements.claimAchievement(achievement.id);
                    isClaimable = false;
                    claimableNotification.setVisible(false);

                    // do the flash effect
                    Action flashAction = Actions.sequence(
                            Actions.hide(),
                            Actions.alpha(0),
                            Actions.scaleTo(1.0f, 1.0f),
                            Actions.show(),
                            Actions.fadeIn(.2f, Interpolation.exp5In),
                            Actions.parallel(Actions.fadeOut(.5f, Interpolation.exp5Out), Actions.scaleTo(1.5f, 1.5f, 0.4f, Interpolation.exp5Out)),
                            Actions.hide());

                    // The flash resets to hidden, transparent and unscaled, then shows and fades
                    // in over 0.2 s. It then fades out over 0.5 s while growing to 1.5x around the
                    // centre origin set at setup, and hides again.
                    coinSolid.addAction(flashAction);

                    // play sound
                    PulpHero.sounds.getSound("ui","AchievementUnlocked").play();
                    // The achievement is now claimed, so refresh keeps the badge hidden while
                    // redrawing the coin and tooltip.
                    refresh();
                }

            }
        });

    }

    public void setAchievement(Achievement achievement)
    {
        this.achievement = achievement;
        refresh();
    }

    private void refresh()
    {
        // Does nothing until setAchievement has supplied an achievement; setAchievement(null)
        // leaves the previous display as it was.
        if(achievement == null)
            return;

        // The slot drawable is the icon name plus "_empty", e.g. icon "coin_a" gives
        // "coin_a_empty".
        emptyCoinSlot.setDrawable(Graphics.assets.uiSkin.getDrawable(achievement.icon + "_empty"));
        // check state
        if(Queries.achievements.isUnlocked(achievement.id))
        {
            coinShadow.setVisible(true);
            coin.setVisible(true);
            if(!Queries.achievements.isClaimed(achievement.id)) {
                claimableNotification.setVisible(true);
                // An unclaimed achievement always shows the badge, but only Default mode makes it
                // clickable to claim.
                isClaimable = mode == AchievementsGrid.AchievementsMode.Default;
            }

        }
        else
        {
            coinShadow.setVisible(false);
            coin.setVisible(false);
            claimableNotification.setVisible(false);
            isClaimable = false;
        }
        // The coin drawable is set even while hidden, so it is already right when the achievement
        // unlocks.
        coin.setDrawable(Graphics.assets.uiSkin.getDrawable(achievement.icon));

        TooltipsHelper.fillTableWithAchievementsTooltip(toolTipTable, achievement, mode);
    }






}
