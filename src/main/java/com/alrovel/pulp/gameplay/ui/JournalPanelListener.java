/*
 * Callbacks through which the journal panel asks whether views may open and reports when one
 * closes.
 */
package com.alrovel.pulp.gameplay.ui;

public interface JournalPanelListener {

    boolean tryShowJournal();
    boolean tryShowCodex();
    boolean tryShowAchievements();
    boolean canShowJournal();
    boolean onClickJournalButton();
    void onCloseJournalPanel();

}
