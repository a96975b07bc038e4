/*
 * Previews a step node in the editor as a series of text pages, followed on the last page by the
 * node's options or a single progress button. getNodeUI resolves the localized pages through
 * global variable lookups, builds one EventTextLabel per page and shows the first. processNextPage
 * then rebuilds the shared table for each page. The clicks decide the outcome: Success when there
 * is a follow-up node or an option is chosen, and Finished when the step has no options and no
 * successor.
 */
package com.alrovel.pulp.editor.event.parsers;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.kotcrab.vis.ui.VisUI;
import com.kotcrab.vis.ui.widget.VisTable;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextButton;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextLabel;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.StepNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.PerkOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.TextOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventNodeParser;
import com.alrovel.pulp.gameplay.meta.event.tree.parsers.EventTreeParser;
import com.alrovel.pulp.gameplay.objects.EntityAdjustments;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.graphics.Graphics;

public class PreviewStepNodeParser extends EventNodeParser<StepNode> {

    /**
     * Created on each getNodeUI call and refilled by processNextPage, so the Actor returned to the
     * caller stays the same while pages change.
     */
    private VisTable table;
    /**
     * Holds one label per localized page, indexed by page number, and the last index holds the
     * options page.
     */
    private EventTextLabel[] pages;

    @Override
    public void onActivate(EventTreeParser treeParser) {}
    @Override
    public void onDeactivate(EventTreeParser treeParser) {}

    @Override
    public Actor getNodeUI(final EventTreeParser treeParser) {
        table = new VisTable();

        Label.LabelStyle labelStyle = VisUI.getSkin().get(Label.LabelStyle.class);
        Drawable icon = Graphics.assets.uiSkin.getDrawable("dialogue_icon");
        // Variable lookups go through both this parser's getGlobalVariable and the tree parser's,
        // and the same pair is handed to each page label.
        EventTextLabel.Processor processor = new EventTextLabel.Processor(text -> getGlobalVariable(treeParser, text),
            text -> treeParser.getGlobalVariable(text, Object.class));
        String[] pagesText = node.getLocalizedTextPages(processor);

        // All labels are built up front, so stepping through pages only swaps which one is in the
        // table.
        pages = new EventTextLabel[pagesText.length];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new EventTextLabel(pagesText[i], text -> getGlobalVariable(treeParser, text),
                text -> treeParser.getGlobalVariable(text, Object.class), labelStyle, icon, false);
        }

        processNextPage(0, treeParser);

        return table;
    }

    private void processNextPage(final int index, final EventTreeParser treeParser) {
        // Clearing first means each call shows one page and its buttons, never stacked on the
        // previous page.
        table.clearChildren();
        TextButton.TextButtonStyle textButtonStyle = Graphics.assets.uiSkin.get("eventChoice", TextButton.TextButtonStyle.class);
        // Example: with three pages, indexes 0 and 1 get a Continue button that calls this method
        // with index + 1, and index 2 shows the options. A single page goes straight to the
        // options.
        if (index == pages.length - 1) {
            // last page: show its text followed by the options, if any
            table.add(pages[index]).pad(4).padBottom(20).expandX().fillX().row();

            if (node.getOptions().size == 0) {
                // if no options are configured, we simply set it to whatever the node has as a successor, or Done as default
                final boolean followUpNode = node.getSuccessConnection() != null;
                // With no success connection the icon is Done, a connection to an EncounterNode
                // gives Battle, and any other target gives Continue.
                EventChoiceButton.EventChoiceIcon type = EventChoiceButton.EventChoiceIcon.Done;
                if (followUpNode) {
                    if (node.getSuccessConnection().to instanceof EncounterNode) {
                        type = EventChoiceButton.EventChoiceIcon.Battle;
                    } else {
                        type = EventChoiceButton.EventChoiceIcon.Continue;
                    }
                }

                TextButton textButton = GameUIStyles.createEventProgressButton(type);
                textButton.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        if (followUpNode)
                            setStatus(EventNodeParserStatus.Success);
                        else
                            setStatus(EventNodeParserStatus.Finished);
                    }
                });
                table.add(textButton).left().pad(4).expandX().fillX().row();
            } else {
                for (final OptionNode option : node.getOptions()) {
                    EventTextButton textButton;
                    boolean isPerkOption = option instanceof PerkOptionNode;

                    // if we have a text option, we just add a normal option button
                    if (!isPerkOption) {
                        // Any option that is not a PerkOptionNode is cast to TextOptionNode, and
                        // another subclass would throw ClassCastException here.
                        TextOptionNode textOption = (TextOptionNode)option;
                        textButton = new EventTextButton(textOption.getText(), textButtonStyle, EventChoiceButton.EventChoiceIcon.Continue);
                    } else {
                        PerkOptionNode perkOptionNode = (PerkOptionNode)option;
                        // Perk options whose condition fails for this tree parser get no button at
                        // all.
                        if (!perkOptionNode.isConditionMet(treeParser))
                            continue;

                        // perkEffect must match an EventAdjustmentType constant name exactly,
                        // because valueOf throws IllegalArgumentException otherwise.
                        textButton = new EventTextButton(perkOptionNode.getText(),
                                EntityAdjustments.EventAdjustmentType.valueOf(perkOptionNode.perkEffect),
                                textButtonStyle, EventChoiceButton.EventChoiceIcon.Continue);
                    }

                    if (isPerkOption)
                        textButton.getLabel().setColor(0.2f, 0.7f, 1.0f, 1f);

                    textButton.addListener(new ClickListener() {
                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            // The captured option is stored on the node as the last selection
                            // right after the status is set.
                            setStatus(EventNodeParserStatus.Success);
                            node.setLastSelectedOption(option);
                        }
                    });

                    table.add(textButton).left().pad(4).expandX().fillX().row();
                }
            }
        } else {
            table.add(pages[index]).pad(4).padBottom(20).expandX().fillX().row();

            TextButton textButton = GameUIStyles.createEventProgressButton(EventChoiceButton.EventChoiceIcon.Continue);
            textButton.addListener(new ClickListener() {
                @Override
                public void clicked(InputEvent event, float x, float y) {
                    int nextPage = index + 1;
                    processNextPage(nextPage, treeParser);
                }
            });

            table.add(textButton).left().pad(4).expandX().fillX().row();
        }
    }
}
