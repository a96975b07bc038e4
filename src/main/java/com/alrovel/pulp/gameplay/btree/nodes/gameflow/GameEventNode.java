/*
 * Base of the game-flow states. Each state keeps one subtree of question nodes per event type, and
 * when run it feeds each current event to the subtree registered for that event's class.
 * Subclasses fill the subtrees in their constructors through addChildToEventType or the
 * add*Questions helpers, and choose the event source by overriding getCurrentGameEvents. They also
 * hook entering and leaving a state through activate and deactivate. run and reset share the event
 * map and both reset its subtrees.
 */
package com.alrovel.pulp.gameplay.btree.nodes.gameflow;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.gameplay.btree.Node;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AmbushModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.AttackModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BleedModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.BurstFireModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.DoubleShotModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.EnergyLanceModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.HunkerDownQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.LowProfileQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.MedkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.RepairkitModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ShotgunBlastModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.SprintModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.actions.ThrowGrenadeModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.ExitThisModeQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.NextTurnQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityAtMouseQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectEntityQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectNextUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.gameflow.questions.misc.SelectPreviousUnitQuestion;
import com.alrovel.pulp.gameplay.btree.nodes.standard.OrNode;
import com.alrovel.pulp.gameplay.btree.nodes.standard.RepeatUntilDone;
import com.alrovel.pulp.gameplay.events.GameEvent;
import com.alrovel.pulp.gameplay.events.KeyDownEvent;
import com.alrovel.pulp.gameplay.events.MouseDownEvent;
import com.alrovel.pulp.gameplay.events.UIButtonDownEvent;
import com.alrovel.pulp.gameplay.queries.Queries;

/**
 * All these classes allow us to express the game flow in the
 * form of a simple tree.
 */
public class GameEventNode extends Node {
    /**
     * Keyed by exact event class, because run looks entries up with e.getClass(), so an event
     * whose class only extends a registered type finds no entry.
     */
    private ObjectMap<Class<? extends GameEvent>, RepeatUntilDone> childrenByEvent;

    public GameEventNode() {
        childrenByEvent = new ObjectMap<>();
    }

    /**
     * Variable arguments. You can pass in as many GameEvents as you like
     * e.g. addChildToEventType(new AttackModeQuestion(), KeyDownEvent.class, MouseMoveEvent.class)
     * Or simply: addChildToEventType(new AttackModeQuestion(), KeyDownEvent.class)
     * Each event type gets a RepeatUntilDone wrapping an OrNode, and the child
     * is added to the OrNode of every given event type.
     */
    @SafeVarargs
    public final void addChildToEventType(Node child, Class<? extends GameEvent>... events) {
        // The same child instance is added to each listed type's OrNode, so one question object is
        // shared across event types. Passing no types adds it nowhere, and a type listed twice
        // gets the child twice.
        for (Class<? extends GameEvent> event : events) {
            OrNode children;
            RepeatUntilDone rud = childrenByEvent.get(event, null);
            if (rud == null) {
                children = new OrNode();
                rud = new RepeatUntilDone(children);
                childrenByEvent.put(event, rud);
            } else {
                // Entries are created only in the branch above, each wrapping an OrNode, so this
                // cast matches what was stored.
                children = (OrNode) rud.getChildNode();
            }
            children.addChild(child);
        }
    }

    /**
     * The mode switches to the attack kinds, each on its key or UI button.
     */
    protected void addAttackQuestions() {
        addChildToEventType(new AttackModeQuestion(true, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, false), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AttackModeQuestion(false, true), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new AmbushModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new ShotgunBlastModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new DoubleShotModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new BurstFireModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new BleedModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new EnergyLanceModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
    }

    /**
     * Adds the grenade, medkit and repair-kit mode switches, each on both key and UI-button
     * events.
     */
    protected void addItemQuestions() {
        addChildToEventType(new ThrowGrenadeModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new MedkitModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new RepairkitModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
    }

    /**
     * Adds the HunkerDown and LowProfile questions on both key and UI-button events.
     */
    protected void addMiscQuestions() {
        addChildToEventType(new HunkerDownQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
        addChildToEventType(new LowProfileQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
    }

    /**
     * Adds only the sprint mode switch, on key and UI-button events.
     */
    protected void addMovementQuestions() {
        addChildToEventType(new SprintModeQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
    }

    /**
     * All mode switches plus unit selection by mouse, by the four UI slots and by key. Nothing is
     * added for MouseMoveEvent.
     */
    protected void addDefault() {
        // The call order sets the order inside the KeyDownEvent and UIButtonDownEvent OrNodes:
        // attack modes, then items, then HunkerDown and LowProfile, then sprint, and finally the
        // selection questions.
        addAttackQuestions();
        addItemQuestions();
        addMiscQuestions();
        addMovementQuestions();
        addChildToEventType(new SelectEntityAtMouseQuestion(0), MouseDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(0), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(1), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(2), UIButtonDownEvent.class);
        addChildToEventType(new SelectEntityQuestion(3), UIButtonDownEvent.class);
        addChildToEventType(new SelectNextUnitQuestion(), KeyDownEvent.class);
        addChildToEventType(new SelectPreviousUnitQuestion(), KeyDownEvent.class);
    }

    /**
     * Leaving the mode with the other mouse button, and ending the turn.
     */
    protected void addFlowQuestions() {
        addChildToEventType(new ExitThisModeQuestion(), MouseDownEvent.class);
        addChildToEventType(new NextTurnQuestion(), KeyDownEvent.class, UIButtonDownEvent.class);
    }

    @Override
    public NodeStatus run(GameEvent event) {
        // Instead of taking in an event, we fetch the current events
        // and run the subtree registered for each event's type.
        Array<GameEvent> events = getCurrentGameEvents();
        for (GameEvent e : events) {
            // Events whose type has nothing registered are skipped.
            RepeatUntilDone rud = childrenByEvent.get(e.getClass(), null);
            if (rud == null) continue;
            rud.run(e);
            // Resetting after each event lets the next event of the same type run the subtree from
            // a fresh state instead of its finished one.
            rud.reset();
        }
        // Returns failure whatever the subtrees did and whether or not any event was handled.
        return failure();
    }

    @Override
    public void reset() {
        // Resets this node's own state first, then every per-event subtree.
        super.reset();
        ObjectMap.Entries<Class<? extends GameEvent>, RepeatUntilDone> entries = childrenByEvent.entries();
        while (entries.hasNext()) {
            ObjectMap.Entry<Class<? extends GameEvent>, RepeatUntilDone> entry = entries.next();
            entry.value.reset();
        }
    }

    /**
     * The default event source is the tactical queue; ExplorationGameEventNode overrides this to
     * use exploration events.
     */
    protected Array<GameEvent> getCurrentGameEvents() {
        return Queries.system.getCurrentTacticalGameEvents();
    }

    /**
     * No-op hooks that receive the neighbouring state; subclasses override them to set up and tear
     * down cursors, highlights and simulation flags.
     */
    public void activate(GameEventNode previous) {}
    public void deactivate(GameEventNode next) {}
}
