/*
 * Base class for screens that run inside a controller activity. Subclasses must implement
 * onCreate. The controller passes map, permission, menu, key and activity-result callbacks to this
 * class, and most of them do nothing or return false by default. Image picking takes two steps.
 * First a form image view registers itself through setImgViewForActivityResult before the camera
 * or gallery is opened. Then onActivityResult works out a Uri from the result and passes it back
 * to that view.
 */
package lib.controller;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.GoogleMap;
import com.obveza.fibees.ControllerActivity;

import java.io.File;

import lib.form.ImgView;

public abstract class MyActivity {
    /**
     * Hosting activity. onActivityResult uses its content resolver, and the back key uses its
     * history.
     */
    public ControllerActivity Controller;
    /**
     * Must be set before onActivityResult gets a code between 10001 and 29999, because that path
     * calls this view with no null check.
     */
    protected ImgView imgViewActivityResult;

    public MyActivity(ControllerActivity controller) {
        this.Controller = controller;
    }

    public abstract void onCreate();

    public void onMapReady(GoogleMap map) {

    }

    public void setImgViewForActivityResult(ImgView imgView) {
        this.imgViewActivityResult = imgView;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10001-19999 : photo prise par l'appareil, 20000-29999 : image choisie dans la galerie
        if(requestCode > 10000 && requestCode < 30000) {
            if(resultCode == Activity.RESULT_OK) {
                Uri uri = null;
                if(requestCode < 20000) {
                    // The camera result is not read from the Intent. The photo is expected at a
                    // fixed file named after the view id, so an id of 42 gives 42.jpg in the
                    // storage directory.
                    uri = Uri.fromFile(new File(ControllerActivity.getStorageDirectory(), this.imgViewActivityResult.id + ".jpg"));
                } else {
                    Uri uriGallery = data.getData();
                    if (uriGallery != null) {
                        String[] columns = {MediaStore.Images.Media._ID};
                        Cursor cursor = Controller.getContentResolver().query(uriGallery, columns, null, null, null);
                        if (cursor != null) {
                            try {
                                // Only the first row is used. The gallery URI is rebuilt as an
                                // external MediaStore image URI from its _ID, else used as is.
                                int id = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                                // If the _ID column is missing or the cursor has no rows, the raw
                                // gallery Uri is passed on unchanged.
                                if (id >= 0 && cursor.moveToFirst()) {
                                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(id));
                                } else {
                                    uri = uriGallery;
                                }
                            } finally {
                                // Closing in finally releases the cursor even when reading the row
                                // throws.
                                cursor.close();
                            }
                        }
                    }
                }
                // A null Uri can reach the view here, when the gallery Intent had no data or the
                // query returned no cursor. Results that are not RESULT_OK never reach the view.
                this.imgViewActivityResult.onResponse(uri);
            }
        }
    }
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The return value reports whether the controller handled the back press by moving back
     * through its history.
     */
    public boolean onKeyDownBack(KeyEvent event) {
        return Controller.historyBack();
    }
}
