/*
 * Abstract completion handler for support synchronisation events.
 */
package com.obveza.fibees.activities.supports.lib;

import utils.sync.events.AbstractOnCompleteSync;

public abstract class OnCompleteSyncSupport extends AbstractOnCompleteSync {
}
