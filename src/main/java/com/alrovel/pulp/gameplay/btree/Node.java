/*
 * Base of the behaviour tree. Each node runs against a GameEvent and returns a NodeStatus. The
 * success, failure and running helpers both return a status and record it as the last status,
 * which stays readable until reset or setLastStatus changes it.
 */
package com.alrovel.pulp.gameplay.btree;

import com.badlogic.gdx.function.Function;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.alrovel.pulp.gameplay.events.GameEvent;

@JsonSerializable(dynamic=true)
public abstract class Node {

    public enum NodeStatus
    {
        Success, Failure, Running;

        /**
         * Only Success turns into Failure. Failure and Running both become Success, so inverting
         * Running does not keep it running.
         */
        NodeStatus invert()
        {
            if(this == Success) return Failure;
            return Success;
        }
    }

    private Object agent;
    private NodeStatus lastStatus;

    public abstract NodeStatus run(GameEvent event);

    protected <T> NodeStatus map(GameEvent event, Class<T> filtClass, Function<T, NodeStatus> func)
    {
        // Compares exact classes, so an event whose class is a subclass of filtClass still yields
        // Failure. The result of func is returned without being stored as the last status.
        if(!event.getClass().equals(filtClass))
            return NodeStatus.Failure;
        else
            return func.apply((T)event);
    }

    public void reset()
    {
        lastStatus = null;
    }


    public void setAgent(Object newAgent)
    {
        agent = newAgent;
    }
    public Object getAgent()
    {
        return agent;
    }

    public NodeStatus getLastStatus()
    {
        return lastStatus;
    }
    public void setLastStatus(NodeStatus newLastStatus)
    {
        lastStatus = newLastStatus;
    }

    public String toString()
    {
        return "Node";
    }


    protected NodeStatus success()
    {
        lastStatus = NodeStatus.Success;
        return NodeStatus.Success;
    }

    protected NodeStatus failure()
    {

        lastStatus = NodeStatus.Failure;
        return NodeStatus.Failure;
    }

    protected NodeStatus running()
    {
        lastStatus = NodeStatus.Running;
        return NodeStatus.Running;
    }


}
