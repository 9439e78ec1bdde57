/*
 * Shows support search results as markers on a Google Map and lets the user create, move,
 * duplicate, edit and delete supports and crits from an action bar below the map. showResult
 * builds the map fragment once. When the map arrives, onMapReady wires listeners and overlays,
 * restores the camera and overlay toggles from Controller.Request.Params, and calls refreshMarker,
 * which redraws the markers and link lines. Each marker title holds "<type>-<index>", where the
 * index points into supports or database.projet.crits, and the handlers re-parse that title to
 * find their record. New or moved items are placed at the camera target and handed to a form
 * activity's uploadSync through the Database singleton's support or crit slot, then
 * ChangeHistoryParam saves filters and map state into the request and history.
 */
package com.obveza.fibees.activities.supports.search.map;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.crits.CritFormActivity;
import com.obveza.fibees.activities.crits.lib.LoadCrit;
import com.obveza.fibees.activities.crits.lib.OnCompleteSyncCrit;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;
import com.obveza.fibees.activities.supports.lib.LoadSupport;
import com.obveza.fibees.activities.supports.lib.OnCompleteSyncSupport;
import com.obveza.fibees.activities.supports.lib.OnMapSelectedMarker;
import com.obveza.fibees.activities.supports.lib.SupportSearchAbstractActivity;

import lib.database.Aerien;
import lib.database.Crit;
import lib.database.CritLight;
import lib.database.CritType;
import lib.database.Database;
import lib.database.Masque;
import lib.database.Projet;
import lib.database.Support;
import lib.database.SupportLight;
import lib.database.SupportType;
import lib.database.Ville;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ListingView;
import lib.form.MapsInfoWindowProjet;
import lib.form.MapsMarkerClickListener;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewImageView;
import lib.form.NewLinearLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.localisation.GeoConverter;
import lib.localisation.SpinnerLayerMap;
import lib.localisation.XYZ;
import lib.recuperation.RecuperationAerienLight;
import lib.recuperation.RecuperationLight;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Map view of the inherited support search. It keeps one selected support marker and one selected
 * crit marker, and swaps the layout inside supports_search_map_actions to match the current
 * action.
 */
public class SupportSearchMapActivity extends SupportSearchAbstractActivity {
    /**
     * Marker type prefixes written into marker titles. A title such as "1-4" means the support at
     * supports[4], and "2-0" means the crit at database.projet.crits[0]. Type 0 comes from an
     * unparsable title and matches neither constant.
     */
    public final static int SUPPORT_MARKER = 1;
    public final static int CRIT_MARKER = 2;

    /**
     * Stays null until onMapReady stores the map. showResult and ChangeHistoryParam branch on this
     * null to tell first display from later redraws.
     */
    private GoogleMap gMaps;

    /**
     * Layer selector and the two overlay helpers. All three are created in onMapReady and must
     * exist before refreshMarker runs, because refreshMarker asks both overlays to redraw after
     * clearing the map.
     */
    private SpinnerLayerMap spinnerLayerMap;
    private SupportSearchMapGeoJson supportSearchMapGeoJson;
    private SupportSearchMapLandRegistration supportSearchMapLandRegistration;

    /**
     * Markers currently drawn with a "_select" icon, or null. resetSelectedMarkerIcon always
     * returns null, so assigning its result back clears these fields.
     */
    private Marker selectedSupportMarker;
    private Marker selectedCritMarker;
    /**
     * Called by setMapMarkerSelected after a marker of the matching type is highlighted.
     * setActionBarNewButton points them at the edit bars, and the new-crit form replaces
     * onSelectSupport so that support picks feed the form instead.
     */
    private OnMapSelectedMarker onSelectSupport;
    private OnMapSelectedMarker onSelectCrit;

    /**
     * Double-tap guards for the asynchronous create, move and duplicate requests. Each is set on
     * the first accepted tap and cleared only when its form is rebuilt, so an unsuccessful upload
     * leaves the button inert until then.
     */
    private boolean supportNewButtonIsClicked;
    private boolean supportMoveButtonIsClicked;
    private boolean supportDuplicateButtonIsClicked;

    /**
     * Same kind of guards for crit creation, move and deletion. critNewButtonIsClicked is cleared
     * each time a second support completes the new-crit form.
     */
    private boolean critNewButtonIsClicked;
    private boolean critMoveButtonIsClicked;
    private boolean critDeleteButtonIsClicked;

    public SupportSearchMapActivity(ControllerActivity controller) {
        super(controller);
    }

    /**
     * Displays or refreshes the result area. Before the map exists it inflates the map layout and
     * starts the map fragment. Afterwards it only saves state and redraws the markers.
     */
    @Override
    protected void showResult() {
        // First display: gMaps is still null, so the map container has to be built.
        if (gMaps == null) {
            Controller.clearFocus();

            // Replaces whatever the result area held with the map layout. This layout contains
            // supports_search_map, which the fragment transaction below needs as its container.
            LinearLayout layout = Controller.findViewById(R.id.chambre_search_resultat);
            layout.removeAllViewsInLayout();
            layout.addView((LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map, null));

            // Clears any stale selection and installs the default action bar. Both selection
            // fields are null at this point, so the resets are no-ops, and only the action bar is
            // set.
            resetSelectedMarkersIcon();

            // Requests the map asynchronously with the controller as the callback target. Until a
            // map is delivered, gMaps stays null and later showResult calls keep taking this
            // branch.
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            mapFragment.getMapAsync(Controller);
            Controller.getSupportFragmentManager().beginTransaction()
                    .add(R.id.supports_search_map, mapFragment)
                    .commit();
        } else {
            // Records the current camera, layer and overlay toggles before redrawing, so going
            // back restores this view.
            ChangeHistoryParam();

            resetSelectedMarkersIcon();
            // The returned centre is ignored here, so the camera keeps its position while the
            // markers are rebuilt from the current supports.
            refreshMarker();
        }
    }

    /**
     * All crits share one icon; selection swaps it for icon_maps_crit_select in
     * setMapMarkerSelected.
     */
    public Bitmap getCritMarkerBitmap() {
        return Function.getBitmapFromVectorRessource(Controller, R.drawable.icon_maps_crit);
    }

