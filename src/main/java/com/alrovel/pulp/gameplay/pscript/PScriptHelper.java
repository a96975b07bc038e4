/*
 * Turns raw argument strings from script commands into typed values (entities, interactive
 * objects, strings, floats, ints, booleans, attack statuses), throwing GdxRuntimeException tagged
 * with the instruction's line on bad input. Entity and object lookups go through
 * Queries.simulation, while quoted entity names are first looked up through the globalVars
 * function given to the constructor and, during an Event scene, through the exploration scene's
 * globals. The object resolved by "this" and getThisObjectSeed must be set with setThisObject
 * beforehand. parseInteractiveGameObject returns a shared array for "this", so its result changes
 * on the next such call.
 */
package com.alrovel.pulp.gameplay.pscript;

import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.game.PulpHeroSceneContext;
import com.alrovel.pulp.game.PulpHeroSceneType;
import com.alrovel.pulp.gameplay.logic.Party;
import com.alrovel.pulp.gameplay.objects.Entity;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.random.AttackRoll;

public class PScriptHelper {
    /**
     * Resolved by the "this" argument.
     */
    private InteractiveGameObject thisObject = null;
    /**
     * Reused for every "this" result; it is cleared and refilled, so callers must not keep it
     * across another "this" parse.
     */
    private Array<InteractiveGameObject> tmpObjects = new Array<>();
    /**
     * Maps a variable name to its value, or null when unset; PScriptParser passes its own
     * getGlobalVariable.
     */
    private Function<String, ?> globalVars;

    public PScriptHelper(Function<String, ?> globalVars) {
        this.globalVars = globalVars;
    }

    public void setThisObject(InteractiveGameObject thisObject) {
        this.thisObject = thisObject;
    }

