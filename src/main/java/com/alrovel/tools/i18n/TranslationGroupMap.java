/*
 * Keeps JSON-serializable rows, each an id, a row index and string columns; addRow appends,
 * findRow scans linearly by id, and getMaxRowIndex returns the largest index.
 */
package com.alrovel.tools.i18n;

import com.badlogic.gdx.json.annotations.JsonArray;
import com.badlogic.gdx.json.annotations.JsonMap;
import com.badlogic.gdx.json.annotations.JsonSerializable;
import com.badlogic.gdx.json.annotations.JsonSerialize;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;

@JsonSerializable
public class TranslationGroupMap {

    @JsonSerializable
    public static class Row {
        @JsonSerialize
        public String id;
        @JsonSerialize
        public int row;
        @JsonSerialize(map = @JsonMap(map = ObjectMap.class, key = String.class, value = String.class))
        public ObjectMap<String, String> columns = new ObjectMap<>(0);
    }

    @JsonSerialize(array = @JsonArray(Row.class))
    public Array<Row> rows = new Array<>(0);

    /**
     * Duplicate ids are not checked, so findRow then returns the first match.
     */
    public Row addRow(String id, int row) {
        Row r = new Row();
        r.id = id;
        r.row = row;
        rows.add(r);
        return r;
    }

    public Row findRow(String id) {
        for (Row row : rows) {
            // A stored row with a null id throws here.
            if (row.id.equals(id))
                return row;
        }
        return null;
    }

    public int getMaxRowIndex() {
        // Starting at zero means an empty list, or only negative indices, yields 0.
        int max = 0;
        for (Row row : rows) {
            max = Math.max(max, row.row);
        }
        return max;
    }

}