    /**
     * Picks the normal icon for supports[index]. The choice depends on the support type id, the
     * aCreer flag for types 1 and 2, and, when isReleve is set, supportState, which selects the
     * _orange, _rouge or _vert variant.
     */
    public Bitmap getSupportMarkerBitmap(int index) {
        int id;

        // An index past the end of supports returns null, and callers then skip adding or updating
        // the marker. For example, a title "1-7" read after supports shrank to 5 entries gives
        // null.
        if (supports.length <= index)
            return null;

        SupportLight support = supports[index];
        // Types 1 and 2 have separate base icons for aCreer supports. Type 3 has state variants
        // but no aCreer variant. Type 4 and all other ids have only a plain and a _vert icon.
        switch (support.getSupportType().id) {
            case 1:
                if (support.aCreer) {
                    id = R.drawable.icon_maps_chambre_acreer;
                    if (support.isReleve) {
                        // supportState 2 gives _orange and 3 gives _rouge. Any other value,
                        // including 0 or 1, falls to _vert. The state is read only when isReleve
                        // is true, otherwise the base icon is kept.
                        switch (support.supportState) {
                            case 2:
                                id = R.drawable.icon_maps_chambre_acreer_orange;
                                break;
                            case 3:
                                id = R.drawable.icon_maps_chambre_acreer_rouge;
                                break;
                            default:
                                id = R.drawable.icon_maps_chambre_acreer_vert;
                        }
                    }
                } else {
                    id = R.drawable.icon_maps_chambre;
                    if (support.isReleve) {
                        switch (support.supportState) {
                            case 2:
                                id = R.drawable.icon_maps_chambre_orange;
                                break;
                            case 3:
                                id = R.drawable.icon_maps_chambre_rouge;
                                break;
                            default:
                                id = R.drawable.icon_maps_chambre_vert;
                        }
                    }
                }
                break;
            case 2:
                if (support.aCreer) {
                    id = R.drawable.icon_maps_poteau_acreer;
                    if (support.isReleve) {
                        switch (support.supportState) {
                            case 2:
                                id = R.drawable.icon_maps_poteau_acreer_orange;
                                break;
                            case 3:
                                id = R.drawable.icon_maps_poteau_acreer_rouge;
                                break;
                            default:
                                id = R.drawable.icon_maps_poteau_acreer_vert;
                        }
                    }
                } else {
                    id = R.drawable.icon_maps_poteau;
                    if (support.isReleve) {
                        switch (support.supportState) {
                            case 2:
                                id = R.drawable.icon_maps_poteau_orange;
                                break;
                            case 3:
                                id = R.drawable.icon_maps_poteau_rouge;
                                break;
                            default:
                                id = R.drawable.icon_maps_poteau_vert;
                        }
                    }
                }
                break;
            case 3:
                id = R.drawable.icon_maps_poteau_enedis;
                if (support.isReleve) {
                    switch (support.supportState) {
                        case 2:
                            id = R.drawable.icon_maps_poteau_enedis_orange;
                            break;
                        case 3:
                            id = R.drawable.icon_maps_poteau_enedis_rouge;
                            break;
                        default:
                            id = R.drawable.icon_maps_poteau_enedis_vert;
                    }
                }
                break;
            // Type 4 ignores supportState: a surveyed support always gets the _vert icon.
            case 4:
                id = R.drawable.icon_maps_facade_enedis;
                if (support.isReleve) {
                    id = R.drawable.icon_maps_facade_enedis_vert;
                }
                break;
            // Any unknown type id, including ids above 4, uses the icon_maps_bal family.
            default:
                id = R.drawable.icon_maps_bal;
                if (support.isReleve) {
                    id = R.drawable.icon_maps_bal_vert;
                }
        }

        return Function.getBitmapFromVectorRessource(Controller, id);
    }

    /**
     * Finishes setup once the map exists: action bar, location layer, overlays, listeners, first
     * marker draw, then camera and overlay state restored from Controller.Request.Params.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        gMaps = googleMap;

        // Installs the default bar and its selection callbacks before any marker can be clicked.
        setActionBarNewButton();
        // Only succeeds if location permission is already granted; onRequestPermissionsResult
        // retries later.
        enableMyLocation();

        spinnerLayerMap = Controller.findViewById(R.id.supports_search_map_layers);
        spinnerLayerMap.setMap(gMaps);

        // The overlays must be created before refreshMarker below, because refreshMarker calls
        // refresh on both.
        supportSearchMapGeoJson = new SupportSearchMapGeoJson(Controller, gMaps);
        supportSearchMapLandRegistration = new SupportSearchMapLandRegistration(Controller, gMaps);

        // Tapping empty map drops both selections and, through resetSelectedMarkersIcon, returns
        // the action bar to its default "new" buttons.
        gMaps.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                resetSelectedMarkersIcon();
            }
        });
        gMaps.setOnMarkerClickListener(new MapsMarkerClickListener(this));
        gMaps.setInfoWindowAdapter(new MapsInfoWindowProjet(this));

        // Draws everything and gets the centre of the supports' bounding box, which is the default
        // camera target. With no supports this centre is (0, 0).
        LatLng location = refreshMarker();

        // Default zoom when no saved zoom is present or it fails to parse.
        float zoom = 14.0F;

        // Params written by ChangeHistoryParam hold the camera at indexes 5 to 7 and the layer at
        // 8. A shorter array, such as the 5-entry array saved before the map existed, keeps the
        // computed centre and zoom 14.
        if ((Controller.Request.Params.length >= 9)) {
            // Each value is parsed on its own, so a bad latitude or longitude leaves the computed
            // centre but still lets a valid zoom and layer apply.
            try {
                location = new LatLng(Double.parseDouble(Controller.Request.Params[5]), Double.parseDouble(Controller.Request.Params[6]));
            } catch (NumberFormatException ignored) {
            }
            try {
                zoom = Float.parseFloat(Controller.Request.Params[7]);
            } catch (NumberFormatException ignored) {
            }
            try {
                spinnerLayerMap.setSelectedLayer(Integer.parseInt(Controller.Request.Params[8], 10));
            } catch (NumberFormatException ignored) {
            }
        }

        // Moves without animation, so the restored view appears directly.
        gMaps.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoom));

        // Indexes 9 and 10 hold the line and polygon overlay toggles as "1" or "0". Any other
        // string counts as unchecked.
        if ((Controller.Request.Params.length >= 11)) {
            supportSearchMapGeoJson.setLineChecked(Controller.Request.Params[9].equals("1"));
            supportSearchMapGeoJson.setPolygonChecked(Controller.Request.Params[10].equals("1"));
        }

        // The land registration toggles follow at index 11, one per city, in the order getVilles
        // returns them.
        Database database = Database.getInstance();

        // Restores city toggles only if the array is long enough for every city. For example, with
        // 3 cities this needs at least 14 entries, the same length ChangeHistoryParam writes,
        // namely 5 + 6 + 3.
        if ((Controller.Request.Params.length >= database.projet.villes.length + 11)) {
            int p = 11;
            for (Ville ville : database.projet.getVilles())
                supportSearchMapLandRegistration.setCityChecked(ville.id, Controller.Request.Params[p++].equals("1"));
        }
    }

    /**
     * Rebuilds every map object from scratch and returns the centre of the supports' bounding box.
     * Markers are titled "<type>-<index>" so the click handlers can map them back to their arrays.
     */
    public LatLng refreshMarker() {
        Database database = Database.getInstance();

        // clear removes markers, polylines and overlay shapes alike, which is why both overlay
        // helpers are asked to redraw right after.
        gMaps.clear();

        supportSearchMapLandRegistration.refresh(gMaps);
        supportSearchMapGeoJson.refresh(gMaps);

        int lineColor;
        // Link line width, 5 dp converted to pixels for this device.
        int pixelWidth = Function.convertDp2Px(5);

        // Marker titles encode "<marker type>-<index>"
        for (int i = 0; i < database.projet.crits.length; i++) {
            // The loop index covers the whole crits array, including deleted entries. The index in
            // a title therefore always matches database.projet.crits, even though deleted crits
            // get no marker.
            CritLight crit = database.projet.crits[i];

            // Crits flagged isDeleted, for example by deleteCrit before the server answers, are
            // not drawn.
            Bitmap markerBitmap = getCritMarkerBitmap();
            if (!crit.isDeleted && markerBitmap != null)
                gMaps.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                    .position(new LatLng(crit.lat, crit.lng))
                    .title(String.valueOf(CRIT_MARKER) + "-" + String.valueOf(i)));
        }

        // Link colours: brown by default, green only when both ends are surveyed (isReleve).
        int poteauLineColor = Controller.getResources().getColor(R.color.brown);
        int poteauLineColorReleve = Controller.getResources().getColor(R.color.green);

        // Index of the current results by support id, used to find the other end of each link.
        // Links to supports outside the current results find nothing and are not drawn.
        SparseArray<SupportLight> supportLights = new SparseArray<>();
        for (SupportLight s : supports)
            supportLights.put(s.id, s);

        // Bounding box seeds that any real coordinate replaces. If supports is empty they stay as
        // they are, and the centre computes to ((-9999 + 9999) / 2, (-9999 + 9999) / 2) = (0, 0).
        double xMin = 9999.0, xMax = -9999.0;
        double yMin = 9999.0, yMax = -9999.0;

