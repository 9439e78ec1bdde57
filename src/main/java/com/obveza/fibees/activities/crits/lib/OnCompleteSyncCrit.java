/*
 * Abstract sync-completion type for crits that adds nothing to its parent.
 */
package com.obveza.fibees.activities.crits.lib;

import utils.sync.events.AbstractOnCompleteSync;

public abstract class OnCompleteSyncCrit extends AbstractOnCompleteSync {
	
}
