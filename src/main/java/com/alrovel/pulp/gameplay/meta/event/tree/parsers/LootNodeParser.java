package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.adventure.Lootbox;
import com.alrovel.pulp.gameplay.meta.adventure.LootboxConfiguration;
import com.alrovel.pulp.gameplay.meta.adventure.LootboxDropGroup;
import com.alrovel.pulp.gameplay.meta.event.tree.LootNode;
import com.alrovel.pulp.gameplay.objects.inventory.ItemContainer;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.ui.EventChoiceButton;
import com.alrovel.pulp.gameplay.ui.GameUIStyles;
import com.alrovel.pulp.gameplay.ui.SfxClickListener;
import com.alrovel.pulp.gameplay.ui.loot.LootActor;
import com.alrovel.pulp.graphics.Graphics;
import com.alrovel.pulp.i18n.I18NGroup;

/**
 * onActivate builds container and lootboxType, and getNodeUI reads them, so getNodeUI must follow
 * onActivate.
 */
public class LootNodeParser extends EventNodeParser<LootNode> {

  private ItemContainer container;
  private Lootbox.LootboxType lootboxType;

  @Override
  public void onActivate(EventTreeParser treeParser) {
    String lootTemplate = node.lootTemplate;

    // TODO Look up some general lootbox here
    RandomNumbers random = treeParser.getRandom();

    // The two seed words are logged before this node makes any draws, so the drop can be traced.
    long[] seed = new long[2];
    random.getSeed(seed);
    PulpHero.log.info("Lootdrop Node Seed {}, {}", seed[0], seed[1]);

    // here, we allow for looking up of a lootbox from a previous encounter
    if (node.inheritLootFromEncounter) {
      // Uses the group stored by skipNode at the last encounter that had one. The configuration
      // draws from the event random before the container does, so reordering these calls changes
      // the loot for a given seed.
      String lootDropGroup = treeParser.getGlobalVariable("lootDropGroup", String.class);
      LootboxDropGroup group = PulpHero.currentAdventure.lootDropGroupsById.get(lootDropGroup);
      LootboxConfiguration configuration = group.evaluate(Queries.exploration.getCurrentExplorationNode().getSector(), random);
      lootTemplate = configuration.lootboxId;
    }

    // getting the lootbox, randomized container and lootbox type.
    Lootbox lootbox = PulpHero.lootboxes.getLootboxById(lootTemplate);
    PulpHero.log.info("Using lootbox template with id: " + lootbox.id);

    // TODO: In the future, we might want to extract this first grade randomization,
    // such that it can be shown at the end of a battle...
    container = lootbox.createRandomContainer(random, PulpHero.currentAdventure.lootLevel);
    lootboxType = lootbox.lootboxType;
  }

  @Override
  public void onDeactivate(EventTreeParser treeParser) {}

  @Override
  public Actor getNodeUI(EventTreeParser treeParser) {
    Table table = new Table();
    table.pad(5f);

    // Here, we create all components
    LootActor lootActor = new LootActor(container, lootboxType);

    // The button has two stages. The first click reveals everything and relabels it TakeAll, and
    // later clicks take the items.
    GameUIStyles.GameUITextButton takeAll = new GameUIStyles.GameUITextButton(
      "EventDialog_RevealAll",
        Graphics.assets.uiSkin.get("eventChoice", TextButton.TextButtonStyle.class),
        I18NGroup.GameUI, EventChoiceButton.EventChoiceIcon.LootAll);
    takeAll.align(Align.left);
    takeAll.setOffsets(0,-2);
    takeAll.getLabel().setAlignment(Align.left);
    takeAll.setHeight(15f);
    takeAll.padTop(3f);
    takeAll.padBottom(1f);
    takeAll.padLeft(8f);
    takeAll.addListener(new SfxClickListener() {

      @Override
      public void clicked(InputEvent event, float x, float y) {
        confirmSfx();

        // reveal all...
        if (!lootActor.areAllRevealed()) {
          lootActor.revealAll();
          takeAll.setText("EventDialog_TakeAll");
        }

        // otherwise, take all...
        else {
          // here, we animate taking all of this to a loot indicator.
          lootActor.takeAll();

          // disabling the button if the container has been emptied out.
          if (lootActor.isEmpty()) {
            // Gives the same disabled state that the empty callback below sets.
            takeAll.setDisabled(true);
            takeAll.padLeft(21f);
            takeAll.layout();
          }
        }
      }

    });

    // setting up delegates for taking everything
    lootActor.setIsEmptyRunnable(() -> {
      // Runs whenever the actor empties, so the button ends in the same state however the items
      // were taken.
      takeAll.setDisabled(true);
      takeAll.padLeft(21f);
      takeAll.setText("EventDialog_TakeAll");
      takeAll.layout();
    });

    // ... or for completely revealing everything
    lootActor.setAllRevealedRunnable(() -> {
      takeAll.setText("EventDialog_TakeAll");
      takeAll.layout();
    });

    // This button simply applies the success connection
    // to the meta-event node!
    TextButton closeButton = GameUIStyles.createEventProgressButton(
        node.getSuccessConnection() == null ? EventChoiceButton.EventChoiceIcon.Done : EventChoiceButton.EventChoiceIcon.Continue);
    // Only this button completes the node. Loot not taken stays behind.
    closeButton.addListener(new SfxClickListener() {

      @Override
      public void clicked(InputEvent event, float x, float y) {
        confirmSfx();
        setStatus(EventNodeParserStatus.Success);
      }
    });

    // Organizing components
    table.add(lootActor).expandX().fillX().row();
    // This empty growing cell pushes both buttons to the bottom.
    table.add().grow().row();
    table.add(takeAll).expandX().left().fillX().row();
    table.add(closeButton).expandX().left().padTop(5).fillX();
    return table;
  }
}
