/*
 * Callback holder for loading a Support offline: it keeps the request parameters given at
 * construction and a Support slot filled through setSupport, and subclasses receive the loaded
 * Support through onComplete.
 */
package com.obveza.fibees.activities.offline;

import lib.database.Support;

public abstract class OnOfflineLoadSupport {

    private Support support;
    private String[] parameters;


    public OnOfflineLoadSupport(String[] parameters) {
        this.parameters = parameters;
    }



    public void setSupport(Support support) {
        this.support = support;
    }

    public Support getSupport() {
        return support;
    }

    public String[] getParameters() {
        return parameters;
    }

    public abstract void onComplete(Support result);

}
