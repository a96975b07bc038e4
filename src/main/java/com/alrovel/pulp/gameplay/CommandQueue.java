/*
 * Plays a timeline of commands in order. In normal mode each act call moves every due command into
 * the active set, updates the active commands, then removes finished ones and announces them to
 * the timeline listeners. Interrupted mode only updates the active set and pauses once all of it
 * has finished. reverseTo and skipTo move index backward or forward, reversing or finishing
 * commands on the way, and leave the queue paused until resumeExecution restores normal play.
 */
package com.alrovel.pulp.gameplay;

import com.alrovel.pulp.gameplay.commands.Command;

public class CommandQueue {
    private CommandList timelineCommands;
    private CommandList currentCommands;
    private String queueName;
    private TimeLine timeLine;

    /**
     * Position of the next timeline command to start; every entry before it has already been moved
     * into the active set.
     */
    private int index = 0;
    private ExecutionMode executionMode = ExecutionMode.Normal;

    public CommandQueue(String queueName, TimeLine timeLine) {
        this.timeLine = timeLine;
        this.queueName = queueName;

        timelineCommands = new CommandList();
        currentCommands = new CommandList();
    }


    public void enqueueCommand(Command command) {
        timelineCommands.add(command);
        command.setTimeLine(timeLine);
    }

    public void act(float deltaTime) {
        if (executionMode == ExecutionMode.Normal)
            actNormal(deltaTime);
        else
        if (executionMode == ExecutionMode.Interrupted)
            actInterrupted(deltaTime);
    }

    private void actNormal(float deltaTime) {
        if (index <= timelineCommands.size -1) {
            boolean keepAdding = true;
            while (keepAdding) {
                Command command = timelineCommands.get(index);

                // An untouched command starts at once, whatever its begin time; any other waits
                // until simulationTime reaches its begin. The loop stops at the first command that
                // is not due, so entries after it wait even if they are due.
                if (command.isUntouched() || command.getExecutionBegin() <= timeLine.simulationTime) {
                    currentCommands.add(command);
                    index++;

                    // Stopping at the end keeps get(index) within range on the next pass.
                    if (index >= timelineCommands.size)
                        keepAdding = false;
                }
                else {
                    keepAdding = false;
                }
            }
        }

        for (int i = 0; i < currentCommands.size; i++) {
            Command command = currentCommands.get(i);
            command.update(deltaTime);

            if (command.isFinished()) {
                // Removal shifts later entries down, so i is decremented to visit the one that
                // moved into this slot.
                currentCommands.removeIndex(i);
                i--;

                // Listeners are notified in the same frame in which the command finishes.
                for (TimeLineListener listener : timeLine.listeners)
                    listener.onFinished(command);

                if (Command.printDebugInfo)
                    GameData.logger.info("[" + timelineCommands.indexOf(command, true) + "] Finished " + command.toString() + " in " + command.getDuration());
            }
        }
    }

    private void actInterrupted(float deltaTime) {
        boolean allFinished = true;
        for (int i = 0; i < currentCommands.size; i++) {
            Command command = currentCommands.get(i);
            command.update(deltaTime);

            if (!command.isFinished())
                allFinished = false;
        }

        // Pauses only after every active command reports finished; an empty active set pauses on
        // the first call.
        if (allFinished) {
            pauseExecution();
        }
    }


    public void reverseTo(float timestamp) {
        // If every command has been started, index points past the end, so it is pulled back onto
        // the last entry before get is called.
        if (index >= timelineCommands.size)
            index = timelineCommands.size - 1;

        GameData.logger.info("Reverse start:" + index);
        boolean keepReversing = true;
        while (keepReversing) {
            Command command = timelineCommands.get(index);

            // Walks backward, reversing each command whose begin time is at or after timestamp.
            // For example, with begin times 0, 2 and 5, index 2 and timestamp 2, the walk reverses
            // entries 2 and 1 and stops at index 0.
            if (command.getExecutionBegin() >= timestamp) {
                GameData.logger.info("[" + index + "] Reversing " + command.toString() + " execBegin:" + command.getExecutionBegin());

                command.reverse();
                index--;
                // After reversing entry 0 the walk ends with index held at 0 instead of -1.
                if (index < 0) {
                    index = 0;
                    keepReversing = false;
                }
            }
            else {
                keepReversing = false;
            }
        }

        GameData.logger.info("Reverse end:" + index);
        pauseExecution();
    }

    public void skipTo(float timestamp) {
        if (index >= timelineCommands.size)
            index = timelineCommands.size - 1;

        GameData.logger.info("Skip start:" + index);
        boolean keepSkipping = true;
        while (keepSkipping) {
            Command command = timelineCommands.get(index);

            // Walks forward, finishing each command whose end time is at or before timestamp.
            // Reaching the end leaves index on the last entry.
            if (command.getExecutionEnd() <= timestamp) {
                GameData.logger.info("[" + index + "] Skipping " + command.toString() + " execEnd:" + command.getExecutionEnd());
                command.finish();
                index++;
                if (index >= timelineCommands.size) {
                    index = timelineCommands.size - 1;
                    keepSkipping = false;
                }
            }
            else {
                keepSkipping = false;
            }
        }

        GameData.logger.info("Skip end: " + index);
        // Like reverseTo, skipTo ends paused, so the caller must call resumeExecution to continue.
        pauseExecution();
    }

    public void pauseExecution() {
        setExecutionMode(ExecutionMode.Paused);
    }

    public void resumeExecution() {
        setExecutionMode(ExecutionMode.Normal);

        // Keeps index non-negative before normal play reads timeline entries.
        if (index < 0)
            index = 0;

        for (int i = 0; i < currentCommands.size; i++) {
            Command command = currentCommands.get(i);
            command.resume();
        }
    }

    public void interrupt() {
        setExecutionMode(ExecutionMode.Interrupted);

        for (int i = 0; i < currentCommands.size; i++) {
            Command command = currentCommands.get(i);
            command.interrupt();
        }
    }

    public void branchExecution() {
        for (int i = 0; i < currentCommands.size; i++) {
            Command command = currentCommands.get(i);
            command.branch();
        }

        // Drops every timeline entry that has not started yet, so later enqueues follow directly
        // after the started commands.
        while (timelineCommands.size > index)
            timelineCommands.pop();
    }


    private void setExecutionMode(ExecutionMode mode) {
        // Only real mode changes are stored and logged.
        if (executionMode != mode) {
            executionMode = mode;

            GameData.logger.info("Queue ExecutionMode: " + mode);
        }
    }


    public ExecutionMode getExecutionMode() {
        return executionMode;
    }


    public CommandList getTimelineCommands() {
        return timelineCommands;
    }


    public boolean isExecutingComands() {
        // In interrupted mode finished commands stay in the active set, so this can remain true
        // after they have all finished.
        if (currentCommands.size > 0)
            return true;

        return false;
    }


    @Override
    public String toString() {
        return queueName;
    }

}
