/*
 * Loads a JSON object for one URL through a file cache. The cached copy is stored under the app
 * storage directory in json/, named after the slugified URL. getJson reads that file first and
 * downloads through HttpClient only when the file cannot be parsed, then writes the download back.
 * A cached object is reused on every later call with no age check.
 */
package lib.geojson;

import com.obveza.fibees.ControllerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClient;

public class RemoteJsonCache {

    private String URL;

    public RemoteJsonCache(String url) {
        URL = url; }

    /**
     * A downloaded object is returned only if it was also saved, so a failed write returns null
     * even after a successful fetch.
     */
    public JSONObject getJson() {
        JSONObject Json = loadJson();
        if (Json == null) { // no usable cached copy
            Json = HttpClient.call(URL);
            if (Json != null)
                if (!saveJson(Json)) { // cannot save file
                    Json = null; } }
        return Json; }

    private String getSavePath() {
        return ControllerActivity.getStorageDirectory() + "json/"; }

    private String getFilename() {
        return Function.slugify(URL) + ".json"; }

    /**
     * A missing file is created empty. Parsing that empty text throws JSONException, which returns
     * null and makes getJson download. Any read or parse error also returns null.
     */
    private JSONObject loadJson() {
        String SavedPath = getSavePath();
        File dir = new File(SavedPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) { // cannot create the directory
                return null; } }

        String filename = getFilename();
        try {
            File file = new File(SavedPath, filename);
            if (!file.exists()) {
                if (!file.createNewFile()) { // cannot create the file
                    return null; } }

            int read;
            byte[] buffer = new byte[1024];
            FileInputStream inp = new FileInputStream(file);
            ByteArrayOutputStream builder = new ByteArrayOutputStream();
            try {
                while ((read = inp.read(buffer)) != -1)
                    builder.write(buffer, 0, read);
            } finally {
                inp.close(); }
            // Bytes are decoded with the platform default charset, the same one saveJson uses when
            // encoding.
            return new JSONObject(builder.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace(); }
        return null; }

    /**
     * Writing truncates any previous content. It returns true only when the whole text was written
     * and the stream closed.
     */
    private boolean saveJson(JSONObject Json) {
        String SavedPath = getSavePath();
        File dir = new File(SavedPath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) { // cannot create the directory
                return false; } }

        String filename = getFilename();
        try {
            File file = new File(SavedPath, filename);
            if (!file.exists()) {
                if (!file.createNewFile()) { // cannot create the file
                    return false; } }

            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(Json.toString().getBytes());
            } finally {
                out.close(); }
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace(); }
        return false; }

}
