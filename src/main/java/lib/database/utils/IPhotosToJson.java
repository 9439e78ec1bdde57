/*
 * Contract for building one JSONObject from a photo's file name, data and type.
 */
package lib.database.utils;

import org.json.JSONObject;

public interface IPhotosToJson {
    JSONObject toJsonPhoto(String nameFile, String data, String type);
}
