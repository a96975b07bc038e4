/*
 * Shows a localized event text that is split into pages, and offers text, perk, event-effect and
 * pick-character options. getLocalizedTextPages localizes the text, splits it on the \c marker and
 * returns only the pages from firstPage through lastPage. In the editor, onShowPropertiesDialog
 * adds a Split button when that range holds more than one page. cloneAndSplit then turns the node
 * into a chain of one-page nodes linked by success connections, with this node kept last so it
 * keeps the options.
 */
package com.alrovel.pulp.gameplay.meta.event.tree;

import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.kotcrab.vis.ui.widget.VisLabel;
import com.kotcrab.vis.ui.widget.VisTextButton;
import com.alrovel.game.ui.properties.ObjectProperty;
import com.alrovel.game.ui.properties.ObjectPropertyDialog;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.editor.EditorProxy;
import com.alrovel.pulp.gameplay.meta.event.text.EventTextProcessor;
import com.alrovel.pulp.gameplay.meta.event.tree.options.EventEffectOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.OptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.PerkOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.PickCharacterOptionNode;
import com.alrovel.pulp.gameplay.meta.event.tree.options.TextOptionNode;
import com.alrovel.pulp.i18n.I18NGroup;

import java.util.Arrays;

@ObjectPropertyDialog
public class StepNode extends OptionContainer {
    /**
     * Used as a localization ID in the Events group rather than as display text; getName and
     * getLocalizedTextPages both pass it through I18NGroup.Events.
     */
    @JsonSerialize
    @ObjectProperty(label = "Loca ID", asLocaId = @ObjectProperty.LocaId(group = "Events", width = 400), sortIndex = 1)
    protected String text = "Step Node";

    /**
     * -1 means unset and is treated as page 0; the value is written to JSON only when it differs
     * from -1.
     */
    @JsonSerialize(writeIfDefaultValue = false, defaultIntValue = -1)
    @ObjectProperty(label = "First Page", sortIndex = 2)
    protected int firstPage = -1;

    /**
     * -1 means run to the last page; any other value is clamped between the first page and the
     * last available page.
     */
    @JsonSerialize(writeIfDefaultValue = false, defaultIntValue = -1)
    @ObjectProperty(label = "Last Page", sortIndex = 3)
    protected int lastPage = -1;

    @JsonSerialize
    @ObjectProperty(label = "Effect ID", sortIndex=4,
            asDropDownList = @ObjectProperty.DropDownList(listType = DropDownListPropertyFactory.DropDownSuppliers.ListType.EventEffects, addNoneOption = true))
    protected String eventEffectId;

    @JsonSerialize
    @ObjectProperty(label = "Effect Variable ID", sortIndex=5)
    protected String eventCharacterVariableId;

    @JsonSerialize
    @ObjectProperty(label = "Force Show Gamble", sortIndex=0)
    public boolean forceShowGambleNode = false;

    @JsonSerialize
    @ObjectProperty(label = "Force Hide Gamble", sortIndex=0)
    public boolean forceHideGambleNode = false;


    public String getText() {
        return text;
    }

    /**
     * Example: text localizing to "A\cB\cC" splits into three pages. With firstPage 1 and lastPage
     * -1 the result is [B, C], and lastPage 7 is clamped to 2 with the same result.
     */
    public String[] getLocalizedTextPages(EventTextProcessor processor) {
        int from = firstPage;
        from = from >= 0 ? from : 0;
        processor.setFirstPage(from);

        String localizedText = I18NGroup.Events.localize(text, processor);
        // The regex matches a literal backslash followed by c.
        String[] ctpSplit = localizedText.split("\\\\c");
        int to = lastPage;
        to = to >= 0 ? MathUtils.clamp(to, from, ctpSplit.length-1) : ctpSplit.length-1;

        return Arrays.copyOfRange(ctpSplit, from, to+1);
    }

    public String getEventEffectId() {
        return eventEffectId;
    }

    public String getEventCharacterVariableId() {
        return eventCharacterVariableId;
    }

