/*
 * Contract for reading an object's photos by index: id, directory, file names, URI, Base64 content
 * and drawn versions.
 */
package lib.database.utils;

public interface IPhotosData {

    int getObjectId();

    String getNameDir();

    String getNameFile(int idx, boolean isDraw);

    String getUri(int idx);

    String getBase64(int idx);

    boolean hasDraw(int idx);

    String getBase64Draw(int idx);

    String getRawPrefix();

}
