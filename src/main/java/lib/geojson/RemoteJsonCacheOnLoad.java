/*
 * Receives the JSON loaded by RemoteJsonCacheAsync, or null when loading failed.
 */
package lib.geojson;

import org.json.JSONObject;

public abstract class RemoteJsonCacheOnLoad {

    public abstract void onLoad(JSONObject json);

}
