/*
 * Manages one photo slot of a form: it decorates a layout, offers a menu of actions when that
 * layout is tapped, and keeps a photo and an optional drawing as files named after the slot id in
 * the app storage directory. Images come in four ways: as base64 from the data object or a server
 * download, as a camera or gallery result through onResponse or createFilesFromBitmap, or from the
 * drawing screen through newDraw. Each way writes the file, sets the isPhoto or isDraw flag and
 * the matching update flag, then calls Display to rebuild the view from disk. getBase64 and
 * getDessinBase64 read the files back only when the matching update flag is set.
 */
package lib.form;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.opencamera.CameraMainActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.controller.MyActivity;
import lib.database.Database;
import lib.database.utils.IPhotosData;
import lib.draw.PhotoDraw;

import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class ImgView {

    /**
     * Self reference, used by the anonymous layout listener to call this instance's onClick.
     */
    public ImgView thiss = this;

    public MyActivity myActivity;
    public ControllerActivity Controller;
    public NewRelativeLayout Layout;
    public IPhotosData dataObject;

    /**
     * Slot index passed to the data object. It also names the files "<id>.jpg" and
     * "<id>-dessin.png" and offsets the activity request codes.
     */
    public int id;
    /**
     * Read from the data object at construction. It gates the draw menu item, the decoding of
     * drawing base64, newDraw and the drawing overlay in Display.
     */
    public boolean hasDraw = false;
    /**
     * True when the data object gives a non-empty URI for this slot. It enables the download item
     * and selects the alternate background.
     */
    public boolean OnLine;
    /**
     * Set when the photo was captured or imported here, or when base64ToFile is called with
     * isJsonSynchronised true. getBase64 returns data and the delete item appears only while it is
     * true.
     */
    public boolean Updated = false;
    /**
     * Set by newDraw only; getDessinBase64 returns data only while it is true.
     */
    public boolean UpdatedDraw = false;

    // Gestion de l'etat des photos
    public boolean isDraw = false;
    public boolean isPhoto = false;

    /**
     * Reads the drawing flag, URI and base64 for this slot before wiring the listener. Stored
     * base64 is written to disk at once through the two-argument base64ToFile, so Updated stays
     * false and the slot shows its image without counting as changed.
     */
    public ImgView(MyActivity cActivity, NewRelativeLayout cLayout, final IPhotosData dataObject, int Id) {

        Database database = Database.getInstance();
        myActivity = cActivity;
        Controller = myActivity.Controller;
        this.dataObject = dataObject;
        id = Id;
        hasDraw = this.dataObject.hasDraw(id);
        OnLine = false;
        String UrlImg = this.dataObject.getUri(id);
        String imageInBASE64 = this.dataObject.getBase64(id);

        Layout = cLayout;
        Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thiss.onClick();
            }
        });

        // Null and the empty string both count as no server copy.
        if (UrlImg != null && !UrlImg.equals("")) {
            OnLine = true;
            Layout.setBackgroundResource(R.drawable.img_layout_2);
        }
        else {
            Layout.setBackgroundResource(R.drawable.img_layout);
        }
        if (imageInBASE64 != null && !imageInBASE64.equals("")) {
            base64ToFile(imageInBASE64, this.dataObject.getBase64Draw(id));
        }
    }

    /**
     * Gestion du click
     */
    public void onClick() {
        final Database database = Database.getInstance();
        final ImgView imgView = this;
        Dialog = new ListingView(Controller);
        if (hasDraw)
            Dialog.addItem("Dessiner sur la photo", android.R.drawable.ic_menu_edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DessinerImage();
                }
            });
        Dialog.addItem("Lancer l'appareil photos", android.R.drawable.ic_menu_camera, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Makes sure the storage directory and "<id>.jpg" exist before the file is handed
                // to the camera. A failed mkdirs or createNewFile only shows a dialog; only an
                // IOException leaves file null and stops here.
                File file = null;
                String path = ControllerActivity.getStorageDirectory();
                String name = id + ".jpg";
                try {

                    File myFile = new File(path);
                    if (!myFile.exists())
                        if (!myFile.mkdirs())
                            Controller.createErrorDialog("Erreur !", "Impossible de créer le dossier : " + path);
                    myFile = new File(path, name);
                    if (!myFile.exists())
                        if (!myFile.createNewFile())
                            Controller.createErrorDialog("Erreur !", "Impossible de créer le fichier : " + path + name);
                    file = myFile;
                } catch (IOException e) {
                    ControllerActivity.createLogFileStatically("ImgView", e);
                    e.printStackTrace();
                }
                if (file == null)
                    return;

                //                //
                // Open the camera //
                //                //
                Intent intent;
                // customPhotoApp chooses between the in-app camera activity and the system capture
                // intent. Both are then given ACTION_IMAGE_CAPTURE and the same output URI.
                if (database.parameters.customPhotoApp)
                    intent = new Intent(Controller, CameraMainActivity.class);
                else
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // When no activity resolves the intent, nothing is launched and the menu has
                // already closed.
                if (intent.resolveActivity(Controller.getPackageManager()) != null) {
                    // A FileProvider content URI, with its authority taken from a string resource,
                    // lets the camera write into the app's file.
                    Uri photoURI = FileProvider.getUriForFile(Controller,
                            Controller.getString(R.string.app_package_fileprovider),
                            file);
                    intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    intent.putExtra("customPhotoAppTimestamp", database.parameters.customPhotoAppTimestamp);
                    // Registers this slot with the activity before launching, so that the result
                    // can be routed back here. The request code for id 3 is 10003.
                    myActivity.setImgViewForActivityResult(imgView);
                    Controller.startActivityForResult(intent, id + 10000);
                }
            }
        }).addItem("Parcourir la gallerie", android.R.drawable.ic_menu_gallery, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //                   //
                // Open the browser //
                //                  //
                myActivity.setImgViewForActivityResult(imgView);
                // The gallery pick uses request code 20000 + id, so id 3 gives 20003, which keeps
                // it apart from camera codes for ids below 10000.
                Intent browserIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                Controller.startActivityForResult(browserIntent, 20000 + id);
            }
        });
        if (OnLine)
            Dialog.addItem("Télécharger la photo", R.drawable.ic_menu_download, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Download();
                }
            });
        if (Updated)
            Dialog.addItem("Supprimer la photo", android.R.drawable.ic_menu_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeleteImage();
                }
            });
        // All items must be added before this call, because show builds and displays the dialog
        // from the rows added so far.
        Dialog.show("Quelle opération voulez vous effectuer?");
    }

    /**
     * Appel de la vue de dessin
     */
    public void DessinerImage() {
        PhotoDraw drawPhoto = new PhotoDraw(this);
        drawPhoto.show("Dessin");
    }

    /**
     * Supression d'une image
     */
    public void DeleteImage() {
        Controller.clearFocus();
        Layout.removeAllViewsInLayout();
        isDraw = false;
        isPhoto = false;
        Updated = false;
        UpdatedDraw = false;
    }

    /**
     * Téléchargement d'une image
     */
    public void Download() {

        Database database = Database.getInstance();

        String urlString = "/upload/";
        urlString += database.customer.url + "/";
        urlString += this.dataObject.getNameDir() + "/";
        urlString += this.dataObject.getObjectId() + "/";

        urlString += this.dataObject.getNameFile(id, false);

        try {
            JSONObject Send = new JSONObject();
            Send.put("url", urlString);

            new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database, HttpUrl.fileDownload(), Send, new HttpClientOnFinishProcess() {
                @Override
                public void OnFinishProcess(JSONObject result) {
                    SyncJson(result);
                }
            })
            );
        }
        catch (Exception e) {
            ControllerActivity.createLogFileStatically("ImgView", e);
            e.printStackTrace();
        }
    }

    /**
     * auth_error "1" opens the expiry dialog and "2" opens the already-connected dialog, and both
     * stop here. Otherwise the reply's "file" and optional "file_dessin" are written through the
     * two-argument base64ToFile, so Updated ends false. A missing key throws a JSONException,
     * which is logged.
     */
    public void SyncJson(JSONObject result) {
        try {
            // Controle de l acces
            if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
                Controller.expireDialog();
                return;
            }
            else if (result.get("auth_error").toString().equalsIgnoreCase("2")) {
                Controller.alreadyConnectedDialog();
                return;
            }
            String contentFile = result.getString("file");
            String DrawFile = null;
            if (result.has("file_dessin")) {
                DrawFile = result.getString("file_dessin");
            }
            base64ToFile(contentFile, DrawFile);
        }
        catch (Exception e) {
            ControllerActivity.createLogFileStatically("ImgView", e);
            e.printStackTrace();
        }
    }

    /**
     * Treats the content as not synchronised, so Updated is reset to false.
     */
    public void base64ToFile(String contentBase64, String contentDrawBase64) {
        base64ToFile(contentBase64, contentDrawBase64, false);
    }

    /**
     * Each non-empty string is decoded to a bitmap. The photo is written as JPEG at quality 80 and
     * the drawing as PNG, and the drawing is ignored unless hasDraw. Updated is overwritten with
     * isJsonSynchronised even when nothing was decoded, and UpdatedDraw is left as it was.
     */
    public void base64ToFile(String contentBase64, String contentDrawBase64, boolean isJsonSynchronised) {
        if (contentBase64 != null && !contentBase64.equals("")) {
            byte[] decodedString = Base64.decode(contentBase64, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            createFile(decodedByte, id + ".jpg", FORMAT_JPG);

            isPhoto = true;
        }
        if (hasDraw && contentDrawBase64 != null && !contentDrawBase64.equals("")) {
            byte[] decodedDrawString = Base64.decode(contentDrawBase64, Base64.DEFAULT);
            Bitmap decodedDrawByte = BitmapFactory.decodeByteArray(decodedDrawString, 0, decodedDrawString.length);
            createFile(decodedDrawByte, id + "-dessin.png", FORMAT_PNG);

            isDraw = true;
        }

        Updated = isJsonSynchronised;
        Display();
    }

    /**
     * Opens the picked content through the content resolver and decodes it with
     * Function.decodeFile. The stream is closed in finally even if decoding or saving throws.
     */
    public void onResponse(Uri imageUri) {
        try {
            InputStream in = Controller.getApplication().getContentResolver().openInputStream(imageUri);
            try {
                createFilesFromBitmap(Function.decodeFile(in));
            } finally {
                in.close();
            }
        }
        catch (IOException e) {
            ControllerActivity.createLogFileStatically("ImgView", e);
            e.printStackTrace();
        }
    }

    /**
     * A null bitmap only shows an error dialog and changes no state. Otherwise a full-size copy
     * goes into the project folder tree through createRawFile, then a scaled working copy replaces
     * "<id>.jpg".
     */
    public void createFilesFromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            Controller.createErrorDialog("Erreur", "Une erreur est survenue lors de l'importation de l'image.");
            return;
        }

        createRawFile(bitmap);

        // Largeur fixee a 1024, hauteur limitee a 1024
        int maxSize = 1024;
        // The width is set to 1024 and the height scaled to match; if that height exceeds 1024,
        // the image is fitted by height instead. 4000x3000 gives 1024x768. 3000x4000 first gives a
        // height of 1365, so it becomes 768x1024. Smaller images are enlarged: 500x400 gives
        // 1024x819.
        int inWidth = bitmap.getWidth();
        int inHeight = bitmap.getHeight();
        int outWidth = maxSize;
        int outHeight = (int) Math.round((double) inHeight * maxSize / inWidth);
        if (outHeight > maxSize) {
            outWidth = (int) Math.round((double) maxSize * inWidth / inHeight);
            outHeight = maxSize;
        }
        Bitmap SourceScaled = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);

        createFile(SourceScaled, id + ".jpg", FORMAT_JPG);
        isPhoto = true;
        Updated = true;
        Display();
    }

    /**
     * Does nothing without hasDraw. The drawing is stretched to exactly 320x240 whatever its
     * aspect ratio, saved as PNG, and marked both drawn and updated.
     */
    public void newDraw(Bitmap send_file) {
        if (!hasDraw)
            return;
        // Redimensionne
        Bitmap fileScaled = Bitmap.createScaledBitmap(send_file, 320, 240, true);
        createFile(fileScaled, id + "-dessin.png", FORMAT_PNG);
        isDraw = true;
        UpdatedDraw = true;
        Display(); // Rafraichier les elements
    }

    /**
     * Builds the path storage/<slugified project name>/ and then either crit/<slug of
     * address-city>_<slug of type>/ or supports/<support name>/, creating each level. It returns
     * without a message if any level cannot be made. The file is written as JPEG at quality 70,
     * and exceptions are logged.
     */
    public void createRawFile(Bitmap bitmap) {
        Database database = Database.getInstance();

        try {
            String myPath = ControllerActivity.getStorageDirectory();
            if (!createDir(myPath))
                return;
            myPath += Function.slugify(database.projet.Nom) + "/";
            if (!createDir(myPath))
                return;

            // The directory name "crit" selects the crit branch; any other name selects supports.
            if (dataObject.getNameDir().equals("crit")) {
                myPath += "crit/";
                if (!createDir(myPath))
                    return;
                myPath += Function.slugify(database.crit.getAdresse() + "-" + database.crit.ville.getAdresse()) + "_" +
                        Function.slugify(database.crit.type) + "/";
            }
            else {
                myPath += "supports/";
                if (!createDir(myPath))
                    return;
                myPath += database.support.getNom() + "/";
            }
            // Dossier de la photographie!

            if (!createDir(myPath))
                return;

            String name = dataObject.getRawPrefix() + dataObject.getNameFile(id, true);

            File myFile = new File(myPath, name);
            if (!myFile.exists())
                if (!myFile.createNewFile())
                    return;
            OutputStream fOut = new FileOutputStream(myFile);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fOut); // Compresser le fichier raw en jpeg
                fOut.flush();
            } finally {
                fOut.close();
            }
        }
        catch (Exception e) {
            ControllerActivity.createLogFileStatically("ImgView", e);
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the path already exists or mkdirs creates it along with any missing
     * parents.
     */
    public boolean createDir(String path) {
        File myFile = new File(path);
        return myFile.exists() || myFile.mkdirs();
    }
    /**
     * Format codes for createFile. Any other value writes no image data, but the file is still
     * opened and so truncated.
     */
    public static final int FORMAT_JPG = 1;
    public static final int FORMAT_PNG = 2;

    /**
     * Writes into the root of the storage directory. An existing file is overwritten, because
     * FileOutputStream truncates it on open.
     */
    public void createFile(Bitmap bitmap, String name, int format) {
        try {
            String myPath = ControllerActivity.getStorageDirectory();

            if (!createDir(myPath))
                return;

            File myFile = new File(myPath, name);
            if (!myFile.exists())
                if (!myFile.createNewFile())
                    return;

            OutputStream fOut = new FileOutputStream(myFile);
            try {
            switch (format) {
                case FORMAT_JPG:
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
                    break;
                case FORMAT_PNG:
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    break;
            }

                fOut.flush();
            } finally {
                fOut.close();
            }
        }
        catch (Exception e) {
            ControllerActivity.createLogFileStatically("ImgView", e);
            e.printStackTrace();
        }
    }

    /**
     * Returns "" unless the photo was changed here, so an image that was only loaded or downloaded
     * yields nothing.
     */
    public String getBase64() {

        if (!Updated)
            return "";
        return getBase64(ControllerActivity.getStorageDirectory(), id + ".jpg");
    }

    public String getDessinBase64() {
        if (!UpdatedDraw)
            return "";
        return getBase64(ControllerActivity.getStorageDirectory(), id + "-dessin.png");
    }

    /**
     * Reads the whole file into an array sized from its length and encodes it with Base64.DEFAULT,
     * which breaks the output into lines. It returns "" when the directory or file is missing or
     * when reading fails.
     */
    public static String getBase64(String path, String FileName) {
        File direcory = new File(path);
        if (!direcory.exists())
            return "";
        File file = new File(path, FileName);
        if (!file.exists())
            return "";

        byte[] fileData = new byte[(int) file.length()];
        BufferedInputStream bufferedInputStream;
        try {
            bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
            try {
                bufferedInputStream.read(fileData, 0, fileData.length);
            } finally {
                bufferedInputStream.close();
            }
            return Base64.encodeToString(fileData, Base64.DEFAULT).toString();
        }
        catch (FileNotFoundException e) {
            ControllerActivity.createLogFileStatically("ImgView", e);
            e.printStackTrace();
        }
        catch (IOException e) {
            ControllerActivity.createLogFileStatically("ImgView", e);
            e.printStackTrace();
        }
        return "";
    }
    /*
    #############################
	##           VIEW          ##
	#############################
    */

    private ListingView Dialog;

    /**
     * Rafraichie la vue
     */
    private void Display() {
        Controller.clearFocus();
        Layout.removeAllViewsInLayout();
        if (isPhoto) {
            String name = id + ".jpg";

            String filePath = ControllerActivity.getStorageDirectory() + name;
            File file = new File(filePath);
            if (file.exists()) {

                Bitmap myBitmap = Function.getBitmapWithString(filePath);
                if (myBitmap != null) {


                    //
                    // Percentages
                    //
                    int imageOriginalHeight = myBitmap.getHeight();
                    // Fits the photo inside a 480x360 dp box. The integer division truncates
                    // before Math.round. 1024x768 gives 480x360. 768x1024 first gives a height of
                    // 640, so it becomes 270x360 with a left margin of (480-270)/2 = 105 dp, which
                    // centres it.
                    int imageOriginalWidth = myBitmap.getWidth();

                    int imgviewHeight = 360;
                    int imgviewWidth = 480;

                    int finaleWidth = imgviewWidth;
                    int finaleHeight = Math.round((finaleWidth * imageOriginalHeight) / imageOriginalWidth);
                    if (finaleHeight > imgviewHeight) {
                        finaleHeight = imgviewHeight;
                        finaleWidth = Math.round((finaleHeight * imageOriginalWidth) / imageOriginalHeight);
                    }
                    //
                    // Percentages - End
                    //

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Function.convertDp2Px(finaleWidth), Function.convertDp2Px(finaleHeight));
                    params.leftMargin = Function.convertDp2Px((imgviewWidth - finaleWidth) / 2);
                    params.topMargin = 0;

                    ImageView imgResult = new ImageView(Controller);
                    imgResult.setImageBitmap(myBitmap);
                    Layout.addView(imgResult, params);
                }
            }
        }
        if (hasDraw && isDraw) {

            String name = id + "-dessin.png";

            String filePath = ControllerActivity.getStorageDirectory() + name;
            File file = new File(filePath);
            if (file.exists()) {

                // The drawing is stretched to the full 480x360 dp box, so it lines up with the box
                // rather than with the fitted photo.
                Bitmap myBitmap = Function.getBitmapWithString(filePath);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        Function.convertDp2Px(480),
                        Function.convertDp2Px(360)
                );
                params.leftMargin = 0;
                params.topMargin = 0;

                ImageView imgResult = new ImageView(Controller);

                imgResult.setImageBitmap(myBitmap);

                Layout.addView(imgResult, params);
            }
        }
    }
}