        // Latitude is tracked as y and longitude as x for the centre computation below.
        for (int i = 0; i < supports.length; i++) {
            SupportLight support = supports[i];

            if (support.lat < yMin)
                yMin = support.lat;
            if (support.lat > yMax)
                yMax = support.lat;

            if (support.lng < xMin)
                xMin = support.lng;
            if (support.lng > xMax)
                xMax = support.lng;

            // A null bitmap, for an index past the array, skips only the marker. The support still
            // counts toward the bounds and its links are still drawn.
            Bitmap markerBitmap = getSupportMarkerBitmap(i);
            if (markerBitmap != null)
                gMaps.addMarker(new MarkerOptions()
                    .icon(BitmapDescriptorFactory.fromBitmap(markerBitmap))
                    .position(new LatLng(support.lat, support.lng))
                    .title(String.valueOf(SUPPORT_MARKER) + "-" + String.valueOf(i)));

            // One straight polyline per linked id found among the current results. If two supports
            // list each other, the line is drawn once from each side.
            for (int id : support.supportsLies) {
                SupportLight support2 = supportLights.get(id);
                if (support2 == null) continue;

                // For example, if only one end has isReleve, the line keeps the brown colour.
                lineColor = poteauLineColor;
                if (support2.isReleve && support.isReleve)
                    lineColor = poteauLineColorReleve;

                gMaps.addPolyline(new PolylineOptions()
                    .add(
                        new LatLng(support.lat, support.lng),
                        new LatLng(support2.lat, support2.lng)
                    )
                    .width(pixelWidth)
                    .color(lineColor)
                );
            }
        }

