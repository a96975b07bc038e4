/*
 * Compiles script text into a SequenceCommand: parse splits it into lines, cleanUp strips
 * whitespace outside quotes and comments, each line becomes a CommandInstruction, and the
 * CommandMapping handler for its name builds commands. Handlers call back insertCommand,
 * addContainer and popContainer to nest sequences and parallels on a container stack whose bottom
 * is the root sequence. The same parser stores script global variables, dispatching a signal on
 * each change, and the helper reads them for entity lookup. parse resets scriptLines and
 * containerStack, so one parse must finish before another starts.
 */
package com.alrovel.pulp.gameplay.pscript;

import com.badlogic.gdx.function.BiConsumer;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.scene.GameScene;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandActor;
import com.alrovel.pulp.gameplay.commands.CommandContainer;
import com.alrovel.pulp.gameplay.commands.ParallelCommand;
import com.alrovel.pulp.gameplay.commands.SequenceCommand;
import com.alrovel.pulp.gameplay.commands.simulation.BlockScriptingCommand;
import com.alrovel.pulp.gameplay.commands.simulation.UnblockScriptingCommand;
import com.alrovel.pulp.gameplay.objects.InteractiveGameObject;
import com.alrovel.pulp.gameplay.queries.Queries;
import com.alrovel.pulp.gameplay.signal.Signal;

public class PScriptParser implements CommandActor {
    /**
     * Reserved variable ids that gameplay code reads from the tactical simulation's parser.
     */
    public enum GameplayVariables {
        AllEnemiesKilled("_allEnemiesKilled");

        String id;
        GameplayVariables(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        /**
         * The cast is unchecked; a wrong T surfaces as ClassCastException where the caller uses
         * the value; unset ids return null.
         */
        public <T> T get(Class<T> type) {
            Object object = Queries.getTacticalSimulation().pScriptParser.getGlobalVariable(id);
            if (object == null)
                return null;
            return (T)object;
        }
    }

    private String currentScript;
    /**
     * Filled by cleanUp with only non-empty, non-comment lines.
     */
    private Array<CommandLine> scriptLines = new Array<>();
    private int currentLine = 0;
    /**
     * Index 0 is the root sequence; the top receives new commands.
     */
    private Array<CommandContainer> containerStack = new Array<>();
    private final CommandMapping commandMapping;
    // Script global variables by id
    private ObjectMap<String, Object> globalVariables = new ObjectMap<>();
    /**
     * Dispatched with the variable id after each set or clear.
     */
    public Signal<String> globalVariableChangedSignal = new Signal<>();


    public PScriptParser(GameScene scene) {
        // The lambda reads globals at call time, so the helper sees values set after construction.
        commandMapping = new CommandMapping(scene, v -> getGlobalVariable(v));
    }

    public void setThisObject(InteractiveGameObject object) {
        commandMapping.getHelper().setThisObject(object);
    }

    public SequenceCommand parse(InteractiveGameObject object, String script) {
        // Set before parsing because handlers resolve "this" through the helper.
        setThisObject(object);
        SequenceCommand scriptSequence = new SequenceCommand<>(null);
        currentScript = script;
        String[] lines = currentScript.split("\n");
        cleanUp(lines);
        containerStack.clear();
        containerStack.add(scriptSequence);
        parseCode();
        // Exactly one container left means every opened container was closed.
        if (containerStack.size != 1)
            throw new GdxRuntimeException("Error: Container opened but not closed before end of script.");
        // Added after parsing so the block and unblock wrap every parsed command.
        scriptSequence.prependCommand(new BlockScriptingCommand(Queries.getTacticalSimulation()));
        scriptSequence.addCommand(new UnblockScriptingCommand(Queries.getTacticalSimulation()));
        setThisObject(null);

        return scriptSequence;
    }

    /**
     * Blank and comment lines are dropped but still consume an index, so error line numbers match
     * the script's zero-based lines.
     */
    private void cleanUp(String[] scriptLinesDirty) {
        scriptLines.clear();
        for(int i = 0; i < scriptLinesDirty.length; i++) {
            String line = scriptLinesDirty[i];
            // Strip whitespace outside double-quoted strings
            line = line.replaceAll("\\s+(?=((\\\\[\\\\\"]|[^\\\\\"])*\"(\\\\[\\\\\"]|[^\\\\\"])*\")*(\\\\[\\\\\"]|[^\\\\\"])*$)", "");
            // Checked after stripping, so indented comment lines are skipped too.
            if (line.startsWith("//")) continue;
            if (line.isEmpty() || line.equals("\n")) continue;

            // Cuts a trailing comment, e.g. cmd()//note becomes cmd().
            int indexOfComment = indexOfOutsideQuotes(line, "//");
            if (indexOfComment != -1) {
                line = line.substring(0, indexOfComment);
            }
            // A "//" inside a double-quoted argument is kept.
            scriptLines.add(new CommandLine(i, line));
        }
    }

