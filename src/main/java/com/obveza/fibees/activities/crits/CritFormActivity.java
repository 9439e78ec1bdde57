/*
 * Shows and edits one CRIT record held in the shared Database singleton as database.crit. onCreate
 * loads the record from local storage for an offline project or from the server otherwise, and
 * both paths end in loadForm, which builds a three-tab form, a map, a drawing area and five photo
 * slots. The Synchroniser menu item runs syncJsonUpload, which checks and copies the edited fields
 * into database.crit before uploadSync saves them locally or posts them; after a server sync the
 * photos are uploaded and critRefresh reloads the form. The map listener and the drawing callback
 * write straight into database.crit, so every view and upload works on that one object.
 */
package com.obveza.fibees.activities.crits;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.crits.lib.CritUploadPictures;
import com.obveza.fibees.activities.crits.lib.OnCompleteSyncCrit;
import com.obveza.fibees.activities.offline.AsyncOfflineLoadCrit;
import com.obveza.fibees.activities.offline.OnOfflineLoadCrit;

import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Crit;
import lib.database.CritLight;
import lib.database.Database;
import lib.draw.MapDraw;
import lib.form.ImgView;
import lib.form.ListingView;
import lib.form.NewEditText;
import lib.form.NewRelativeLayout;
import lib.form.NewTextView;
import lib.form.Onglets;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class CritFormActivity extends MyActivity
{

    /**
     * Tab bar built in loadForm; tab 1 (Informations) is selected after the form is built.
     */
    public Onglets Onglets;
    
    public NewTextView chambreSrc, chambreDst;
    public NewEditText longueurTranchee, distanceChambreSrcMedian, distanceChambreDstMedian, commentaires;

    /**
     * Five photo slots, filled in loadForm in the order PHOTO_1 to PHOTO_5; getImgPositionById
     * searches them by their own id, not by array index.
     */
    public ImgView[] Photos;

    public CritFormActivity(ControllerActivity C)
    {
        super(C);
    }

    @Override
    public void onCreate()
    {
        // Offline means a project is selected and flagged offline; with no project at all the
        // request always goes to the server.
        final Database database = Database.getInstance();
        if(database.projet!=null && database.projet.isOffline)
            // OFFLINE
            new AsyncOfflineLoadCrit(Controller).execute(new OnOfflineLoadCrit(Controller.Request.Params)
            {
                @Override
                public void onComplete(Crit crit)
                {
                    // The loaded crit replaces database.crit before loadForm runs, because
                    // loadForm reads only from the singleton.
                    database.crit=crit;
                    loadForm();
                }
            });
        else
        {
            // ONLINE
            JSONObject params = new JSONObject();
            try
            {
                // The crit id is sent only when the page was opened with exactly one parameter,
                // which is how critRefresh reopens this page; otherwise only the project id (if
                // any) is sent.
                if(database.projet!=null) params.put("projet", database.projet.id);
                if(Controller.Request.Params.length==1) params.put("crit", Controller.Request.Params[0]);

                new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database, HttpUrl.getCrit(), params, new HttpClientOnFinishProcess()
                {
                    @Override
                    public void OnFinishProcess(JSONObject result)
                    {
                        SyncJson(result);
                    }
                }));
            } catch(Exception e)
            {
                // On failure the request is never sent, so SyncJson and loadForm do not run and
                // the screen stays unbuilt.
                ControllerActivity.createLogFileStatically("CritFormActivity", e);
                e.printStackTrace();
            }
        }
    }

    public void SyncJson(JSONObject object)
    {
        Database database = Database.getInstance();
        try
        {
            // auth_error "1" shows the expiry dialog and leaves the page; "2" shows the
            // already-connected dialog and stays, without building the form.
            if(object.get("auth_error").toString().equalsIgnoreCase("1"))
            {
                Controller.expireDialog();
                Controller.historyBack();
                return;
            } else if(object.get("auth_error").toString().equalsIgnoreCase("2"))
            {
                Controller.alreadyConnectedDialog();
                return;
            }
            else if(object.get("status").toString().equalsIgnoreCase("1"))
                database.crit = new Crit(object.getJSONObject("crit"));
        } catch(Exception e)
        {
            // A missing key makes get throw JSONException; it is only logged and loadForm still
            // runs, so its null checks decide what happens next.
            ControllerActivity.createLogFileStatically("CritFormActivity", e);
            e.printStackTrace();
        }
        loadForm();
    }

    public void loadForm()
    {
        Controller.clearFocus();
        final Database database = Database.getInstance();
        // Both chambers are needed because onMapReady and the title read their names and
        // coordinates; without them the user is sent back to the support search pages.
        if(database.crit==null || database.crit.chambreSrc==null || database.crit.chambreDst==null)
        {
            Controller.createErrorDialog("Erreur", "CRIT ou chambre inexistant !");
            Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
            return;
        }
        // Calcul taille écran
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Controller.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Diagonal size in inches from pixels divided by dots per inch, for example 1080x1920 px
        // at 420 dpi gives sqrt(2.57² + 4.57²) ≈ 5.24 inches.
        double x = Math.pow(displayMetrics.widthPixels/displayMetrics.xdpi,2);
        double y = Math.pow(displayMetrics.heightPixels/displayMetrics.ydpi,2);
        double screenInches = Math.sqrt(x+y);
        
        Controller.setContentView(R.layout.crit_form);
        Controller.setTitle(database.customer.shortName + " > " + database.crit.type + " - " + database.crit.getAdresse() + " " + database.crit.getVille().getAdresse());
        Onglets = new Onglets(Controller, (LinearLayout) Controller.findViewById(R.id.crit_onglets_layout));
        Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.crit_informations))
                .addOnglet(2, "Vue situation", (LinearLayout) Controller.findViewById(R.id.crit_vue))
                .addOnglet(3, "Photos", (LinearLayout) Controller.findViewById(R.id.crit_photos)).setSelected(1);

        chambreSrc = (NewTextView) Controller.findViewById(R.id.crit_chambre_src);
        chambreDst = (NewTextView) Controller.findViewById(R.id.crit_chambre_dst);
        longueurTranchee = (NewEditText) Controller.findViewById(R.id.crit_longueur_tranchee);
        distanceChambreSrcMedian = (NewEditText) Controller.findViewById(R.id.crit_distance_chambre_src_median);
        distanceChambreDstMedian = (NewEditText) Controller.findViewById(R.id.crit_distance_chambre_dst_median);
        commentaires = (NewEditText) Controller.findViewById(R.id.crit_commentaires);

        // REDIMENSIONNEMENT MAP ET CANVAS EN FONCTION DE LA TAILLE DE L'ÉCRAN
        double screen_ratio = screenInches<8?0.55:0.9;
        LinearLayout crit_map_container = (LinearLayout) Controller.findViewById(R.id.crit_map_container);
        RelativeLayout crit_draw_container = (RelativeLayout) Controller.findViewById(R.id.crit_draw_container);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) crit_map_container.getLayoutParams();
        int crit_width = params.width, crit_height = params.height;
        // The map container is resized through its layout params, so the arithmetic needs the
        // layout to give real pixel sizes here.
        params.width = (int) Math.round(crit_width*screen_ratio);
        params.height = (int) Math.round(crit_height*screen_ratio);
        crit_map_container.setLayoutParams(params);
        // The drawing area keeps its layout size and is only scaled visually, which scales around
        // its centre.
        crit_draw_container.setScaleX((float) screen_ratio);
        crit_draw_container.setScaleY((float) screen_ratio);
        ViewGroup.MarginLayoutParams drawParams = (ViewGroup.MarginLayoutParams) crit_draw_container.getLayoutParams();
        // The negative margin moves the scaled drawing back to the top-left corner of the map: a
        // 1000 px wide area at 0.55 shows from 225 to 775, and a margin of (550-1000)/2 = -225
        // shifts it to 0..550, matching the resized map.
        drawParams.setMargins((params.width-crit_width)/2, (params.height-crit_height)/2, 0, 0);
        crit_draw_container.setLayoutParams(drawParams);
        
        SupportMapFragment map = SupportMapFragment.newInstance();
        // Controller is passed as the map callback; onMapReady below reads database.crit, which
        // was checked above.
        map.getMapAsync(Controller);
        Controller.getSupportFragmentManager().beginTransaction().add(R.id.crit_map, map).commit();

        chambreSrc.setText(database.crit.chambreSrc.getNom());
        chambreDst.setText(database.crit.chambreDst.getNom());

        // Numbers are shown through String.valueOf, so a double such as 12 appears as "12.0",
        // which Double.parseDouble reads back in syncJsonUpload.
        longueurTranchee.setText(String.valueOf(database.crit.longueurTranchee));
        distanceChambreSrcMedian.setText(String.valueOf(database.crit.distanceChambreSrcMedian));
        distanceChambreDstMedian.setText(String.valueOf(database.crit.distanceChambreDstMedian));

        commentaires.setText(database.crit.commentaire);

        // Each drawing change is stored as a base64 string in database.crit.draw64, so the next
        // upload or local save carries it without any extra step.
        new MapDraw(Controller, database.crit.draw64, new MapDraw.OnUpdate()
        {
            @Override
            public void onDrawUpdate(String draw64)
            {
                database.crit.draw64 = draw64;
            }
        });

        Photos = new ImgView[5];
        if(database.crit!=null)
        {
            Photos[0] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.crit_photo_1), database.crit, Crit.PHOTO_1);
            Photos[1] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.crit_photo_2), database.crit, Crit.PHOTO_2);
            Photos[2] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.crit_photo_3), database.crit, Crit.PHOTO_3);
            Photos[3] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.crit_photo_4), database.crit, Crit.PHOTO_4);
            Photos[4] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.crit_photo_5), database.crit, Crit.PHOTO_5);
        }
    }

    //------------------------------------------------
    // On vérifie que les données min nécessaires sont présentes
    // avant de synchroniser le CRIT
    //------------------------------------------------
    public void syncJsonUpload()
    {
        // Called from the Synchroniser menu item.
        final Database database = Database.getInstance();

        // On teste si on a les 3 champs suivants obligatoires :
        // - longueurTranchee
        // - distanceChambreSrcMedian
        // - distanceChambreDstMedian
        if(database.projet!=null && (longueurTranchee.getText().length() != 0 && distanceChambreSrcMedian.getText().length() != 0 && distanceChambreDstMedian.getText().length() != 0))
        {
            try {
                // Fields are parsed one after another into database.crit, so if a later one fails,
                // earlier ones are already updated while nothing is saved or sent.
                database.crit.longueurTranchee = Double.parseDouble(longueurTranchee.getText().toString());
            } catch(NumberFormatException e) { Controller.createErrorDialog("Erreur", "Valeur numérique invalide."); return; }
            try {
                database.crit.distanceChambreSrcMedian = Double.parseDouble(distanceChambreSrcMedian.getText().toString());
            } catch(NumberFormatException e) { Controller.createErrorDialog("Erreur", "Valeur numérique invalide."); return; }
            try {
                database.crit.distanceChambreDstMedian = Double.parseDouble(distanceChambreDstMedian.getText().toString());
            } catch(NumberFormatException e) { Controller.createErrorDialog("Erreur", "Valeur numérique invalide."); return; }

            database.crit.commentaire = commentaires.getText().toString();

            // PHOTOS
            String img64 = getImgBase64ById(1001);
            if(!img64.equals("")) database.crit.photo164 = img64;
            img64 = getImgBase64ById(1002);
            if(!img64.equals("")) database.crit.photo264 = img64;
            img64 = getImgBase64ById(1003);
            if(!img64.equals("")) database.crit.photo364 = img64;
            img64 = getImgBase64ById(1004);
            if(!img64.equals("")) database.crit.photo464 = img64;
            img64 = getImgBase64ById(1005);
            if(!img64.equals("")) database.crit.photo564 = img64;

            // No completion callback is passed, so this path relies only on the dialogs shown by
            // the later steps.
            uploadSync(null);
        }
        // sinon on indique qu'il y a une erreur
        else
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
        }
    }

    /**
     * OnCO, when not null, is told onSuccess after critRefresh or onError on an auth error or
     * failure; it may be null.
     */
    public void uploadSync(final OnCompleteSyncCrit OnCO)
    {
        Database database = Database.getInstance();
        if(database.projet!=null && database.projet.isOffline)
        {
            // OFFLINE
            database.crit.saveToDb();
            Controller.createSuccessDialog("Félicitation !", "La sauvegarde a été effectuée avec succès. Les données ont été stockées sur la mémoire du smartphone/tablette.");
            // On met à jour les listes CRIT d'un projet après MAJ d'un CRIT
            critRefresh(database.crit.id, OnCO);
        } else
        {
            // ONLINE
            try
            {
                JSONObject params = new JSONObject();
                // The online path reads database.projet without a null check; a null project
                // throws here and ends in the catch below.
                params.put("projet", database.projet.toJson());
                params.put("crit", database.crit.toJson());
                new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(database, HttpUrl.syncCrit(), params, new HttpClientOnFinishProcess()
                {
                    @Override
                    public void OnFinishProcess(JSONObject result)
                    {
                        UploadResult(result, OnCO);
                    }
                }));
            } catch(Exception e)
            {
                if(OnCO!=null) OnCO.onError();
                ControllerActivity.createLogFileStatically("CritFormActivity", e);
                e.printStackTrace();
            }
        }
    }

    public void UploadResult(JSONObject object, final OnCompleteSyncCrit OnCO)
    {
        try
        {
            // Same auth_error codes as SyncJson, but both only report onError and stay on the
            // page.
            if(object.get("auth_error").toString().equalsIgnoreCase("1"))
            {
                Controller.expireDialog();
                if(OnCO!=null) OnCO.onError();
                return;
            } else if(object.get("auth_error").toString().equalsIgnoreCase("2"))
            {
                Controller.alreadyConnectedDialog();
                if(OnCO!=null) OnCO.onError();
                return;
            } else if(object.get("status").toString().equalsIgnoreCase("1"))
            {
                // Synchronisation photos CRIT
                uploadPictures(object.getJSONObject("ids"), OnCO);
                return;
            }
        } catch(JSONException e)
        {
            if(OnCO!=null) OnCO.onError();
            ControllerActivity.createLogFileStatically("CritFormActivity", e);
            e.printStackTrace();
        }
        // Reached when status is not "1" or after a JSON error; in the first case OnCO is not
        // notified, in the second it has already had onError.
        Controller.createErrorDialog("Erreur", "Une erreur est survenue lors de la synchronisation des données. Veuillez réessayer.");
    }

    public void uploadPictures(final JSONObject ids, final OnCompleteSyncCrit OnCOI)
    {
        final Database database = Database.getInstance();

        // The crit's photos are uploaded with the ids returned by the sync; the completion decides
        // which crit is refreshed.
        new CritUploadPictures(Controller, database, database.crit).refreshId(ids).start(new OnCompleteSyncCrit(){
            @Override
            public void onSuccess()
            {
                try {
                    Controller.createSuccessDialog("Félicitation !", "La synchronisation a été effectuée avec succès. Les données ont été transférées sur le serveur web.");
                    // On met à jour les listes CRIT d'un projet après MAJ d'un CRIT
                    critRefresh(ids.getJSONArray("Crit").getJSONObject(0).getInt("new"), OnCOI);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError()
            {
                // A failed photo upload is handled exactly like a successful one, so the success
                // dialog and refresh still run.
                onSuccess();
            }
        });
    }

    // MAJ de la liste des CRIT et rechargement du formulaire courant
    public void critRefresh(int id, OnCompleteSyncCrit OnCO){
        // Reloads only when this form is the last page in history, passing the id as the single
        // parameter, which onCreate then sends as "crit".
        CritLight.update(id);
        if(Controller.History[Controller.History.length-1].Classe.equals("crits.CritForm"))
            Controller.loadPage(new Parameter("crits.CritForm", "default", new String[]{ String.valueOf(id) }, "", false));
        if(OnCO!=null) OnCO.onSuccess();
    }

    // Utilisation de l'attribut id interne
    public int getImgPositionById(int id)
    {
        // Linear scan over the five slots; the first match wins and -1 means no slot has that id.
        for(int i=0; i<Photos.length; i++)
            if(Photos[i].id == id) return i;
        return -1;
    }

    public String getImgBase64ById(int id)
    {
        int pos = getImgPositionById(id);
        // Returns "" for an unknown id, which the callers in syncJsonUpload treat as no new photo.
        if(pos != -1) return Photos[pos].getBase64();
        return "";
    }


    private GoogleMap gMaps;

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        final Database database = Database.getInstance();
        // Line width of 5 dp converted to pixels for the current screen.
        int strokeWidth = Function.convertDp2Px(5);

        gMaps = googleMap;
        // The blue my-location layer is turned on only when fine location is already granted; no
        // permission is requested here.
        if(ContextCompat.checkSelfPermission(Controller, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED)
            gMaps.setMyLocationEnabled(true);

        LatLng location = new LatLng(database.crit.lat, database.crit.lng);
        LatLng source = new LatLng(database.crit.chambreSrc.lat,database.crit.chambreSrc.lng);
        LatLng destination = new LatLng(database.crit.chambreDst.lat,database.crit.chambreDst.lng);

        // MARQUEURS
        gMaps.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Controller, R.drawable.icon_maps_crit))).position(location));
        gMaps.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Controller, R.drawable.icon_maps_a))).position(source));
        gMaps.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Controller, R.drawable.icon_maps_b))).position(destination));
        // LIGNE
        gMaps.addPolyline(new PolylineOptions().add(source,destination).width(strokeWidth).color(Controller.getResources().getColor(R.color.green)));
        // ZOOM
        gMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(database.crit.mapLat, database.crit.mapLng), database.crit.mapZoom));
        // ZOOM UPDATE
        gMaps.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener()
        {
            @Override
            public void onCameraMove()   
            {
                database.crit.mapLat = gMaps.getCameraPosition().target.latitude;
                database.crit.mapLng = gMaps.getCameraPosition().target.longitude;
                // Every camera move writes the view back into database.crit, so the next save
                // keeps it; the zoom is rounded to an integer, for example 15.6 becomes 16.
                database.crit.mapZoom = Math.round(gMaps.getCameraPosition().zoom);
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        Database database = Database.getInstance();
        // Menu set depends on the project state: none, offline project, or online project.
        if(database.projet == null)
            Controller.getMenuInflater().inflate(R.menu.menu_crit_sansprojet, menu);
        else if(database.projet.isOffline)
            Controller.getMenuInflater().inflate(R.menu.menu_crit_offline, menu);
        else
            Controller.getMenuInflater().inflate(R.menu.menu_crit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.actionbar_chambre:
                // Leaving for the chamber search asks for confirmation first, since unsynchronised
                // edits held in database.crit would be lost; "NON" only closes the list.
                new ListingView(Controller).addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
                    }
                }).addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                }).show("Les modifications non synchronisées de ce CRIT seront perdues ! Voulez-vous continuer ?");
                return true;
            case R.id.actionbar_projet:
                new ListingView(Controller).addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Goes back to an earlier project page if history holds one, otherwise
                        // opens a new project search page.
                        if(!Controller.HistoryBackToSearch("Projet"))
                            Controller.loadPage(new Parameter("Projet", "default", new String[0], "Rechercher un projet", true));
                    }
                }).addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                    }
                }).show("Les modifications non synchronisées de ce CRIT seront perdues ! Voulez-vous continuer ?");
                return true;
            case R.id.actionbar_synchroniser:
                syncJsonUpload();
                return true;
            case R.id.actionbar_propos:
                Controller.Propos();
                return true;
            case R.id.actionbar_parameters:
                Controller.editParameters();
                return true;
            case R.id.actionbar_deconnexion:
                Controller.exit();
                return true;
            default:
                // Every other item is also reported as handled, so no menu item falls through to
                // the default handling.
                return true;
        }
    }


}
