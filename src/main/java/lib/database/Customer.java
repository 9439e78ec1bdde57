/*
 * Holds one customer's short name, long name and url, filled either from JSON through fromJson or
 * from an SQLite row through fromDatabase, and written back through saveToDb. saveToDb always
 * writes id 1 and getCurrent always reads id 1, so the table works as a single current-customer
 * slot. When that row is absent, getCurrent returns a customer with empty fields. Customers sort
 * and display by longName.
 */
package lib.database;

import android.content.ContentValues;

import com.obveza.fibees.ControllerActivity;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class Customer implements Comparable
{
    //<editor-fold desc="Customer">

    //<editor-fold "Attributes">
    public String shortName;
    public String longName;
    public String url;
    //</editor-fold>

    //<editor-fold "Methods">
    @Override
    public int compareTo(Object o)
    {
        // The cast has no check, so a non-Customer argument throws ClassCastException, and a null
        // longName on this object throws NullPointerException; ordering is case-sensitive String
        // order on longName only.
        Customer compare = (Customer) o;
        return this.longName.compareTo(compare.longName);
    }

    @Override
    public String toString()
    {
        return this.longName;
    }
    //</editor-fold>

    // </editor-fold>

    //<editor-fold desc="Constructor">
    public Customer(String shortName, String longName, String url)
    {
        this.shortName = shortName;
        this.longName = longName;
        this.url = url;
    }
    //</editor-fold>

    //<editor-fold desc="JSON relative">
    public Customer(JSONObject valuesAsJson)
    {
        fromJson(valuesAsJson);
    }

    public void fromJson(JSONObject valuesAsJson)
    {
        // Keys are read in order, so if a later key is missing the earlier fields keep their new
        // values and the rest stay as they were, null on a fresh instance built from JSON. The
        // error is logged and printed, not rethrown, so the caller gets a partly filled object.
        try
        {
            this.shortName = valuesAsJson.getString("short_name");
            this.longName = valuesAsJson.getString("long_name");
            this.url = valuesAsJson.getString("url");
        }
        catch (JSONException e)
        {
            ControllerActivity.createLogFileStatically("Database.Customer", e);
            e.printStackTrace();
        }

    }
    //</editor-fold>

    //<editor-fold desc="Database management">

    //<editor-fold desc="Database attributes">
    private static DatabaseHelper databaseHelper = new DatabaseHelper();
    //</editor-fold>

    //<editor-fold desc="Database methods">

    //<editor-fold desc="Constructors for create from database">
    public Customer(SQLiteResponse valuesAsSQLiteResponse)
    {
        fromDatabase(valuesAsSQLiteResponse);
    }

    public void fromDatabase(SQLiteResponse valuesAsSQLiteResponse)
    {
        this.shortName = valuesAsSQLiteResponse.getString("short_name");
        this.longName = valuesAsSQLiteResponse.getString("long_name");
        this.url = valuesAsSQLiteResponse.getString("url");
    }
    //</editor-fold>

    //<editor-fold desc="CRUD">
    public static Customer getCurrent()
    {
        // Row 1 is the only row saveToDb ever writes.
        Customer element = getByIdFromDb(1);
        if(element == null)
        {
            // Empty strings rather than null let toString and compareTo work on the placeholder.
            return new Customer("","","");
        }
        return element;
    }

    public static Customer getByIdFromDb(int id)
    {
        String where = "id='" + String.valueOf(id) + "'";
        String order = "id asc";

        SQLiteResponse sqLiteResponse = databaseHelper.getRows(where, order);

        // A miss returns null; the response is closed on both branches.
        if (sqLiteResponse.moveToFirst())
        {
            Customer element = new Customer(sqLiteResponse);
            sqLiteResponse.close();
            return element;
        }
        else
        {
            sqLiteResponse.close();
            return null;
        }
    }

    public static Customer[] getAllFromDb()
    {
        return getFromDb(null);
    }

    public static Customer[] getFromDb(String where)
    {
        String order = "id ASC";

        SQLiteResponse sqLiteResponse = databaseHelper.getRows(where, order);

        // The array is sized from the row count before the loop, and each moveToNext fills the
        // next slot; a query with no matches gives an empty array, not null.
        Customer[] results = new Customer[sqLiteResponse.getCount()];

        int i = 0;
        while (sqLiteResponse.moveToNext())
        {
            results[i] = new Customer(sqLiteResponse);
            i++;
        }

        sqLiteResponse.close();

        return results;
    }

    public static void deleteAllFromDb()
    {
        databaseHelper.truncateTable();
    }

    public void saveToDb()
    {
        ContentValues values = new ContentValues();

        // The id is fixed at 1, so every save targets the same row that getCurrent reads,
        // whichever customer is being saved.
        values.put("id", 1);
        values.put("short_name", shortName);
        values.put("long_name", longName);
        values.put("url", url);

        databaseHelper.saveRow(values);
    }
    //</editor-fold>

    //</editor-fold>

    //<editor-fold desc="Database creation query">
    public static class DatabaseHelper extends SQLiteHelper
    {
        DatabaseHelper()
        {
            super(
                    "Customer.db",
                    "customers",
                    "id INT PRIMARY KEY, short_name VARCHAR(150) NOT NULL, long_name VARCHAR(150) NOT NULL, url VARCHAR(150) NOT NULL",
                    new String[0]
            );
        }
    }
    //</editor-fold>

    //</editor-fold>

}
