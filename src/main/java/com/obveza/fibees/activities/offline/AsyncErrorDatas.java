/*
 * Holds a pair of support and crit light arrays. The constructor takes supports first, then crits,
 * and the getters return the stored arrays as given.
 */
package com.obveza.fibees.activities.offline;

import lib.database.CritLight;
import lib.database.SupportLight;

public class AsyncErrorDatas {
	
	private CritLight[] critsLight;
	private SupportLight[] supportsLight;
	
	public AsyncErrorDatas(SupportLight[] supportsLight, CritLight[] critsLight) {
		this.critsLight = critsLight;
		this.supportsLight = supportsLight;
	}
	
	public CritLight[] getCritsLight() { return this.critsLight; }
	public SupportLight[] getSupportsLight() { return this.supportsLight; }
}
