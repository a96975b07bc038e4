/*
 * Builds the sliding toast shown when an achievement unlocks: a coin icon, a title and a
 * description, and either a reward column or, in the adventure variant, a flashing
 * adventure-unlock label. There are two lazily created shared instances, one per layout, returned
 * by getInstance and getAdventureIstance. Callers fill one with setAchievement, which picks the
 * reward display from the achievement's first action and sets up claiming. They then call show,
 * which adds the popup to the stage's top-left and runs the slide-in, hold, slide-out, coin-twist
 * and flash actions. Item rewards are claimed when the popup is clicked; character, adventure and
 * XP rewards are claimed inside setAchievement.
 */
package com.alrovel.pulp.gameplay.ui.achievements;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ShadowLabel;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.achievements.Achievement;
import com.alrovel.pulp.game.progress.achievements.AchievementAction;
import com.alrovel.pulp.game.progress.achievements.actions.ItemDropAction;
import com.alrovel.pulp.game.progress.achievements.actions.UnlockAdventureAction;
import com.alrovel.pulp.game.progress.achievements.actions.UnlockCharacterAction;
import com.alrovel.pulp.game.progress.achievements.actions.XPAction;
import com.alrovel.pulp.gameplay.objects.EntityData;
import com.alrovel.pulp.gameplay.objects.Item;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.inventory.InventorySlotActor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class AchievementPopup extends Table{

    /**
     * Shared standard popup, created by getInstance and reused for every achievement.
     */
    private static AchievementPopup instance;
    /**
     * Shared adventure-layout popup, created by getAdventureIstance.
     */
    private static AchievementPopup adventureInstance;

    private Image achievementIcon;
    private Image achievementIconShadow;
    private GameUIStyles.AchievementsLabel achievementTitle;
    private GameUIStyles.AchievementsLabel achievementDescription;
    private Image achievementIconFlash;
    private ShadowLabel rewardLabel;
    private ShadowLabel infoLabel;
    private ShadowLabel adventureLabel;

    private Image achievementSeparatorVertical;
    private Image achievementSeparatorHorizontal;
    /**
     * Width of the title and description column in the standard layout; the adventure layout uses
     * 160 instead.
     */
    public static final int titleWidth = 133;

    /**
     * Small window hanging under the popup's bottom edge. It is visible only for item rewards,
     * which wait for a click before being claimed.
     */
    private Table infoWindow;
    private Label infoWindowLabel;
    private Table rewardTable;
    private Group rewardContainer;
    private Group coinGroup;

    /**
     * Kept so the item-reward click listener can claim the achievement it was built for.
     */
    private Achievement achievement;

    // rewards
    private InventorySlotActor itemReward;

    public AchievementPopup(boolean adventureUnlock)
    {
        setupUI(adventureUnlock);
    }

    private void setupUI(boolean adventureUnlock)
    {
        setBackground(Graphics.assets.uiSkin.getDrawable("quotes_window"));
        setSize(204, 66);
        setTouchable(Touchable.enabled);

        achievementIcon = new Image(Graphics.assets.uiSkin.getDrawable("gold-coin"));
        achievementIconShadow = new Image(Graphics.assets.uiSkin.getDrawable("coin-shadow"));
        achievementIconShadow.setColor(Graphics.assets.uiSkin.getColor("darkBrown"));
        achievementIconShadow.setPosition(0, -1);

        achievementIconFlash = new Image(Graphics.assets.uiSkin.getDrawable("coin-shadow"));
        // The flash overlay is tinted with the Legendary rarity colour rather than white.
        achievementIconFlash.setColor(InventorySlotActor.rarityColorMap.get(Item.Rarity.Legendary));

        coinGroup = new Group();
        coinGroup.addActor(achievementIconShadow);
        coinGroup.addActor(achievementIcon);
        coinGroup.addActor(achievementIconFlash);
        // Sizing the group to the coin puts its centre origin on the coin's centre, so coinTwist
        // squeezes the coin around its middle.
        coinGroup.setSize(achievementIcon.getWidth(), achievementIcon.getHeight());
        coinGroup.setOrigin(Align.center);
        // Centre origin lets the flash grow to 1.5x evenly around the coin.
        achievementIconFlash.setOrigin(Align.center);

        // setup title table
        Table textTable = new Table();
        achievementTitle = new GameUIStyles.AchievementsLabel(GameUIStyles.AchievementsLabel.Type.Title, null, "pathwayLarge", true);
        achievementTitle.setWrap(true);

        // setup description
        achievementDescription = new GameUIStyles.AchievementsLabel(GameUIStyles.AchievementsLabel.Type.Description, null, "achievementsDescStyle", true);
        achievementDescription.setWrap(true);
        achievementDescription.setAlignment(Align.left | Align.top);


        // separators
        achievementSeparatorHorizontal = new Image(Graphics.assets.uiSkin.getDrawable("popupHorizontalDivider"));
        achievementSeparatorVertical = new Image(Graphics.assets.uiSkin.getDrawable("popupVerticalDivider"));

        // reward label
        rewardLabel = new ShadowLabel(I18NGroup.GameUI.localize("Achievement_Reward_Label").toUpperCase(), Graphics.assets.uiSkin.get("achievementSmall", ShadowLabel.ShadowLabelStyle.class));
        infoLabel = new ShadowLabel(I18NGroup.GameUI.localize("Achievement_Info_Label").toUpperCase(), Graphics.assets.uiSkin.get("achievementSmall", ShadowLabel.ShadowLabelStyle.class));

        // setup info window
        infoWindow = new Table();
        infoWindow.setBackground(Graphics.assets.uiSkin.getDrawable("popupInfoWindow"));
        infoWindow.add(infoLabel).center().padTop(2);
        // Hangs the window below the popup so that it overlaps the bottom edge by one pixel. Its x
        // is set later in setAchievement, once the final width is known.
        infoWindow.setPosition(0, - infoWindow.getPrefHeight() + 1);
        infoWindow.pack();

        // Without a reward column, the adventure layout widens the text to 160.
        textTable.add(achievementTitle).width( adventureUnlock ? 160 : titleWidth).left().top().padTop(3).padLeft(3).row();
        textTable.add(achievementSeparatorHorizontal).expandX().fillX().top().padTop(2).padBottom(5).row();
        textTable.add(achievementDescription).top().padLeft(3).width(adventureUnlock ? 160 : titleWidth).fillY().expandY().left();

        add(coinGroup).width(45).height(47).padLeft(7).padRight(5);
        add(textTable).width(adventureUnlock ? 160 : titleWidth).padLeft(5).padRight(5).expandY().fillY().top();

        // Only the standard popup builds the divider and reward column. rewardTable and
        // rewardContainer stay null in the adventure instance, and adventureLabel stays null in
        // the standard one. So item, character and XP rewards need the standard instance, and
        // adventure unlocks need the adventure instance.
        if(!adventureUnlock) {
            // Negative top and bottom padding stretches the divider 4 px past its cell, up to the
            // window's edges.
            add(achievementSeparatorVertical).expandY().fillY().padTop(-4).padBottom(-4);


            rewardTable = new Table();
            rewardContainer = new Group();

            rewardTable.add(rewardLabel).padTop(5).row();
            rewardTable.add(rewardContainer).padTop(5);

            add(rewardTable).top().padLeft(6).padRight(6);
        }
        else
        {
            adventureLabel = new ShadowLabel(I18NGroup.GameUI.localize("Achievement_AdventureUnlock_Label").toUpperCase(), Graphics.assets.uiSkin.get("achievementLarge", ShadowLabel.ShadowLabelStyle.class));
            adventureLabel.setColor(InventorySlotActor.rarityColorMap.get(Item.Rarity.Legendary));
            adventureLabel.setWrap(true);

            textTable.row();
            // Placed at the bottom of the text column, under the description.
            textTable.add(adventureLabel).padLeft(3).width(160).left().expandX().expandY().bottom();
        }

        // Added as a plain child rather than a table cell, so the table layout ignores it and its
        // position is set by hand.
        addActor(infoWindow);

    }

    /**
     * Called again on a shared instance for each new achievement. Each reward branch clears and
     * rebuilds its part of the reward column and drops old listeners. An achievement with no
     * actions keeps whatever reward column and listeners the last call left.
     */
    public void setAchievement(Achievement achievement)
    {
        this.achievement = achievement;

        achievementIcon.setDrawable(Graphics.assets.uiSkin.getDrawable(achievement.icon));

        achievementTitle.setText(achievement);
        achievementDescription.setText(achievement);

        // check for reward
        if(achievement.actions != null && achievement.actions.length > 0 )
        {
            // Only the first action decides the reward display and how the achievement is claimed.
            AchievementAction first = achievement.actions[0];

            if(first instanceof ItemDropAction)
            {
                ItemDropAction itemAction = (ItemDropAction)first;
                ItemSlot slot = new ItemSlot(ItemSlot.ItemSlotType.Any);
                slot.setItem(Queries.simulation.getItemCloneById(itemAction.itemId), itemAction.amount);

                // The label text is reset because an earlier character reward may have changed it
                // to the unlock text.
                rewardLabel.setText(I18NGroup.GameUI.localize("Achievement_Reward_Label").toUpperCase());

                // create item
                itemReward = new InventorySlotActor(slot, InventorySlotActor.ContextMenuMode.None, false, InventorySlotActor.InventorySlotActorType.Default);

                // The popup is reused, so without clearing, the previous achievement's reward
                // would remain beside the new one.
                rewardContainer.clearChildren();
                rewardContainer.addActor(itemReward);
                rewardContainer.setSize(itemReward.getWidth(), itemReward.getHeight());

                // Rebuilt from the label and container because the XP branch fills this table with
                // different rows.
                rewardTable.clearChildren();
                rewardTable.add(rewardLabel).padTop(5).row();
                rewardTable.add(rewardContainer).padTop(5);

                // Shown only here, because this is the one reward that is claimed on click instead
                // of at once.
                infoWindow.setVisible(true);

                // clear listeners
                clearListeners();

               // Clicking cancels the running show and flash actions, then slides the popup 100 px
               // left while fading it out over 0.3 s, and claims the achievement. If the popup is
               // never clicked, this achievement stays unclaimed.
               addListener(new ClickListener()
               {
                   @Override
                   public void clicked(InputEvent event, float x, float y) {

                       // cancel all actions
                       coinGroup.clearActions();
                       clearActions();
                       achievementIconFlash.clearActions();

                       // Turning touch off right away stops a second click from claiming again
                       // during the exit slide.
                       AchievementPopup.this.setTouchable(Touchable.disabled);

                       // do exit action after touching it
                       Action hide = Actions.parallel(Actions.fadeOut(0.3f, Interpolation.exp5Out), Actions.moveBy(-100,0,0.3f,Interpolation.exp5Out) );
                       addAction(hide);

                       // already claim it
                       Queries.achievements.claimAchievement(achievement.id);
                   }
               });
            }
            else if(first instanceof UnlockCharacterAction)
            {
                UnlockCharacterAction action = (UnlockCharacterAction) first;

                // get character
                EntityData entity = PulpHero.entities.getEntityData(action.characterId);


                // Character rewards use the unlock text above a portrait, in place of the reward
                // text.
                rewardLabel.setText(I18NGroup.GameUI.localize("Achievement_Unlock_Label").toUpperCase());

                // create character portrait
                Image portrait = new Image(Graphics.assets.uiSkin.getDrawable(entity.portrait));

                // The container is resized to the portrait so the table gives it the right cell
                // size.
                rewardContainer.clearChildren();
                rewardContainer.addActor(portrait);
                rewardContainer.setSize(portrait.getWidth(), portrait.getHeight());


                rewardTable.clearChildren();
                rewardTable.add(rewardLabel).padTop(3).row();
                rewardTable.add(rewardContainer).padTop(3);
                rewardTable.padRight(-2);

                // Character, adventure and XP rewards are claimed during setAchievement itself, so
                // the info window is hidden for them.
                infoWindow.setVisible(false);

                // clear listeners
                clearListeners();

                // claim achievement already
                Queries.achievements.claimAchievement(achievement.id);
            }
            else if(first instanceof UnlockAdventureAction)
            {
                UnlockAdventureAction action = (UnlockAdventureAction) first;
                // After 0.5 s, the label cycles white then Legendary colour five times, one second
                // per cycle, ending on the Legendary colour.
                adventureLabel.addAction(
                        Actions.sequence(
                                Actions.delay(0.5f),
                                Actions.repeat(5,
                                Actions.sequence(Actions.color(Color.WHITE, 0.5f),Actions.color(InventorySlotActor.rarityColorMap.get(Item.Rarity.Legendary), 0.5f) ))));

                infoWindow.setVisible(false);

                // clear listeners
                clearListeners();

                // claim achievement already
                Queries.achievements.claimAchievement(achievement.id);

            }
            else if(first instanceof XPAction)
            {
                XPAction action = (XPAction) first;

                // The XP reward skips rewardContainer and stacks the label, the amount in green
                // and the XP text image directly in the table.
                rewardTable.clearChildren();

                rewardLabel.setText(I18NGroup.GameUI.localize("Achievement_Reward_Label").toUpperCase());
                rewardTable.add(rewardLabel).padTop(5).row();



                // create amount label
                Label rewardsLabel = new Label(String.valueOf(action.amount), Graphics.assets.uiSkin.get("pathwayLarge", Label.LabelStyle.class));
                rewardsLabel.setColor(Graphics.assets.uiSkin.getColor("xpGreen"));

                rewardTable.add(rewardsLabel).expandX().padTop(7).center().row();

                Image rewardImage = new Image(Graphics.assets.uiSkin.getDrawable("xp_achievement_text"));

                rewardTable.add(rewardImage).padTop(2).padBottom(5).padLeft(5).padRight(5);

                // The info window is hidden here too, because the claim below happens without a
                // click.
                infoWindow.setVisible(false);

                // clear listeners
                clearListeners();


                // claim achievement already
                Queries.achievements.claimAchievement(achievement.id);
            }
        }

        // setup info window position
        infoWindow.setX(getPrefWidth() - infoWindow.getWidth() - 5);

        // The info window's x above came from the preferred width, 5 px in from the right edge,
        // and pack then sizes the popup to that same preferred width, so the window lines up with
        // the right side.
        pack();
    }

    public void show(Stage stage)
    {
        showAction(stage);
    }

    /**
     * The popup is anchored top-left at (5, stage height − 6), starts 100 px further left, fades
     * in and slides right over 0.3 s, holds for 5 s, then fades and slides back out over 0.3 s,
     * about 5.6 s in all. After 0.2 s the coin squeezes to zero width over 0.2 s and springs back
     * over 0.4 s while the flash bursts. After 0.5 s the info label alternates Legendary colour
     * and white five times.
     */
    private void showAction(Stage stage)
    {
        // The popup stays hidden until the show sequence has cleared its alpha and moved it off to
        // the left, so it never flashes at its final spot.
        setVisible(false);
        achievementIconFlash.setVisible(false);
        // Touch stays off until the sequence enables it, so an item reward cannot be clicked and
        // claimed before the slide-in starts.
        setTouchable(Touchable.disabled);

        // play sound
        PulpHero.sounds.getSound("ui","AchievementUnlocked").play();

        // set position
        setPosition(5, stage.getHeight() - 6, Align.topLeft);

        // make visible and do pop in action
        Action showAction = Actions.sequence(
                Actions.alpha(0),
                Actions.moveBy(-100,0),
                Actions.show(),
                Actions.touchable(Touchable.enabled),
                Actions.parallel(Actions.fadeIn(0.3f, Interpolation.exp5Out), Actions.moveBy(100,0,0.3f,Interpolation.exp5Out) ),
                Actions.delay(5),
                Actions.parallel(Actions.fadeOut(0.3f, Interpolation.exp5Out), Actions.moveBy(-100,0,0.3f,Interpolation.exp5Out) ),
                Actions.touchable(Touchable.disabled)
        );

        // do the flash effect
        Action flashAction = Actions.sequence(
                Actions.delay(0.2f),
                Actions.alpha(0),
                Actions.scaleTo(1.0f, 1.0f),
                Actions.show(),
                Actions.fadeIn(.2f, Interpolation.exp5In),
                Actions.parallel(Actions.fadeOut(.5f, Interpolation.exp5Out), Actions.scaleTo(1.5f, 1.5f, 0.4f, Interpolation.exp5Out)),
                Actions.hide()
                        );


        // make a coin turn like action
        Action coinTwist = Actions.sequence(
                Actions.delay(0.2f),
                Actions.scaleTo(1.0f, 1.0f),
                Actions.scaleTo(0, 1.0f, .2f, Interpolation.exp5In),
                Actions.scaleTo(1.0f, 1.0f, 0.4f, Interpolation.exp5Out)
        );

        // add to stage
        stage.addActor(this);

        // do the text flash effect
        Action colorFlash = Actions.sequence(
            Actions.delay(0.5f),
            Actions.repeat(5,
            Actions.sequence(Actions.color(InventorySlotActor.rarityColorMap.get(Item.Rarity.Legendary), 0.5f),Actions.color(Color.WHITE, 0.5f) )));

        // add action to popup
        addAction(showAction);

        // flash effect on top of the coin
        achievementIconFlash.addAction(flashAction);

        // coin like twist
        coinGroup.addAction(coinTwist);

        // do a color flash for this
        infoLabel.addAction(colorFlash);

    }

    /**
     * Builds the standard popup on the first call and then returns the same one, so each
     * setAchievement replaces the last achievement shown.
     */
    public static AchievementPopup getInstance()
    {
        if(instance == null)
        {
            instance = new AchievementPopup(false);
        }

        return instance;
    }

    /**
     * Lazily built adventure-layout popup, with a wider text column and no reward column.
     */
    public static AchievementPopup getAdventureIstance()
    {
        if(adventureInstance == null)
        {
            adventureInstance = new AchievementPopup(true);
        }

        return adventureInstance;
    }
}