    /**
     * Splits a method string into chunks. The first chunk is the text before paramOpen, the others are
     * the parameters between paramOpen and the first paramClose, split on paramDelimiter outside double quotes.
     * Returns the input alone if it contains no paramOpen.
     */
    public String[] tokenizeMethodString(String input, char paramOpen, char paramClose, char paramDelimiter) {
        int openIndex = input.indexOf(paramOpen);
        if (openIndex == -1)
            return new String[] { input };

        // Searched from the start of the string, so for "entity[0:2]" with '[', ']', ':' openIndex
        // is 6, closeIndex is 10 and the result is ["entity", "0", "2"]; with no paramClose,
        // substring throws StringIndexOutOfBoundsException.
        int closeIndex = input.indexOf(paramClose);
        String paramsSubString = input.substring(openIndex + 1, closeIndex);
        // The lookahead splits only where an even number of quotes follows, that is outside
        // quotes; limit -1 keeps trailing empties, so "a:" gives ["a", ""]. The delimiter is
        // pasted into a regex, so a regex metacharacter would not match literally.
        String[] params = paramsSubString.split(paramDelimiter + "(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
        String[] out = new String[params.length + 1];
        out[0] = input.substring(0, openIndex);
        for(int i = 0; i < params.length; i++) {
            out[i+1] = params[i];
        }
        return out;
    }

    /**
     * True for "current" or any text containing "entity" anywhere, quoted names included.
     */
    public boolean isEntity(String input, CommandInstruction instruction) {
        if (!input.equals("current") && !input.contains("entity")) {
            return false;
        }
        return true;
    }

    /**
     * True for "this" or anything containing a double quote.
     */
    public boolean isInteractiveGameObject(String input, CommandInstruction instruction) {
        if (!input.equals("this") && !isString(input)) {
            return false;
        }
        return true;
    }

    /**
     * Tries in order: "current", a quoted global-variable name, during an Event a matching member
     * of the first party, then the "entity[party:index]" form; otherwise throws.
     */
    public Entity parseEntity(String input, CommandInstruction instruction) {
        if (input.equals("current")) {
            return Queries.simulation.getCurrentUnit();
        }
        if (isString(input)) {
            // Try to get global variable with input name
            String parsed = parseString(input, instruction);
            // parsed is the input with every quote removed; a value that is not an Entity is
            // ignored and lookup continues.
            Object var = globalVars.apply(parsed);
            if (var != null && var instanceof Entity)
                return (Entity) var;

            // Or, while we are in an event, try to parse the global variable in the exploration and get the entity
            if (PulpHero.context.sceneType == PulpHeroSceneType.Event) {
                // Reads the exploration scene's context even though the active scene is an Event.
                PulpHeroSceneContext context = PulpHeroSceneType.Exploration.getContext();

                Entity globalEntity = context.explorationScene.treeParser.getGlobalVariable(parsed, Entity.class);
                Entity entity = null;
                if (globalEntity == null) {
                    // Only reached in an Event scene; elsewhere a missing name simply falls
                    // through.
                    throw new GdxRuntimeException("Error on line " + instruction.lineNumber + ": Entity '" + parsed + "' expected in global vars.");
                }

                // Find the member of the first party with the same entity id
                Party partyObj = Queries.simulation.getParties().get(0);
                for(Entity partyMember : partyObj.getMembers()) {
                    if (partyMember.getEntityId().equals(globalEntity.getEntityId())) {
                        entity = partyMember;
                        break;
                    }
                }

                // With no match, a quoted name reaches the bracket branch only if it contains
                // "entity", else the final throw.
                if (entity != null)
                    return entity;
            }
        }
        if (input.contains("entity")) {
            // For "entity[1:0]" this picks party 1, member 0; non-numeric indices throw
            // NumberFormatException from Integer.parseInt.
            String[] entityToken = tokenizeMethodString(input, '[', ']', ':');
            int party = Integer.parseInt(entityToken[1]);
            int character = Integer.parseInt(entityToken[2]);
            Party partyObj = Queries.simulation.getParties().get(party);
            // A member index past the end returns null rather than throwing.
            if (partyObj.getMembers().size <= character)
                return null;
            return partyObj.getMembers().get(character);
        }

        throw new GdxRuntimeException("Error on line " + instruction.lineNumber + ": Entity expected.");
    }

    /**
     * Input that is neither "this" nor quoted fails in parseString with "String expected"; a
     * quoted id returns every object with that id.
     */
    public Array<InteractiveGameObject> parseInteractiveGameObject(String input, CommandInstruction instruction) {
        if (input.equals("this")) {
            tmpObjects.clear();
            tmpObjects.add(thisObject);
            return tmpObjects;
        }
        String objectId = parseString(input, instruction);
        Array<InteractiveGameObject> objects = Queries.simulation.getInteractiveGameObjectById(objectId);
        if (objects.size == 0) {
            throw new GdxRuntimeException("Error on line " + instruction.lineNumber + ": No object with id " + objectId + " found.");
        }
        return  objects;
    }

    /**
     * Any quote anywhere counts, not only enclosing ones.
     */
    public boolean isString(String input) {
        return input.indexOf("\"") != -1;
    }

    public String parseString(String input, CommandInstruction instruction) {
        if (input.indexOf("\"") == -1)
            throw new GdxRuntimeException("Error on line " + instruction.lineNumber + ": String expected.");
        // Strips every quote, so "\"door\"" becomes door.
        return input.replace("\"", "");
    }

    public float parseFloat(String input, CommandInstruction instruction) {
        // Requires a '.', so "1" is rejected and "1.0" accepted; malformed text like "1.x" still
        // throws NumberFormatException.
        if (input.indexOf(".") == -1)
            throw new GdxRuntimeException("Error on line " + instruction.lineNumber + ": Float expected.");
        return Float.parseFloat(input);
    }

    public int parseInt(String input, CommandInstruction instruction) {
        // Rejects decimals and surrounding whitespace; any failure is rethrown with the line
        // number.
        try {
            return Integer.parseInt(input);
        }
        catch (Exception e) {
            throw new GdxRuntimeException("Error on line " + instruction.lineNumber + ": Integer expected.");
        }
    }

    public boolean parseBoolean(String input, CommandInstruction instruction) {
        // Case-sensitive: "True" is rejected.
        if (input.equals("true"))
            return true;
        if (input.equals("false"))
            return false;

        throw new GdxRuntimeException("Error on line " + instruction.lineNumber + ": boolean true/false expected.");
    }

    public AttackRoll.AttackStatus parseAttackStatus(String input, CommandInstruction instruction) {
        AttackRoll.AttackStatus attackStatus = null;
        try {
            // valueOf needs the exact, case-sensitive constant name.
            attackStatus = AttackRoll.AttackStatus.valueOf(input);
            return attackStatus;
        }
        catch (IllegalArgumentException e) {
            throw new GdxRuntimeException("Error on line " + instruction.lineNumber + ": Hit/Miss/Evade expected.");
        }
    }

    /**
     * Needs thisObject set first.
     */
    public long[] getThisObjectSeed() {
        return thisObject.getSeed();
    }
}
