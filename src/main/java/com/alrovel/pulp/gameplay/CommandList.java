/*
 * An ordered list of commands that can remove or collect the commands of one exact class,
 * optionally descending into container children, and can hand one timeline to each top-level
 * entry.
 */
package com.alrovel.pulp.gameplay;

import com.badlogic.gdx.utils.Array;
import com.alrovel.pulp.gameplay.commands.Command;
import com.alrovel.pulp.gameplay.commands.CommandContainer;

public class CommandList extends Array<Command> {
    /**
     * Result list reused by filter: each call clears and refills it, so a list returned earlier is
     * overwritten by the next filter call on this same list.
     */
    private CommandList tmp;


    public void cull(Class<? extends Command> clazz, boolean recursive) {
        for (int i = 0; i < size; i++) {
            Command command = get(i);
            // The match is on the exact runtime class, so subclasses of clazz are kept.
            if (command.getClass() == clazz) {
                removeIndex(i);
                // Steps back so that the element shifted into slot i is checked next.
                i--;
            }

            if (recursive)
                if (command instanceof CommandContainer) {
                    CommandContainer container = (CommandContainer) command;
                    container.getChildren().cull(clazz, recursive);
                }
        }
    }

    public CommandList filter(Class<? extends Command> clazz, boolean recursive) {
        if (tmp == null)
            tmp = new CommandList();

        tmp.clear();

        for (int i = 0; i < size; i++) {
            Command command = get(i);

            if (command.getClass() == clazz)
                tmp.add(command);

            if (recursive)
                if (command instanceof CommandContainer) {
                    CommandContainer container = (CommandContainer) command;
                    // Each child list fills its own reused result list, and the contents of that
                    // list are copied into this one.
                    CommandList filteredChildren = container.getChildren().filter(clazz, recursive);
                    tmp.addAll(filteredChildren);
                }
        }

        return tmp;
    }

    public void setTimeline(TimeLine timeline) {
        for (int i = 0; i < size; i++) {
            Command command = get(i);

            command.setTimeLine(timeline);
        }
    }
}
