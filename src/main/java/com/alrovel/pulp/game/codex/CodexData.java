/*
 * JSON model of the codex, made of groups of entries in which "break" entries force a page break.
 * The Group page methods walk the entries with the same rule: a page ends after entriesPerPage
 * real entries, or at a break that follows at least one entry on the current page. A break right
 * after a full page or after another break adds no page.
 */
package com.alrovel.pulp.game.codex;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.json.AnnotatedJson;
import com.badlogic.gdx.json.AnnotatedJsonObject;
import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeExceptionWithLog;
import com.alrovel.pulp.game.PulpHero;

import java.io.IOException;

@JsonSerializable
public class CodexData {

    @JsonSerializable
    public static class Group {
        @JsonSerialize
        public String id;
        @JsonSerialize
        public String locaId;
        @JsonSerialize(array = @JsonArray(Entry.class))
        Array<Entry> entries;

        public int getNumEntries() {
            return entries.size;
        }

        /**
         * Break entries are skipped before comparing, so their id is never read.
         */
        public int getEntryIndex(String id) {
            for (int i = 0; i < entries.size; i++) {
                Entry entry = entries.get(i);
                if (!entry.pageBreak && entry.id.equals(id)) {
                    return i;
                }
            }
            return -1;
        }

        public boolean containsEntry(String id) {
            return getEntryIndex(id) >= 0;
        }

        /**
         * Example with 2 per page and entries A, B, break, C: A and B fill page 0, the break adds
         * nothing because idx is 0, and C starts the next page, so the result is 1 + 1 = 2.
         */
        public int getNumPages(int entriesPerPage) {
            int pages = 0, idx = 0;
            for (Entry entry : entries) {
                if (entry.pageBreak) {
                    if (idx != 0) ++pages;
                    idx = 0;
                } else {
                    ++idx;
                    if (idx == entriesPerPage) {
                        ++pages;
                        idx = 0;
                    }
                }
            }
            return pages + 1;
        }

        /**
         * Counts the pages completed by the entries before entryIdx, with breaks counted as
         * entries, which gives the zero-based page of that entry. With 2 per page and A, B, break,
         * C, entryIdx 3 walks A, B and the break and returns 1.
         */
        public int getPageForEntry(int entryIdx, int entriesPerPage) {
            int pages = 0, idx = 0;
            for (Entry entry : entries) {
                if (entryIdx == 0) break;
                --entryIdx;
                if (entry.pageBreak) {
                    if (idx != 0) ++pages;
                    idx = 0;
                } else {
                    ++idx;
                    if (idx == entriesPerPage) {
                        ++pages;
                        idx = 0;
                    }
                }
            }
            return pages;
        }

        /**
         * Returns the index of the first non-break entry once the page count reaches page. If page
         * lies past the end, the result is entries.size.
         */
        public int getFirstEntryOnPage(int page, int entriesPerPage) {
            int pages = 0, idx = 0, entryIdx = 0;
            for (Entry entry : entries) {
                // Breaks at the start of the target page are passed over and not returned.
                if (page == pages && !entry.pageBreak) break;
                ++entryIdx;
                if (entry.pageBreak) {
                    if (idx != 0) ++pages;
                    idx = 0;
                } else {
                    ++idx;
                    if (idx == entriesPerPage) {
                        ++pages;
                        idx = 0;
                    }
                }
            }
            return entryIdx;
        }

        /**
         * Returns the entry at firstEntryIdx + offset, or null if the list ends or a break comes
         * at or before it.
         */
        public Entry getEntryOnPage(int offset, int firstEntryIdx, int entriesPerPage) {
            Entry entry = null;
            for (int i = 0; i < entriesPerPage; i++) {
                int idx = firstEntryIdx + i;
                if (idx >= entries.size) {
                    return null;
                }
                entry = entries.get(idx);
                if (entry.pageBreak) {
                    return null;
                }
                if (i == offset) {
                    break;
                }
            }
            return entry;
        }
    }

    @JsonSerializable
    public static class Entry implements AnnotatedJsonObject {
        @JsonSerialize
        public String id;
        @JsonSerialize
        public int indent = 0;
        @JsonSerialize(name = "break")
        boolean pageBreak = false;

        /**
         * Not serialized; derived from id in onJsonRead.
         */
        public CodexType type;

        @Override
        public void onJsonWrite() {}

        @Override
        public void onJsonRead() {
            // A missing or unmatched id, as on break entries, yields Unknown.
            type = CodexType.byName(id);
        }
    }

    @JsonSerialize(array = @JsonArray(Group.class))
    public Array<Group> groups;

    public static CodexData readJson(FileHandle path) {
        try {
            return AnnotatedJson.read(path, CodexData.class, json -> {
            });
        } catch (IOException e) {
            throw new GdxRuntimeExceptionWithLog(PulpHero.log, "Error reading codex definitions from {}", path.path());
        }
    }
}
