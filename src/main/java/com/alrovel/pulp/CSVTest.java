/*
 * A small runnable check of the CSV field annotations. It fills an Array with 20 rows of an
 * inheriting class and passes them, together with a file handle for test.csv in the working
 * directory, to CSVSerializer.read.
 */
package com.alrovel.pulp;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.alrovel.game.util.csv.CSVSerialize;
import com.alrovel.game.util.csv.CSVSerializer;

public class CSVTest {

    public enum TestEnum {
        AhWhat,
        OhNo
    }

    public static class ChildClass {

        @CSVSerialize(sortIndex = 0)
        int x = 2;

        @CSVSerialize(sortIndex = 1)
        int y = 4;
    }

    /**
     * Each annotated field carries a sortIndex, with name overriding the column label where given;
     * ohoh carries no sortIndex, and aVec nests a ChildClass that has its own annotated fields.
     */
    public static class TestCSVClass {
        @CSVSerialize(isIdField = true, sortIndex = 0)
        String id;

        @CSVSerialize(name = "numberOf", sortIndex = 1)
        int number;

        @CSVSerialize(sortIndex = 3)
        float aFloat;

        @CSVSerialize(name = "vec", sortIndex = 2)
        public ChildClass aVec = new ChildClass();

        @CSVSerialize
        public TestEnum ohoh = TestEnum.AhWhat;
    }

    /**
     * Adds anotherString at sortIndex 4 on top of every annotated field it inherits from
     * TestCSVClass.
     */
    public static class TestCSVClassInherit extends TestCSVClass {

        @CSVSerialize(sortIndex = 4)
        String anotherString;
    }

    public static void main(String[] args) {
        Array<TestCSVClassInherit> aTable = new Array<>();

        // Row i gets id "id_i", number i and aFloat i * 1.5, so row 3 holds 4.5; aVec and ohoh
        // keep their field defaults.
        for (int i = 0; i < 20; ++i) {
            TestCSVClassInherit test = new TestCSVClassInherit();
            test.id = "id_" + i;
            test.aFloat = i * 1.5f;
            test.number = i;
            test.anotherString = "Test it! " + i;

            aTable.add(test);
        }

        CSVSerializer.read(new FileHandle("test.csv"), aTable, TestCSVClassInherit.class);
    }
}
