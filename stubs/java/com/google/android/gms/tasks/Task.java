// Stand-in for Firebase messaging: Google Play services and a Firebase project are not on this machine; keeps what the app gives it so a run can read it.
package com.google.android.gms.tasks;

public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

}
