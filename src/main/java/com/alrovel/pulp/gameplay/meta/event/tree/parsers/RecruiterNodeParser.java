/*
 * Offers one character to join the player's party during an event. onActivate and onDeactivate
 * show and hide the recruitment tab unless the node is an invisible recruit. For a visible
 * recruit, getNodeUI builds the character card with Recruit and Ignore buttons; both end the node.
 * For an invisible recruit, getNodeUI recruits at once and returns null. recruit is the single
 * place that adds the member, charges cash, updates save stats and refreshes the exploration bar.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.progress.GameStatsType;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.ExplorationMemberSerializeData;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayer;
import com.alrovel.pulp.gameplay.meta.ExplorationPlayerSerializeData;
import com.alrovel.pulp.gameplay.meta.event.tree.RecruiterNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.GameUITextProcessor;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.character.CharacterQuoteActor;
import com.alrovel.pulp.gameplay.ui.recruiting.RecruitingCharacterActor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

public class RecruiterNodeParser extends EventNodeParser<RecruiterNode> {

    /**
     * Kept in a field so the click listener can check whether the button is disabled.
     */
    private GameUIStyles.GameUITextButton recruitButton;

    @Override
    public void onActivate(EventTreeParser treeParser) {
        if (!node.invisibleRecruit) {
            PulpHero.context.explorationScene.explorationUI.showRecruitmentTab();
        }
    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {
        if (!node.invisibleRecruit) {
            PulpHero.context.explorationScene.explorationUI.hideRecruitmentTab();
        }
    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        RecruitingCharacterActor recruitingActor = new RecruitingCharacterActor();

        final Party playerParty = Queries.exploration.getPlayer().party;
        final Entity toRecruit = createEntityToRecruit();
        ExplorationPlayer player = Queries.exploration.getPlayer();
        ExplorationPlayerSerializeData playerData = Queries.exploration.getPlayerData();
        // The discount is clamped so the price never goes negative: a cost of 50 with a discount
        // of 20 gives 30, and with a discount of 80 gives 0.
        final int recruitementCost = Math.max(0, toRecruit.recruitementCost - node.discount);

        if (!node.invisibleRecruit) {
            Table table = new Table();

            recruitingActor.setEntity(toRecruit);

            TextButton.TextButtonStyle style = Graphics.assets.uiSkin.get("eventChoice", TextButton.TextButtonStyle.class);
            recruitButton = new GameUIStyles.GameUITextButton(style, I18NGroup.GameUI, EventChoiceButton.EventChoiceIcon.Recruit);
            recruitButton.align(Align.left);
            recruitButton.setOffsets(-1, -2);
            recruitButton.getLabel().setAlignment(Align.left);
            recruitButton.setHeight(15f);
            recruitButton.padTop(3f);
            recruitButton.padBottom(1f);
            recruitButton.padLeft(8f);

            // Unlock events are free, so the button is checked against a price of 0 and shows the
            // add-to-team text.
            refreshRecruitButton(recruitButton, player, playerData, node.unlockEvent ? 0 : recruitementCost);

            recruitButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    // A disabled button still receives clicks, so this guard stops a recruit the
                    // player cannot afford.
                    if (recruitButton.isDisabled()) { return; }

                    // A party of four opens the dismiss window. The recruit happens only if a
                    // member was actually dismissed, but the node succeeds even when the window
                    // returns null.
                    if (playerParty.getMembers().size == 4) {
                        PulpHero.context.explorationScene.explorationUI.showDismissWindow(toRecruit, playerParty, (dismissedEntity) -> {
                            PulpHero.context.explorationScene.explorationUI.hideDismissWindow();

                            if (dismissedEntity != null) {
                                playerParty.removeMember(dismissedEntity, true);
                                recruit(toRecruit, playerParty, recruitementCost);
                            }

                            setStatus(EventNodeParserStatus.Success);
                        });
                    } else {
                        recruit(toRecruit, playerParty, recruitementCost);
                        setStatus(EventNodeParserStatus.Success);
                    }
                }
            });

            TextButton ignoreButton = new GameUIStyles.GameUITextButton("EventDialog_Button_Ignore", style, I18NGroup.GameUI, EventChoiceButton.EventChoiceIcon.Done);
            ignoreButton.align(Align.left);
            ignoreButton.getLabel().setAlignment(Align.left);
            ignoreButton.setHeight(15f);
            ignoreButton.padTop(3f);
            ignoreButton.padBottom(1f);
            ignoreButton.padLeft(8f);
            ignoreButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    confirmSfx();
                    setStatus(EventNodeParserStatus.Success);
                }
            });

            table.add(recruitingActor).top().width(251f).height(194f).padTop(5f).row();
            table.add(recruitButton).expandX().left().fillX().pad(5f).padLeft(8f).padRight(8f).row();
            table.add(ignoreButton).expandX().left().fillX().padRight(8f).padTop(3f).padLeft(8f);

            return table;
        } else {
            // An invisible recruit joins at once: the cost is charged unless unlockEvent is set,
            // and the node succeeds with no UI.
            recruit(toRecruit, playerParty, recruitementCost);
            setStatus(EventNodeParserStatus.Success);
            return null;
        }
    }

    /**
     * Every recruit path runs through here, so party, cash, the hasBeenRecruited flag, the recruit
     * stat and the exploration bar change together.
     */
    private void recruit(Entity toRecruit, Party playerParty, int recruitementCost) {
        playerParty.addMember(toRecruit);
        CharacterQuoteActor.getInstance().show(Graphics.assets.uiStage, toRecruit, CharacterQuoteActor.CharacterQuoteType.Recruited);

        if (!node.unlockEvent) {
            Queries.exploration.getPlayerData().adjustAttribute(ExplorationPlayer.PlayerAttribute.Cash, -recruitementCost);
        }

        node.hasBeenRecruited = true;
        // Recruiting any character other than a Dog turns off the player's dog-caring flag.
        if (toRecruit.entityType != Entity.EntityType.Dog) {
            Queries.exploration.getPlayerData().setIsCaringForDog(false);
        }
        PulpHero.currentSaveSlot.adjustGameStat(GameStatsType.CharacterRecruited, 1);

        PulpHero.context.explorationScene.explorationUI.refreshExplorationbar();
    }

    private Entity createEntityToRecruit() {
        Entity entity = PulpHero.entities.getEntityOfType(0, node.characterId);

        // A character already on the global roster keeps its saved data, but is brought back Alive
        // with its KO and hospital counters reset to 0. Whether or not roster data exists, the
        // entity is then rearmed and restocked.
        ExplorationMemberSerializeData entityData = PulpHero.currentSaveSlot.getCopyOfGlobalRosterCharacter(node.characterId);
        if (entityData != null) {
            entityData.state = Entity.EntityState.Alive;
            entityData.koTurnCount = 0;
            entityData.hospitalizedCount = 0;
            entity.setToEntityData(entityData, false);
        }

        entity.rearmAndRestock(true, true);
        return entity;
    }

    private void refreshRecruitButton(TextButton recruitButton, ExplorationPlayer player, ExplorationPlayerSerializeData playerData, int recruitAmount) {
        // A price above the player's cash disables the button and shows the not-enough-money text.
        if (playerData.getPlayerAttribute(ExplorationPlayer.PlayerAttribute.Cash) < recruitAmount) {
            recruitButton.setText("CharacterRecruit_Button_NotEnoughMoney");
            recruitButton.setDisabled(true);
        } else {
            if (recruitAmount == 0) {
                recruitButton.setText("CharacterRecruit_Button_AddToTeam");
            } else {
                // Slot 0 of the text processor's global values receives the price before the
                // recruit text is set.
                GameUITextProcessor.setGlobalValue(0, recruitAmount);
                recruitButton.setText("CharacterRecruit_Button_Recruit");
            }
            recruitButton.setDisabled(false);
        }
        // The left padding follows the disabled state: 21 when disabled, 8 when enabled, with a
        // relayout after either change.
        if (recruitButton.isDisabled()) {
            recruitButton.padLeft(21f);
            recruitButton.layout();
        } else {
            recruitButton.padLeft(8f);
            recruitButton.layout();
        }
    }
}