    /**
     * Backslash inside quotes skips the next character, so \" does not end the string; returns the
     * first token index outside quotes, or -1.
     */
    private static int indexOfOutsideQuotes(String line, String token) {
        boolean inQuotes = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (inQuotes && c == '\\') {
                i++;
            } else if (c == '"') {
                inQuotes = !inQuotes;
            } else if (!inQuotes && line.startsWith(token, i)) {
                return i;
            }
        }
        return -1;
    }

    private void parseCode() {
        // Read until end of document
        if (scriptLines.size == 0)
            return;

        // Handlers run immediately per line, so containers open and close in script order.
        for(int i = 0; i < scriptLines.size; i++) {
            CommandLine line = scriptLines.get(i);
            CommandInstruction token = parseLine(line);
            resolveCommand(token);
        }
    }

    /**
     * A line without "(" is a bare command name with no args.
     */
    private CommandInstruction parseLine(CommandLine line) {
        String lineContent = line.content;
        int openBracketIndex = lineContent.indexOf("(");
        if (openBracketIndex == -1) {
            // Command without arguments
            CommandInstruction instruction = new CommandInstruction(line.lineNumber, lineContent, new String[0]);
            instruction.command = lineContent;
            instruction.args = new String[0];
            return instruction;
        }
        // The first ")" ends the argument list, even one inside quotes; text after it is ignored.
        int closeBracketIndex = lineContent.indexOf(")");
        if (closeBracketIndex == -1) {
            throw new GdxRuntimeException("Syntax error on line " + line.lineNumber + ": Missing )");
        }

        String commandToken = lineContent.substring(0, openBracketIndex);
        String argsToken = lineContent.substring(openBracketIndex + 1, closeBracketIndex);
        // Splits on commas outside quotes: wait(1.5,"a,b") gives ["1.5", "\"a,b\""]; cmd() gives
        // one empty argument, not zero.
        String[] args = argsToken.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
        return new CommandInstruction(line.lineNumber, commandToken, args);
    }

    private void resolveCommand(CommandInstruction instruction) {
        // Looked up by exact command name; the handler gets this parser so it can insert commands
        // or push and pop containers.
        BiConsumer<PScriptParser, CommandInstruction> consumer = commandMapping.getMapping(instruction.command);
        if (consumer == null)
            throw new GdxRuntimeException("Error on line " + instruction.lineNumber + ": Unrecognised command " + instruction.command);
        consumer.accept(this, instruction);
    }

    public void insertCommand(Command command, CommandInstruction instruction) {
        // Only a SequenceCommand or ParallelCommand top receives the command.
        CommandContainer currentContainer = containerStack.peek();
        if (currentContainer instanceof SequenceCommand) {
            SequenceCommand sequenceCommand = (SequenceCommand)currentContainer;
            sequenceCommand.addCommand(command);
        }
        else if (currentContainer instanceof ParallelCommand) {
            ParallelCommand parallelCommand = (ParallelCommand)currentContainer;
            parallelCommand.addCommand(command);
        }
    }

    public void popContainer(CommandInstruction instruction) {
        // The closed container is inserted into its parent, the new top; closing with only the
        // root open empties the stack and throws.
        CommandContainer container = containerStack.pop();
        if (containerStack.size == 0)
            throw new GdxRuntimeException("Error on line " + instruction.lineNumber + ": Can't close container without start first.");

        if (container instanceof SequenceCommand) {
            insertCommand((SequenceCommand)container, instruction);
        }
        else if (container instanceof ParallelCommand) {
            insertCommand((ParallelCommand)container, instruction);
        }
    }

    public void addContainer(CommandContainer container) {
        // Subsequent commands go into this container until popContainer.
        containerStack.add(container);
    }

    public void setGlobalVariable(String id, Object newValue) {
        // Replaces any previous value; the signal fires after storing, so listeners read the new
        // value.
        globalVariables.put(id, newValue);
        globalVariableChangedSignal.dispatch(id);
    }

    public void clearGlobalVariable(String id) {
        globalVariables.remove(id);
        // Fires even when the id was not set.
        globalVariableChangedSignal.dispatch(id);
    }

    public Object getGlobalVariable(String id) {
        // Null when unset.
        return globalVariables.get(id, null);
    }
}
