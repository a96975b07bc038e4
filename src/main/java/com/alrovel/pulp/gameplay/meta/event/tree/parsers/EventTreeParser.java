package com.alrovel.pulp.gameplay.meta.event.tree.parsers;

import com.badlogic.gdx.random.RandomNumbers;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.event.tree.ChangeEventSceneNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EncounterNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventConnection;
import com.alrovel.pulp.gameplay.meta.event.tree.EventNode;
import com.alrovel.pulp.gameplay.meta.event.tree.EventTree;
import com.alrovel.pulp.gameplay.meta.event.tree.FailureConnectionNode;
import com.alrovel.pulp.gameplay.objects.Entity;

/**
 * Runs an EventTree one node at a time. Each node is handed to the parser registered for its exact
 * class, or to the fallback parser. Subclasses register parsers in setupParsers and show node UI
 * through insertUI.
 */
public abstract class EventTreeParser {
  public enum EventTreeParserStatus {
    Active,
    Paused,
    Finished
  }

  private ObjectMap<Class<? extends EventNode>, EventNodeParser> parsers = new ObjectMap<>();
  private ObjectMap<String, Object> globalVariables = new ObjectMap<>();
  public Array<Entity> previouslySelectedEntities = new Array<Entity>();

  private EventNodeParser.EventNodeParserSupplier parserSupplier;
  private Runnable finishedListener;
  private EventTree currentEvent;
  private EventNode currentNode;
  private EventNodeParser currentParser;
  private EventNodeParser fallbackParser;
  private RandomNumbers random;

  private long[] eventSeed;

  public EventTreeParser() {
    // This abstract call runs inside the base constructor, before any subclass field initializers
    // have run.
    setupParsers();
  }

  public void setFallbackParser(EventNodeParser parser) {
    this.fallbackParser = parser;
  }

  public void setParserSupplier(EventNodeParser.EventNodeParserSupplier supplier) {
    this.parserSupplier = supplier;
  }

  public void setFinishedListener(Runnable finishedListener) {
    this.finishedListener = finishedListener;
  }

  /**
   * A parser gets the supplier set at the time it is added, so a later setParserSupplier does not
   * reach parsers already added. Adding the same class again replaces the earlier parser.
   */
  public void addParser(Class<? extends EventNode> type, EventNodeParser parser) {
    parser.setSupplier(parserSupplier);
    parsers.put(type, parser);
  }

  /**
   * A startNode of -1 starts from the intro node. Any other value indexes tree.getNodes(). That
   * node is not activated: its parser only gets onDeactivate, and play resumes at its success
   * connection.
   */
  public void parseEvent(EventTree tree, int startNode, long[] eventSeed) {
    this.currentEvent = tree;
    this.currentNode = null;
    this.currentParser = null;
    // The seed array is kept by reference and returned by getEventSeed.
    this.random = PulpHero.currentSaveSlot.random(eventSeed);
    this.eventSeed = eventSeed;

    // updating current node
    if (startNode != -1) {
      currentNode = tree.getNodes().get(startNode);
      currentParser = getParser(currentNode.getClass());
      if (currentParser != null)
        currentParser.setEventNode(currentNode);
    }
    // if this is the start of a scene, we clear the entities
    // that we randomly selected...
    else {
      // Only a fresh start clears the selections, so resuming at startNode keeps them.
      previouslySelectedEntities.clear();
    }

    // starting the node
    stepNode(EventNodeParser.EventNodeParserStatus.Success);
  }

  /**
   * Success follows the success link, or the intro node when nothing is current. Failure follows
   * the failure link only on a FailureConnectionNode. Any other failure leaves currentNode
   * unchanged, so the same node is activated again.
   */
  private void stepNode(EventNodeParser.EventNodeParserStatus status) {
    if (currentParser != null)
      currentParser.onDeactivate(this);

    // Updating to the next node
    if (status == EventNodeParser.EventNodeParserStatus.Success) {
      if (currentNode == null)
        currentNode = currentEvent.getIntroNode();
      else if (currentNode.getSuccessConnection() != null)
        currentNode = currentNode.getSuccessConnection().to;
      else
        currentNode = null;
    } else if (status == EventNodeParser.EventNodeParserStatus.Failure && currentNode instanceof FailureConnectionNode) {
      FailureConnectionNode failureNode = (FailureConnectionNode)currentNode;
      currentNode = failureNode.getFailureConnection().to;
    } else if (status == EventNodeParser.EventNodeParserStatus.Skip) {
      skipNode();
    }

    // A null parser here makes the next act() report Finished.
    if (currentNode != null)
      currentParser = getParser(currentNode.getClass());
    else
      currentParser = null;

    // running the parser (if it exists)
    if (currentParser != null) {
      currentParser.setEventNode(currentNode);
      currentParser.onActivate(this);
      Actor ui = currentParser.getNodeUI(this);
      if (ui != null)
        insertUI(ui);
    }
  }

