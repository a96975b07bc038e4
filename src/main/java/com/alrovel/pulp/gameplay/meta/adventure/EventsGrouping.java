/*
 * Keeps a table of per-event flags that moves to and from CSV, one row per event and one column
 * per flag without an alias. readFromCSV builds the entries, derives the alias flags and indexes
 * entries by event id. Queries then filter the entries by flags, and setEventFlags copies an
 * entry's flags onto an event. exportCleanEventsSheet writes a flagless sheet listing every known
 * event name.
 */
package com.alrovel.pulp.gameplay.meta.adventure;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.alrovel.pulp.game.PulpHero;
import com.alrovel.pulp.gameplay.meta.ExplorationEvent;
import com.alrovel.pulp.gameplay.meta.adventure.EventsGroupingEntry.EventFlag;
import com.alrovel.pulp.gameplay.meta.event.assets.ExplorationEvents;

public class EventsGrouping {

	EventsGroupingEntry[] entries;
	/**
	 * Only readFromCSV fills this map, so setEventFlags finds nothing on a grouping built by
	 * exportCleanEventsSheet.
	 */
	private ObjectMap<String, EventsGroupingEntry> eventsGroupingById = new ObjectMap<>();

	public static void exportCleanEventsSheet(FileHandle file) {
		EventsGrouping grouping = new EventsGrouping();

		// Each entry gets only an event id with no flags set, so the exported sheet has empty flag
		// cells.
		grouping.entries = new EventsGroupingEntry[ExplorationEvents.eventNames.size];
		for (int eventIt = 0; eventIt < ExplorationEvents.eventNames.size; eventIt++) {
			grouping.entries[eventIt] = new EventsGroupingEntry();
			grouping.entries[eventIt].eventId = ExplorationEvents.eventNames.get(eventIt);
		}

		writeToCSV(grouping, file, false);
	}

	public Array<String> getEventsWithFlagsStub(EventFlag adventureFlag, EventFlag... flags) {
		return null;
	}

	public Array<EventsGroupingEntry> getEventsWithFlags(EventFlag adventureFlag, EventsGroupConfiguration.FlagsMode flagsMode, EventFlag excludeFlag, EventFlag... flags) {
		Array<EventsGroupingEntry> eventIds = new Array<>();

		for (int entryIt = 0; entryIt < entries.length; entryIt++) {
			EventsGroupingEntry entry = entries[entryIt];
			// The starting state encodes the mode. And starts matched and fails on the first
			// missing flag, while Or starts unmatched and passes on the first present flag. With
			// no flags given, And accepts every eligible entry and Or accepts none.
			boolean mismatch = flagsMode != EventsGroupConfiguration.FlagsMode.And;
			// An entry is considered only if it carries the adventure flag and lacks excludeFlag,
			// when excludeFlag is given.
			if (entry.isFlagSet(adventureFlag) && (excludeFlag == null || !entry.isFlagSet(excludeFlag))) {
				for (EventFlag flag : flags) {
					if (!entry.isFlagSet(flag) && flagsMode == EventsGroupConfiguration.FlagsMode.And) {
						mismatch = true;
						break;
					}
					if (entry.isFlagSet(flag) && flagsMode == EventsGroupConfiguration.FlagsMode.Or){
						mismatch = false;
						break;
					}
				}
				if (!mismatch) {
					eventIds.add(entry);
				}
			}
		}

		return eventIds;
	}

