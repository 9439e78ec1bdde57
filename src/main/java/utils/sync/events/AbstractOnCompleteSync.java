/*
 * Callback pair through which a sync task reports success or failure.
 */
package utils.sync.events;

public abstract class AbstractOnCompleteSync
{
    public abstract void onSuccess();
    public abstract void onError();
}
