/*
 * Thin wrapper around an Android Cursor that reads columns by name instead of by index. Callers
 * position it with moveToFirst or moveToNext before reading, and call close when done. Each typed
 * getter falls back to an empty or zero value when the column is absent from the result or the
 * current value is SQL NULL, so a stored 0 and a NULL read the same.
 */
package lib.database.sqlite;

import android.database.Cursor;

public class SQLiteResponse {

    private Cursor cursor;

    public SQLiteResponse(Cursor cursor) {
        this.cursor = cursor;
    }

    public int getCount() {
        return this.cursor.getCount();
    }

    public boolean moveToFirst() {
        return this.cursor.moveToFirst();
    }

    public boolean moveToLast() {
        return this.cursor.moveToLast();
    }

    public boolean moveToNext() {
        return this.cursor.moveToNext();
    }

    /**
     * Every getter below follows the same pattern: look up the index by name, return the default
     * if isColumnExists says no, otherwise read the value from the current row.
     */
    public byte[] getBlob(String field) {
        int fieldIndex = this.cursor.getColumnIndex(field);

        if (!this.isColumnExists(fieldIndex))
            return new byte[0];

        return this.cursor.getBlob(fieldIndex);
    }

    public String getString(String field) {
        int fieldIndex = this.cursor.getColumnIndex(field);

        if (!this.isColumnExists(fieldIndex))
            return "";

        return this.cursor.getString(fieldIndex);
    }

    public short getShort(String field) {
        int fieldIndex = this.cursor.getColumnIndex(field);

        if (!this.isColumnExists(fieldIndex))
            return 0;

        return this.cursor.getShort(fieldIndex);
    }

    public int getInt(String field) {
        int fieldIndex = this.cursor.getColumnIndex(field);

        if (!this.isColumnExists(fieldIndex))
            return 0;

        return this.cursor.getInt(fieldIndex);
    }

    public long getLong(String field) {
        int fieldIndex = this.cursor.getColumnIndex(field);

        if (!this.isColumnExists(fieldIndex))
            return 0;

        return this.cursor.getLong(fieldIndex);
    }

    public float getFloat(String field) {
        int fieldIndex = this.cursor.getColumnIndex(field);

        if (!this.isColumnExists(fieldIndex))
            return (float)0.0;

        return this.cursor.getFloat(fieldIndex);
    }

    public double getDouble(String field) {
        int fieldIndex = this.cursor.getColumnIndex(field);

        if (!this.isColumnExists(fieldIndex))
            return 0.0;

        return this.cursor.getDouble(fieldIndex);
    }

    /**
     * Returns false for -1, which getColumnIndex gives for an unknown name, and also when the
     * current row holds NULL in that column.
     */
    public boolean isColumnExists(int idxField) {
        if (idxField == -1)
            return false;

        return !this.cursor.isNull(idxField);
    }

    public void close() {
        this.cursor.close();
    }

    public boolean isClosed() {
        return this.cursor.isClosed();
    }

}