	public static void writeToCSV(EventsGrouping eventsGrouping, FileHandle file, boolean writeBOM) {
		StringBuilder csvBuilder = new StringBuilder();
		csvBuilder.append("EventId");
		writeDelimiter(csvBuilder);
		// header
		for (EventFlag flag : EventFlag.values()) {
			if (flag.alias == null) {
				csvBuilder.append(flag.name());
				writeDelimiter(csvBuilder);
			}
		}
		writeNewLine(csvBuilder);
		// entries
		for (EventsGroupingEntry entry : eventsGrouping.entries) {
			csvBuilder.append(entry.eventId); writeDelimiter(csvBuilder);
			for (EventFlag flag : EventFlag.values()) {
				if (flag.alias == null) {
					csvBuilder.append(entry.isFlagSet(flag) ? "x" : "");
					writeDelimiter(csvBuilder);
				}
			}
			writeNewLine(csvBuilder);
		}

		if (writeBOM) {
			// With writeBOM, the UTF-8 byte-order mark is written first, and the text is then
			// appended after it.
			file.writeBytes(new byte[]{(byte) 0xEF, (byte) 0xBB, (byte) 0xBF}, false);
			file.writeString(csvBuilder.toString(), true, "UTF-8");
		} else {
			file.writeString(csvBuilder.toString(), false, "UTF-8");
		}
	}

	private static void writeNewLine(StringBuilder buffer) {
		buffer.append("\n");
	}

	private static void writeDelimiter(StringBuilder buffer) {
		buffer.append(",");
	}

	public static EventsGrouping readFromCSV(FileHandle file) {
		final String fileContents = file.readString();
		// Java's split drops trailing empty strings, so a final newline does not add an empty row.
		// Carriage returns are stripped afterwards, which lets CRLF files parse too.
		final String[] lines = fileContents.split("\n");
		String headerLine = lines[0].replaceAll("[\\r\\n]", "");
		// The regex splits only on commas followed by an even number of quotes, so commas inside
		// quoted fields are kept. The -1 limit keeps empty trailing fields.
		final String[] header = headerLine.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);

		EventsGrouping eventsGrouping = new EventsGrouping();
		eventsGrouping.entries = new EventsGroupingEntry[lines.length - 1];

		for (int lineIt = 1; lineIt < lines.length; lineIt++) {
			String line = lines[lineIt];
			line = line.replaceAll("[\\r\\n]", "");
			final String[] splitLine = line.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
			eventsGrouping.entries[lineIt - 1] = new EventsGroupingEntry();
			eventsGrouping.entries[lineIt - 1].eventId = splitLine[0];
			for (int charIt = 1; charIt < header.length; charIt++) {
				final String token = header[charIt];
				try {
					// Header columns are matched to flags by name. A column that is not a flag
					// name, or a row shorter than the header, lands in the catch, which logs the
					// line and leaves that flag unset.
					final EventFlag flag = EventFlag.valueOf(token);
					eventsGrouping.entries[lineIt - 1].setFlag(flag, splitLine[charIt].contains("x"));
				} catch (Exception ex) {
					PulpHero.log.error("Error parsing EventsGrouping: " + line);
				}
			}
			// set non-serialize values like 'isVariation'
			for (EventFlag flag : EventFlag.values()) {
				if (flag == EventFlag.Variation && eventsGrouping.entries[lineIt -1].isFlagSet(EventFlag.Variation)) {
					eventsGrouping.entries[lineIt -1].isVariation = true;
				}
				if (flag.alias != null) {
					eventsGrouping.entries[lineIt - 1].setFlag(flag, flag.invert != eventsGrouping.entries[lineIt - 1].isFlagSet(flag.alias));
				}
			}

			// With a repeated event id, the later row wins in the map, but both rows stay in
			// entries.
			eventsGrouping.eventsGroupingById.put(eventsGrouping.entries[lineIt - 1].eventId, eventsGrouping.entries[lineIt - 1]);
		}

		return eventsGrouping;
	}

	public void setEventFlags(ExplorationEvent event) {
		// An unknown event id leaves the event's flags untouched. A known one replaces them with
		// every flag set on the entry, derived alias flags included.
		EventsGroupingEntry entry = eventsGroupingById.get(event.eventId, null);
		if (entry != null) {
			event.flags.clear();
			for (EventFlag flag : EventFlag.values()) {
				if (entry.isFlagSet(flag)) {
					event.flags.add(flag);
				}
			}
		}
	}

}
