/*
 * Lets an item report integer attributes named by an enum, resolved for an owning entity.
 */
package com.alrovel.pulp.gameplay.objects;

public interface ItemAttributes<E extends Enum<E>>
{
    public int getItemAttribute(Entity owner, E attribute);
    public E[] getItemAttributeValues();

    /**
     * The name lookup ignores case, so "range" finds Range, and an unknown name gives 0.
     */
    public default int getItemAttribute(Entity owner, String attrName)
    {
        for(E enu : getItemAttributeValues())
        {
            if(enu.name().equalsIgnoreCase(attrName))
                return getItemAttribute(owner, enu);
        }

        return 0;
    }
}