        // Midpoint of the box as (lat, lng). For example, latitudes 48.0 and 48.2 with longitudes
        // 2.0 and 2.4 give (48.1, 2.2).
        return new LatLng((yMax + yMin) / 2, (xMax + xMin) / 2);
    }

    /**
     * Restores a marker's normal icon, decided from its title, and always returns null. Callers
     * write the result back into the selection field, so the same call un-highlights the marker
     * and clears the selection.
     */
    public Marker resetSelectedMarkerIcon(Marker marker) {
        int markerType = 0, markerOffset = 0;

        if (marker == null)
            return null;

        // A part that fails to parse leaves 0. A type of 0 matches no case, so the marker is left
        // untouched.
        String[] mTitle = marker.getTitle().split("-");
        try {
            markerType = Integer.parseInt(mTitle[0], 10);
        } catch (NumberFormatException ignored) {
        }
        try {
            markerOffset = Integer.parseInt(mTitle[1], 10);
        } catch (NumberFormatException ignored) {
        }

        switch (markerType) {
            case SUPPORT_MARKER:
                try {
                    // Recomputes the normal icon from the support's current data. An out-of-range
                    // index yields null and the icon is left as is.
                    Bitmap markerBitmap = getSupportMarkerBitmap(markerOffset);
                    if (markerBitmap != null)
                        marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
                } catch(IllegalArgumentException ignored) {}
                break;
            case CRIT_MARKER:
                try {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(getCritMarkerBitmap()));
                } catch(IllegalArgumentException ignored) {}
                break;
            default:
        }

        return null;
    }

    /**
     * Un-highlights both selected markers, clears both fields, and returns the action bar to the
     * default "new" buttons with their callbacks.
     */
    public void resetSelectedMarkersIcon() {
        selectedSupportMarker = resetSelectedMarkerIcon(selectedSupportMarker);
        selectedCritMarker = resetSelectedMarkerIcon(selectedCritMarker);
        setActionBarNewButton();
    }

    /**
     * Highlights a clicked marker, remembers it as the selection for its type, and runs the
     * matching onSelect callback. Only the previous selection of the same type is reset, so a
     * support and a crit can be highlighted at once.
     */
    public void setMapMarkerSelected(Marker marker) {
        int markerType = 0, markerOffset = 0;
        int markerBitmapId;

        if (marker == null)
            return;

        String[] mTitle = marker.getTitle().split("-");
        try {
            markerType = Integer.parseInt(mTitle[0], 10);
        } catch (NumberFormatException ignored) {
        }
        try {
            markerOffset = Integer.parseInt(mTitle[1], 10);
        } catch (NumberFormatException ignored) {
        }

        switch (markerType) {
            case SUPPORT_MARKER:
                try {
                    // Un-highlights the previous support before highlighting the new one. If the
                    // same marker is clicked twice, it is reset and then highlighted again.
                    selectedSupportMarker = resetSelectedMarkerIcon(selectedSupportMarker);

                    // markerOffset is the index written into the title by refreshMarker.
                    SupportLight support = supports[markerOffset];
                    // Picks the "_select" variant for the support type, with aCreer variants for
                    // types 1 and 2. The state colour is not shown while a support is selected.
                    switch (support.getSupportType().id) {
                        case 1:
                            markerBitmapId = support.aCreer ? R.drawable.icon_maps_chambre_acreer_select : R.drawable.icon_maps_chambre_select;
                            break;
                        case 2:
                            markerBitmapId = support.aCreer ? R.drawable.icon_maps_poteau_acreer_select : R.drawable.icon_maps_poteau_select;
                            break;
                        case 3:
                            markerBitmapId = R.drawable.icon_maps_poteau_enedis_select;
                            break;
                        case 4:
                            markerBitmapId = R.drawable.icon_maps_facade_enedis_select;
                            break;
                        default:
                            markerBitmapId = R.drawable.icon_maps_bal_select;
                    }

                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Controller, markerBitmapId)));
                    // Stored only after setIcon succeeds. If an IllegalArgumentException is
                    // swallowed, no support stays selected because the previous one was already
                    // reset.
                    selectedSupportMarker = marker;

                    // The callback decides what selection means: it shows the edit bar by default,
                    // or fills the endpoints while the new-crit form is open.
                    if (onSelectSupport != null)
                        onSelectSupport.onSelected(marker);
                } catch(IllegalArgumentException ignored) {}
                break;
            case CRIT_MARKER:
                try {
                    // Crit selection mirrors the support case with the single crit "_select" icon.
                    selectedCritMarker = resetSelectedMarkerIcon(selectedCritMarker);
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(Function.getBitmapFromVectorRessource(Controller, R.drawable.icon_maps_crit_select)));
                    selectedCritMarker = marker;

                    if (onSelectCrit != null)
                        onSelectCrit.onSelected(marker);
                } catch(IllegalArgumentException ignored) {}
                break;
            default:
        }
    }

    /**
     * Default action bar: hides the centre icon, shows the add-support and add-crit buttons, and
     * points both selection callbacks at the edit bars. It runs on every map tap through
     * resetSelectedMarkersIcon.
     */
    private void setActionBarNewButton() {
        Controller.clearFocus();
        // Replacing the callbacks here also ends any new-crit form, whose own onSelectSupport
        // would otherwise keep capturing support picks.
        onSelectSupport = new OnMapSelectedMarker() {
            @Override
            public void onSelected(Marker marker) {
                setActionBarEditButtons();
            }
        };
        onSelectCrit = new OnMapSelectedMarker() {
            @Override
            public void onSelected(Marker marker) {
                setActionBarCritEditButtons();
            }
        };

        (Controller.findViewById(R.id.supports_search_map_icon)).setVisibility(View.GONE);

        // Clearing the actions container before inflating keeps only one bar at a time.
        LinearLayout layout = Controller.findViewById(R.id.supports_search_map_actions);
        layout.removeAllViewsInLayout();
        layout.addView((LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_new, null));

        ((NewButton) Controller.findViewById(R.id.supports_search_map_button_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBarNewForm();
            }
        });

        ((NewButton) Controller.findViewById(R.id.supports_search_map_button_add_crit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBarNewCritForm();
            }
        });
    }

    /**
     * Form for creating a support: pick a type, enter a number, then pan so the centre icon sits
     * on the spot. The camera target becomes the support's position.
     */
    private void setActionBarNewForm() {
        Controller.clearFocus();
        LinearLayout layout = Controller.findViewById(R.id.supports_search_map_actions);
        layout.removeAllViewsInLayout();
        layout.addView((LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_new_form, null));

        final NewSpinner spinnerType = Controller.findViewById(R.id.supports_search_map_new_type);
        // The spinner lists support types, and its position indexes database.supportTypes below.
        spinnerType.setSupportTypeAdapter(Controller);

        final NewEditText textNumero = Controller.findViewById(R.id.supports_search_map_new_numero);

        // The centre icon marks the camera target that will be used as the new position.
        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setImageResource(R.drawable.icon_maps_support_center);
        icon.setVisibility(View.VISIBLE);

        // Rebuilding the form re-enables the add button.
        supportNewButtonIsClicked = false;

        final NewImageButton addButton = Controller.findViewById(R.id.supports_search_map_new_add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while a request from an earlier tap is in flight.
                if (supportNewButtonIsClicked) return;

                // A position of -1 is treated as no type chosen. Either a missing type or an empty
                // number shows an error and leaves the button enabled.
                int selectedItemPosition = spinnerType.getTrueSelectedItemPosition();
                if (selectedItemPosition == -1 || textNumero.getText().length() == 0) {
                    Controller.createErrorDialog("Erreur !", "Type ou numéro non saisi.");
                } else {
                    supportNewButtonIsClicked = true;

                    final Database database = Database.getInstance();

                    final String numero = textNumero.getText().toString();
                    // The spinner position is used directly as an index into
                    // database.supportTypes.
                    final SupportType type = database.supportTypes[selectedItemPosition];

                    // Captured once so that the geocoding request, the stored position and the
                    // projected coordinates all use the same point, even if the map moves while
                    // the request runs.
                    final LatLng cameraTarget = gMaps.getCameraPosition().target;
                    try {
                        JSONObject json = new JSONObject();
                        json.put("lat", cameraTarget.latitude);
                        json.put("lng", cameraTarget.longitude);

                        // Sends the point for reverse geocoding. The callback builds the support
                        // from the returned address.
                        new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(
                            database,
                            HttpUrl.reverseGeocoding(),
                            json,
                            new HttpClientOnFinishProcess() {
                                @Override
                                public void OnFinishProcess(JSONObject result) {
                                    try {
                                        // auth_error 1 shows the expired-session dialog and 2 the
                                        // already-connected dialog. Either case stops before
                                        // anything is built, and the add button stays disabled.
                                        if (result.getInt("auth_error") == 1) {
                                            Controller.expireDialog();
                                            return;
                                        }
                                        if (result.getInt("auth_error") == 2) {
                                            Controller.alreadyConnectedDialog();
                                            return;
                                        }

                                        // The address must provide num_voie, type_voie, voie and
                                        // ville. A missing field throws JSONException, which is
                                        // logged, and nothing is uploaded.
                                        JSONObject address = result.getJSONObject("address");

                                        // New local support with id -1. Street type and city come
                                        // from the ids in the answer, and the position comes from
                                        // the captured camera target.
                                        database.support = new Support(-1, numero, type,
                                                2, "", database.getPoteauModeleById(-1), "",
                                                address.getString("num_voie"), null,
                                                database.getTypeVoieById(address.getInt("type_voie")),
                                                address.getString("voie"),
                                                database.getVilleById(address.getInt("ville")),
                                                cameraTarget.latitude, cameraTarget.longitude, false);
                                        // Attaches the support to the open project only and copies
                                        // that project's operateur.
                                        database.support.projets = new Projet[]{database.projet};
                                        database.support.operateur = database.projet.operateur;
                                        
                                        // Stores two GeoConverter projections of the same point as
                                        // strings, one pair in LambertX/LambertY and one in
                                        // Lambert93X/Lambert93Y.
                                        lib.localisation.LatLng latLng = new lib.localisation.LatLng(cameraTarget.latitude, cameraTarget.longitude);
                                        XYZ xyzLambert = GeoConverter.WGS84ToLambertIIEtendu(latLng);
                                        database.support.LambertX = String.valueOf(xyzLambert.x);
                                        database.support.LambertY = String.valueOf(xyzLambert.y);
                                        xyzLambert = GeoConverter.WGS84ToLambert93(latLng);
                                        database.support.Lambert93X = String.valueOf(xyzLambert.x);
                                        database.support.Lambert93Y = String.valueOf(xyzLambert.y);

                                        // Uploads the support held in database.support. On success
                                        // the slot is cleared before the inherited onButtonClick
                                        // runs. onError does nothing, so the slot keeps the
                                        // support.
                                        new SupportFormActivity(Controller).uploadSync(new OnCompleteSyncSupport() {
                                            @Override
                                            public void onSuccess() {
                                                database.support = null;
                                                onButtonClick();
                                            }

                                            @Override
                                            public void onError() {
                                            }
                                        });
                                    } catch (JSONException e) {
                                        ControllerActivity.createLogFileStatically("SupportSearchMapActivity", e);
                                        e.printStackTrace();
                                    }
                                }
                            }
                        ));
                    } catch (JSONException e) {
                        ControllerActivity.createLogFileStatically("SupportSearchMapActivity", e);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Collects the two supports picked for a new crit. The first pick becomes chambreA, the second
     * chambreB, and later picks are ignored once both are set.
     */
    private static class NewCritForm {
        private SupportLight chambreA;
        private SupportLight chambreB;

        /**
         * Fills the first empty slot only. For example, picks X, Y, Z give A = X and B = Y, and Z
         * is dropped.
         */
        public void setChambre(SupportLight chambre) {
            if (chambreA == null) {
                chambreA = chambre;
            } else if (chambreB == null) {
                chambreB = chambre;
            }
        }

        public SupportLight getChambreA() {
            return chambreA;
        }

        public SupportLight getChambreB() {
            return chambreB;
        }
    }

    /**
     * Form for creating a crit between two supports. The user picks the type, taps a source and
     * then a destination support, and pans so the centre icon marks the crit's position.
     */
    private void setActionBarNewCritForm() {
        Controller.clearFocus();
        LinearLayout layout = Controller.findViewById(R.id.supports_search_map_actions);
        layout.removeAllViewsInLayout();
        layout.addView((LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_new_crit_form, null));

        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setImageResource(R.drawable.icon_maps_crit_center);
        icon.setVisibility(View.VISIBLE);

        final NewSpinner typeSpinner = Controller.findViewById(R.id.supports_search_map_new_crit_type);
        typeSpinner.setCritTypeAdapter(Controller);

        final NewTextView textChambreSrc = Controller.findViewById(R.id.supports_search_map_new_crit_chambre_src);
        final NewLinearLayout textChambreDstContainer = Controller.findViewById(R.id.supports_search_map_new_crit_chambre_dst_container);
        // The destination row appears after the first pick, and the add button only after the
        // second.
        textChambreDstContainer.setVisibility(View.GONE);
        final NewTextView textChambreDst = Controller.findViewById(R.id.supports_search_map_new_crit_chambre_dst);

        final NewImageButton addButton = Controller.findViewById(R.id.supports_search_map_new_crit_add);
        addButton.setVisibility(View.GONE);

        // A fresh form per opening, so reopening the bar starts again from no chosen supports.
        final NewCritForm newCritForm = new NewCritForm();

        // Replaces the default support callback, so while this form is open a support tap fills
        // the form instead of opening the edit bar.
        onSelectSupport = new OnMapSelectedMarker() {
            @Override
            public void onSelected(Marker marker) {
                // Check marker is a support
                String mTitle = marker.getTitle();
                String[] mTitles = mTitle.split("-");

                int markerType = 0, markerOffset = 0;
                try {
                    markerType = Integer.parseInt(mTitles[0], 10);
                } catch (NumberFormatException ignored) {
                }
                try {
                    markerOffset = Integer.parseInt(mTitles[1], 10);
                } catch (NumberFormatException ignored) {
                }

                // The title is parsed again here. A title that does not carry the support prefix
                // shows an error and leaves the form unchanged.
                if (markerType != SUPPORT_MARKER) {
                    Controller.createErrorDialog("Erreur !", "L'élément sélectionné n'est pas un support.");
                    return;
                }

                SupportLight support = supports[markerOffset];

                // The source label always shows chambreA. After both slots are set, further taps
                // only redraw the same labels.
                newCritForm.setChambre(support);
                textChambreSrc.setText(newCritForm.getChambreA().toString());

                textChambreDstContainer.setVisibility(View.VISIBLE);
                // Once both ends exist, the add button is wired and shown. Every later support tap
                // re-wires it and clears critNewButtonIsClicked again.
                if (newCritForm.getChambreB() != null) {
                    textChambreDst.setText(newCritForm.getChambreB().toString());

                    critNewButtonIsClicked = false;
                    addButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (critNewButtonIsClicked) return;

                            critNewButtonIsClicked = true;

                            final Database database = Database.getInstance();

                            // Uses the plain selected position to index database.critType, unlike
                            // the support form, which reads getTrueSelectedItemPosition.
                            final CritType type = database.critType[typeSpinner.getSelectedItemPosition()];

                            // Captured once, like in the support form, so the address, position
                            // and projections all match.
                            final LatLng cameraTarget = gMaps.getCameraPosition().target;
                            try {
                                JSONObject json = new JSONObject();
                                json.put("lat", cameraTarget.latitude);
                                json.put("lng", cameraTarget.longitude);

                                new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(
                                    database,
                                    HttpUrl.reverseGeocoding(),
                                    json,
                                    new HttpClientOnFinishProcess() {
                                        @Override
                                        public void OnFinishProcess(JSONObject result) {
                                            try {
                                                // Same session checks as the support form: 1 means
                                                // expired and 2 means already connected. Both return
                                                // before the crit is built.
                                                if (result.getInt("auth_error") == 1) {
                                                    Controller.expireDialog();
                                                    return;
                                                }
                                                if (result.getInt("auth_error") == 2) {
                                                    Controller.alreadyConnectedDialog();
                                                    return;
                                                }

                                                JSONObject address = result.getJSONObject("address");

                                                // New crit with id -1, named after the crit type's
                                                // nom, with the geocoded address and the camera
                                                // target as its position.
                                                database.crit = new Crit(-1, type.nom, address.getString("num_voie"), null,
                                                        database.getTypeVoieById(address.getInt("type_voie")),
                                                        address.getString("voie"),
                                                        database.getVilleById(address.getInt("ville")),
                                                        cameraTarget.latitude, cameraTarget.longitude
                                                );

                                                // Same two GeoConverter projections as for supports,
                                                // stored here as numbers rather than strings.
                                                lib.localisation.LatLng latLng = new lib.localisation.LatLng(cameraTarget.latitude, cameraTarget.longitude);
                                                XYZ xyzLambert = GeoConverter.WGS84ToLambertIIEtendu(latLng);
                                                database.crit.lambertX = xyzLambert.x;
                                                database.crit.lambertY = xyzLambert.y;
                                                xyzLambert = GeoConverter.WGS84ToLambert93(latLng);
                                                database.crit.lambert93X = xyzLambert.x;
                                                database.crit.lambert93Y = xyzLambert.y;

                                                database.crit.projet = database.projet;
                                                // Links the crit to the two chosen supports.
                                                // longueurTranchee starts at 1.0, and each median
                                                // distance is computed by getDistance from the crit
                                                // to one endpoint.
                                                database.crit.chambreSrc = newCritForm.getChambreA();
                                                database.crit.chambreDst = newCritForm.getChambreB();
                                                database.crit.longueurTranchee = 1.0;
                                                database.crit.distanceChambreSrcMedian = database.crit.getDistance(newCritForm.getChambreA());
                                                database.crit.distanceChambreDstMedian = database.crit.getDistance(newCritForm.getChambreB());

                                                // Saves the map view for this crit at the capture
                                                // point with zoom 20.
                                                database.crit.mapLat = cameraTarget.latitude;
                                                database.crit.mapLng = cameraTarget.longitude;
                                                database.crit.mapZoom = 20;

                                                // Uploads database.crit. On success the slot is
                                                // cleared and the inherited onButtonClick runs.
                                                // onError does nothing.
                                                new CritFormActivity(Controller).uploadSync(new OnCompleteSyncCrit() {
                                                    @Override
                                                    public void onSuccess() {
                                                        database.crit = null;
                                                        onButtonClick();
                                                    }

                                                    @Override
                                                    public void onError() {
                                                    }
                                                });
                                            } catch (JSONException e) {
                                                ControllerActivity.createLogFileStatically("SupportSearchMapActivity", e);
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                ));
                            } catch (JSONException e) {
                                ControllerActivity.createLogFileStatically("SupportSearchMapActivity", e);
                                e.printStackTrace();
                            }
                        }
                    });
                    addButton.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Edit bar for the selected support: shows its label and address and offers move, duplicate
     * and full edit. It checks again that the selection is a support marker, because the selection
     * can be cleared by a map tap.
     */
    private void setActionBarEditButtons() {
        Controller.clearFocus();
        if (selectedSupportMarker == null) {
            Controller.createErrorDialog("Erreur !", "Aucun support sélectionné.");
            return;
        }

        String mTitle = selectedSupportMarker.getTitle();
        String[] mTitles = mTitle.split("-");

        int markerType = 0, markerOffset = 0;
        try {
            markerType = Integer.parseInt(mTitles[0], 10);
        } catch (NumberFormatException ignored) {
        }
        try {
            markerOffset = Integer.parseInt(mTitles[1], 10);
        } catch (NumberFormatException ignored) {
        }

        // Only titles with the support prefix reach the edit bar. An unparsable title gives type 0
        // and shows the error.
        if (markerType != SUPPORT_MARKER) {
            Controller.createErrorDialog("Erreur !", "L'élément sélectionné n'est pas un support.");
            return;
        }

        (Controller.findViewById(R.id.supports_search_map_icon)).setVisibility(View.GONE);

        // The index from the title selects the support whose label and address are displayed.
        SupportLight support = supports[markerOffset];

        // The move and duplicate forms are later inflated into supports_search_map_edit_form,
        // which this layout supplies.
        LinearLayout layout = Controller.findViewById(R.id.supports_search_map_actions);
        layout.removeAllViewsInLayout();
        layout.addView((LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_edit, null));

        ((NewTextView) Controller.findViewById(R.id.supports_search_map_edit_title)).setText(support.toString());
        ((NewTextView) Controller.findViewById(R.id.supports_search_map_edit_address)).setText(support.getAdresse());

        ((NewButton) Controller.findViewById(R.id.supports_search_map_button_move)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBarMoveForm();
            }
        });
        ((NewButton) Controller.findViewById(R.id.supports_search_map_button_duplicate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBarDuplicateForm();
            }
        });
        // Copied into a final local so the click listener can use it.
        final int finalMarkerOffset = markerOffset;
        ((NewButton) Controller.findViewById(R.id.supports_search_map_button_edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the map before the inherited onClickSupport opens the full editor for
                // that index.
                gMaps.clear();
                onClickSupport(finalMarkerOffset);
            }
        });
    }

    /**
     * Edit bar for the selected crit: label and address, plus move, full edit and delete actions.
     */
    private void setActionBarCritEditButtons() {
        Controller.clearFocus();
        if (selectedCritMarker == null) {
            Controller.createErrorDialog("Erreur !", "Aucun CRIT sélectionné.");
            return;
        }

        String mTitle = selectedCritMarker.getTitle();
        String[] mTitles = mTitle.split("-");

        int markerType = 0, markerOffset = 0;
        try {
            markerType = Integer.parseInt(mTitles[0], 10);
        } catch (NumberFormatException ignored) {
        }
        try {
            markerOffset = Integer.parseInt(mTitles[1], 10);
        } catch (NumberFormatException ignored) {
        }

        if (markerType != CRIT_MARKER) {
            Controller.createErrorDialog("Erreur !", "L'élément sélectionné n'est pas un CRIT.");
            return;
        }

        // The title index points into database.projet.crits, the same array refreshMarker walked.
        Database database = Database.getInstance();
        CritLight crit = database.projet.crits[markerOffset];

        (Controller.findViewById(R.id.supports_search_map_icon)).setVisibility(View.GONE);

        LinearLayout layout = Controller.findViewById(R.id.supports_search_map_actions);
        layout.removeAllViewsInLayout();
        layout.addView((LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_edit_crit, null));

        ((NewTextView) Controller.findViewById(R.id.supports_search_map_edit_crit_title)).setText(crit.toString());
        ((NewTextView) Controller.findViewById(R.id.supports_search_map_edit_crit_address)).setText(crit.getAdresse());

        ((NewButton) Controller.findViewById(R.id.supports_search_map_crit_button_move)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBarCritMoveForm();
            }
        });
        final int finalMarkerOffset = markerOffset;
        ((NewButton) Controller.findViewById(R.id.supports_search_map_crit_button_edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the map before the inherited onClickCrit opens the full editor for that
                // index.
                gMaps.clear();
                onClickCrit(finalMarkerOffset);
            }
        });
        ((NewButton) Controller.findViewById(R.id.supports_search_map_crit_button_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setActionBarCritDelete();
            }
        });
    }

    /**
     * Loads the full Support for the selected light entry, then shows the move form. If the load
     * fails, nothing changes on screen.
     */
    private void setActionBarMoveForm() {
        if (selectedSupportMarker == null) {
            Controller.createErrorDialog("Erreur !", "Aucun support sélectionné.");
            return;
        }

        String mTitle = selectedSupportMarker.getTitle();
        String[] mTitles = mTitle.split("-");

        int markerType = 0, markerOffset = 0;
        try {
            markerType = Integer.parseInt(mTitles[0], 10);
        } catch (NumberFormatException ignored) {
        }
        try {
            markerOffset = Integer.parseInt(mTitles[1], 10);
        } catch (NumberFormatException ignored) {
        }

        if (markerType != SUPPORT_MARKER) {
            Controller.createErrorDialog("Erreur !", "Le support sélectionné n'est pas du bon type.");
            return;
        }

        SupportLight supportLight = supports[markerOffset];

        // onComplete receives the full record. onError is empty, so the edit bar stays as it was.
        new LoadSupport(Controller, supportLight) {
            @Override
            public void onComplete(Support support) {
                setActionBarMoveForm(support);
            }

            @Override
            public void onError() {}
        };
    }

    /**
     * Move form placed inside the edit bar. The support is moved to the camera target shown by the
     * centre icon.
     */
    private void setActionBarMoveForm(final Support support) {
        Controller.clearFocus();
        LinearLayout layout = Controller.findViewById(R.id.supports_search_map_edit_form);
        layout.removeAllViewsInLayout();
        layout.addView((LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_edit_move_form, null));

        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setImageResource(R.drawable.icon_maps_support_center);
        icon.setVisibility(View.VISIBLE);

        // Re-enables the submit button each time the form is rebuilt.
        supportMoveButtonIsClicked = false;
        ((NewButton) Controller.findViewById(R.id.supports_search_map_edit_move_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(supportMoveButtonIsClicked) return;

                supportMoveButtonIsClicked = true;

                final Database database = Database.getInstance();

                final LatLng cameraTarget = gMaps.getCameraPosition().target;
                // Puts the loaded support in the shared slot that uploadSync sends.
                database.support = support;

                // changeLatLng applies the camera target. The geocoded address is not looked up
                // again here, unlike creation and duplication.
                database.support.changeLatLng(cameraTarget.latitude, cameraTarget.longitude);

                new SupportFormActivity(Controller).uploadSync(new OnCompleteSyncSupport() {
                    @Override
                    public void onSuccess() {
                        database.support = null;
                        onButtonClick();
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        });
    }

    /**
     * Asks for confirmation, then deletes the selected crit. The full Crit is loaded first,
     * because deleteCrit needs it for the sync request.
     */
    private void setActionBarCritDelete() {
        if (selectedCritMarker == null) {
            Controller.createErrorDialog("Erreur !", "Aucun CRIT sélectionné.");
            return;
        }

        String mTitle = selectedCritMarker.getTitle();
        String[] mTitles = mTitle.split("-");

        int markerType = 0, markerOffset = 0;
        try {
            markerType = Integer.parseInt(mTitles[0], 10);
        } catch (NumberFormatException ignored) {
        }
        try {
            markerOffset = Integer.parseInt(mTitles[1], 10);
        } catch (NumberFormatException ignored) {
        }

        if (markerType != CRIT_MARKER) {
            Controller.createErrorDialog("Erreur !", "Le CRIT sélectionné n'est pas du bon type.");
            return;
        }

        Database database = Database.getInstance();
        CritLight critLight = database.projet.crits[markerOffset];

        new LoadCrit(Controller, critLight) {
            @Override
            public void onComplete(final Crit crit) {
                // Each new confirmation dialog re-enables its "OUI" action, which accepts only its
                // first tap. "NON" does nothing.
                critDeleteButtonIsClicked = false;
                new ListingView(Controller)
                    .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (critDeleteButtonIsClicked) return;
                            critDeleteButtonIsClicked = true;
                            deleteCrit(crit);
                        }
                    })
                    .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show("Etes-vous sur de vouloir supprimer ce CRIT ?");
            }

            @Override
            public void onError() {}
        };
    }

    /**
     * Marks the crit deleted locally, then either syncs the deletion to the server or, for an
     * offline project, saves it to the local database. Both successful paths end in showResult,
     * which redraws without the crit.
     */
    private void deleteCrit(final Crit crit) {
        final Database database = Database.getInstance();

        database.crit = crit;

        // The light entry from the project list. Its isDeleted flag is what refreshMarker checks.
        final CritLight deleteCrit = database.projet.getCritById(database.crit.id);

        // Both flags are set before the sync, so the light copy is already hidden on the next
        // redraw, unless the server refuses the deletion.
        database.crit.isDeleted = true;
        deleteCrit.isDeleted = true;

        // Online path: the server decides. Offline path: the change is saved locally and flagged
        // isUpdated.
        if (database.projet == null || !database.projet.isOffline) {
            try {
                JSONObject json = new JSONObject();
                // The request carries the project's and the crit's JSON, including the isDeleted
                // flag set just above.
                json.put("projet", database.projet.toJson());
                json.put("crit", database.crit.toJson());

                new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(
                    database,
                    HttpUrl.syncCrit(),
                    json,
                    new HttpClientOnFinishProcess() {
                        @Override
                        public void OnFinishProcess(JSONObject result) {
                            try {
                                // The deletion counts only when auth_error is absent or 0 and a
                                // "deleted" array exists. Otherwise both flags are set back to
                                // false and a dialog explains why: 1 means expired, 2 means
                                // already connected, anything else is a plain error.
                                JSONArray jsonArray = result.optJSONArray("deleted");
                                if (result.optInt("auth_error") != 0 || jsonArray == null) {
                                    crit.isDeleted = false;
                                    deleteCrit.isDeleted = false;
                                    if (result.optInt("auth_error") == 1)
                                        Controller.expireDialog();
                                    else if (result.optInt("auth_error") == 2)
                                        Controller.alreadyConnectedDialog();
                                    else
                                        Controller.createErrorDialog("Erreur !", "Le CRIT n'a pas été supprimé.");
                                    return;
                                }
                                // Redraws only if the first deleted id is this crit. An empty
                                // array, or another id, leaves the map untouched, though both
                                // flags stay true.
                                if (jsonArray.length() > 0 && jsonArray.getInt(0) == database.crit.id)
                                    deleteCritResult();
                            } catch (JSONException e) {
                                ControllerActivity.createLogFileStatically("SupportSearchMapActivity", e);
                                e.printStackTrace();
                            }
                        }
                    }
                ));
            } catch (Exception e) {
                ControllerActivity.createLogFileStatically("SupportSearchMapActivity", e);
                e.printStackTrace();
            }
        } else {
            // Offline: both copies are flagged isUpdated and saved. saveToDb(true) is called on
            // the light copy and saveToDb() on the full one.
            database.crit.isUpdated = true;
            deleteCrit.isUpdated = true;

            database.crit.saveToDb();
            deleteCrit.saveToDb(true);

            deleteCritResult();
        }
    }

    /**
     * Redraws the map. With the map already present, showResult saves state and rebuilds the
     * markers, and the deleted crit is skipped.
     */
    private void deleteCritResult() {
        showResult();
    }

    /**
     * Loads the full Crit for the selected light entry, then shows the crit move form.
     */
    private void setActionBarCritMoveForm() {
        if (selectedCritMarker == null) {
            Controller.createErrorDialog("Erreur !", "Aucun CRIT sélectionné.");
            return;
        }

        String mTitle = selectedCritMarker.getTitle();
        String[] mTitles = mTitle.split("-");

        int markerType = 0, markerOffset = 0;
        try {
            markerType = Integer.parseInt(mTitles[0], 10);
        } catch (NumberFormatException ignored) {
        }
        try {
            markerOffset = Integer.parseInt(mTitles[1], 10);
        } catch (NumberFormatException ignored) {
        }

        if (markerType != CRIT_MARKER) {
            Controller.createErrorDialog("Erreur !", "L'élément sélectionné n'est pas un CRIT.");
            return;
        }

        Database database = Database.getInstance();
        CritLight critLight = database.projet.crits[markerOffset];

        if(critLight.id == -1){
            Controller.createErrorDialog("ID -1", "Erreur !");
        }

        // onComplete opens the move form with the loaded crit. onError does nothing.
        new LoadCrit(Controller, critLight) {
            @Override
            public void onComplete(Crit crit) {
                setActionBarCritMoveForm(crit);
            }

            @Override
            public void onError() {}
        };
    }

    /**
     * Crit move form. It reuses the support move layout, but inflates it into the crit edit bar's
     * container and shows the crit centre icon.
     */
    private void setActionBarCritMoveForm(final Crit crit) {
        Controller.clearFocus();
        LinearLayout layout = Controller.findViewById(R.id.supports_search_map_edit_crit_form);
        layout.removeAllViewsInLayout();
        layout.addView((LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_edit_move_form, null));

        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setImageResource(R.drawable.icon_maps_crit_center);
        icon.setVisibility(View.VISIBLE);

        critMoveButtonIsClicked = false;
        ((NewButton) Controller.findViewById(R.id.supports_search_map_edit_move_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (critMoveButtonIsClicked)
                    return;
                critMoveButtonIsClicked = true;

                final Database database = Database.getInstance();

                final LatLng cameraTarget = gMaps.getCameraPosition().target;
                // The loaded crit goes into the shared slot, gets the camera target through
                // changeLatLng, and is uploaded. On success the slot is cleared and onButtonClick
                // runs.
                database.crit = crit;

                database.crit.changeLatLng(cameraTarget.latitude, cameraTarget.longitude);

                new CritFormActivity(Controller).uploadSync(new OnCompleteSyncCrit() {
                    @Override
                    public void onSuccess() {
                        database.crit = null;
                        onButtonClick();
                    }

                    @Override
                    public void onError() {
                    }
                });
            }
        });
    }

    /**
     * Loads the full Support for the selected entry, then opens the duplicate form.
     */
    private void setActionBarDuplicateForm() {
        if (selectedSupportMarker == null) {
            Controller.createErrorDialog("Erreur !", "Aucun support sélectionné.");
            return;
        }

        String mTitle = selectedSupportMarker.getTitle();
        String[] mTitles = mTitle.split("-");

        int markerType = 0, markerOffset = 0;
        try {
            markerType = Integer.parseInt(mTitles[0], 10);
        } catch (NumberFormatException ignored) {
        }
        try {
            markerOffset = Integer.parseInt(mTitles[1], 10);
        } catch (NumberFormatException ignored) {
        }

        if (markerType != SUPPORT_MARKER) {
            Controller.createErrorDialog("Erreur !", "L'élément sélectionné n'est pas un support.");
            return;
        }

        SupportLight supportLight = supports[markerOffset];

        new LoadSupport(Controller, supportLight) {
            @Override
            public void onComplete(Support support) {
                setActionBarDuplicateForm(support);
            }

            @Override
            public void onError() {}
        };
    }

    /**
     * Duplicate form. It asks for a new number and, depending on the support type, lets the user
     * pick a masque or an aerien of the source to carry over to the copy, optionally with a second
     * copy of it.
     */
    private void setActionBarDuplicateForm(final Support support) {
        Controller.clearFocus();
        LinearLayout layout = Controller.findViewById(R.id.supports_search_map_edit_form);
        layout.removeAllViewsInLayout();
        layout.addView((LinearLayout) Controller.getLayoutInflater().inflate(R.layout.supports_search_map_action_edit_duplicate_form, null));

        final NewEditText textNumero = Controller.findViewById(R.id.supports_search_map_duplicate_numero);

        final NewSpinner liaisonSpinner = Controller.findViewById(R.id.supports_search_map_duplicate_recup);
        final NewLinearLayout copyContainer = Controller.findViewById(R.id.supports_search_map_duplicate_copy_container);
        final NewCheckBox copyCheckbox = Controller.findViewById(R.id.supports_search_map_duplicate_copy);

        // Type 1 lists the source's masques, and types 2 to 4 list its aeriens. Any other type
        // leaves the spinner and copy option as the layout inflates them.
        switch (support.supportType.id) {
            case 1:
                liaisonSpinner.setMasqueAdapter(Controller, support.masques);
                copyContainer.setVisibility(View.VISIBLE);
                break;
            case 2:
            case 3:
            case 4:
                liaisonSpinner.setAerienAdapter(Controller, support.aeriens);
                copyContainer.setVisibility(View.VISIBLE);
                break;
            default:
        }

        NewImageView icon = Controller.findViewById(R.id.supports_search_map_icon);
        icon.setImageResource(R.drawable.icon_maps_support_center);
        icon.setVisibility(View.VISIBLE);

        // Re-enables the duplicate button whenever the form is rebuilt.
        supportDuplicateButtonIsClicked = false;
        ((NewImageButton) Controller.findViewById(R.id.supports_search_map_duplicate)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(supportDuplicateButtonIsClicked) return;

                // The number is the only required field. An empty number shows an error and leaves
                // the button enabled.
                if (textNumero.getText().length() == 0) {
                    Controller.createErrorDialog("Erreur !", "Aucun numéro saisi.");
                    return;
                }

                supportDuplicateButtonIsClicked = true;

                final Database database = Database.getInstance();

                // The copy is placed at the camera target, which is also sent for reverse
                // geocoding.
                final LatLng cameraTarget = gMaps.getCameraPosition().target;
                try {
                    JSONObject json = new JSONObject();
                    json.put("lat", cameraTarget.latitude);
                    json.put("lng", cameraTarget.longitude);

                    new HttpClientAsync(Controller).execute(new HttpClientAsyncParam(
                        database,
                        HttpUrl.reverseGeocoding(),
                        json,
                        new HttpClientOnFinishProcess() {
                            @Override
                            public void OnFinishProcess(JSONObject result) {
                                try {
                                    // Same session checks as creation. On auth_error 1 or 2
                                    // nothing is duplicated, and the button stays disabled.
                                    if (result.getInt("auth_error") == 1) {
                                        Controller.expireDialog();
                                        return;
                                    }
                                    if (result.getInt("auth_error") == 2) {
                                        Controller.alreadyConnectedDialog();
                                        return;
                                    }

                                    JSONObject address = result.getJSONObject("address");

                                    // Starts from support.duplicate with the new number, then
                                    // overwrites the address, position and both projections, so
                                    // only the number and the carried-over data differ from a
                                    // fresh placement.
                                    database.support = support.duplicate(textNumero.getText().toString());
                                    database.support.numVoie = address.getString("num_voie");
                                    database.support.complNumVoie = null;
                                    database.support.typeVoie = database.getTypeVoieById(address.getInt("type_voie"));
                                    database.support.voie = address.getString("voie");
                                    database.support.ville = database.getVilleById(address.getInt("ville"));
                                    database.support.lat = cameraTarget.latitude;
                                    database.support.lng = cameraTarget.longitude;
                                    lib.localisation.LatLng latLng = new lib.localisation.LatLng(cameraTarget.latitude, cameraTarget.longitude);
                                    XYZ xyzLambert = GeoConverter.WGS84ToLambertIIEtendu(latLng);
                                    database.support.LambertX = String.valueOf(xyzLambert.x);
                                    database.support.LambertY = String.valueOf(xyzLambert.y);
                                    xyzLambert = GeoConverter.WGS84ToLambert93(latLng);
                                    database.support.Lambert93X = String.valueOf(xyzLambert.x);
                                    database.support.Lambert93Y = String.valueOf(xyzLambert.y);

                                    int selectedItemPosition;
                                    Masque masque;
                                    Aerien aerien;
                                    Aerien[] aeriens;
                                    Masque[] masques;

                                    // Replaces the copy's masques or aeriens with one new entry
                                    // built from the chosen one. When the copy box is ticked it
                                    // adds a second entry, filled from the first with
                                    // duplicateFromSupport or duplicateAerien. With nothing chosen
                                    // (-1), the duplicate's own masques or aeriens are kept.
                                    switch (support.supportType.id) {
                                        case 1:
                                            selectedItemPosition = liaisonSpinner.getTrueSelectedItemPosition();
                                            if (selectedItemPosition != -1) {
                                                masque = support.masques[selectedItemPosition];

                                                // Shifts the masque position by 7 and wraps past 14.
                                                // For example, 10 becomes 17 and then 3, 7 becomes
                                                // 14, and 1 becomes 8.
                                                int pos = masque.Position + 7;
                                                if (pos > 14)
                                                    pos = pos - 14;

                                                database.support.masques = new Masque[1];
                                                // The first new masque takes database.masqueNoms[0],
                                                // the chosen masque's Fictif and block values, and
                                                // the shifted position. It is then filled from the
                                                // source's chosen masque through
                                                // recuperationFromSupport.
                                                database.support.masques[0] = new Masque(SQLiteHelper.getRandomId(), masque.Fictif, database.masqueNoms[0], "", masque.BlocX, masque.BlocY, null, pos, database.User);
                                                RecuperationLight.recuperationFromSupport(support, selectedItemPosition, database.support, 0);
                                                if (copyCheckbox.isChecked()) {
                                                    masques = database.support.masques;
                                                    database.support.masques = new Masque[2];
                                                    database.support.masques[0] = masques[0];
                                                    // The optional second masque keeps the original,
                                                    // unshifted Position and takes
                                                    // database.masqueNoms[1].
                                                    database.support.masques[1] = new Masque(SQLiteHelper.getRandomId(), masque.Fictif, database.masqueNoms[1], "", masque.BlocX, masque.BlocY, null, masque.Position, database.User);
                                                    RecuperationLight.duplicateFromSupport(database.support, 0, database.support, 1);
                                                }
                                            }
                                            break;
                                        case 2:
                                        case 3:
                                        case 4:
                                            selectedItemPosition = liaisonSpinner.getTrueSelectedItemPosition();
                                            if (selectedItemPosition != -1) {
                                                aerien = support.aeriens[selectedItemPosition];

                                                database.support.aeriens = new Aerien[1];
                                                // The new aerien carries the chosen aerien's Angle
                                                // in both angle arguments. The first entry is
                                                // created with 1, the optional second with 2, and
                                                // the first is linked to the source through
                                                // linkTwoAeriens.
                                                database.support.aeriens[0] = new Aerien(SQLiteHelper.getRandomId(), 1, "", aerien.Angle, aerien.Angle, database.User);
                                                RecuperationAerienLight.linkTwoAeriens(support, selectedItemPosition, database.support, 0);
                                                if (copyCheckbox.isChecked()) {
                                                    aeriens = database.support.aeriens;
                                                    database.support.aeriens = new Aerien[2];
                                                    database.support.aeriens[0] = aeriens[0];
                                                    database.support.aeriens[1] = new Aerien(SQLiteHelper.getRandomId(), 2, "", aerien.Angle, aerien.Angle, database.User);
                                                    RecuperationAerienLight.duplicateAerien(database.support, 0, database.support, 1);
                                                }
                                            }
                                            break;
                                        default:
                                    }

                                    // Uploads the duplicate from the shared slot. On success the
                                    // slot is cleared and onButtonClick runs.
                                    new SupportFormActivity(Controller).uploadSync(new OnCompleteSyncSupport() {
                                        @Override
                                        public void onSuccess() {
                                            database.support = null;
                                            onButtonClick();
                                        }

                                        @Override
                                        public void onError() {
                                        }
                                    });
                                } catch (JSONException e) {
                                    ControllerActivity.createLogFileStatically("SupportSearchMapActivity", e);
                                    e.printStackTrace();
                                }
                            }
                        }
                    ));
                } catch (JSONException e) {
                    ControllerActivity.createLogFileStatically("SupportSearchMapActivity", e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns on the map's location layer only when fine location permission is granted and the map
     * exists. Otherwise it does nothing.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(Controller, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if (gMaps != null)
                gMaps.setMyLocationEnabled(true);
        }
    }

    /**
     * Re-checks after any permission answer. A denial simply fails the check again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        enableMyLocation();
    }

    /**
     * Saves the search filters and, once the map exists, the map state into
     * Controller.Request.Params. That array is then shared with the last history entry so
     * onMapReady can restore the view.
     */
    @Override
    public void ChangeHistoryParam() {
        Database database = Database.getInstance();

        // 5 filter entries before the map exists. With the map, 6 more entries are added
        // (latitude, longitude, zoom, layer, line toggle, polygon toggle) plus one per city. For
        // example, 2 cities give 13 entries.
        Controller.Request.Params = new String[gMaps == null ? 5 : 5 + 6 + database.projet.villes.length];

        Controller.Request.Params[0] = String.valueOf(VilleSpinner.getSelectedItemPosition());
        Controller.Request.Params[1] = NumeroEditText.getText().toString();
        Controller.Request.Params[2] = String.valueOf(TypeSpinner.getSelectedItemPosition());
        Controller.Request.Params[3] = VoieEditText.getText().toString();
        Controller.Request.Params[4] = String.valueOf(ACreerSpinner.getSelectedItemPosition());
        if (Controller.Request.Params.length > 5) {
            CameraPosition cPos = gMaps.getCameraPosition();
            Controller.Request.Params[5] = String.valueOf(cPos.target.latitude);
            Controller.Request.Params[6] = String.valueOf(cPos.target.longitude);
            Controller.Request.Params[7] = String.valueOf(cPos.zoom);
            Controller.Request.Params[8] = String.valueOf(spinnerLayerMap.getSelectedLayer());
            Controller.Request.Params[9] = supportSearchMapGeoJson.isLineChecked() ? "1" : "0";
            Controller.Request.Params[10] = supportSearchMapGeoJson.isPolygonChecked() ? "1" : "0";

            // City toggles start at index 11, in getVilles order, the same order onMapReady reads
            // them back.
            int p = 11;
            for (Ville ville : database.projet.getVilles())
                Controller.Request.Params[p++] = supportSearchMapLandRegistration.isCityChecked(ville.id) ? "1" : "0";
        }

        // The last history entry shares the same array, so the two stay identical until either is
        // reassigned.
        Controller.History[Controller.History.length - 1].Params = Controller.Request.Params;
    }
}
