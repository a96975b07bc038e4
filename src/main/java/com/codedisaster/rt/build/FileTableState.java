package com.codedisaster.rt.build;

/**
 * Per-run state of a file table entry. Only LAST_SEEN and ADDED entries are evaluated; the others
 * are final for the run.
 */
enum FileTableState {

	// initial state at file table load
	LAST_SEEN,

	// modification state after check()
	UNCHANGED, CHANGED, ADDED, DELETED

}
