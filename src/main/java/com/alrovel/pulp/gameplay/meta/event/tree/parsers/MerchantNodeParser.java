/*
 * Runs a merchant step of an event tree: the stock is rolled once from the lootbox named by
 * node.lootboxId, shown in a MerchantActor, and written back when the node closes. The stock lives
 * in node.items between visits. The container field is only the live copy the shop UI edits:
 * getNodeUI builds it and onDeactivate reads it, so getNodeUI must run before onDeactivate.
 */
package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.adventure.Lootbox;
import com.alrovel.pulp.gameplay.meta.event.tree.MerchantNode;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.objects.inventory.ItemSlot;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.merchant.MerchantActor;

public class MerchantNodeParser extends EventNodeParser<MerchantNode> {

    /**
     * Live container behind the shop UI; it stays null until getNodeUI runs.
     */
    private ItemContainer container;

    @Override
    public void onActivate(EventTreeParser treeParser) {
        Lootbox lootbox = PulpHero.merchantboxes.getLootboxById(node.lootboxId);
        RandomNumbers random = treeParser.getRandom();

        // A null list means the stock was never rolled. Once filled it is kept, so reopening the
        // node shows the same items instead of a new roll.
        if (node.items == null) {
            node.items = new Array<>();
            // This local container exists only to turn the lootbox roll, drawn with the tree's
            // random source, into the item list.
            ItemContainer container = lootbox.createRandomContainer(random, 0);
            container.writeItems(node.items);
        }

    }

    @Override
    public void onDeactivate(EventTreeParser treeParser) {
        // Copies whatever the shop container now holds back into node.items, so changes made in
        // the shop persist for the next visit.
        container.writeItems(node.items);
    }

    @Override
    public Actor getNodeUI(EventTreeParser treeParser) {
        Table table = new Table();
        table.pad(5f);

        Lootbox lootbox = PulpHero.merchantboxes.getLootboxById(node.lootboxId);
        container = new ItemContainer(lootbox.slotNumber, ItemContainer.ItemContainerType.Take, ItemSlot.ItemSlotOwnership.Global);
        // The slot count comes from the lootbox and the contents from the saved list, so the UI
        // starts from the stored stock.
        container.setToItems(node.items);
        MerchantActor merchantActor = new MerchantActor(container);

        EventChoiceButton.EventChoiceIcon actionLabel;
        // With no success connection there is no next node, so the button shows Done instead of
        // Continue.
        if (node.getSuccessConnection() == null) {
            actionLabel = EventChoiceButton.EventChoiceIcon.Done;
        } else {
            actionLabel = EventChoiceButton.EventChoiceIcon.Continue;
        }
        TextButton closeButton = GameUIStyles.createEventProgressButton(actionLabel);
        closeButton.addListener(new SfxClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                confirmSfx();
                // Pressing this button is the only way the shop node reports Success.
                setStatus(EventNodeParserStatus.Success);
            }
        });

        table.add(merchantActor).row();
        table.add().grow().row();
        table.add(closeButton).expandX().left().fillX().padLeft(5f).padRight(5f);

        return table;
    }
}
