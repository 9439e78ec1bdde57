/*
 * Callback holder for loading a Crit offline: it keeps the request parameters given at
 * construction and a Crit slot, and subclasses receive the loaded Crit through onComplete.
 */
package com.obveza.fibees.activities.offline;

import lib.database.Crit;

public abstract class OnOfflineLoadCrit {

    private Crit crit;
    private String[] parameters;


    public OnOfflineLoadCrit(String[] parameters) {
        this.parameters = parameters;
    }



    public void setCrit(Crit crit) {
        this.crit = crit;
    }

    public Crit getCrit() {
        return crit;
    }

    public String[] getParameters() {
        return parameters;
    }

    public abstract void onComplete(Crit result);

}
