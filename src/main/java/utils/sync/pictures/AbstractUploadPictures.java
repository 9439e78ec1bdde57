/*
 * Uploads the picture and drawing of each element in turn, walking parallel arrays by index.
 * Subclasses provide start and refreshId. With a callback, each request runs asynchronously and
 * its finish handler starts the next index, so uploads stay sequential and onSuccess fires after
 * the last one. Without a callback, each request is made through HttpClient.call and the recursion
 * moves on as soon as that call returns.
 */
package utils.sync.pictures;

import com.obveza.fibees.ControllerActivity;

import lib.database.Database;
import lib.database.utils.IPhotosToJson;

import org.json.JSONObject;

import utils.http.HttpClient;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpClientParam;
import utils.http.HttpUrl;
import utils.sync.events.AbstractOnCompleteSync;

public abstract class AbstractUploadPictures
{
    protected ControllerActivity controller;
    protected Database database;

    public AbstractUploadPictures(ControllerActivity controller, Database database)
    {
        this.controller = controller;
        this.database = database;
    }

    public AbstractUploadPictures start()
    {
        return this.start(null);
    }
    public abstract AbstractUploadPictures refreshId(JSONObject package_result_query);
    public abstract AbstractUploadPictures start(AbstractOnCompleteSync onCompleteSync);

    // PROTECTED
    protected AbstractUploadPictures upload(final AbstractOnCompleteSync onCompleteSync, final IPhotosToJson[] elements,
                                            final String[] fields, final String[] pictures, final String[] draws, final int index)
    {
        // fields, pictures and draws must be at least as long as elements. Once index passes the
        // last element, the run is complete.
        if (index >= elements.length)
        {
            if (onCompleteSync != null)
            {
                onCompleteSync.onSuccess();
            }
            return (this);
        }
        else if ((pictures[index] == null || pictures[index].equals("")) && (draws[index] == null || draws[index].equals("")))
            return (this.upload(onCompleteSync, elements, fields, pictures, draws, index + 1));
        // Entries with no picture and no drawing (null or empty) are skipped above without a
        // request. For example, pictures {"", "a"} with draws {null, ""} skips index 0 and uploads
        // index 1 only.
        JSONObject query = elements[index].toJsonPhoto(fields[index], pictures[index], draws[index]);

        if (onCompleteSync != null)
        {
            new HttpClientAsync(this.controller).execute(new HttpClientAsyncParam(this.database, HttpUrl.fileUpload(), query, new HttpClientOnFinishProcess()
            {
                @Override
                public void OnFinishProcess(JSONObject package_result)
                {
                    // The response is not inspected, so the next element follows whatever the
                    // server returned.
                    AbstractUploadPictures.this.upload(onCompleteSync, elements, fields, pictures, draws, index + 1);
                }
            }));
        }
        else
        {
            HttpClient.call(this.controller, new HttpClientParam(database, HttpUrl.fileUpload(), query));
            // Each element adds one level of recursion.
            this.upload(onCompleteSync, elements, fields, pictures, draws, index + 1);
        }
        return (this);
    }
}
