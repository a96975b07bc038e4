/*
 * Copies a bag holding 10 of "scrap" into a fresh bag, adds 5 to the copy, and checks the copy
 * totals 15 while the original still totals 10, so the two share no contents.
 */
package com.alrovel.pulp.gameplay.objects.inventory;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TrashbagTest {

    @Test
    void whatIsAddedToACopyStaysOutOfTheOriginal() {
        Trashbag original = new Trashbag();
        original.addItem("scrap", 10);
        Trashbag copy = new Trashbag();
        original.copyTo(copy);

        copy.addItem("scrap", 5);

        assertEquals(15, copy.getTotalValue());
        assertEquals(10, original.getTotalValue());
    }
}