    @Override
    public String getName() {
        return I18NGroup.Events.localize(text);
    }

    @Override
    public boolean isTypeSupported(Class type) {
        if (type == TextOptionNode.class || type == PerkOptionNode.class || type == EventEffectOptionNode.class || type == PickCharacterOptionNode.class) return true;
        return false;
    }

    @Override
    public EventNode getClone() {
        StepNode node = new StepNode();

        node.bounds.set(bounds);
        if (successConnection != null && successConnection.toIndex != -1) {
            node.successConnection = new EventConnection();
            node.successConnection.fromIndex = successConnection.fromIndex;
            node.successConnection.toIndex = successConnection.toIndex;
        }
        node.id = id;
        node.introNode = introNode;
        node.eventEffectId = eventEffectId;
        node.eventCharacterVariableId = eventCharacterVariableId;
        Array<OptionNode> nodes = getClonedOptions();
        for (OptionNode option : nodes) node.addOption(option);
        node.text = text;
        node.firstPage = firstPage;
        node.lastPage = lastPage;

        node.forceShowGambleNode = forceShowGambleNode;
        node.forceHideGambleNode = forceHideGambleNode;
        return node;
    }

    @Override
    public void onShowPropertiesDialog(Table table) {
        // The page count uses a fresh EventTextProcessor and covers only the firstPage to lastPage
        // range; a single page leaves the dialog unchanged.
        int pages = getLocalizedTextPages(new EventTextProcessor()).length;
        if (pages == 1) return;

        VisTextButton button = new VisTextButton("Split!");
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Disabling the button after the first click means the split runs at most once for
                // this button.
                if (!button.isDisabled()) cloneAndSplit(pages);
                button.setDisabled(true);
            }
        });
        table.add(new VisLabel(pages + " pages:")).left();
        table.add(button).center().growX().row();
    }

    private void cloneAndSplit(int pages) {
        EventTree eventTree = EditorProxy.editor.getCurrentEventTree();
        // The predecessor is fetched before removeConnected runs so it can be linked to the first
        // new node at the end.
        EventNode connectedFromNode = eventTree.getNodeConnectedTo(this);
        eventTree.removeConnected(this);

        StepNode[] nodes = new StepNode[pages];

        // Create cloned steps with empty options
        for (int p = 0; p < pages - 1; ++p) {
            nodes[p] = (StepNode) getClone();
            if (p > 0) nodes[p].introNode = false;
            nodes[p].options.clear();
            // Each clone moves 100 left and 40 along y for every page it precedes this node; with
            // 3 pages the offsets are (-200, 80) and (-100, 40).
            nodes[p].bounds.orig.add(-100 * (pages - p - 1),  40 * (pages - p - 1));
        }

        // This node becomes the tail of the chain, so only nodes[0] can still be the intro node.
        introNode = false;
        nodes[pages-1] = this; // keep options for last node

        // Set pages back
        int origLastPage = lastPage;
        // Each node shows exactly one page, counting up from the old start: with firstPage -1 and
        // 3 pages the nodes get pages 0, 1 and 2.
        int idx = firstPage >= 0 ? firstPage : 0;
        for (int p = 0; p < pages; ++p, ++idx) {
            nodes[p].firstPage = idx;
            nodes[p].lastPage = idx;
        }
        // If the last page was unset, -1 lets the last node run to the end of the text.
        nodes[pages-1].lastPage = origLastPage >= 0 ? nodes[pages-1].lastPage : -1;

        // Add to event tree
        for (int p = 0; p < pages - 1; ++p) eventTree.addEventNode(nodes[p]);
        // Only the clones are added above, since this node is already in the tree. Each node links
        // to the next, so the final link reaches this node.
        for (int p = 0; p < pages - 1; ++p) eventTree.addSuccessConnection(nodes[p], nodes[p+1]);
        // Without a predecessor, the chain has no incoming link.
        if (connectedFromNode != null) eventTree.addSuccessConnection(connectedFromNode, nodes[0]);

    }
}
