/*
 * Builds the scene2d UI for one step node of an event tree. The node's localized text is split
 * into pages, and each page is shown with a Continue button until the last one. On the last page,
 * an optional event effect is applied, and then either the node's options or a single progress
 * button are laid out. Clicks report back to the tree parser by setting this parser's status
 * (Success, Finished or Skip) and recording the chosen option on the node. getNodeUI must run
 * before anything else, because it creates the table and pages that every other builder fills.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.UIUtils;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextButton;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextLabel;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.MerchantNode;
import com.alrovel.pulp.gameplay.meta.event.tree.OptionContainer;
import com.alrovel.pulp.gameplay.meta.event.tree.RandomFanNode;
import com.alrovel.pulp.gameplay.meta.event.tree.StepNode;
import com.alrovel.pulp.gameplay.meta.event.tree.effect.EventEffect;
import com.alrovel.pulp.gameplay.meta.event.tree.options.EventEffectOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.PerkOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.PickCharacterOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.TextOptionNode;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments.EventAdjustmentType;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton.EventChoiceIcon;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.event.EventEffectUIActor;
import com.alrovel.pulp.gameplay.ui.exploration.PerkTooltipWindow;
import com.alrovel.pulp.gameplay.ui.utils.AdvancedToolTip;
import com.alrovel.pulp.gameplay.ui.utils.TooltipsHelper;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

/**
 * Node parser for StepNode. It keeps only per-display UI state, so each call to getNodeUI replaces
 * the previous table and pages.
 */
public class StepNodeParser extends EventNodeParser<StepNode> {
    /**
     * One label per localized text page, indexed by the page number passed to processNextPage. The
     * last entry is the page that carries the options.
     */
    private EventTextLabel[] pages;
    /**
     * Root container returned to the caller. processNextPage clears and refills it for each page,
     * and all option builders append rows to it.
     */
    private VisTable table;

    /**
     * Maps a perk option's adjustment type to the icon shown on its button and tooltip. Types
     * without an entry yield null from get.
     */
    private static ObjectMap<EventAdjustmentType, EventChoiceIcon> perkIconMapping = new ObjectMap<>();

    static {
        perkIconMapping.put(EventAdjustmentType.Daredevil, EventChoiceIcon.Daredevil);
        perkIconMapping.put(EventAdjustmentType.Detection, EventChoiceIcon.Detection);
        perkIconMapping.put(EventAdjustmentType.Intimidate, EventChoiceIcon.Intimidate);
        perkIconMapping.put(EventAdjustmentType.Languages, EventChoiceIcon.Languages);
        perkIconMapping.put(EventAdjustmentType.Medical, EventChoiceIcon.Medical);
        perkIconMapping.put(EventAdjustmentType.Occult, EventChoiceIcon.Occult);
        perkIconMapping.put(EventAdjustmentType.RawStrength, EventChoiceIcon.RawStrength);
        perkIconMapping.put(EventAdjustmentType.Stealth, EventChoiceIcon.Stealth);
        perkIconMapping.put(EventAdjustmentType.Survival, EventChoiceIcon.Survival);
        perkIconMapping.put(EventAdjustmentType.Technical, EventChoiceIcon.Technical);
        perkIconMapping.put(EventAdjustmentType.TrickNPC, EventChoiceIcon.TrickNPC);
    }

    @Override
    public void onActivate(EventTreeParser treeParser) {

    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {

    }

    /**
     * Resets the table, builds one EventTextLabel per text page and renders page 0. Global
     * variables are resolved through both this parser's getGlobalVariable and the tree parser's
     * untyped lookup.
     */
    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        table = new VisTable();
        table.pad(5);
        table.padTop(10);
        LabelStyle labelStyle = Graphics.assets.uiSkin.get("eventTextStyle", LabelStyle.class);
        Drawable icon = Graphics.assets.uiSkin.getDrawable("dialogue_icon");
        // The same two resolvers are used here for splitting the text into pages and again for
        // each label, so variables are substituted consistently in both places.
        EventTextLabel.Processor processor = new EventTextLabel.Processor(s -> getGlobalVariable(treeParser, s), s -> treeParser.getGlobalVariable(s, Object.class));
        String[] pagesText = node.getLocalizedTextPages(processor);
        pages = new EventTextLabel[pagesText.length];
        for(int i = 0; i < pages.length; i++) {
            pages[i] = new EventTextLabel(pagesText[i], s -> getGlobalVariable(treeParser, s), s -> treeParser.getGlobalVariable(s, Object.class), labelStyle, icon, false);
        }
        // Always renders the first page. A node with a single page goes straight to its effect and
        // options.
        processNextPage(0, treeParser);
        return table;
    }


