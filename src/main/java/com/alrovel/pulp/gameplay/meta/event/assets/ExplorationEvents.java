/*
 * Loads exploration events from JSON files, grouped into named sets by subfolder, and answers
 * lookups by set and event name. loadAll fills the static set map from each directory under
 * config/events, builds a sorted list of every loaded event name, and registers that list as the
 * Events drop-down source. getEvent looks in one set, findEvent searches all sets, and
 * findEventCloned returns a copy of the match from getClone. loadAll must run before any lookup,
 * or every lookup returns null.
 */
package com.alrovel.pulp.gameplay.meta.event.assets;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.game.ui.properties.factories.DropDownListPropertyFactory;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.utils.PathResolver;

public class ExplorationEvents
{
	/**
	 * Holds the events of one folder, keyed by file name without its extension.
	 */
	private static class Set
	{
		private ObjectMap<String, ExplorationEvent> events = new ObjectMap<>();
	}

	private static ObjectMap<String, Set> eventSets = new ObjectMap<>();

	public static Array<String> eventNames;

	public static void loadAll()
	{
		int count = 0;
		FileHandle root = PathResolver.resolveAssetFile("config/events");
		FileHandle[] folders = root.list();
		// Only directories become sets, so JSON files lying directly in config/events are not
		// loaded.
		for (FileHandle folder : folders)
		{
			if (folder.isDirectory())
			{
				Set set = new Set();
				eventSets.put(folder.name(), set);
				// The total of events actually loaded also caps how many names are collected
				// below.
				count += loadAll(set, folder);
			}
		}

		int index = 0;
		eventNames = new Array<>();
		// Names from every set go into one flat list, so a name used in two folders appears twice.
		for (ObjectMap.Entry<String, Set> eventSet : eventSets)
		{
			ObjectMap.Keys<String> entriesIt = eventSet.value.events.keys().iterator();
			while (entriesIt.hasNext() && index < count)
			{
				eventNames.add(entriesIt.next());
				index++;
			}
		}

		eventNames.sort();
		// The supplier reads eventNames each time it is called rather than copying it now.
		DropDownListPropertyFactory.DropDownSuppliers
				.addSupplier(DropDownListPropertyFactory.DropDownSuppliers.ListType.Events,
						() -> eventNames.toArray(String.class));
	}

	private static int loadAll(Set set, FileHandle folder)
	{
		int count = 0;
		FileHandle[] files = folder.list("json");
		for (FileHandle file : files)
		{
			ExplorationEvent event = ExplorationEvent.readFromJson(file);
			// Files for which readFromJson returns null are skipped and not counted.
			if (event != null)
			{
				PulpHero.eventsGrouping.setEventFlags(event);
				set.events.put(file.nameWithoutExtension(), event);
				count++;
			}
		}

		return count;
	}

	public static ExplorationEvent getEvent(String setName, String eventName)
	{
		Set set = eventSets.get(setName);
		if (set != null)
		{
			return set.events.get(eventName, null);
		}

		return null;
	}

	public static ExplorationEvent findEvent(String eventName)
	{
		// ObjectMap is hash-ordered, so when several sets hold the same name, which one wins is
		// not tied to folder order.
		for (String setName : eventSets.keys())
		{
			ExplorationEvent event = getEvent(setName, eventName);
			if (event != null)
			{
				return event;
			}
		}

		return null;
	}

	public static ExplorationEvent findEventCloned(String eventName)
	{
		return findEventCloned(eventName, null);
	}

	/**
	 * The seed array goes straight to getClone; the one-argument form passes null.
	 */
	public static ExplorationEvent findEventCloned(String eventName, long[] seed)
	{
		ExplorationEvent event = findEvent(eventName);
		if (event != null)
		{
			return event.getClone(seed);
		}
		return null;
	}
}
