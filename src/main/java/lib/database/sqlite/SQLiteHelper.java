/*
 * Base class for one-table SQLite stores: each subclass instance binds a database file name to one
 * table, its column description and the columns to index, and builds every statement from these.
 * The table is created in onCreate at schema version 1, and onUpgrade and onDowngrade drop and
 * recreate it, discarding its rows. Writes go through getWritableDatabase and reads through
 * getReadableDatabase. Query results come back wrapped in SQLiteResponse, which the caller closes.
 * Rows are keyed by an "id" column: saveRow upserts on it, and the id helpers hand out negative
 * ids from two ranges that don't overlap.
 */
package lib.database.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obveza.fibees.ControllerActivity;

public abstract class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Upper bound of the decremental id range. getRandomId yields -1 down to -1000000, so ids from
     * getNextDecrementalId, which never exceed this value, cannot collide with random ones.
     */
    public static final int START_DECREMENTAL = -1000001;

    private String databaseTableName;
    private String databaseDescription;
    /**
     * Columns that createTable indexes one by one; the three-argument constructor passes an empty
     * array, so no index is created.
     */
    private String[] databaseIndexes;

    /**
     * Column list used by the shorter getRows overloads; null makes the query return every column.
     */
    public String[] selectedQueryFields;

    protected SQLiteHelper(
        String databaseName,
        String databaseTableName,
        String databaseDescription,
        String[] databaseIndexes) {
        // The schema version is fixed at 1, so onUpgrade and onDowngrade only run when a database
        // file already on the device carries another version.
        super(
            ControllerActivity.getContext(),
        databaseName,
        null,
        1);

        this.databaseTableName = databaseTableName;
        this.databaseDescription = databaseDescription;
        this.databaseIndexes = databaseIndexes;

        this.selectedQueryFields = null;
    }

    protected SQLiteHelper(String databaseName, String databaseTableName, String databaseDescription) {
        this(databaseName, databaseTableName, databaseDescription, new String[0]);
    }

    protected SQLiteHelper(
        String databaseName,
        String databaseTableName,
        String databaseDescription,
        String[] databaseIndexes,
        String[] selectedQueryFields) {
        super(
                ControllerActivity.getContext(),
                databaseName,
                null,
                1);

        this.databaseTableName = databaseTableName;
        this.databaseDescription = databaseDescription;
        this.databaseIndexes = databaseIndexes;
        this.selectedQueryFields = selectedQueryFields;
    }

    public String getDatabaseTableName() {
        return this.databaseTableName;
    }

    /**
     * Inserts or updates by "id". It returns false without touching the database when
     * contentValues has no "id" key. Otherwise it checks existence with a COUNT query, then
     * updates that row or inserts a new one. It returns true whatever the update or insert call
     * reports.
     */
    public boolean saveRow(ContentValues contentValues) {
        if (!contentValues.containsKey("id")) {
            return false;
        }

        // String.valueOf turns a stored Integer 12 into "12", which is then quoted into the WHERE
        // clauses.
        String id = String.valueOf(contentValues.get("id"));

        if (this.isRowIdExists(id)) {
            this.getWritableDatabase().update(
                this.databaseTableName,
                contentValues,
                "id='" + id + "'",
                null);

        } else {
            this.getWritableDatabase().insert(
                this.databaseTableName,
                null,
                contentValues);

        }

        return true;
    }

    /**
     * Both ints become text so that a single overload builds the WHERE clause.
     */
    public void changeFieldValue(String fieldName, int oldValue, int newValue) {
        this.changeFieldValue(fieldName, String.valueOf(oldValue), String.valueOf(newValue));
    }

    /**
     * Sets fieldName to newValue in every row where it currently equals oldValue. For example,
     * changeFieldValue("id", 5, -1000001) renumbers the row whose id is 5.
     */
    public void changeFieldValue(String fieldName, String oldValue, String newValue) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(fieldName, newValue);

        this.getWritableDatabase().update(
                this.databaseTableName,
                contentValues,
                fieldName + "='" + oldValue + "'",
                null);
    }

    public void deleteRowById(int rowId) {
        this.deleteRows("id='" + String.valueOf(rowId) + "'");
    }

    /**
     * selection is a raw WHERE clause; null deletes every row of the table, as
     * SQLiteDatabase.delete does.
     */
    public void deleteRows(String selection) {
        this.getWritableDatabase().delete(
            this.databaseTableName,
            selection,
            null);
    }

    public SQLiteResponse getRows(String selection, String orderBy) {
        return this.getRows(selection, orderBy, 0);
    }

    /**
     * Always starts at offset 0, so this overload only returns the first page; a page size of 0 or
     * less means no limit.
     */
    public SQLiteResponse getRows(
        String selection,
        String orderBy,
        int nbrElementsPerPage) {

        return this.getRows(
            selection,
            this.selectedQueryFields,
            orderBy,
            0,
            nbrElementsPerPage);
    }

    public SQLiteResponse getRows(
        String selection,
        String[] selectedFields,
        String orderBy,
        int offset,
        int nbrElementsPerPage) {

        // Uses SQLite's "offset,count" LIMIT form: offset 20 with 10 per page gives "20,10", which
        // is rows 21 to 30. null leaves the query unlimited.
        String limit = null;

        if (nbrElementsPerPage > 0) {
            limit = String.valueOf(offset) + ',' + String.valueOf(nbrElementsPerPage);
        }

        return new SQLiteResponse(
            this.getReadableDatabase().query(
                this.databaseTableName,
                selectedFields,
                selection,
                null,
                null,
                null,
                orderBy,
                limit));
    }

    /**
     * Reads a long text column in 65536-character pages. It first asks SQLite for the field's
     * LENGTH, then issues one SUBSTR query per page and concatenates the pieces. It returns null
     * if the row is missing at any step. It returns an empty string when the length is 0 or the
     * field is NULL, because getInt then yields 0 and no page is read.
     */
    public String getBigTextField(String fieldName, int objetId) {
        String lengthFieldName = "text_length";

        String pageField = "partial_text";
        int pageSize = 65536;
        int offset;
        int nbrTotalPage;

        SQLiteResponse SQLiteResponse = this.getRows(
                "id='" + objetId + "'",
                new String[]{ "LENGTH(" + fieldName + ") AS " + lengthFieldName },
                null,
                0,
                1);

        if (!SQLiteResponse.moveToFirst()) {
            SQLiteResponse.close();

            return null;
        }

        // For a length of 150000: 150000 / 65536 is about 2.29, rounded up to 3 pages.
        nbrTotalPage = (int) Math.ceil((double) SQLiteResponse.getInt(lengthFieldName) / (double)pageSize);
        StringBuilder text = new StringBuilder();

        for (int i = 0; i < nbrTotalPage; i++) {
            offset = i * pageSize;

            // SUBSTR is 1-based, hence offset + 1: the three pages above start at 1, 65537 and
            // 131073, each at most 65536 long.
            SQLiteResponse = this.getRows(
                    "id='" + objetId + "'",
                    new String[]{ "SUBSTR(" + fieldName + ", " + (offset + 1) + ", " + pageSize + ") AS " + pageField },
                    null,
                    0,
                    1);

            if (!SQLiteResponse.moveToFirst()) {
                SQLiteResponse.close();

                return null;
            }

            text.append(SQLiteResponse.getString(pageField));

            SQLiteResponse.close();
        }

        return text.toString();
    }

    /**
     * COUNT(id) counts the rows with a non-NULL id that match selection. An aggregate query yields
     * one row even when nothing matches, so the result is then 0.
     */
    public int getCount(String selection) {
        SQLiteResponse SQLiteResponse = new SQLiteResponse(
            this.getReadableDatabase().query(
                this.databaseTableName,
                new String[]{ "COUNT(id) AS nbr" },
                selection,
                null,
                null,
                null,
                null));

        SQLiteResponse.moveToFirst();
        int nbr = SQLiteResponse.getInt("nbr");
        SQLiteResponse.close();

        return nbr;
    }

    /**
     * Math.random() is in [0,1), so -999999*r - 1 lies in (-1000000, -1], and the floor gives an
     * int from -1000000 to -1.
     */
    public static int getRandomId() {
        return (int) Math.floor((-999999 * Math.random()) - 1);
    }

    /**
     * Returns one below the smallest id in the table, but never above START_DECREMENTAL. A
     * smallest id of -1000005 gives -1000006. An empty table (nextId stays -1) and a smallest id
     * of 7 (giving 6) both yield -1000001.
     */
    public int getNextDecrementalId() {
        SQLiteResponse SQLiteResponse = new SQLiteResponse(
                this.getReadableDatabase().query(
                        this.databaseTableName,
                        new String[]{ "id" },
                        null,
                        null,
                        null,
                        null,
                        "id ASC",
                        "0, 1"));

        int nextId = -1;

        if (SQLiteResponse.getCount() > 0) {
            SQLiteResponse.moveToFirst();
            nextId = SQLiteResponse.getInt("id") - 1;
        }

        SQLiteResponse.close();

        return nextId <= START_DECREMENTAL ? nextId : START_DECREMENTAL;
    }

    /**
     * Existence test through getCount; saveRow relies on it to choose between update and insert.
     */
    public boolean isRowIdExists(String rowId) {
        return this.getCount("id='" + rowId + "'") > 0;
    }

    public SQLiteHelper truncateTable() {
        return this.truncateTable(this.getWritableDatabase());
    }

    /**
     * Drops, then recreates. Dropping a table also drops its indexes, so the CREATE INDEX
     * statements in createTable succeed again.
     */
    public SQLiteHelper truncateTable(SQLiteDatabase database) {
        return this
            .dropTable(database)
            .createTable(database);
    }

    public SQLiteHelper createTable() {
        return this.createTable(this.getWritableDatabase());
    }

    /**
     * CREATE TABLE is guarded by IF NOT EXISTS but CREATE INDEX is not. This must therefore run
     * only while the table's indexes are absent, as in onCreate or right after dropTable;
     * otherwise execSQL throws. Index names take the form table_column_idx.
     */
    public SQLiteHelper createTable(SQLiteDatabase database) {
        database.execSQL(
            "CREATE TABLE IF NOT EXISTS " + this.databaseTableName +
                " (" + this.databaseDescription + ")");

        for (String idx : this.databaseIndexes) {
            database.execSQL(
                    "CREATE INDEX " + this.databaseTableName + "_" + idx + "_idx " +
                            "ON " + this.databaseTableName + " ("+idx+")");
        }

        return this;
    }

    public SQLiteHelper dropTable() {
        return this.dropTable(this.getWritableDatabase());
    }

    public SQLiteHelper dropTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS " + this.databaseTableName);

        return this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.dropTable(db);
        this.onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades are handled exactly like upgrades; without this override, SQLiteOpenHelper
        // throws on a downgrade.
        this.onUpgrade(db, oldVersion, newVersion);
    }

}