    /**
     * Renders page index into the cleared table. Intermediate pages only get a Continue button
     * that calls this method again with index + 1. The last page applies the node's effect and
     * adds the choices. With three pages, indices 0 and 1 show Continue and index 2 shows the
     * options.
     */
    private void processNextPage(int index, EventTreeParser treeParser) {

        // clearChildren removes the previous page's label and buttons, so each click replaces the
        // page instead of stacking rows.
        table.clearChildren();

        TextButtonStyle textButtonStyle = Graphics.assets.uiSkin.get("eventChoice", TextButtonStyle.class);
        // The tree parser's random source is shared by the node effect and any effect options, so
        // outcomes follow that generator.
        RandomNumbers random = treeParser.getRandom();
        // Only the last page applies effects or offers choices. The effect is applied while the UI
        // is built, before the player clicks anything.
        if(index == pages.length - 1) {
            table.add(pages[index]).pad(4).padBottom(20).expandX().fillX().row();

            // apply event effect, to the chosen entity if one is set
            String eventEffectId = node.getEventEffectId();
            // Both a null and an empty effect id mean the node has no effect.
            if(eventEffectId != null && !eventEffectId.isEmpty()) {
                EventEffect effect = PulpHero.eventEffects.getEventEffectById(eventEffectId);
                String variableId = node.getEventCharacterVariableId();
                // If a character variable id is set, the effect targets the Entity stored under
                // that global variable. Pick-character options store it. When the variable is
                // unset, the effect falls back to the untargeted apply.
                if(variableId != null && !variableId.isEmpty()) {
                    Entity target = treeParser.getGlobalVariable(variableId, Entity.class);
                    if(target != null) {
                        effect.apply(random, target);
                    } else {
                        effect.apply(random);
                    }
                } else {
                    effect.apply(random);
                }
                // display effect text
                EventEffectUIActor effectUIActor = new EventEffectUIActor(effect);
                // The effect's UI actor is added right below the page text, after the effect has
                // already been applied.
                table.add(effectUIActor).pad(4).fillX().expandX().row();
            }
            // An empty growing cell pushes the buttons to the bottom of the table.
            table.add().grow().row();

            // A node without options gets one progress button. With a success connection, a click
            // sets Success. Without one, the icon is Done and a click sets Finished.
            if(node.getOptions().size == 0) {
                final boolean followUpNode = node.getSuccessConnection() != null;
                EventChoiceIcon type = EventChoiceIcon.Done;
                if(followUpNode) {
                    // Icon choice in this order: an EncounterNode target gives Battle and ignores
                    // both force flags. Otherwise forceShowGambleNode, or a RandomFanNode target
                    // without forceHideGambleNode, gives Gamble. Anything else gives Continue. For
                    // example, a RandomFanNode target with forceHideGambleNode set shows Continue.
                    if(!(node.getSuccessConnection().to instanceof EncounterNode)) {
                        if (node.forceShowGambleNode || (node.getSuccessConnection().to instanceof RandomFanNode && !node.forceHideGambleNode)){
                            type = EventChoiceIcon.Gamble;
                        } else {
                            type = EventChoiceIcon.Continue;
                        }
                    } else {
                        type = EventChoiceIcon.Battle;
                    }
                }
                TextButton textButton = GameUIStyles.createEventProgressButton(type);
                textButton.addListener(new SfxClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        confirmSfx();

                        // followUpNode is captured when the button is built, so the status matches
                        // the connection as it was at render time.
                        if(followUpNode)
                            setStatus(EventNodeParserStatus.Success);
                        else
                            setStatus(EventNodeParserStatus.Finished);
                    }
                });
                // The gamble info tooltip is attached only to buttons showing the Gamble icon.
                if(type == EventChoiceIcon.Gamble)
                    TooltipsHelper.addGambleInfoTooltip(textButton);
                table.add(textButton).left().pad(4).expandX().fillX().row();
            } else {
                // Each option is dispatched by its runtime type in declaration order. An option
                // that matches none of the four types adds no button.
                for(OptionNode option : node.getOptions()) {
                    if(option instanceof PerkOptionNode) {
                        addPerkOptionNode((PerkOptionNode)option, treeParser, textButtonStyle);
                    } else if(option instanceof EventEffectOptionNode) {
                        addEventEffectOptionNode((EventEffectOptionNode)option, random, textButtonStyle);
                    } else if(option instanceof PickCharacterOptionNode) {
                        addPickCharacterOptionNode((PickCharacterOptionNode)option, treeParser, textButtonStyle);
                    } else if(option instanceof TextOptionNode) {
                        // This call is static so other option containers can reuse it; here it
                        // receives this parser, the node and the current table.
                        addTextOptionNode(this, node, table, (TextOptionNode) option, textButtonStyle);
                    }
                }
            }
        } else {
            // show the current page with a button to the next one
            table.add(pages[index]).pad(4).padBottom(20).expandX().fillX().row();
            // Same bottom spacer as on the last page, so the Continue button sits at the bottom.
            table.add().grow().row();

            TextButton textButton = GameUIStyles.createEventProgressButton(EventChoiceIcon.Continue);
            textButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    confirmSfx();
                    // index is effectively final and captured by the listener, so each page's
                    // button always advances exactly one page.
                    int nextPage = index+1;
                    processNextPage(nextPage, treeParser);
                }
            });
            table.add(textButton).left().pad(4).expandX().fillX().row();
        }
    }

    /**
     * Adds a text choice whose icon is derived from its success target. No connection gives Done,
     * an EncounterNode gives Battle, the gamble rules give Gamble, a MerchantNode gives Trader,
     * and anything else gives Continue. The gamble check comes before the MerchantNode check, so
     * forceShowGambleNode on a merchant target shows Gamble.
     */
    public static void addTextOptionNode(final EventNodeParser parser, final OptionContainer node, Table table, final TextOptionNode option, TextButtonStyle textButtonStyle) {
        EventChoiceIcon iconType = EventChoiceIcon.Done;
        if(option.getSuccessConnection() != null) {
            if(option.getSuccessConnection().to instanceof EncounterNode){
                iconType = EventChoiceIcon.Battle;
            } else {
                if (option.forceShowGambleNode || (option.getSuccessConnection().to instanceof RandomFanNode && !option.forceHideGambleNode)){
                    iconType = EventChoiceIcon.Gamble;
                } else {
                    if(option.getSuccessConnection().to instanceof MerchantNode){
                        iconType = EventChoiceIcon.Trader;
                    } else {
                        iconType = EventChoiceIcon.Continue;
                    }
                }
            }
        }
        EventTextButton textButton = GameUIStyles.createEventChoiceButton(option.getText(), textButtonStyle, iconType);
        textButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                confirmSfx();
                // In development mode, holding Ctrl while clicking sets Skip instead of Success.
                if(PulpHero.isInDevelopmentMode() && UIUtils.ctrl()) {
                    parser.setStatus(EventNodeParserStatus.Skip);
                } else {
                    parser.setStatus(EventNodeParserStatus.Success);
                }
                // The selected option is recorded after the status is set, in the same click, so
                // both are in place before the click handler returns.
                node.setLastSelectedOption(option);
            }
        });
        if(iconType == EventChoiceIcon.Gamble)
            TooltipsHelper.addGambleInfoTooltip(textButton);
        table.add(textButton).left().pad(4).expandX().fillX().row();
    }

    /**
     * Adds a choice that applies an event effect when clicked. The label shows the effect string,
     * and it is greyed out when the effect cannot currently be applied.
     */
    private void addEventEffectOptionNode(EventEffectOptionNode option, final RandomNumbers random, TextButtonStyle textButtonStyle) {
        EventEffect effect = PulpHero.eventEffects.getEventEffectById(option.getEventEffectId());
        EventTextButton textButton = new EventTextButton(option.getText(), effect.getEffectString(), textButtonStyle, EventChoiceIcon.Continue);
        textButton.setHeight(15);
        textButton.padLeft(8);
        textButton.padTop(3).padBottom(1);
        if(!effect.canApply())
            textButton.getLabel().setColor(0.4f, 0.4f, 0.4f, 1f);
        textButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The effect is looked up again and canApply is rechecked at click time, so the
                // check reflects the state at the moment of the click rather than when the button
                // was drawn.
                EventEffect effect = PulpHero.eventEffects.getEventEffectById(option.getEventEffectId());
                if(!effect.canApply()) {
                    declineSfx();
                    return;
                }
                confirmSfx();
                // The effect is applied without a target entity, using the shared random source,
                // and then the exploration bar is refreshed to show its result.
                effect.apply(random);
                setStatus(EventNodeParserStatus.Success);
                node.setLastSelectedOption(option);
                PulpHero.context.explorationScene.explorationUI.refreshExplorationbar();
            }
        });
        table.add(textButton).left().pad(4).expandX().fillX().row();
    }

    private void addPerkOptionNode(final PerkOptionNode option, EventTreeParser treeParser, TextButtonStyle textButtonStyle) {
        // inDebugMode makes every perk option selectable regardless of its condition.
        final boolean conditionMet = option.isConditionMet(treeParser) || inDebugMode;
        // valueOf throws IllegalArgumentException when perkEffect does not name an
        // EventAdjustmentType constant.
        EventAdjustmentType perkAdjustmentType = EventAdjustmentType.valueOf(option.perkEffect);
        // Perk buttons use the "eventChoicePerk" style instead of the passed style, and the icon
        // comes from perkIconMapping.
        EventTextButton textButton = new EventTextButton(option.getText(), Graphics.assets.uiSkin.get("eventChoicePerk", TextButtonStyle.class), perkIconMapping.get(perkAdjustmentType));
        textButton.setHeight(15);
        textButton.padLeft(8);
        textButton.padTop(3).padBottom(1);
        textButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // conditionMet is captured at build time. An unmet option only plays the decline
                // sound and never changes the status.
                if(conditionMet) {
                    confirmSfx();
                    setStatus(EventNodeParserStatus.Success);
                    node.setLastSelectedOption(option);
                }
                else
                    declineSfx();
            }
        });

        PerkTooltipWindow perkTooltipWindow = new PerkTooltipWindow();
        perkTooltipWindow.setPerkOptionNode(option, perkIconMapping.get(perkAdjustmentType), !conditionMet);
        AdvancedToolTip advancedToolTip = new AdvancedToolTip<>(perkTooltipWindow);
        // ignoreDisabled keeps the tooltip working on the disabled button, so players can still
        // read why an unmet perk option is blocked.
        advancedToolTip.ignoreDisabled(true);
        textButton.addListener(advancedToolTip);

        if(!conditionMet) {
            textButton.setDisabled(true);
            // The extra left padding is applied only to disabled perk buttons.
            textButton.padLeft(21);
        }
        table.add(textButton).left().pad(2).expandX().fillX().row();
    }

    private void addPickCharacterOptionNode(final PickCharacterOptionNode option, final EventTreeParser treeParser, TextButtonStyle textButtonStyle) {
        // Candidates are either the party members with the option's perk effect or, when
        // perkEffect is null or empty, all party members. An empty list adds no buttons.
        Party party = Queries.exploration.getPlayer().party;
        Array<Entity> entitites = null;
        if(option.perkEffect != null && !option.perkEffect.isEmpty()) {
            entitites = Queries.exploration.getEntitiesWithPerkEffect(party, option.perkEffect);
        } else {
            entitites = party.getMembers();
        }

        for(int i = 0; i < entitites.size; i++) {
            final Entity entity = entitites.get(i);
            // One button is added per candidate, labelled with the entity's localized name.
            EventTextButton textButton = new EventTextButton(I18NGroup.GameUI.localize(entity.name), textButtonStyle, EventChoiceIcon.Continue);
            textButton.setHeight(15);
            textButton.padLeft(8);
            textButton.padTop(3).padBottom(1);
            textButton.addListener(new SfxClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    confirmSfx();
                    setStatus(EventNodeParserStatus.Success);
                    node.setLastSelectedOption(option);
                    // The chosen entity is stored under the option's variable name, which the
                    // effect targeting on a step's last page can read back as an Entity. GENDER is
                    // also set from the entity's gender, so text can refer to it.
                    treeParser.setGlobalVariable(option.variableName, entity);
                    treeParser.setGlobalVariable("GENDER", entity.gender);
                }
            });
            table.add(textButton).left().pad(4).expandX().fillX().row();
        }
    }
}
