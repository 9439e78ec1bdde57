/*
 * Dialog fragment that lets the user pick a position on a Google map for the support being edited.
 * The caller sets Support with init and the title with setTitle before showing it. onCreateView
 * inflates the layout, and onStart adds a SupportMapFragment. onMapReady centres the camera,
 * tracks the camera target, marks the project's other supports and rewires the submit button to
 * send the tracked coordinates to Support.changeGPSCoord. Until then, the button only closes the
 * dialog.
 */
package lib.localisation;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;

import lib.database.Database;
import lib.database.SupportLight;
import lib.form.NewButton;
import lib.form.NewLinearLayout;
import lib.form.NewTextView;

import utils.Function;

public class GMapsPosition extends DialogFragment implements OnMapReadyCallback {

    private String Title;
    /**
     * This must be set with init before the map is ready, because onMapReady uses
     * Support.Controller for marker icons and changeGPSCoord on submit.
     */
    public SupportFormActivity Support;
    private NewLinearLayout MapsLayout;
    private SpinnerLayerMap SpinnerMapsType;
    private NewButton SubmitPosition;

    public GMapsPosition init(SupportFormActivity Support) {
        this.Support = Support;

        return this;
    }

    public GMapsPosition setTitle(String Title) {
        this.Title = Title;

        return this;
    }

    /**
     * A plain Dialog is used without a system title bar, because the inflated layout has its own
     * title view. The soft keyboard is kept hidden.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //charge le formulaire vide
        NewLinearLayout waitLayoutForm = (NewLinearLayout) inflater.inflate(R.layout.dialog_layout, container);
        NewTextView title_dialog = (NewTextView) waitLayoutForm.findViewById(R.id.dialog_title);
        title_dialog.setText(Title);

        // The map content is inflated into the dialog_content view of the outer dialog layout.
        NewLinearLayout layout = (NewLinearLayout) inflater.inflate(R.layout.gps_googlemaps_localisation, (ViewGroup) waitLayoutForm.findViewById(R.id.dialog_content));

        // Récuperation des éleménts graphiques
        SubmitPosition = (NewButton) layout.findViewById(R.id.gpsloc_gmaps_button);
        // This first listener only closes the dialog. onMapReady replaces it with one that also
        // sends the coordinates.
        SubmitPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        MapsLayout = (NewLinearLayout) layout.findViewById(R.id.gpsloc_gmaps);
        SpinnerMapsType = (SpinnerLayerMap) layout.findViewById(R.id.gpsloc_gmaps_type);

        return waitLayoutForm;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A map fragment is added only if MapsLayout does not already hold one, so a later onStart
        // does not stack a second map.
        if (getChildFragmentManager().findFragmentById(MapsLayout.getId()) == null) {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            mapFragment.getMapAsync(this);
            getChildFragmentManager().beginTransaction().add(MapsLayout.getId(), mapFragment).commit();
        }
    }

    @Override
    public void onMapReady(final GoogleMap gm) {
        if (gm == null)
            return;

        Database db = Database.getInstance();

        // Recuperation des valeurs récuperees lorsq'un ajoute cause
        double lat = 0, lng = 0;

        // The stored position is used only when both coordinates are non-zero; a zero latitude or
        // longitude counts as no position.
        if (db.support.lat != 0.0 && db.support.lng != 0.0) {
            lat = db.support.lat;
            lng = db.support.lng;
        }

        // Coordonnees lat/lng utilisees par l'application
        final double[] tempLatLng = {0, 0};

        // Renseigne le type d'affichage
        gm.setMapType(GoogleMap.MAP_TYPE_NORMAL);

        float zoom = 18;

        // Recuperation des coordonnees GPS du telephone
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gm.setMyLocationEnabled(true);

            if (lat == 0) {
                // getBestProvider is called with enabledOnly false, so the last known fix can come
                // from a provider that is currently off.
                LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

                if (locationManager != null) {
                    Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(new Criteria(), false));

                    if (location != null) {
                        lat = location.getLatitude();
                        lng = location.getLongitude();
                    }
                }
            }

            if (lat == 0) {
                // With no supports in the project, a fixed default point is used at the wider zoom
                // 9.
                if (db.projet.getSupports().length <= 0) {
                    lat = 46.265102;
                    lng = 2.864668;

                    zoom = 9;
                } else {
                    // The ±9999 sentinels lie outside any real coordinate, so the first support
                    // with coordinates replaces them. If every support lacks coordinates, the
                    // sentinels stay, and the centre becomes (9999 + -9999) / 2 = 0.
                    double minLat = 9999;
                    double maxLat = -9999;
                    double minLng = 9999;
                    double maxLng = -9999;

                    for (SupportLight support : db.projet.getSupports()) {
                        if (support.lat == 0.0 || support.lng == 0.0)
                            continue;

                        if (support.lat < minLat)
                            minLat = support.lat;
                        if (support.lat > maxLat)
                            maxLat = support.lat;

                        if (support.lng < minLng)
                            minLng = support.lng;
                        if (support.lng > maxLng)
                            maxLng = support.lng;
                    }

                    // Centre of the supports' bounding box; for example, latitudes 45 and 47 give
                    // 46. Supports without coordinates are skipped, and zoom stays 18.
                    lng = (minLng + maxLng) / 2;
                    lat = (minLat + maxLat) / 2;
                }
            }
        }

        // Centre la map sur la position idiale
        gm.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), zoom));

        // Methode de recuperation de la position du centre
        // de la map pour la mettre dans le formulaire
        gm.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                // The camera target is the map centre after each pan or zoom settles, and it is
                // what submit sends.
                LatLng latLng = gm.getCameraPosition().target;

                tempLatLng[0] = latLng.latitude;
                tempLatLng[1] = latLng.longitude;
            }
        });

        // Ajout des markers positionnees sur les autres points
        for (SupportLight position : db.projet.getSupports()) {
            // The support being edited is skipped by id, so only the other supports get markers.
            if (position.id != db.support.id) {
                int ressources;

                // supportType ids 1 to 4 pick specific icons, and any other id falls back to the
                // default icon.
                switch (position.supportType.id) {
                    case 1: // Chambre
                        ressources = R.drawable.icon_maps_chambre;

                        break;

                    case 2: // Poteau
                        ressources = R.drawable.icon_maps_poteau;

                        break;

                    case 3: // Poteau enedis
                        ressources = R.drawable.icon_maps_poteau_enedis;

                        break;

                    case 4: // Facade enedis
                        ressources = R.drawable.icon_maps_facade_enedis;

                        break;

                    default:
                        ressources = R.drawable.icon_maps_bal;

                        break;
                }

                // The vector drawable is turned into a bitmap with Support.Controller as the
                // context.
                gm.addMarker(new MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Support.Controller, ressources)))
                        .position(new LatLng(position.lat, position.lng))
                        .title(position.getNom())
                );
            }
        }

        // Mise en place du spinner pour changer le type d'affichage de la map
        SpinnerMapsType.setMap(gm);

        // Active la methode renvoyant les coordonnee de la map
        SubmitPosition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // If the camera has never gone idle, this sends 0, 0.
                Support.changeGPSCoord(tempLatLng[0], tempLatLng[1]);

                getDialog().dismiss();
            }
        });
    }
}