  /**
   * Expects a current node. This moves past the following node as well, and past an encounter it
   * records the battle data. For A→E(encounter)→B, skipping from A lands on B, or on a new
   * ChangeEventSceneNode→B when E names a post-encounter generator.
   */
  private void skipNode() {
    if (currentNode.getSuccessConnection() != null) {
      currentNode = currentNode.getSuccessConnection().to;

      String postSceneGenerator = null;

      // here, we check if the next node is an encounter
      if (currentNode instanceof EncounterNode) {
        EncounterNode encounterNode = (EncounterNode)currentNode;
        // ExperienceNodeParser (InheritFromBattle) and LootNodeParser read these values.
        // lootDropGroup is only overwritten when the encounter has one, so an older value can
        // remain.
        setGlobalVariable("lastBattleFormation", encounterNode.formationId);
        // check to see if we have a lootDropGroup string
        if (encounterNode.lootDropGroup != null)
          setGlobalVariable("lootDropGroup", encounterNode.lootDropGroup);

        // we check if we have a post combat generator, if so, we will
        // insert that node later on.
        if (encounterNode.postEncounterGeneratorName != null)
          postSceneGenerator = encounterNode.postEncounterGeneratorName;
      }

      // TODO This should just simply switch to the next battle node... (and record the battle information for XP/loot drop calculations)
      if (currentNode.getSuccessConnection() != null)
        currentNode = currentNode.getSuccessConnection().to;

      // if we have a post encounter generator, we insert a node that
      // changes to that event scene before continuing
      if (postSceneGenerator != null && currentNode != null) {
        ChangeEventSceneNode newNode = new ChangeEventSceneNode();
        newNode.newEventSceneGenerator = postSceneGenerator;
        // The inserted node is not in tree.getNodes(), so it has no index for resuming.
        newNode.setSuccessConnection(new EventConnection(newNode, currentNode));
        currentNode = newNode;
      }


    } else {
      currentNode = null;
    }
  }

  /**
   * Call this every frame. Once finished, every later call runs the finished listener again.
   */
  public EventTreeParserStatus act() {
    if (currentParser == null)
      return finished();

    if (currentNode != null) {
      // Active means keep waiting. Any other status except Finished advances the tree.
      EventNodeParser.EventNodeParserStatus status = currentParser.getStatus();

      // this means the event is entirely finished.
      if (status == EventNodeParser.EventNodeParserStatus.Finished)
        return finished();
      else if (status != EventNodeParser.EventNodeParserStatus.Active)
        stepNode(status);
    }

    return EventTreeParserStatus.Active;
  }

  /**
   * Follows success links to the next EncounterNode and activates that node. Unlike skipNode, it
   * stores no battle variables. If the chain ends first, the next act() finishes.
   */
  public void skipToNextPostEncounterNode() {
    if (currentNode != null) {
      if (currentParser != null)
        currentParser.onDeactivate(this);

      boolean notBattleNode = true;
      while (notBattleNode) {
        if (currentNode.getSuccessConnection() == null) {
          currentNode = null;
          break;
        }

        currentNode = currentNode.getSuccessConnection().to;
        if (currentNode instanceof EncounterNode)
          notBattleNode = false;
      }

      // TODO Here, I'll record any battle information for loot drops/xp gain

      // running the parser (if it exists)
      if (currentNode != null) {
        currentParser = getParser(currentNode.getClass());
        if (currentParser != null) {
          currentParser.setEventNode(currentNode);
          currentParser.onActivate(this);
          Actor ui = currentParser.getNodeUI(this);
          if (ui != null)
            insertUI(ui);
        }
      } else {
        currentNode = null;
        currentParser = null;
      }

    }
  }

  /**
   * Looks up currentNode's exact class, not the argument, so currentNode must already be the node
   * being resolved. Superclasses are not searched.
   */
  private EventNodeParser getParser(Class<?> nodeClass) {
    EventNodeParser parser = parsers.get(currentNode.getClass());
    if (parser == null && fallbackParser != null)
      parser = fallbackParser;
    return parser;
  }

  public abstract void insertUI(Actor ui);
  protected abstract void setupParsers();

  public void setGlobalVariable(String id, Object object) {
    // TODO Should check if we're providing the correct event objects...?
    globalVariables.put(id, object);
  }

  @SuppressWarnings("unchecked")
  public <T> T getGlobalVariable(String id, Class<T> type) {
    // An unknown id gives null. The type argument only fixes T, so a value of the wrong type fails
    // at the caller's assignment.
    Object object = globalVariables.get(id, null);
    // TODO Verify that the object is of the correct type?
    return (T)object;
  }

  public EventNodeParser.EventNodeParserSupplier getParserSupplier() {
    return parserSupplier;
  }

  public RandomNumbers getRandom() {
    return random;
  }

  public long[] getEventSeed() {
    return eventSeed;
  }

  private EventTreeParserStatus finished() {
    if (finishedListener != null)
      finishedListener.run();
    return EventTreeParserStatus.Finished;
  }
}
