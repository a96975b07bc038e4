package com.alrovel.game.util.csv;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.alrovel.pulp.CSVTest;
import com.alrovel.pulp.CSVTest.TestCSVClassInherit;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Reads the CSVTest program's input file into the rows that program builds.
 */
class CSVSerializerTest {

    @TempDir
    Path dir;

    @Test
    void readsRowsByIdAndWritesThemBackUnchanged() throws ReflectiveOperationException {
        Field id = CSVTest.TestCSVClass.class.getDeclaredField("id");
        id.setAccessible(true);
        Array<TestCSVClassInherit> table = new Array<>();
        for (int i = 0; i < 20; ++i) {
            TestCSVClassInherit row = new TestCSVClassInherit();
            id.set(row, "id_" + i);
            table.add(row);
        }
        TestCSVClassInherit first = table.first();

        FileHandle csv = new FileHandle("gdx/core/assets/test.csv");
        CSVSerializer.read(csv, table, TestCSVClassInherit.class);

        // id_0, id_3 and id_19 are updated in place, the other rows are gone, id_new is appended
        assertEquals(4, table.size);
        assertSame(first, table.first());
        assertEquals(CSVTest.TestEnum.OhNo, first.ohoh);
        assertEquals("id_new", id.get(table.peek()));

        // every cell landed in its field: writing the rows gives the file again
        FileHandle copy = new FileHandle(dir.resolve("copy.csv").toFile());
        CSVSerializer.write(copy, table, TestCSVClassInherit.class);
        assertEquals(csv.readString("UTF-8"), copy.readString("UTF-8"));
    }
}
