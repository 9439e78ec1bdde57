/*
 * Holds two photo-app switches in the parameters table of Parameters.db, stored as 1 or 0
 * integers. saveToDb always writes row id 1, and getCurrent reads that same row back. When nothing
 * has been saved yet, getCurrent returns both switches enabled.
 */
package lib.database;

import android.content.ContentValues;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

public class Parameters {
    public boolean customPhotoApp;
    public boolean customPhotoAppTimestamp;

    public Parameters(boolean customPhotoApp, boolean customPhotoAppTimestamp)
    {
        this.customPhotoApp = customPhotoApp;
        this.customPhotoAppTimestamp = customPhotoAppTimestamp;
    }

    public Parameters(SQLiteResponse response)
    {
        this.fromDatabase(response);
    }

    public void fromDatabase(SQLiteResponse response) {
        // Only the stored value 1 reads as true; 0 or any other integer gives false.
        this.customPhotoApp = response.getInt("custom_photo_app")==1;
        this.customPhotoAppTimestamp = response.getInt("custom_photo_app_timestamp")==1;
    }

    /**
     * Always returns an object. If row 1 is missing, it returns the defaults true and true, which
     * are not written to the table until saveToDb is called.
     */
    public static Parameters getCurrent() {
        Parameters parameters = Parameters.getByIdFromDb(1);

        if(parameters == null)
        {
            parameters = new Parameters(true, true);
        }

        return parameters;
    }

    public static Parameters getByIdFromDb(int id) {
        // Uses a clause such as id='1', closes the response on both paths, and returns null when
        // there is no match.
        SQLiteResponse response = databaseHelper.getRows("id='" + String.valueOf(id) + "'","id asc");

        if(response.moveToFirst())
        {
            Parameters parameters = new Parameters(response);
            response.close();
            return parameters;
        }
        else
        {
            response.close();
            return null;
        }
    }

    public static Parameters[] getAllFromDb() {
        return Parameters.getFromDb(null);
    }

    public static Parameters[] getFromDb(String sql) {
        // The array length comes from getCount, so every row in ascending id order fills one slot.
        SQLiteResponse response = databaseHelper.getRows(sql,"id ASC");
        Parameters[] parameters = new Parameters[response.getCount()];

        int i = 0;
        while(response.moveToNext()) {
            Parameters itemParameters = new Parameters(response);

            parameters[i] = itemParameters;
            i++;
        }
        response.close();
        return parameters;
    }

    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
    }

    public void saveToDb() {
        ContentValues values = new ContentValues();
        // The id is fixed here rather than taken from a field, so every save targets the row that
        // getCurrent reads.
        values.put("id", 1);
        // Booleans become 1 or 0 to fit the INT(1) columns, and fromDatabase reverses this.
        values.put("custom_photo_app", customPhotoApp?1:0);
        values.put("custom_photo_app_timestamp", customPhotoAppTimestamp?1:0);
        databaseHelper.saveRow(values);
    }

    private static Parameters.DatabaseHelper databaseHelper = new Parameters.DatabaseHelper();

    public static class DatabaseHelper extends SQLiteHelper {

        DatabaseHelper() {
            super("Parameters.db", "parameters", "id INT PRIMARY KEY, custom_photo_app INT(1) NOT NULL, custom_photo_app_timestamp INT(1) NOT NULL");
        }
    }

}
