/*
 * Holds one surveyed support record and moves it between three forms: a JSON object read by
 * fromJson and built by toJson, a row of the supports table in Support.db read by fromDatabase and
 * written by saveToDb, and base64 photo text kept in files under offline/supports/<id>. Integer
 * photo slot ids are mapped by getUri, getBase64, hasDraw and getNameFile onto paired URI and
 * base64 fields. computeSupportState derives the stored state from photos and survey answers, and
 * both toJson and saveToDb call it, so serialising can rewrite some answers first. Masques,
 * aeriens and equipements are child arrays that saveToDb writes after the row, then it deletes
 * their stale rows. Constructors and loaders read the Database singleton, so its user and lookup
 * lists must be loaded before any Support is built.
 */
package lib.database;

import android.content.ContentValues;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.obveza.fibees.ControllerActivity;

import java.util.ArrayList;

import lib.database.sqlite.SQLiteHelper;
import lib.database.sqlite.SQLiteResponse;
import lib.database.utils.IPhotosData;
import lib.database.utils.IPhotosToJson;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;
import lib.localisation.XYZ;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Function;

/**
 * Fields such as id, numero, supportType, poteauModele, lat, lng and the address come from
 * SupportLight and are filled through its constructor or fromJson. This class adds the detailed
 * chambre, poteau and bal answers, the photos and the child collections, and implements the two
 * photo interfaces by switching on the slot constants below.
 */
public class Support extends SupportLight implements IPhotosToJson, IPhotosData {
    /**
     * Photo slot ids: the chambre slots use 1 to 8 and the poteau slots 201 to 213, so a single
     * int names both the group and the slot. A new slot has to be added to getUri, getBase64 and
     * getNameFile, otherwise their default branches return an empty string or vue.jpg for it.
     */
    public static final int CHAMBRE_PHOTOS_1 = 3;
    public static final int CHAMBRE_PHOTOS_2 = 4;
    public static final int CHAMBRE_PHOTOS_3 = 5;
    public static final int CHAMBRE_PHOTOS_4 = 6;
    public static final int CHAMBRE_PHOTOS_5 = 7;
    public static final int CHAMBRE_PHOTOS_6 = 8;
    public static final int CHAMBRE_PHOTOS_DESSUS = 1;
    public static final int CHAMBRE_PHOTOS_IMPLANTATION = 2;
    /**
     * Each POTEAU_PHOTOS_n equals 200 + n; these declarations are sorted as text, which is why 10
     * to 13 sit between 1 and 2.
     */
    public static final int POTEAU_PHOTOS_1 = 201;
    public static final int POTEAU_PHOTOS_10 = 210;
    public static final int POTEAU_PHOTOS_11 = 211;
    public static final int POTEAU_PHOTOS_12 = 212;
    public static final int POTEAU_PHOTOS_13 = 213;
    public static final int POTEAU_PHOTOS_2 = 202;
    public static final int POTEAU_PHOTOS_3 = 203;
    public static final int POTEAU_PHOTOS_4 = 204;
    public static final int POTEAU_PHOTOS_5 = 205;
    public static final int POTEAU_PHOTOS_6 = 206;
    public static final int POTEAU_PHOTOS_7 = 207;
    public static final int POTEAU_PHOTOS_8 = 208;
    public static final int POTEAU_PHOTOS_9 = 209;

    /**
     * One helper shared by every instance and by the static loaders; it is created when the class
     * is initialised and owns the supports table defined in DatabaseHelper at the end of this
     * class.
     */
    private static final DatabaseHelper databaseHelper = new DatabaseHelper();

    /**
     * Date strings from Function.getDateTime. Both loaders set ModificationTablet to the time of
     * loading rather than to the stored value, while Creation keeps the value read from the
     * source.
     */
    public String Creation, ModificationTablet;
    /**
     * User ids taken from Database.User. Createur is read from the source on load;
     * ModificateurTablet is replaced by the current user's id by the constructor and by both
     * loaders.
     */
    public int Createur, ModificateurTablet;
    public String NumeroOperateur;
    /**
     * Owner reference, null after the main constructor. toJson and saveToDb read
     * getProprietaire().id without a check, so it has to be set before either of them runs.
     */
    public Operateur operateur;
    public int AnneeConstruction;
    /**
     * Projected coordinates kept as strings. changeLatLng recomputes all four from lat and lng,
     * but the loaders and duplicate copy them as given, so they only follow the position when
     * changeLatLng has been called.
     */
    public String LambertX, LambertY,Lambert93X,Lambert93Y, Observation_1, Observation_2;
    /**
     * Optional reference, written to JSON and to the table only when it is non-null.
     */
    public Situation situation;

    // chambre
    public ChambreProfondeur chambreProfondeur;
    /**
     * chambreEtat counts as usable in computeSupportState when it is empty or equals the first
     * chambreEtat entry. The implantation photo and ChambrePhoto* strings are URIs, and the four
     * Text fields are stored in their own columns of up to 10 characters.
     */
    public String chambreEtat, ChambrePhotoImplantation, ChambrePhotoImplantationText1, ChambrePhotoImplantationText2, ChambrePhotoImplantationText3, ChambrePhotoImplantationText4;
    public String ChambrePhotoDessus, ChambrePhoto1, ChambrePhoto2, ChambrePhoto3, ChambrePhoto4, ChambrePhoto5, ChambrePhoto6;

    // poteau
    public PoteauReseau poteauReseau;
    /**
     * Poteau flags and counts held as ints and copied unchanged to JSON and to INT(1) or INT(2)
     * columns. PoteauCalcule is the one that matters to computeSupportState: for type 3, only a
     * value of 1 turns on the survey checks.
     */
    public int PoteauFtth, PoteauGravureIllisible, PoteauCalcule, PoteauBranchementCuivre, PoteauBranchementCoax, PoteauBranchementFibre, PoteauLiaisonSouterraine, PoteauLiaisonSouterraineBT, PoteauLiaisonSouterraineTerre, PoteauCreationAeroSouterrain, PoteauInstallationLovage, PoteauBoitierElectrique, PoteauBoitierCuivre, PoteauBoitierCoax;
    /**
     * Name taken from Database.poteauBoitiersOptique; the constructor uses the first entry.
     */
    public String PoteauBoitierOptique;
    public double PoteauSurimplantation;
    public int PoteauBandeauVert, PoteauRehausse;
    /**
     * Heights of the three BT nappes and the three traverses. getNappeHauteur reads them by
     * position 1 to 6, except for support type 2, where heights are computed from the model and
     * these values are ignored.
     */
    public double poteauNappeBt1Hauteur, poteauNappeBt2Hauteur, poteauNappeBt3Hauteur, poteauTraverseFibreHauteur, poteauTraverseCuivreHauteur, poteauTraverseCoaxHauteur;
    /**
     * Ancrage flags exist only for the BT nappes, which getNappeAncrage reads at positions 4 to 6;
     * the a-poser flags for the traverses go through getTraverseAPoser and setTraverseAPoser,
     * which force 0 for type 2.
     */
    public int poteauNappeBt1Ancrage, poteauNappeBt2Ancrage, poteauNappeBt3Ancrage, poteauTraverseFibreAPoser, poteauTraverseCuivreAPoser, poteauTraverseCoaxAPoser;
    /**
     * Branchement flags for all six positions, read by getNappeBranchement with the same numbering
     * as the heights.
     */
    public int poteauNappeBt1Branchement, poteauNappeBt2Branchement, poteauNappeBt3Branchement, poteauTraverseFibreBranchement, poteauTraverseCuivreBranchement, poteauTraverseCoaxBranchement;

    // reconnaissance technique
    public int PoteauRtAppuiUtilisable, PoteauRtErdf, PoteauRtFlambement, PoteauRtVerticalite, PoteauRtEtiquette, PoteauRtTeteAppui, PoteauRtPercussion, PoteauRtSecousses, PoteauRtPointeCarre, PoteauRtTetePoteau, PoteauRtRespectRegle, PoteauRtProprietePrivee, PoteauRtSurplomb, PoteauRtElagage;
    /**
     * Survey answers held as entries of Database lists: names, except PoteauRtVisuel, which holds
     * an id. An empty string counts as unanswered in computeSupportState.
     */
    public String PoteauRtVisuel, PoteauRtEtat, PoteauRtMilieuEnvironnant, PoteauRtVoisinageElectrique, PoteauRtAppuiStrategique, PoteauRtInaccessibiliteVehicule;
    /**
     * Decision flags that are stored and exchanged but not read by computeSupportState.
     */
    public int PoteauRtRemplacementAppui, PoteauRtRenforcementAppui, PoteauRtRecalageAppui;
    /**
     * Must be nonzero for a type 3 support with PoteauCalcule 1 to count as complete; the
     * constructor leaves it at 0.
     */
    public int PoteauRtEclairage;
    public double PoteauRtEclairageHauteur;
    public String PoteauRtForcerCableBranchement;
    /**
     * Survey model, separate from the inherited poteauModele used for heights and completeness; it
     * is serialised only when set.
     */
    public PoteauModele poteauRtModele;
    public String PoteauRtCommentaire;

    /**
     * Orientation mode name, matched against the poteauOrientations entries. Its index decides how
     * updateOrientation builds PoteauOrientationAngle from one or two aerien ids.
     */
    public String PoteauOrientation;
    /**
     * Aerien ids used for orientation, 0 when unset. changeAerienId rewrites them in the table
     * when an aerien gets a new id.
     */
    public int PoteauOrientationAngle, PoteauOrientationAerien1, PoteauOrientationAerien2;

    // bal
    public String balSupport, balZonePb, balZonePbe;
    public int balLogementsProfessionnels, balLogementsResidenciels;

    // photo du poteau et de la chambre
    public String PoteauPhoto1, PoteauPhoto2, PoteauPhoto3, PoteauPhoto4, PoteauPhoto5, PoteauPhoto6, PoteauPhoto7, PoteauPhoto8, PoteauPhoto9, PoteauPhoto10, PoteauPhoto11, PoteauPhoto12, PoteauPhoto13;

    // photo du poteau et de la chambre en base 64
    public String
            ChambrePhotoImplantation64, ChambrePhotoDessus64, ChambrePhoto164, ChambrePhoto264, ChambrePhoto364, ChambrePhoto464, ChambrePhoto564, ChambrePhoto664,
                PoteauPhoto164, PoteauPhoto1Dessin64, PoteauPhoto264, PoteauPhoto2Dessin64, PoteauPhoto364, PoteauPhoto464, PoteauPhoto564, PoteauPhoto664, PoteauPhoto764, PoteauPhoto864, PoteauPhoto964, PoteauPhoto1064, PoteauPhoto1164, PoteauPhoto1264, PoteauPhoto1364;

    /**
     * Child collections. The constructor starts each as an empty array, and saveToDb treats the
     * masque, aerien and equipement arrays as the full set, deleting stored children that are not
     * in them.
     */
    public Masque[] masques;
    public Aerien[] aeriens;
    public Projet[] projets;
    public Equipement[] equipements;

    /**
     * Raw JSON array passed through unchanged: read from the reservations key or text column, and
     * written back as text only when non-null.
     */
    public JSONArray Reservations;

    /**
     * Builds a new, unsaved support with defaults for every detailed field. It reads
     * Database.getInstance() for the current user and for the first entry of several lookup lists,
     * so User must be set and those lists must each have at least one entry.
     */
    public Support(int id, String numero, SupportType supportType, int supportState, String chambreType, PoteauModele poteauModele, String balType, String numVoie, ComplNumVoie complNumVoie, TypeVoie typeVoie, String voie, Ville ville, double lat, double lng, boolean aCreer) {
        super(id, numero, supportType, supportState, chambreType, poteauModele, balType, numVoie, complNumVoie, typeVoie, voie, ville, lat, lng, aCreer);

        Database database = Database.getInstance();

        // A new record gets the same time and the current user as both creator and last modifier.
        this.Creation = Function.getDateTime();
        this.ModificationTablet = Function.getDateTime();
        this.Createur = database.User.Id;
        this.ModificateurTablet = database.User.Id;
        this.operateur = null;
        // Photo strings start empty rather than null because computeSupportState and the save
        // paths call equals and write them without null checks.
        this.ChambrePhotoImplantation = "";
        this.ChambrePhotoImplantationText1 = "";
        this.ChambrePhotoImplantationText2 = "";
        this.ChambrePhotoImplantationText3 = "";
        this.ChambrePhotoImplantationText4 = "";
        this.ChambrePhotoDessus = "";
        this.ChambrePhoto1 = "";
        this.ChambrePhoto2 = "";
        this.ChambrePhoto3 = "";
        this.ChambrePhoto4 = "";
        this.ChambrePhoto5 = "";
        this.ChambrePhoto6 = "";
        this.PoteauPhoto1 = "";
        this.PoteauPhoto2 = "";
        this.PoteauPhoto3 = "";
        this.PoteauPhoto4 = "";
        this.PoteauPhoto5 = "";
        this.PoteauPhoto6 = "";
        this.PoteauPhoto7 = "";
        this.PoteauPhoto8 = "";
        this.PoteauPhoto9 = "";
        this.PoteauPhoto10 = "";
        this.PoteauPhoto11 = "";
        this.PoteauPhoto12 = "";
        this.PoteauPhoto13 = "";
        this.ChambrePhotoImplantation64 = "";
        this.ChambrePhotoDessus64 = "";
        this.ChambrePhoto164 = "";
        this.ChambrePhoto264 = "";
        this.ChambrePhoto364 = "";
        this.ChambrePhoto464 = "";
        this.ChambrePhoto564 = "";
        this.ChambrePhoto664 = "";
        this.PoteauPhoto164 = "";
        this.PoteauPhoto1Dessin64 = "";
        this.PoteauPhoto264 = "";
        this.PoteauPhoto2Dessin64 = "";
        this.PoteauPhoto364 = "";
        this.PoteauPhoto464 = "";
        this.PoteauPhoto564 = "";
        this.PoteauPhoto664 = "";
        this.PoteauPhoto764 = "";
        this.PoteauPhoto864 = "";
        this.PoteauPhoto964 = "";
        this.PoteauPhoto1064 = "";
        this.PoteauPhoto1164 = "";
        this.PoteauPhoto1264 = "";
        this.PoteauPhoto1364 = "";
        // Empty child arrays let the for-each loops in getSupportsLies, changeLatLng,
        // computeSupportState and saveToDb run without null checks.
        this.aeriens = new Aerien[0];
        this.masques = new Masque[0];
        this.NumeroOperateur = "";
        this.AnneeConstruction = 0;
        this.PoteauGravureIllisible = 0;
        this.PoteauCalcule = 0;
        this.LambertX = "";
        this.LambertY = "";
        this.Lambert93X = "";
        this.Lambert93Y = "";
        this.Observation_1 = "";
        this.Observation_2 = "";
        this.situation = null;
        this.chambreEtat = "";
        this.chambreProfondeur = null;
        this.poteauReseau = null;
        this.PoteauFtth = 0;
        this.PoteauBranchementCuivre = 0;
        this.PoteauBranchementCoax = 0;
        this.PoteauBranchementFibre = 0;
        this.PoteauLiaisonSouterraine = 0;
        this.PoteauLiaisonSouterraineBT = 0;
        this.PoteauLiaisonSouterraineTerre = 0;
        this.PoteauCreationAeroSouterrain = 0;
        this.PoteauInstallationLovage = 0;
        this.PoteauBoitierElectrique = 0;
        this.PoteauBoitierCuivre = 0;
        this.PoteauBoitierCoax = 0;
        // Text answers default to the first entry of their Database list. computeSupportState
        // takes some first entries as the baseline: for example, PoteauRtEtat equal to
        // poteauRtEtats[0] does not set PoteauRtAppuiUtilisable to 1.
        this.PoteauBoitierOptique = database.poteauBoitiersOptique[0].nom;
        this.PoteauSurimplantation = 0;
        // Only types 2 to 5 set PoteauRehausse: type 2 gets 0 and types 3, 4 and 5 get 1. Any
        // other type keeps the int default of 0.
        switch (this.getSupportType().id) {
            case 2:
                this.PoteauRehausse = 0;
                break;
            case 3:
            case 4:
            case 5:
                this.PoteauRehausse = 1;
                break;
        }
        this.poteauNappeBt1Hauteur = 0;
        this.poteauNappeBt2Hauteur = 0;
        this.poteauNappeBt3Hauteur = 0;
        this.poteauTraverseFibreHauteur = 0;
        this.poteauTraverseCuivreHauteur = 0;
        this.poteauTraverseCoaxHauteur = 0;
        this.poteauNappeBt1Ancrage = 0;
        this.poteauNappeBt2Ancrage = 0;
        this.poteauNappeBt3Ancrage = 0;
        this.poteauTraverseFibreAPoser = 0;
        this.poteauTraverseCuivreAPoser = 0;
        this.poteauTraverseCoaxAPoser = 0;
        this.poteauNappeBt1Branchement = 0;
        this.poteauNappeBt2Branchement = 0;
        this.poteauNappeBt3Branchement = 0;
        this.poteauTraverseFibreBranchement = 0;
        this.poteauTraverseCuivreBranchement = 0;
        this.poteauTraverseCoaxBranchement = 0;

        // Answer codes default to nonzero so computeSupportState counts them as answered. The
        // first eleven start at 2 and the last three at 1, so flambement, étiquette, percussion,
        // secousses and pointe carrée do not trip the type 2 rule that fires on 1.
        this.PoteauRtAppuiUtilisable = 2;
        this.PoteauRtErdf = 2;
        this.PoteauRtFlambement = 2;
        this.PoteauRtVerticalite = 2;
        this.PoteauRtEtiquette = 2;
        this.PoteauRtTeteAppui = 2;
        this.PoteauRtPercussion = 2;
        this.PoteauRtSecousses = 2;
        this.PoteauRtPointeCarre = 2;
        this.PoteauRtTetePoteau = 2;
        this.PoteauRtRespectRegle = 2;
        this.PoteauRtProprietePrivee = 1;
        this.PoteauRtSurplomb = 1;
        this.PoteauRtElagage = 1;

        // PoteauRtVisuel takes the id of the first poteauRtVisuels entry. The type 2 rule accepts
        // only the ids of entries 1 and 2, so this default marks a new type 2 support not usable
        // once computeSupportState runs.
        this.PoteauRtVisuel = database.poteauRtVisuels[0].id;
        this.PoteauRtEtat = database.poteauRtEtats[0].nom;
        this.PoteauRtMilieuEnvironnant = database.poteauRtMilieuxEnvironnant[0].nom;
        this.PoteauRtVoisinageElectrique = database.poteauRtVoisinagesElectrique[0].nom;
        this.PoteauRtAppuiStrategique = database.poteauRtAppuiStrategique[0].nom;
        this.PoteauRtInaccessibiliteVehicule = database.poteauRtInaccessibilitesVehicule[0].nom;

        // Decision flags start at 0, which has no effect on the computed state.
        this.PoteauRtRemplacementAppui = 0;
        this.PoteauRtRenforcementAppui = 0;
        this.PoteauRtRecalageAppui = 0;

        // PoteauRtEclairage left at 0 keeps a type 3 support with PoteauCalcule 1 incomplete until
        // it is answered.
        this.PoteauRtEclairage = 0;
        this.PoteauRtEclairageHauteur = 0;
        this.PoteauRtForcerCableBranchement = database.poteauRtForcerCableBranchement[0].nom;
        this.poteauRtModele = null;
        this.PoteauRtCommentaire = "";

        // With the first orientation entry, updateOrientation copies the angle of
        // PoteauOrientationAerien1, and type 3 completeness needs that id to be nonzero. At 0 the
        // angle stays 0.
        this.PoteauOrientation = database.poteauOrientations[0].nom;
        this.PoteauOrientationAngle = 0;
        this.PoteauOrientationAerien1 = 0;
        this.PoteauOrientationAerien2 = 0;

        this.balLogementsProfessionnels = 0;
        this.balLogementsResidenciels = 0;
        this.balSupport = "";
        this.balZonePb = "";
        this.balZonePbe = "";

        // Projects and equipements start empty; addProjet grows the project array one element at a
        // time.
        this.projets = new Projet[0];
        this.equipements = new Equipement[0];
    }

    @Override
    public String getUri(int photoId) {
        // Maps a slot id to its URI field. Unknown ids give an empty string, the same value as an
        // unset slot, so a caller cannot tell the two apart from the result.
        switch (photoId) {
            case CHAMBRE_PHOTOS_DESSUS:
                return this.ChambrePhotoDessus;
            case CHAMBRE_PHOTOS_IMPLANTATION:
                return this.ChambrePhotoImplantation;
            case CHAMBRE_PHOTOS_1:
                return this.ChambrePhoto1;
            case CHAMBRE_PHOTOS_2:
                return this.ChambrePhoto2;
            case CHAMBRE_PHOTOS_3:
                return this.ChambrePhoto3;
            case CHAMBRE_PHOTOS_4:
                return this.ChambrePhoto4;
            case CHAMBRE_PHOTOS_5:
                return this.ChambrePhoto5;
            case CHAMBRE_PHOTOS_6:
                return this.ChambrePhoto6;
            case POTEAU_PHOTOS_1:
                return this.PoteauPhoto1;
            case POTEAU_PHOTOS_2:
                return this.PoteauPhoto2;
            case POTEAU_PHOTOS_3:
                return this.PoteauPhoto3;
            case POTEAU_PHOTOS_4:
                return this.PoteauPhoto4;
            case POTEAU_PHOTOS_5:
                return this.PoteauPhoto5;
            case POTEAU_PHOTOS_6:
                return this.PoteauPhoto6;
            case POTEAU_PHOTOS_7:
                return this.PoteauPhoto7;
            case POTEAU_PHOTOS_8:
                return this.PoteauPhoto8;
            case POTEAU_PHOTOS_9:
                return this.PoteauPhoto9;
            case POTEAU_PHOTOS_10:
                return this.PoteauPhoto10;
            case POTEAU_PHOTOS_11:
                return this.PoteauPhoto11;
            case POTEAU_PHOTOS_12:
                return this.PoteauPhoto12;
            case POTEAU_PHOTOS_13:
                return this.PoteauPhoto13;
            default:
                return "";
        }
    }
    @Override
    public String getBase64(int photoId) {
        // Same mapping as getUri, but onto the base64 fields. The drawing layers are not reachable
        // here; they come from getBase64Draw.
        switch (photoId) {
            case CHAMBRE_PHOTOS_DESSUS:
                return this.ChambrePhotoDessus64;
            case CHAMBRE_PHOTOS_IMPLANTATION:
                return this.ChambrePhotoImplantation64;
            case CHAMBRE_PHOTOS_1:
                return this.ChambrePhoto164;
            case CHAMBRE_PHOTOS_2:
                return this.ChambrePhoto264;
            case CHAMBRE_PHOTOS_3:
                return this.ChambrePhoto364;
            case CHAMBRE_PHOTOS_4:
                return this.ChambrePhoto464;
            case CHAMBRE_PHOTOS_5:
                return this.ChambrePhoto564;
            case CHAMBRE_PHOTOS_6:
                return this.ChambrePhoto664;
            case POTEAU_PHOTOS_1:
                return this.PoteauPhoto164;
            case POTEAU_PHOTOS_2:
                return this.PoteauPhoto264;
            case POTEAU_PHOTOS_3:
                return this.PoteauPhoto364;
            case POTEAU_PHOTOS_4:
                return this.PoteauPhoto464;
            case POTEAU_PHOTOS_5:
                return this.PoteauPhoto564;
            case POTEAU_PHOTOS_6:
                return this.PoteauPhoto664;
            case POTEAU_PHOTOS_7:
                return this.PoteauPhoto764;
            case POTEAU_PHOTOS_8:
                return this.PoteauPhoto864;
            case POTEAU_PHOTOS_9:
                return this.PoteauPhoto964;
            case POTEAU_PHOTOS_10:
                return this.PoteauPhoto1064;
            case POTEAU_PHOTOS_11:
                return this.PoteauPhoto1164;
            case POTEAU_PHOTOS_12:
                return this.PoteauPhoto1264;
            case POTEAU_PHOTOS_13:
                return this.PoteauPhoto1364;
            default:
                return "";
        }
    }
    @Override
    public boolean hasDraw(int photoId) {
        // Only the first two poteau slots carry a drawing layer, matching the two Dessin64 fields
        // that getBase64Draw returns and saveToDb writes.
        switch (photoId) {
            case POTEAU_PHOTOS_1:
            case POTEAU_PHOTOS_2:
                return true;
            default:
                return false;
        }
    }
    @Override
    public String getBase64Draw(int photoId) {
        // Drawing layer for slots where hasDraw is true; every other id gives an empty string.
        switch (photoId) {
            case POTEAU_PHOTOS_1:
                return this.PoteauPhoto1Dessin64;
            case POTEAU_PHOTOS_2:
                return this.PoteauPhoto2Dessin64;
            default:
                return "";
        }
    }
    @Override
    public int getObjectId() {
        return this.id;
    }
    @Override
    public String getRawPrefix() {
        return "";
    }
    @Override
    public String getNameFile(int photoId, boolean draw) {
        switch (photoId) {
            case CHAMBRE_PHOTOS_DESSUS:
                return "chambre_dessus.jpg";
            case CHAMBRE_PHOTOS_IMPLANTATION:
                return "chambre_implantation.jpg";
            case CHAMBRE_PHOTOS_1:
                return "photo_complementaire_1.jpg";
            case CHAMBRE_PHOTOS_2:
                return "photo_complementaire_2.jpg";
            case CHAMBRE_PHOTOS_3:
                return "photo_complementaire_3.jpg";
            case CHAMBRE_PHOTOS_4:
                return "photo_complementaire_4.jpg";
            case CHAMBRE_PHOTOS_5:
                return "photo_complementaire_5.jpg";
            case CHAMBRE_PHOTOS_6:
                return "photo_complementaire_6.jpg";
            case POTEAU_PHOTOS_1:
                return "poteau_vue_ensemble.jpg";
            case POTEAU_PHOTOS_2:
                return "poteau_vue_tete.jpg";
            case POTEAU_PHOTOS_3:
                return "photo_complementaire_1.jpg";
            case POTEAU_PHOTOS_4:
                return "photo_complementaire_2.jpg";
            case POTEAU_PHOTOS_5:
                return "photo_complementaire_3.jpg";
            case POTEAU_PHOTOS_6:
                return "photo_complementaire_4.jpg";
            case POTEAU_PHOTOS_7:
                return "photo_complementaire_5.jpg";
            case POTEAU_PHOTOS_8: {
                // The POTEAU_PHOTOS_8 name depends on the support held by the Database singleton,
                // not on this object: when draw is true and that support has type 3, the name is
                // photo_gravure.jpg; otherwise, including when Database holds no support, it is
                // photo_complementaire_6.jpg.
                Database database = Database.getInstance();
                if (draw && database.support != null && database.support.supportType != null && database.support.supportType.id == 3) {
                    return "photo_gravure.jpg";
                }
                return "photo_complementaire_6.jpg";
            }
            case POTEAU_PHOTOS_9:
                return "poteau_vue_portee.jpg";
            case POTEAU_PHOTOS_10:
                return "photo_complementaire_7.jpg";
            case POTEAU_PHOTOS_11:
                return "photo_complementaire_8.jpg";
            case POTEAU_PHOTOS_12:
                return "photo_complementaire_9.jpg";
            case POTEAU_PHOTOS_13:
                return "poteau_vue_etiquette.jpg";
            default:
                // Unknown slot ids fall back to vue.jpg, unlike the empty strings returned by
                // getUri and getBase64.
                return "vue.jpg";
        }
    }
    @Override
    public String getNameDir() {
        return "support";
    }
    public Operateur getProprietaire() {
        // Returns the operateur field, which both loaders fill from the proprietaires key or
        // column.
        return this.operateur;
    }
    public Situation getSituation() {
        return this.situation;
    }
    public ChambreProfondeur getChambreProfondeur() {
        return this.chambreProfondeur;
    }
    public PoteauReseau getPoteauReseau() {
        return this.poteauReseau;
    }
    public PoteauModele getPoteauRtModele() { return this.poteauRtModele; }
    /**
     * Height for positions 1 to 6, where 1 to 3 are the coax, cuivre and fibre traverses and 4 to
     * 6 are the BT nappes 3, 2 and 1. For support type 2 the height comes from the model instead,
     * so getPoteauModele must then be non-null.
     */
    public double getNappeHauteur(int position) {
        if (this.supportType.id == 2) {
            PoteauModele poteauModele = this.getPoteauModele();
            // With a model hauteur of 8, 0.85 × 8 = 6.8, so position 1 gives 6.4, position 2 gives
            // 6.6 and position 3 gives 7.0, while positions 4 to 6 give 0. Position 0 or below
            // also takes this branch: position 0 gives 6.2.
            if (position < 3) {
                return 0.85 * poteauModele.hauteur - 0.6 + 0.2 * position;
            }
            if (position == 3) {
                return 0.85 * poteauModele.hauteur + 0.2;
            }
            return 0;
        }
        // Other types read the stored values; positions outside 1 to 6 give 0.
        switch (position) {
            case 1:
                return this.poteauTraverseCoaxHauteur;
            case 2:
                return this.poteauTraverseCuivreHauteur;
            case 3:
                return this.poteauTraverseFibreHauteur;
            case 4:
                return this.poteauNappeBt3Hauteur;
            case 5:
                return this.poteauNappeBt2Hauteur;
            case 6:
                return this.poteauNappeBt1Hauteur;
            default:
                return 0;
        }
    }
    public int getNappeAncrage(int position) {
        // Only the BT nappes at positions 4 to 6 carry an ancrage flag. Traverse positions 1 to 3
        // and any other value give 0, and there is no type 2 branch.
        switch (position) {
            case 4:
                return this.poteauNappeBt3Ancrage;
            case 5:
                return this.poteauNappeBt2Ancrage;
            case 6:
                return this.poteauNappeBt1Ancrage;
            default:
                return 0;
        }
    }
    /**
     * Types 1, 2 and 3 are the coax, cuivre and fibre traverses, the same order as positions 1 to
     * 3 of getNappeHauteur. Support type 2 reports 0 whatever is stored.
     */
    public int getTraverseAPoser(int type) {
        if (this.supportType.id == 2) {
            return 0;
        }
        switch (type) {
            case 1:
                return this.poteauTraverseCoaxAPoser;
            case 2:
                return this.poteauTraverseCuivreAPoser;
            case 3:
                return this.poteauTraverseFibreAPoser;
            default:
                return 0;
        }
    }
    /**
     * Chainable setter. For support type 2 the value is forced to 0 before storing, which keeps it
     * consistent with getTraverseAPoser; an unknown type changes nothing and still returns this.
     */
    public Support setTraverseAPoser(int type, int aPoser) {
        if (this.supportType.id == 2) {
            aPoser = 0;
        }
        switch (type) {
            case 1:
                this.poteauTraverseCoaxAPoser = aPoser;
                break;
            case 2:
                this.poteauTraverseCuivreAPoser = aPoser;
                break;
            case 3:
                this.poteauTraverseFibreAPoser = aPoser;
                break;
        }
        return this;
    }
    /**
     * Same position numbering as getNappeHauteur, with no type 2 branch: 1 to 3 read the coax,
     * cuivre and fibre traverses, and 4 to 6 the nappes BT3, BT2 and BT1.
     */
    public int getNappeBranchement(int position) {
        switch (position) {
            case 1:
                return this.poteauTraverseCoaxBranchement;
            case 2:
                return this.poteauTraverseCuivreBranchement;
            case 3:
                return this.poteauTraverseFibreBranchement;
            case 4:
                return this.poteauNappeBt3Branchement;
            case 5:
                return this.poteauNappeBt2Branchement;
            case 6:
                return this.poteauNappeBt1Branchement;
            default:
                return 0;
        }
    }
    /**
     * Collects the linked support ids from every masque, then every aerien, dropping repeats but
     * keeping first-seen order. Masques giving 5 and 7 and an aerien giving 7 and 9 produce [5, 7,
     * 9]. Each contains call scans the list, so the cost grows with the square of the id count.
     */
    public int[] getSupportsLies() {
        ArrayList<Integer> result = new ArrayList<>();
        for (Masque masque : this.getMasques()) {
            for (Integer supportId : masque.getSupportsLies()) {
                if (!result.contains(supportId)) {
                    result.add(supportId);
                }
            }
        }
        for (Aerien aerien : this.getAeriens()) {
            for (Integer supportId : aerien.getSupportsLies()) {
                if (!result.contains(supportId)) {
                    result.add(supportId);
                }
            }
        }
        // Copies the list into an int array of the same size, in the same order; with no children
        // the result is empty.
        int size = result.size();
        int[] primitiveArray = new int[size];
        for(int i = 0; i < size; ++i)
        {
            primitiveArray[i] = result.get(i);
        }
        return primitiveArray;
    }
    public Masque[] getMasques() {
        return this.masques;
    }
    public Aerien[] getAeriens() {
        return this.aeriens;
    }
    public Projet[] getProjets() {
        return this.projets;
    }
    public Equipement[] getEquipements() {
        return this.equipements;
    }

    public void addProjet(Projet projet) {
        // A null project is ignored.
        if (projet == null) return;

        // Membership is decided by id, not by reference, so a different Projet object with an id
        // already present is not added.
        boolean isInList = false;
        Projet[] projets = this.getProjets();
        for (Projet projet1: projets) {
            if (projet1.id == projet.id) {
                isInList = true;
                break;
            }
        }
        if (!isInList) {
            // Builds a new array one element longer and puts the project last. An array obtained
            // earlier from getProjets keeps the old contents.
            this.projets = new Projet[projets.length + 1];
            System.arraycopy(projets, 0, this.projets, 0, projets.length);
            this.projets[projets.length] = projet;
        }
    }

    /**
     * Linear search that returns the first aerien with the id, or null when none has it.
     * updateOrientation turns null into an angle of 0.
     */
    public Aerien getAerienById(int id) {
        for (int i = 0; i < this.getAeriens().length; i++) {
            if (this.getAeriens()[i].id == id) {
                return this.getAeriens()[i];
            }
        }
        return null;
    }
    /**
     * Moves the support and refreshes everything derived from its position: the stored
     * coordinates, both projections, masque distances, aerien angles and distances, and finally
     * the orientation angle.
     */
    public void changeLatLng(double latitude, double longitude) {
        this.lat = latitude;
        this.lng = longitude;
        LatLng wgs84 = new LatLng(latitude, longitude);
        // GeoConverter projects the WGS84 point to Lambert II étendu and to Lambert 93; the x and
        // y of each are stored as String.valueOf text.
        XYZ lambertII = GeoConverter.WGS84ToLambertIIEtendu(wgs84);
        this.LambertX = String.valueOf(lambertII.x);
        this.LambertY = String.valueOf(lambertII.y);
        XYZ lambert93 = GeoConverter.WGS84ToLambert93(wgs84);
        this.Lambert93X = String.valueOf(lambert93.x);
        this.Lambert93Y = String.valueOf(lambert93.y);

        // Only masques with at least one alveole are recomputed, and each is given this support so
        // it can read the new position.
        for (Masque masque : this.getMasques()) {
            if (masque.getAlveoles().length != 0) {
                masque.changeDistance(this);
            }
        }
        for (Aerien aerien : this.getAeriens()) {
            // Only aeriens whose first nappe has linked nappes are recomputed, with the angle
            // before the distance; every aerien must have at least one nappe for getNappes()[0] to
            // succeed.
            if (aerien.getNappes()[0].getNappeDetail().getNappesLiees().length != 0) {
                aerien.changeAngle(this);
                aerien.changeDistance(this);
            }
        }
        // Runs after the aerien loop, so the orientation is built from the aerien Angle values as
        // they stand after changeAngle.
        this.updateOrientation();
    }
    /**
     * Sets PoteauOrientationAngle from the chosen aeriens, according to the index of
     * PoteauOrientation in the orientation list. Any index other than 0 and 1 leaves the angle
     * unchanged.
     */
    public void updateOrientation() {
        Database database = Database.getInstance();
        int orientationIndex = database.getPoteauOrientationIndexByName(this.PoteauOrientation);
        switch (orientationIndex) {
            // Index 0 copies the Angle of the first chosen aerien, or 0 when it is not found.
            case 0: {
                Aerien aerien = this.getAerienById(this.PoteauOrientationAerien1);
                if (aerien == null) {
                    PoteauOrientationAngle = 0;
                } else {
                    PoteauOrientationAngle = aerien.Angle;
                }
                break;
            }
            // Index 1 needs both aeriens; if either is missing the angle becomes 0.
            case 1: {
                Aerien aerien1 = this.getAerienById(this.PoteauOrientationAerien1);
                Aerien aerien2 = this.getAerienById(this.PoteauOrientationAerien2);
                if (aerien1 != null && aerien2 != null) {
                    // The difference is aerien1 minus aerien2. With 90 and 30: difference 60,
                    // midpoint 60, then a positive difference adds 180, giving 240. With 30 and 90
                    // the result stays 60. With 350 and 10: midpoint 180, a difference above 180
                    // takes it to 0, then the positive difference gives 180. Each step goes
                    // through Function.degres0to360.
                    int differenceAngle = aerien1.Angle - aerien2.Angle;
                    // Dividing by 2f keeps the half difference fractional before Math.round, so 35
                    // and 0 give a midpoint of 17.5, which rounds to 18.
                    this.PoteauOrientationAngle = Function.degres0to360(Math.round(differenceAngle / 2f + aerien2.Angle));
                    if (Math.abs(differenceAngle) > 180) {
                        this.PoteauOrientationAngle = Function.degres0to360(this.PoteauOrientationAngle - 180);
                    }
                    if (differenceAngle > 0) {
                        this.PoteauOrientationAngle = Function.degres0to360(this.PoteauOrientationAngle + 180);
                    }
                } else {
                    this.PoteauOrientationAngle = 0;
                }
                break;
            }
        }
    }
    /**
     * Recomputes supportState, stores it and returns it. It can also write answers: types 2 and 3
     * may set PoteauRtAppuiUtilisable to 1, and type 2 may overwrite
     * PoteauRtInaccessibiliteVehicule. Because toJson and saveToDb call it, those writes reach the
     * JSON and the table.
     */
    public int computeSupportState() {
        Database database = Database.getInstance();

        // isUsable à false : état 3, sinon 1 si complet, 2 sinon
        boolean hasTechnicalData = false, hasPhoto = false, isUsable = false;

        // First pass: hasPhoto. A slot counts as filled when either its URI or its base64 string
        // is non-empty.
        switch (this.supportType.id) {
            case 1:
                // Type 1 needs the dessus and implantation photos and, for each masque, its vue or
                // vue64. With no masques, only the two chambre photos count.
                hasPhoto = !this.ChambrePhotoDessus.equals("") || !this.ChambrePhotoDessus64.equals("");
                hasPhoto = hasPhoto && (!this.ChambrePhotoImplantation.equals("") || !this.ChambrePhotoImplantation64.equals(""));
                for (Masque masque : this.getMasques()) {
                    hasPhoto = hasPhoto && (!masque.vue.equals("") || !masque.vue64.equals(""));
                }
                break;
            case 3:
                // Type 3 needs poteau photos 1, 2 and 8.
                if ((this.PoteauPhoto1.equals("") && this.PoteauPhoto164.equals("")) || (this.PoteauPhoto2.equals("") && this.PoteauPhoto264.equals("")) || (this.PoteauPhoto8.equals("") && this.PoteauPhoto864.equals(""))) {
                    hasPhoto = false;
                } else {
                    hasPhoto = true;
                }
                break;
            case 2:
                // Type 2 needs poteau photos 1, 2 and 9.
                if ((this.PoteauPhoto1.equals("") && this.PoteauPhoto164.equals("")) || (this.PoteauPhoto2.equals("") && this.PoteauPhoto264.equals("")) || (this.PoteauPhoto9.equals("") && this.PoteauPhoto964.equals(""))) {
                    hasPhoto = false;
                } else {
                    hasPhoto = true;
                }
                break;
            default:
                // Any other type counts as having its photos.
                hasPhoto = true;
                break;
        }

        // Second pass: hasTechnicalData and isUsable.
        switch (this.supportType.id) {
            case 1:
                // Type 1 is complete with a non-empty chambreType and at least one masque, and
                // usable while chambreEtat is empty or equals the first chambreEtat entry.
                hasTechnicalData = (!this.chambreType.equals("") && this.getMasques().length > 0);
                isUsable = this.chambreEtat.equals("") || this.chambreEtat.equals(database.chambreEtat[0].nom);
                break;
            case 3:
                // A type 3 support with PoteauCalcule other than 1 skips every survey check and
                // counts as complete and usable, so only its photos choose between states 1 and 2.
                if (this.PoteauCalcule != 1) {
                    hasTechnicalData = true;
                    isUsable = true;
                    break;
                }
                // Any non-empty PoteauRtEtat other than the first entry marks the appui not usable
                // before the completeness test, which leads to state 3.
                if (!this.PoteauRtEtat.equals("") && !this.PoteauRtEtat.equals(database.poteauRtEtats[0].nom)) {
                    this.PoteauRtAppuiUtilisable = 1;
                }
                // Type 3 completeness needs a model whose id is not -1, each listed answer nonzero
                // or non-empty, and an orientation that fits its mode: entry 0 needs Aerien1,
                // entry 1 needs both aeriens, entry 2 needs neither. An orientation matching none
                // of the three entries fails.
                hasTechnicalData = (this.poteauModele != null && this.poteauModele.id != -1) &&
                    (this.PoteauRtAppuiUtilisable != 0) &&
                    (!this.PoteauRtEtat.equals("")) &&
                    (this.PoteauRtRespectRegle != 0) &&
                    (this.PoteauRtElagage != 0) &&
                    (!this.PoteauRtMilieuEnvironnant.equals("")) &&
                    (!this.PoteauRtInaccessibiliteVehicule.equals("")) &&
                    (this.PoteauRtEclairage != 0) &&
                    (!this.PoteauRtForcerCableBranchement.equals("")) &&
                    (
                        (this.PoteauOrientation.equals(database.poteauOrientations[0].nom) && this.PoteauOrientationAerien1 != 0) ||
                        (this.PoteauOrientation.equals(database.poteauOrientations[1].nom) && this.PoteauOrientationAerien1 != 0 && this.PoteauOrientationAerien2 != 0) ||
                        (this.PoteauOrientation.equals(database.poteauOrientations[2].nom))
                    );
                // Usable unless the appui answer is 1. An answer of 0 is still usable but fails
                // the completeness test, which gives state 2.
                isUsable = this.PoteauRtAppuiUtilisable != 1;
                break;
            case 2:
                // A private-property answer of 2 overwrites the vehicle inaccessibility answer
                // with entry 5 of its list before it is tested, so that list needs at least six
                // entries.
                if (this.PoteauRtProprietePrivee == 2) {
                    this.PoteauRtInaccessibiliteVehicule = database.poteauRtInaccessibilitesVehicule[5].nom;
                }
                // Type 2 is marked not usable when PoteauRtVisuel is set to something other than the
                // ids of entries 1 and 2 of poteauRtVisuels. It is also marked not usable when any of the
                // flambement, pointe carrée, secousses, percussion or étiquette answers equals 1.
                // As with type 3, the flag is written back and never cleared here.
                if (((!this.PoteauRtVisuel.equals("") && !this.PoteauRtVisuel.equals(database.poteauRtVisuels[1].id) && !this.PoteauRtVisuel.equals(database.poteauRtVisuels[2].id)) || this.PoteauRtFlambement == 1 || this.PoteauRtPointeCarre == 1 || this.PoteauRtSecousses == 1 || this.PoteauRtPercussion == 1 || this.PoteauRtEtiquette == 1)) {
                    this.PoteauRtAppuiUtilisable = 1;
                }
                // Type 2 completeness needs a model whose id is not -1 and every listed answer
                // set. The orientation is required only when the model's type_1 is Moisé, Couple
                // or Haubané; the null check on the model earlier in the chain keeps type_1 from
                // being read on a null model.
                hasTechnicalData = (this.poteauModele != null && this.poteauModele.id != -1) &&
                    (this.PoteauRtAppuiUtilisable != 0) &&
                    (!this.PoteauRtVisuel.equals("")) &&
                    (this.PoteauRtVerticalite != 0) &&
                    (this.PoteauRtFlambement != 0) &&
                    (this.PoteauRtErdf != 0) &&
                    (this.PoteauRtPointeCarre != 0) &&
                    (this.PoteauRtSecousses != 0) &&
                    (this.PoteauRtPercussion != 0) &&
                    (this.PoteauRtEtiquette != 0) &&
                    (this.PoteauRtTeteAppui != 0) &&
                    (!this.PoteauRtMilieuEnvironnant.equals("")) &&
                    (!this.PoteauRtVoisinageElectrique.equals("")) &&
                    (!this.PoteauRtAppuiStrategique.equals("")) &&
                    (!this.PoteauRtInaccessibiliteVehicule.equals("")) &&
                    (this.PoteauRtProprietePrivee != 0) &&
                    (this.PoteauRtSurplomb != 0) &&
                    (this.PoteauRtElagage != 0) &&
                    (this.PoteauRtTetePoteau != 0) &&
                    ((!this.poteauModele.type_1.equals("Moisé") && !this.poteauModele.type_1.equals("Couple") && !this.poteauModele.type_1.equals("Haubané")) || (this.PoteauOrientation.equals(database.poteauOrientations[0].nom) && this.PoteauOrientationAerien1 != 0) || (this.PoteauOrientation.equals(database.poteauOrientations[1].nom) && this.PoteauOrientationAerien1 != 0 && this.PoteauOrientationAerien2 != 0) || (this.PoteauOrientation.equals(database.poteauOrientations[2].nom)));
                // Same usability rule as type 3, applied after the type 2 rule may have set the
                // flag to 1.
                isUsable = this.PoteauRtAppuiUtilisable != 1;
                break;
            // Any other type is complete and usable, and with hasPhoto already true its state is
            // always 1.
            default:
                hasTechnicalData = true;
                isUsable = true;
                break;
        }
        // Usable with full data and photos gives 1; usable with something missing gives 2, for
        // example a type 2 support without photo 9; not usable gives 3 whatever the photos.
        this.supportState = isUsable ? (hasTechnicalData && hasPhoto) ? 1 : 2 : 3;
        return this.supportState;
    }

    /**
     * Creates a new support at the same address and position with a fresh random id and state 2.
     * It copies identity, owner, projected coordinates and some chambre and poteau fields;
     * masques, aeriens, equipements, photos and survey answers keep the constructor defaults.
     * Nothing is saved here.
     */
    public Support duplicate(String numero) {
        Database database = Database.getInstance();
        PoteauModele poteauModele;
        // Model choice by type: type 2 keeps this support's model, types 4 and 5 take the models
        // with ids -2 and -3 from Database, and every other type takes the model with id -1.
        switch (this.supportType.id) {
            case 2:
                poteauModele = this.poteauModele;
                break;
            case 4:
                poteauModele = database.getPoteauModeleById(-2);
                break;
            case 5:
                poteauModele = database.getPoteauModeleById(-3);
                break;
            case 1:
            case 3:
            default:
                poteauModele = database.getPoteauModeleById(-1);
                break;
        }
        // Going through the main constructor applies its defaults first; the assignments below
        // then overwrite the copied fields.
        Support newSupport = new Support(SQLiteHelper.getRandomId(), numero, this.supportType, 2, this.chambreType, poteauModele, this.balType, this.numVoie, this.complNumVoie, this.typeVoie, this.voie, this.ville, this.lat, this.lng, this.aCreer);
        newSupport.Creation = Function.getDateTime();
        newSupport.ModificationTablet = Function.getDateTime();
        newSupport.Createur = database.User.Id;
        newSupport.ModificateurTablet = database.User.Id;
        newSupport.NumeroOperateur = this.NumeroOperateur;
        newSupport.AnneeConstruction = this.AnneeConstruction;
        newSupport.situation = this.situation;
        newSupport.operateur = this.operateur;
        newSupport.LambertX = this.LambertX;
        newSupport.LambertY = this.LambertY;
        newSupport.Lambert93X = this.Lambert93X;
        newSupport.Lambert93Y = this.Lambert93Y;
        // The copy belongs only to the project currently held by Database, whatever projects the
        // source had. If that project is null, the array holds one null element.
        newSupport.projets = new Projet[] {database.projet};

        newSupport.chambreProfondeur = this.chambreProfondeur;
        newSupport.chambreEtat = this.chambreEtat;
        newSupport.poteauReseau = this.poteauReseau;
        newSupport.PoteauFtth = this.PoteauFtth;
        // Stored heights are copied, so positions on a copied non-type-2 support start from the
        // source's values.
        newSupport.poteauNappeBt1Hauteur = this.poteauNappeBt1Hauteur;
        newSupport.poteauNappeBt2Hauteur = this.poteauNappeBt2Hauteur;
        newSupport.poteauNappeBt3Hauteur = this.poteauNappeBt3Hauteur;
        newSupport.poteauTraverseFibreHauteur = this.poteauTraverseFibreHauteur;
        newSupport.poteauTraverseCuivreHauteur = this.poteauTraverseCuivreHauteur;
        newSupport.poteauTraverseCoaxHauteur = this.poteauTraverseCoaxHauteur;
        return newSupport;
    }

    public Support(JSONObject json) {
        // Builds from JSON by delegating to the SupportLight constructor; none of the main
        // constructor's defaults are applied on this path.
        super(json);
    }
    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        Database database = Database.getInstance();
        try {
            this.Creation = json.getString("creation");
            // The modification time and modifier are not taken from the JSON: they become the
            // current time and the current user.
            this.ModificationTablet = Function.getDateTime();
            this.Createur = json.getInt("createur");
            this.ModificateurTablet = database.User.Id;
            this.NumeroOperateur = json.getString("numero_operateur");
            this.AnneeConstruction = json.getInt("annee_construction");
            this.LambertX = json.getString("lambert_x");
            this.LambertY = json.getString("lambert_y");
            this.Lambert93X = json.getString("lambert_93_x");
            this.Lambert93Y = json.getString("lambert_93_y");
            // The owner id is resolved through Database; what comes back for an unknown id depends
            // on getOperateurById.
            this.operateur = database.getOperateurById(json.getInt("proprietaires"));
            this.Observation_1 = json.getString("observation_1");
            this.Observation_2 = json.getString("observation_2");
            // Optional references are first read as text. An empty string leaves the field as it
            // was; otherwise the number is resolved through Database. org.json's getString returns
            // the text form of a number, so numeric values pass this check.
            if (!json.getString("chambre_profondeur").equalsIgnoreCase(""))
                this.chambreProfondeur = database.getProfondeurById(json.getInt("chambre_profondeur"));
            if (!json.getString("chambre_situation").equalsIgnoreCase(""))
                this.situation = database.getSituationById(json.getInt("chambre_situation"));
            this.chambreEtat = json.getString("chambre_etat");
            this.ChambrePhotoImplantation = json.getString("chambre_photo_implantation");
            this.ChambrePhotoImplantationText1 = json.getString("chambre_photo_implantation_1");
            this.ChambrePhotoImplantationText2 = json.getString("chambre_photo_implantation_2");
            this.ChambrePhotoImplantationText3 = json.getString("chambre_photo_implantation_3");
            this.ChambrePhotoImplantationText4 = json.getString("chambre_photo_implantation_4");
            this.ChambrePhotoDessus = json.getString("chambre_photo_dessus");
            this.ChambrePhoto1 = json.getString("chambre_photo_1");
            this.ChambrePhoto2 = json.getString("chambre_photo_2");
            this.ChambrePhoto3 = json.getString("chambre_photo_3");
            this.ChambrePhoto4 = json.getString("chambre_photo_4");
            this.ChambrePhoto5 = json.getString("chambre_photo_5");
            this.ChambrePhoto6 = json.getString("chambre_photo_6");
            if (!json.getString("poteau_reseaux").equalsIgnoreCase(""))
                this.poteauReseau = database.getPoteauReseauById(json.getInt("poteau_reseaux"));
            this.PoteauFtth = json.getInt("poteau_ftth");
            this.PoteauBandeauVert = json.getInt("poteau_bandeau_vert");
            this.PoteauGravureIllisible = json.getInt("poteau_gravure_illisible");
            // Parsed from text inside its own try, so a non-numeric value keeps the previous value
            // without stopping the load.
            try { this.PoteauSurimplantation = Double.parseDouble(json.getString("poteau_surimplantation")); } catch (NumberFormatException e) {}
            this.PoteauCalcule = json.getInt("poteau_calcule");
            this.PoteauBranchementCuivre = json.getInt("poteau_branchement_cuivre");
            this.PoteauBranchementCoax = json.getInt("poteau_branchement_coax");
            this.PoteauBranchementFibre = json.getInt("poteau_branchement_fibre");
            this.PoteauLiaisonSouterraine = json.getInt("poteau_liaison_souterraine");
            this.PoteauLiaisonSouterraineBT = json.getInt("poteau_liaison_souterraine_bt");
            this.PoteauLiaisonSouterraineTerre = json.getInt("poteau_liaison_souterraine_terre");
            this.PoteauRehausse = json.getInt("poteau_rehausse");
            this.PoteauCreationAeroSouterrain = json.getInt("poteau_creation_aero_souterrain");
            this.PoteauInstallationLovage = json.getInt("poteau_installation_lovage");
            this.poteauNappeBt1Hauteur = json.getDouble("poteau_nappe_bt_1_hauteur");
            this.poteauNappeBt2Hauteur = json.getDouble("poteau_nappe_bt_2_hauteur");
            this.poteauNappeBt3Hauteur = json.getDouble("poteau_nappe_bt_3_hauteur");
            this.poteauTraverseFibreHauteur = json.getDouble("poteau_traverse_fibre_hauteur");
            this.poteauTraverseCuivreHauteur = json.getDouble("poteau_traverse_cuivre_hauteur");
            this.poteauTraverseCoaxHauteur = json.getDouble("poteau_traverse_coax_hauteur");
            this.poteauNappeBt1Ancrage = json.getInt("poteau_nappe_bt_1_ancrage");
            this.poteauNappeBt2Ancrage = json.getInt("poteau_nappe_bt_2_ancrage");
            this.poteauNappeBt3Ancrage = json.getInt("poteau_nappe_bt_3_ancrage");
            this.poteauTraverseFibreAPoser = json.getInt("poteau_traverse_fibre_a_poser");
            this.poteauTraverseCuivreAPoser = json.getInt("poteau_traverse_cuivre_a_poser");
            this.poteauTraverseCoaxAPoser = json.getInt("poteau_traverse_coax_a_poser");
            this.poteauNappeBt1Branchement = json.getInt("poteau_nappe_bt_1_branchement");
            this.poteauNappeBt2Branchement = json.getInt("poteau_nappe_bt_2_branchement");
            this.poteauNappeBt3Branchement = json.getInt("poteau_nappe_bt_3_branchement");
            this.poteauTraverseFibreBranchement = json.getInt("poteau_traverse_fibre_branchement");
            this.poteauTraverseCuivreBranchement = json.getInt("poteau_traverse_cuivre_branchement");
            this.poteauTraverseCoaxBranchement = json.getInt("poteau_traverse_coax_branchement");
            this.PoteauRtEtat = json.getString("poteau_rt_etat");
            this.PoteauRtEclairage = json.getInt("poteau_rt_eclairage");
            // Same parsing as the surimplantation: a value that is not a number leaves the
            // previous height in place.
            try { this.PoteauRtEclairageHauteur = Double.parseDouble(json.getString("poteau_rt_eclairage_hauteur")); } catch (NumberFormatException e) {}
            this.PoteauBoitierElectrique = json.getInt("poteau_boitier_electrique");
            this.PoteauBoitierCuivre = json.getInt("poteau_boitier_cuivre");
            this.PoteauBoitierCoax = json.getInt("poteau_boitier_coaxial");
            this.PoteauBoitierOptique = json.getString("poteau_boitier_optique");
            this.PoteauRtProprietePrivee = json.getInt("poteau_rt_propriete_privee");
            this.PoteauRtSurplomb = json.getInt("poteau_rt_surplomb");
            this.PoteauRtElagage = json.getInt("poteau_rt_elagage");
            this.PoteauRtErdf = json.getInt("poteau_rt_erdf");
            this.PoteauRtFlambement = json.getInt("poteau_rt_flambement");
            this.PoteauRtVerticalite = json.getInt("poteau_rt_verticalite");
            this.PoteauRtEtiquette = json.getInt("poteau_rt_etiquette");
            this.PoteauRtTeteAppui = json.getInt("poteau_rt_tete_appui");
            this.PoteauRtVisuel = json.getString("poteau_rt_visuel");
            this.PoteauRtPercussion = json.getInt("poteau_rt_percussion");
            this.PoteauRtSecousses = json.getInt("poteau_rt_secousses");
            this.PoteauRtPointeCarre = json.getInt("poteau_rt_pointe_carree");
            this.PoteauRtTetePoteau = json.getInt("poteau_rt_tete_poteau");
            this.PoteauRtAppuiUtilisable = json.getInt("poteau_rt_appui_utilisable");
            this.PoteauRtMilieuEnvironnant = json.getString("poteau_rt_milieu_environnant");
            this.PoteauRtVoisinageElectrique = json.getString("poteau_rt_voisinage_electrique");
            this.PoteauRtAppuiStrategique = json.getString("poteau_rt_appui_strategique");
            this.PoteauRtInaccessibiliteVehicule = json.getString("poteau_rt_inaccessible_vehicule");
            this.PoteauRtRemplacementAppui = json.getInt("poteau_rt_remplacement_appui");
            this.PoteauRtRenforcementAppui = json.getInt("poteau_rt_renforcement_appui");
            this.PoteauRtRecalageAppui = json.getInt("poteau_rt_recalage_appui");
            // The survey model follows the same empty-string rule as the other optional
            // references.
            if (!json.getString("poteau_rt_modeles").equalsIgnoreCase("")) {
                this.poteauRtModele = database.getPoteauModeleById(json.getInt("poteau_rt_modeles"));
            }
            this.PoteauRtCommentaire = json.getString("poteau_rt_commentaires");
            this.PoteauRtForcerCableBranchement = json.getString("poteau_rt_forcer_cable_branchement");
            this.PoteauRtRespectRegle = json.getInt("poteau_rt_respect_regle");
            this.PoteauOrientation = json.getString("poteau_orientation");
            this.PoteauOrientationAngle = json.getInt("poteau_orientation_angle");

            // Orientation aerien ids are assigned only when non-empty; otherwise they keep their
            // current values, 0 on an object built through Support(JSONObject).
            if (!json.getString("poteau_orientation_aeriens_1").equalsIgnoreCase("")) {
                this.PoteauOrientationAerien1 = json.getInt("poteau_orientation_aeriens_1");
            }
            if (!json.getString("poteau_orientation_aeriens_2").equalsIgnoreCase("")) {
                this.PoteauOrientationAerien2 = json.getInt("poteau_orientation_aeriens_2");
            }

            this.balLogementsResidenciels = json.getInt("bal_logements_residenciels");
            this.balLogementsProfessionnels = json.getInt("bal_logements_professionnels");
            this.balZonePb = json.getString("bal_zone_pb");
            this.balZonePbe = json.getString("bal_zone_pbe");
            this.balSupport = json.getString("bal_support");

            this.PoteauPhoto1 = json.getString("poteau_photo_1");
            this.PoteauPhoto2 = json.getString("poteau_photo_2");
            this.PoteauPhoto3 = json.getString("poteau_photo_3");
            this.PoteauPhoto4 = json.getString("poteau_photo_4");
            this.PoteauPhoto5 = json.getString("poteau_photo_5");
            this.PoteauPhoto6 = json.getString("poteau_photo_6");
            this.PoteauPhoto7 = json.getString("poteau_photo_7");
            this.PoteauPhoto8 = json.getString("poteau_photo_8");
            this.PoteauPhoto9 = json.getString("poteau_photo_9");
            this.PoteauPhoto10 = json.getString("poteau_photo_10");
            this.PoteauPhoto11 = json.getString("poteau_photo_11");
            this.PoteauPhoto12 = json.getString("poteau_photo_12");
            this.PoteauPhoto13 = json.getString("poteau_photo_13");

            // Base64 contents are not in the JSON, so they are cleared; within this class, only
            // fromDatabase fills them again, from the photo files.
            this.ChambrePhotoImplantation64 = "";
            this.ChambrePhotoDessus64 = "";
            this.ChambrePhoto164 = "";
            this.ChambrePhoto264 = "";
            this.ChambrePhoto364 = "";
            this.ChambrePhoto464 = "";
            this.ChambrePhoto564 = "";
            this.ChambrePhoto664 = "";
            this.PoteauPhoto164 = "";
            this.PoteauPhoto1Dessin64 = "";
            this.PoteauPhoto264 = "";
            this.PoteauPhoto2Dessin64 = "";
            this.PoteauPhoto364 = "";
            this.PoteauPhoto464 = "";
            this.PoteauPhoto564 = "";
            this.PoteauPhoto664 = "";
            this.PoteauPhoto764 = "";
            this.PoteauPhoto864 = "";
            this.PoteauPhoto964 = "";
            this.PoteauPhoto1064 = "";
            this.PoteauPhoto1164 = "";
            this.PoteauPhoto1264 = "";

            // Children are reset to empty before the optional arrays are read, so a missing key
            // leaves an empty collection rather than the previous one.
            this.masques = new Masque[0];
            this.aeriens = new Aerien[0];
            this.projets = new Projet[0];
            this.equipements = new Equipement[0];

            // Each present array replaces the whole collection through its setter; elements are
            // built by the child class's JSON constructor.
            if (json.has("masques")) {
                this.setMasques(json.getJSONArray("masques"));
            }
            if (json.has("aeriens")) {
                this.setAeriens(json.getJSONArray("aeriens"));
            }
            if (json.has("projets")) {
                this.setProjets(json.getJSONArray("projets"));
            }
            if (json.has("equipements")) {
                this.setEquipements(json.getJSONArray("equipements"));
            }
            // Reservations is replaced only when the key is present; otherwise it keeps its
            // current value.
            if (json.has("reservations")) {
                this.Reservations = json.getJSONArray("reservations");
            }
        } catch (JSONException e) {
            // The error is logged to a file under the Database.Support tag and printed, and is not
            // rethrown.
            ControllerActivity.createLogFileStatically("Database.Support", e);
            e.printStackTrace();
        }
    }
    /**
     * Replaces masques with one Masque per element. The new array is assigned before the loop, so
     * a JSONException part-way leaves the slots after the failing element null.
     */
    public void setMasques(JSONArray data) {
        try {
            this.masques = new Masque[data.length()];
            for (int i = 0; i < data.length(); i++) {
                this.masques[i] = new Masque(data.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Support", e);
            e.printStackTrace();
        }
    }

    /**
     * Same as setMasques, for aeriens.
     */
    public void setAeriens(JSONArray data) {
        try {
            this.aeriens = new Aerien[data.length()];
            for (int i = 0; i < data.length(); i++) {
                this.aeriens[i] = new Aerien(data.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Support", e);
            e.printStackTrace();
        }
    }

    /**
     * Builds full Projet objects here, although toJson writes projects back only as ids.
     */
    public void setProjets(JSONArray data) {
        try {
            this.projets = new Projet[data.length()];
            for (int i = 0; i < data.length(); i++) {
                this.projets[i] = new Projet(data.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Support", e);
            e.printStackTrace();
        }
    }

    /**
     * Same as setMasques, for equipements.
     */
    public void setEquipements(JSONArray data) {
        try {
            this.equipements = new Equipement[data.length()];
            for (int i = 0; i < data.length(); i++) {
                this.equipements[i] = new Equipement(data.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Support", e);
            e.printStackTrace();
        }
    }

    /**
     * Applies an id renumbering: listNewId maps a class name to an old-to-new id map. The Support,
     * Masque, Aerien and Equipement keys must all be present, because each map is used without a
     * null check. Ids missing from a map are kept.
     */
    public void refreshId(ArrayMap<String, ArrayMap<Integer, Integer>> listNewId) {
        ArrayMap<Integer, Integer> newSupportsId = listNewId.get("Support");
        // With a map of {-5: 120}, a support whose id is -5 becomes 120; any other id is left
        // alone.
        if (newSupportsId.containsKey(this.id)) {
            this.id = newSupportsId.get(this.id);
        }

        ArrayMap<Integer, Integer> newMasquesId = listNewId.get("Masque");
        for (Masque masque : this.masques) {
            if (newMasquesId.containsKey(masque.id)) {
                masque.id = newMasquesId.get(masque.id);
            }
            // Called for every masque, renamed or not, so nested ids are refreshed even when the
            // masque keeps its own id.
            masque.refreshChildId(listNewId);
        }

        ArrayMap<Integer, Integer> newAerienssId = listNewId.get("Aerien");
        for (Aerien aerien : this.aeriens) {
            if (newAerienssId.containsKey(aerien.id)) {
                aerien.id = newAerienssId.get(aerien.id);
            }
            // Aeriens likewise refresh their nested ids whether or not their own id changed.
            aerien.refreshChildId(listNewId);
        }

        ArrayMap<Integer, Integer> newEquipementshId = listNewId.get("Equipement");
        // Equipements have only their own id to refresh.
        for (Equipement equipement : this.equipements) {
            if (newEquipementshId.containsKey(equipement.id)) {
                equipement.id = newEquipementshId.get(equipement.id);
            }
        }
    }
    /**
     * Builds the JSON form of the support. Photo URIs and base64 contents are left out;
     * toJsonPhoto builds a separate object per photo. The owner, voie type, ville and support type
     * are read without null checks, while nullable references are written only when set.
     */
    public JSONObject toJson() {
        Database database = Database.getInstance();

        JSONObject json = new JSONObject();
        try {
            // is_offline reflects the project currently held by Database, not this support's own
            // projects, and is false when there is none.
            json.put("is_offline", database.projet != null && database.projet.isOffline);
            json.put("id", this.id);
            json.put("creation", this.Creation);
            json.put("modification_tablet", this.ModificationTablet);
            json.put("createur", this.Createur);
            json.put("modificateur_tablet", this.ModificateurTablet);
            json.put("numero", this.numero);
            json.put("numero_operateur", this.NumeroOperateur);
            json.put("annee_construction", this.AnneeConstruction);
            json.put("proprietaires", this.getProprietaire().id);
            json.put("num_voie", this.numVoie);
            // compl_num_voie is omitted rather than written as null when unset.
            if (this.getComplNumVoie() != null) json.put("compl_num_voie", this.getComplNumVoie().id);
            json.put("type_voie", this.getTypeVoie().id);
            json.put("voie", this.voie);
            json.put("villes", this.getVille().id);
            json.put("lng", this.lng);
            json.put("lat", this.lat);
            json.put("lambert_x", this.LambertX);
            json.put("lambert_y", this.LambertY);
            json.put("lambert_93_x", this.Lambert93X);
            json.put("lambert_93_y", this.Lambert93Y);
            json.put("observation_2", this.Observation_2);
            json.put("a_creer", this.aCreer ? 1 : 0);
            json.put("supports_type", this.getSupportType().id);
            // computeSupportState refreshes supportState and may rewrite survey answers, so it
            // runs before the poteau_rt fields below are written and they carry its changes.
            json.put("supports_state", this.computeSupportState());
            json.put("chambre_type", this.chambreType);
            json.put("chambre_etat", this.chambreEtat);
            if (this.getChambreProfondeur() != null)
                json.put("chambre_profondeur", this.getChambreProfondeur().id);
            if (this.getSituation() != null)
                json.put("chambre_situation", this.getSituation().id);
            json.put("chambre_photo_implantation_1", this.ChambrePhotoImplantationText1);
            json.put("chambre_photo_implantation_2", this.ChambrePhotoImplantationText2);
            json.put("chambre_photo_implantation_3", this.ChambrePhotoImplantationText3);
            json.put("chambre_photo_implantation_4", this.ChambrePhotoImplantationText4);

            if (this.getPoteauModele() != null) {
                json.put("poteau_modeles", this.getPoteauModele().id);
            }
            if (this.getPoteauReseau() != null) {
                json.put("poteau_reseaux", this.getPoteauReseau().id);
            }
            json.put("poteau_ftth", this.PoteauFtth);
            json.put("poteau_gravure_illisible", this.PoteauGravureIllisible);
            json.put("poteau_bandeau_vert", this.PoteauBandeauVert);
            // poteauHauteurMesuree is an inherited field.
            json.put("poteau_hauteur_mesuree", this.poteauHauteurMesuree);
            json.put("poteau_surimplantation", this.PoteauSurimplantation);
            json.put("poteau_calcule", this.PoteauCalcule);
            json.put("poteau_branchement_cuivre", this.PoteauBranchementCuivre);
            json.put("poteau_branchement_coax", this.PoteauBranchementCoax);
            json.put("poteau_branchement_fibre", this.PoteauBranchementFibre);
            json.put("poteau_liaison_souterraine", this.PoteauLiaisonSouterraine);
            json.put("poteau_liaison_souterraine_bt", this.PoteauLiaisonSouterraineBT);
            json.put("poteau_liaison_souterraine_terre", this.PoteauLiaisonSouterraineTerre);
            json.put("poteau_rehausse", this.PoteauRehausse);
            json.put("poteau_creation_aero_souterrain", this.PoteauCreationAeroSouterrain);
            json.put("poteau_installation_lovage", this.PoteauInstallationLovage);
            json.put("poteau_nappe_bt_1_hauteur", this.poteauNappeBt1Hauteur);
            json.put("poteau_nappe_bt_2_hauteur", this.poteauNappeBt2Hauteur);
            json.put("poteau_nappe_bt_3_hauteur", this.poteauNappeBt3Hauteur);
            json.put("poteau_traverse_fibre_hauteur", this.poteauTraverseFibreHauteur);
            json.put("poteau_traverse_cuivre_hauteur", this.poteauTraverseCuivreHauteur);
            json.put("poteau_traverse_coax_hauteur", this.poteauTraverseCoaxHauteur);
            json.put("poteau_nappe_bt_1_ancrage", this.poteauNappeBt1Ancrage);
            json.put("poteau_nappe_bt_2_ancrage", this.poteauNappeBt2Ancrage);
            json.put("poteau_nappe_bt_3_ancrage", this.poteauNappeBt3Ancrage);
            json.put("poteau_traverse_fibre_a_poser", this.poteauTraverseFibreAPoser);
            json.put("poteau_traverse_cuivre_a_poser", this.poteauTraverseCuivreAPoser);
            json.put("poteau_traverse_coax_a_poser", this.poteauTraverseCoaxAPoser);
            json.put("poteau_nappe_bt_1_branchement", this.poteauNappeBt1Branchement);
            json.put("poteau_nappe_bt_2_branchement", this.poteauNappeBt2Branchement);
            json.put("poteau_nappe_bt_3_branchement", this.poteauNappeBt3Branchement);
            json.put("poteau_traverse_fibre_branchement", this.poteauTraverseFibreBranchement);
            json.put("poteau_traverse_cuivre_branchement", this.poteauTraverseCuivreBranchement);
            json.put("poteau_traverse_coax_branchement", this.poteauTraverseCoaxBranchement);

            json.put("poteau_boitier_electrique", this.PoteauBoitierElectrique);
            json.put("poteau_boitier_cuivre", this.PoteauBoitierCuivre);
            json.put("poteau_boitier_coaxial", this.PoteauBoitierCoax);
            json.put("poteau_boitier_optique", this.PoteauBoitierOptique);

            json.put("poteau_rt_etat", this.PoteauRtEtat);
            json.put("poteau_rt_eclairage", this.PoteauRtEclairage);
            json.put("poteau_rt_eclairage_hauteur", this.PoteauRtEclairageHauteur);
            json.put("poteau_rt_propriete_privee", this.PoteauRtProprietePrivee);
            json.put("poteau_rt_surplomb", this.PoteauRtSurplomb);
            json.put("poteau_rt_elagage", this.PoteauRtElagage);
            json.put("poteau_rt_erdf", this.PoteauRtErdf);
            json.put("poteau_rt_flambement", this.PoteauRtFlambement);
            json.put("poteau_rt_verticalite", this.PoteauRtVerticalite);
            json.put("poteau_rt_etiquette", this.PoteauRtEtiquette);
            json.put("poteau_rt_tete_appui", this.PoteauRtTeteAppui);
            json.put("poteau_rt_visuel", this.PoteauRtVisuel);
            json.put("poteau_rt_percussion", this.PoteauRtPercussion);
            json.put("poteau_rt_secousses", this.PoteauRtSecousses);
            json.put("poteau_rt_pointe_carree", this.PoteauRtPointeCarre);
            json.put("poteau_rt_tete_poteau", this.PoteauRtTetePoteau);
            json.put("poteau_rt_appui_utilisable", this.PoteauRtAppuiUtilisable);
            json.put("poteau_rt_milieu_environnant", this.PoteauRtMilieuEnvironnant);
            json.put("poteau_rt_voisinage_electrique", this.PoteauRtVoisinageElectrique);
            json.put("poteau_rt_appui_strategique", this.PoteauRtAppuiStrategique);
            json.put("poteau_rt_inaccessible_vehicule", this.PoteauRtInaccessibiliteVehicule);
            json.put("poteau_rt_forcer_cable_branchement", this.PoteauRtForcerCableBranchement);
            json.put("poteau_rt_respect_regle", this.PoteauRtRespectRegle);
            json.put("poteau_rt_commentaires", this.PoteauRtCommentaire);
            json.put("poteau_rt_remplacement_appui", this.PoteauRtRemplacementAppui);
            json.put("poteau_rt_renforcement_appui", this.PoteauRtRenforcementAppui);
            json.put("poteau_rt_recalage_appui", this.PoteauRtRecalageAppui);
            // The survey model is written only when set, matching the empty-string check in
            // fromJson.
            if (this.getPoteauRtModele() != null) {
                json.put("poteau_rt_modeles", this.getPoteauRtModele().id);
            }
            json.put("poteau_orientation", this.PoteauOrientation);
            json.put("poteau_orientation_aeriens_1", this.PoteauOrientationAerien1);
            json.put("poteau_orientation_aeriens_2", this.PoteauOrientationAerien2);
            json.put("poteau_orientation_angle", this.PoteauOrientationAngle);

            // balType is inherited, and this is the only bal field not assigned by fromJson in
            // this class.
            json.put("bal_type", this.balType);
            json.put("bal_logements_residenciels", this.balLogementsResidenciels);
            json.put("bal_logements_professionnels", this.balLogementsProfessionnels);
            json.put("bal_zone_pb", this.balZonePb);
            json.put("bal_zone_pbe", this.balZonePbe);
            json.put("bal_support", this.balSupport);

            // Masques, aeriens and equipements are embedded as their own toJson objects.
            JSONArray masquesData = new JSONArray();
            for (Masque masque : this.getMasques()) {
                masquesData.put(masque.toJson());
            }
            json.put("masques", masquesData);

            JSONArray aeriensData = new JSONArray();
            for (Aerien aerien : this.getAeriens()) {
                aeriensData.put(aerien.toJson());
            }
            json.put("aeriens", aeriensData);

            // Projects go out as a plain array of ids, unlike the other children.
            JSONArray projetsArray = new JSONArray();
            for (Projet projet : this.getProjets()) {
                projetsArray.put(projet.id);
            }
            json.put("projets", projetsArray);

            JSONArray equipementsData = new JSONArray();
            for (Equipement equipement : this.getEquipements()) {
                equipementsData.put(equipement.toJson());
            }
            json.put("equipements", equipementsData);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Support", e);
            e.printStackTrace();
        }
        return json;
    }
    @Override
    public JSONObject toJsonPhoto(String champ, String photo, String photoDraw) {
        JSONObject json = new JSONObject();
        try {
            json.put("class", "Support");
            json.put("field", champ);
            json.put("id", this.id);
            json.put("photo", photo);
            json.put("draw", photoDraw);
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database.Support", e);
            e.printStackTrace();
        }
        return json;
    }

    // database
    public Support(SQLiteResponse c) {
        // Builds from a cursor row: the base gets id -1, no references and state 2, then
        // fromDatabase overwrites the fields from the row. The cursor must already be on a row.
        super(-1, "", null, 2,"", null,"", "", null, null,"", null, 0, 0, false);
        this.fromDatabase(c);
    }
    @Override
    public void fromDatabase(SQLiteResponse c) {
        Database database = Database.getInstance();

        this.id = c.getInt("id");
        this.Creation = c.getString("creation");
        this.ModificationTablet = Function.getDateTime();
        this.Createur = c.getInt("createur");
        this.ModificateurTablet = database.User.Id;
        this.numero = c.getString("numero");
        this.NumeroOperateur = c.getString("numero_operateur");
        // The support type is resolved before computeSupportState or any type switch can run on
        // this object.
        this.supportType = database.getSupportTypeById(c.getInt("supports_type"));
        this.supportState = c.getInt("supports_state");
        this.chambreType = c.getString("chambre_type");
        this.AnneeConstruction = c.getInt("annee_construction");
        // A column value of 0 means no reference and leaves the field as the constructor set it;
        // the same rule is used for the other optional references below.
        if (c.getInt("poteau_modeles") != 0)
            this.poteauModele = database.getPoteauModeleById(c.getInt("poteau_modeles"));
        this.numVoie = c.getString("num_voie");
        this.typeVoie = database.getTypeVoieById(c.getInt("type_voie"));
        this.voie = c.getString("voie");
        this.ville = database.getVilleById(c.getInt("villes"));
        if (c.getInt("compl_num_voie") != 0)
            this.complNumVoie = database.getComplNumVoieById(c.getInt("compl_num_voie"));
        this.lat = c.getDouble("lat");
        this.lng = c.getDouble("lng");
        this.LambertX = c.getString("lambert_x");
        this.LambertY = c.getString("lambert_y");
        this.Lambert93X = c.getString("lambert_93_x");
        this.Lambert93Y = c.getString("lambert_93_y");
        this.operateur = database.getOperateurById(c.getInt("proprietaires"));
        this.Observation_1 = c.getString("observation_1");
        this.Observation_2 = c.getString("observation_2");
        // a_creer is stored as 1 or 0; any other value reads as false.
        this.aCreer = c.getInt("a_creer") == 1;
        // chambre
        this.chambreEtat = c.getString("chambre_etat");
        if (c.getInt("chambre_profondeur") != 0)
            this.chambreProfondeur = database.getProfondeurById(c.getInt("chambre_profondeur"));
        if (c.getInt("chambre_situation") != 0)
            this.situation = database.getSituationById(c.getInt("chambre_situation"));
        this.ChambrePhotoImplantationText1 = c.getString("chambre_photo_implantation_1");
        this.ChambrePhotoImplantationText2 = c.getString("chambre_photo_implantation_2");
        this.ChambrePhotoImplantationText3 = c.getString("chambre_photo_implantation_3");
        this.ChambrePhotoImplantationText4 = c.getString("chambre_photo_implantation_4");
        // poteau
        if (c.getInt("poteau_reseaux") != 0)
            this.poteauReseau = database.getPoteauReseauById(c.getInt("poteau_reseaux"));
        this.PoteauFtth = c.getInt("poteau_ftth");
        this.PoteauBandeauVert = c.getInt("poteau_bandeau_vert");
        this.PoteauGravureIllisible = c.getInt("poteau_gravure_illisible");
        // The measured height is read into the inherited field and written back by toJson and
        // saveToDb.
        this.poteauHauteurMesuree = c.getDouble("poteau_hauteur_mesuree");
        this.PoteauSurimplantation = c.getDouble("poteau_surimplantation");
        this.PoteauCalcule = c.getInt("poteau_calcule");
        this.PoteauBranchementCuivre = c.getInt("poteau_branchement_cuivre");
        this.PoteauBranchementCoax = c.getInt("poteau_branchement_coax");
        this.PoteauBranchementFibre = c.getInt("poteau_branchement_fibre");
        this.PoteauLiaisonSouterraine = c.getInt("poteau_liaison_souterraine");
        this.PoteauLiaisonSouterraineBT = c.getInt("poteau_liaison_souterraine_bt");
        this.PoteauLiaisonSouterraineTerre = c.getInt("poteau_liaison_souterraine_terre");
        this.PoteauRehausse = c.getInt("poteau_rehausse");
        this.PoteauCreationAeroSouterrain = c.getInt("poteau_creation_aero_souterrain");
        this.PoteauInstallationLovage = c.getInt("poteau_installation_lovage");
        this.poteauNappeBt1Hauteur = c.getDouble("poteau_nappe_bt_1_hauteur");
        this.poteauNappeBt2Hauteur = c.getDouble("poteau_nappe_bt_2_hauteur");
        this.poteauNappeBt3Hauteur = c.getDouble("poteau_nappe_bt_3_hauteur");
        this.poteauTraverseFibreHauteur = c.getDouble("poteau_traverse_fibre_hauteur");
        this.poteauTraverseCuivreHauteur = c.getDouble("poteau_traverse_cuivre_hauteur");
        this.poteauTraverseCoaxHauteur = c.getDouble("poteau_traverse_coax_hauteur");
        this.poteauNappeBt1Ancrage = c.getInt("poteau_nappe_bt_1_ancrage");
        this.poteauNappeBt2Ancrage = c.getInt("poteau_nappe_bt_2_ancrage");
        this.poteauNappeBt3Ancrage = c.getInt("poteau_nappe_bt_3_ancrage");
        this.poteauTraverseFibreAPoser = c.getInt("poteau_traverse_fibre_a_poser");
        this.poteauTraverseCuivreAPoser = c.getInt("poteau_traverse_cuivre_a_poser");
        this.poteauTraverseCoaxAPoser = c.getInt("poteau_traverse_coax_a_poser");
        this.poteauNappeBt1Branchement = c.getInt("poteau_nappe_bt_1_branchement");
        this.poteauNappeBt2Branchement = c.getInt("poteau_nappe_bt_2_branchement");
        this.poteauNappeBt3Branchement = c.getInt("poteau_nappe_bt_3_branchement");
        this.poteauTraverseFibreBranchement = c.getInt("poteau_traverse_fibre_branchement");
        this.poteauTraverseCuivreBranchement = c.getInt("poteau_traverse_cuivre_branchement");
        this.poteauTraverseCoaxBranchement = c.getInt("poteau_traverse_coax_branchement");
        this.PoteauRtEtat = c.getString("poteau_rt_etat");
        this.PoteauRtEclairage = c.getInt("poteau_rt_eclairage");
        this.PoteauRtEclairageHauteur = c.getDouble("poteau_rt_eclairage_hauteur");
        this.PoteauBoitierElectrique = c.getInt("poteau_boitier_electrique");
        this.PoteauBoitierCuivre = c.getInt("poteau_boitier_cuivre");
        this.PoteauBoitierCoax = c.getInt("poteau_boitier_coaxial");
        this.PoteauBoitierOptique = c.getString("poteau_boitier_optique");
        this.PoteauRtProprietePrivee = c.getInt("poteau_rt_propriete_privee");
        this.PoteauRtSurplomb = c.getInt("poteau_rt_surplomb");
        this.PoteauRtElagage = c.getInt("poteau_rt_elagage");
        this.PoteauRtErdf = c.getInt("poteau_rt_erdf");
        this.PoteauRtFlambement = c.getInt("poteau_rt_flambement");
        this.PoteauRtVerticalite = c.getInt("poteau_rt_verticalite");
        this.PoteauRtEtiquette = c.getInt("poteau_rt_etiquette");
        this.PoteauRtTeteAppui = c.getInt("poteau_rt_tete_appui");
        this.PoteauRtVisuel = c.getString("poteau_rt_visuel");
        this.PoteauRtPercussion = c.getInt("poteau_rt_percussion");
        this.PoteauRtSecousses = c.getInt("poteau_rt_secousses");
        this.PoteauRtPointeCarre = c.getInt("poteau_rt_pointe_carree");
        this.PoteauRtTetePoteau = c.getInt("poteau_rt_tete_poteau");
        this.PoteauRtAppuiUtilisable = c.getInt("poteau_rt_appui_utilisable");
        this.PoteauRtMilieuEnvironnant = c.getString("poteau_rt_milieu_environnant");
        this.PoteauRtVoisinageElectrique = c.getString("poteau_rt_voisinage_electrique");
        this.PoteauRtAppuiStrategique = c.getString("poteau_rt_appui_strategique");
        this.PoteauRtInaccessibiliteVehicule = c.getString("poteau_rt_inaccessible_vehicule");
        this.PoteauRtRemplacementAppui = c.getInt("poteau_rt_remplacement_appui");
        this.PoteauRtRenforcementAppui = c.getInt("poteau_rt_renforcement_appui");
        this.PoteauRtRecalageAppui = c.getInt("poteau_rt_recalage_appui");
        if (c.getInt("poteau_rt_modeles") != 0) {
            this.poteauRtModele = database.getPoteauModeleById(c.getInt("poteau_rt_modeles"));
        }
        this.PoteauRtCommentaire = c.getString("poteau_rt_commentaires");
        this.PoteauRtForcerCableBranchement = c.getString("poteau_rt_forcer_cable_branchement");
        this.PoteauRtRespectRegle = c.getInt("poteau_rt_respect_regle");
        this.PoteauOrientation = c.getString("poteau_orientation");
        this.PoteauOrientationAngle = c.getInt("poteau_orientation_angle");

        // Orientation aerien ids of 0 are skipped, which leaves the int default of 0, so the
        // result is the same either way.
        if (c.getInt("poteau_orientation_aeriens_1") != 0) {
            this.PoteauOrientationAerien1 = c.getInt("poteau_orientation_aeriens_1");
        }
        if (c.getInt("poteau_orientation_aeriens_2") != 0) {
            this.PoteauOrientationAerien2 = c.getInt("poteau_orientation_aeriens_2");
        }

        // balType is restored here because this constructor passes an empty one to the base.
        this.balType = c.getString("bal_type");
        this.balLogementsResidenciels = c.getInt("bal_logements_residenciels");
        this.balLogementsProfessionnels = c.getInt("bal_logements_professionnels");
        this.balZonePb = c.getString("bal_zone_pb");
        this.balZonePbe = c.getString("bal_zone_pbe");
        this.balSupport = c.getString("bal_support");

        this.ChambrePhotoImplantation = c.getString("chambre_photo_implantation");
        this.ChambrePhotoDessus = c.getString("chambre_photo_dessus");
        this.ChambrePhoto1 = c.getString("chambre_photo_1");
        this.ChambrePhoto2 = c.getString("chambre_photo_2");
        this.ChambrePhoto3 = c.getString("chambre_photo_3");
        this.ChambrePhoto4 = c.getString("chambre_photo_4");
        this.ChambrePhoto5 = c.getString("chambre_photo_5");
        this.ChambrePhoto6 = c.getString("chambre_photo_6");

        this.PoteauPhoto1 = c.getString("poteau_photo_1");
        this.PoteauPhoto2 = c.getString("poteau_photo_2");
        this.PoteauPhoto3 = c.getString("poteau_photo_3");
        this.PoteauPhoto4 = c.getString("poteau_photo_4");
        this.PoteauPhoto5 = c.getString("poteau_photo_5");
        this.PoteauPhoto6 = c.getString("poteau_photo_6");
        this.PoteauPhoto7 = c.getString("poteau_photo_7");
        this.PoteauPhoto8 = c.getString("poteau_photo_8");
        this.PoteauPhoto9 = c.getString("poteau_photo_9");
        this.PoteauPhoto10 = c.getString("poteau_photo_10");
        this.PoteauPhoto11 = c.getString("poteau_photo_11");
        this.PoteauPhoto12 = c.getString("poteau_photo_12");
        this.PoteauPhoto13 = c.getString("poteau_photo_13");

        // Base64 photos live in text files named after their column under offline/supports/<id>,
        // the same names saveToDb writes.
        this.ChambrePhotoImplantation64 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_implantation");
        this.ChambrePhotoDessus64 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_dessus");
        this.ChambrePhoto164 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_1");
        this.ChambrePhoto264 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_2");
        this.ChambrePhoto364 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_3");
        this.ChambrePhoto464 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_4");
        this.ChambrePhoto564 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_5");
        this.ChambrePhoto664 = Support.getPhotoBase64FromDb(this.id, "chambre_photo_6");
        this.PoteauPhoto164 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_1");
        this.PoteauPhoto1Dessin64 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_1_dessin");
        this.PoteauPhoto264 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_2");
        this.PoteauPhoto2Dessin64 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_2_dessin");
        this.PoteauPhoto364 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_3");
        this.PoteauPhoto464 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_4");
        this.PoteauPhoto564 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_5");
        this.PoteauPhoto664 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_6");
        this.PoteauPhoto764 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_7");
        this.PoteauPhoto864 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_8");
        this.PoteauPhoto964 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_9");
        this.PoteauPhoto1064 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_10");
        this.PoteauPhoto1164 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_11");
        this.PoteauPhoto1264 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_12");
        this.PoteauPhoto1364 = Support.getPhotoBase64FromDb(this.id, "poteau_photo_13");

        // Réservations
        if (c.getString("reservations").length() > 0) {
            try {
                this.Reservations = new JSONArray(c.getString("reservations"));
            } catch (JSONException e) {
                ControllerActivity.createLogFileStatically("Database.Support", e);
                e.printStackTrace();
            }
        }

        // Projet
        this.projets = Projet.getFromDb("id IN (" + c.getString("projets") + ")");

        // Children are selected by their supports column equal to this id, so the id has to be
        // read first, as it is at the top of this method.
        this.masques = Masque.getFromDb("supports='"+this.id+"'", true);
        this.aeriens = Aerien.getFromDb("supports='"+this.id+"'", true);
        this.equipements = Equipement.getFromDb("supports='"+this.id+"'");
    }
    /**
     * Returns the first row with that id, or null when none exists, closing the cursor on both
     * paths.
     */
    public static Support getByIdFromDb(int id) {
        SQLiteResponse c = databaseHelper.getRows("id='"+String.valueOf(id)+"'", "id asc");
        if (c.moveToFirst()) {
            Support result = new Support(c);
            c.close();
            return result;
        }
        c.close();
        return null;
    }
    /**
     * Reads one stored base64 text from offline/supports/<supportId> by file name; what a missing
     * file returns depends on ControllerActivity.readTextFileStatically.
     */
    public static String getPhotoBase64FromDb(int supportId, String fileName) {
        return ControllerActivity.readTextFileStatically("offline/supports/" + String.valueOf(supportId), fileName);
    }
    /**
     * A null where clause selects every row.
     */
    public static Support[] getAllFromDb() {
        return getFromDb(null);
    }
    /**
     * Runs a where clause, or none for null, ordered by ville id then numero. The array is sized
     * from the cursor count and filled row by row, and each row does the full fromDatabase load.
     */
    public static Support[] getFromDb(String requete) {
        SQLiteResponse c = databaseHelper.getRows(requete, "villes ASC, numero ASC");
        Support[] data = new Support[c.getCount()];
        int i = 0;
        while (c.moveToNext()) {
            data[i] = new Support(c);
            i++;
        }
        c.close();
        return data;
    }
    /**
     * Empties the supports table, then the reservation, masque, aerien and equipement tables.
     * Photo files under offline/supports are not removed here.
     */
    public static void deleteAllFromDb() {
        databaseHelper.truncateTable();
        Reservation.deleteAllFromDb();
        Masque.deleteAllFromDb();
        Aerien.deleteAllFromDb();
        Equipement.deleteAllFromDb();
    }
    /**
     * Writes this support and its children and prunes the children it no longer holds. Order:
     * settle the id, save projects, write the row and photo files, then save masques, aeriens and
     * equipements and delete their stale rows. Returns the int arrays collected from the masque
     * and aerien saves.
     */
    public int[][] saveToDb() {
        // An id strictly between SQLiteHelper.START_DECREMENTAL and 0 is replaced with the
        // helper's next decremental id before anything is written, because the photo folder and
        // the child links below all use this.id.
        if (this.id < 0 && this.id > SQLiteHelper.START_DECREMENTAL) {
            this.id = databaseHelper.getNextDecrementalId();
        }
        String folder = "offline/supports/" + this.id;

        // Save projet
        Projet[] projets = this.getProjets();
        StringBuilder idProjets = new StringBuilder();
        // Each project is saved first and its id appended after a comma, which substring(1) later
        // drops: ids 4 and 9 become 4,9. With no projects the column is left out and stays NULL.
        for (Projet projet : projets) {
            projet.saveToDb(false);
            idProjets.append(",").append(projet.id);
        }

        ContentValues data = new ContentValues();
        data.put("id", this.id);
        data.put("creation", this.Creation);
        data.put("modification_tablet", this.ModificationTablet);
        data.put("createur", this.Createur);
        data.put("modificateur_tablet", this.ModificateurTablet);
        if (idProjets.length() > 0) {
            data.put("projets", idProjets.substring(1));
        }
        data.put("numero", this.numero);
        data.put("numero_operateur", this.NumeroOperateur);
        data.put("annee_construction", this.AnneeConstruction);
        // The owner, voie type, ville and support type are read without null checks, so all four
        // must be set before saving.
        data.put("proprietaires", this.getProprietaire().id);
        data.put("num_voie", this.numVoie);
        if (this.getComplNumVoie() != null) {
            data.put("compl_num_voie", this.getComplNumVoie().id);
        }
        data.put("type_voie", this.getTypeVoie().id);
        data.put("voie", this.voie);
        data.put("villes", this.getVille().id);
        data.put("lng", this.lng);
        data.put("lat", this.lat);
        data.put("lambert_x", this.LambertX);
        data.put("lambert_y", this.LambertY);
        data.put("lambert_93_x", this.Lambert93X);
        data.put("lambert_93_y", this.Lambert93Y);
        data.put("observation_2", this.Observation_2);
        data.put("a_creer", this.aCreer ? 1 : 0);
        data.put("supports_type", this.getSupportType().id);
        // State is recomputed at save time, and any answers it rewrites are the ones put below.
        data.put("supports_state", this.computeSupportState());
        data.put("chambre_type", this.chambreType);
        data.put("chambre_etat", this.chambreEtat);
        if (this.getSituation() != null) {
            data.put("chambre_situation", this.getSituation().id);
        }
        if (this.getChambreProfondeur() != null) {
            data.put("chambre_profondeur", this.getChambreProfondeur().id);
        }
        data.put("chambre_photo_implantation_1", this.ChambrePhotoImplantationText1);
        data.put("chambre_photo_implantation_2", this.ChambrePhotoImplantationText2);
        data.put("chambre_photo_implantation_3", this.ChambrePhotoImplantationText3);
        data.put("chambre_photo_implantation_4", this.ChambrePhotoImplantationText4);
        // Base64 contents go to one text file per column under the folder; the table keeps only
        // the URI strings.
        ControllerActivity.createTextFileStatically(folder, "chambre_photo_implantation", this.ChambrePhotoImplantation64);
        ControllerActivity.createTextFileStatically(folder, "chambre_photo_dessus", this.ChambrePhotoDessus64);
        ControllerActivity.createTextFileStatically(folder, "chambre_photo_1", this.ChambrePhoto164);
        ControllerActivity.createTextFileStatically(folder, "chambre_photo_2", this.ChambrePhoto264);
        ControllerActivity.createTextFileStatically(folder, "chambre_photo_3", this.ChambrePhoto364);
        ControllerActivity.createTextFileStatically(folder, "chambre_photo_4", this.ChambrePhoto464);
        ControllerActivity.createTextFileStatically(folder, "chambre_photo_5", this.ChambrePhoto564);
        ControllerActivity.createTextFileStatically(folder, "chambre_photo_6", this.ChambrePhoto664);
        if (this.getPoteauModele() != null) {
            data.put("poteau_modeles", this.getPoteauModele().id);
        }
        if (this.getPoteauReseau() != null) {
            data.put("poteau_reseaux", this.getPoteauReseau().id);
        }
        data.put("poteau_ftth", this.PoteauFtth);
        // A fixed calculation-hypothesis string is stored in every row; no field of this class
        // holds it.
        data.put("poteau_hypotese_calcul", "A1-B1-DP1");
        data.put("poteau_gravure_illisible", this.PoteauGravureIllisible);
        data.put("poteau_bandeau_vert", this.PoteauBandeauVert);
        data.put("poteau_hauteur_mesuree", this.poteauHauteurMesuree);
        data.put("poteau_surimplantation", this.PoteauSurimplantation);
        data.put("poteau_calcule", this.PoteauCalcule);
        data.put("poteau_branchement_cuivre", this.PoteauBranchementCuivre);
        data.put("poteau_branchement_coax", this.PoteauBranchementCoax);
        data.put("poteau_branchement_fibre", this.PoteauBranchementFibre);
        data.put("poteau_liaison_souterraine", this.PoteauLiaisonSouterraine);
        data.put("poteau_liaison_souterraine_bt", this.PoteauLiaisonSouterraineBT);
        data.put("poteau_liaison_souterraine_terre", this.PoteauLiaisonSouterraineTerre);
        data.put("poteau_rehausse", this.PoteauRehausse);
        data.put("poteau_creation_aero_souterrain", this.PoteauCreationAeroSouterrain);
        data.put("poteau_installation_lovage", this.PoteauInstallationLovage);
        data.put("poteau_nappe_bt_1_hauteur", this.poteauNappeBt1Hauteur);
        data.put("poteau_nappe_bt_2_hauteur", this.poteauNappeBt2Hauteur);
        data.put("poteau_nappe_bt_3_hauteur", this.poteauNappeBt3Hauteur);
        data.put("poteau_traverse_fibre_hauteur", this.poteauTraverseFibreHauteur);
        data.put("poteau_traverse_cuivre_hauteur", this.poteauTraverseCuivreHauteur);
        data.put("poteau_traverse_coax_hauteur", this.poteauTraverseCoaxHauteur);
        data.put("poteau_nappe_bt_1_ancrage", this.poteauNappeBt1Ancrage);
        data.put("poteau_nappe_bt_2_ancrage", this.poteauNappeBt2Ancrage);
        data.put("poteau_nappe_bt_3_ancrage", this.poteauNappeBt3Ancrage);
        data.put("poteau_traverse_fibre_a_poser", this.poteauTraverseFibreAPoser);
        data.put("poteau_traverse_cuivre_a_poser", this.poteauTraverseCuivreAPoser);
        data.put("poteau_traverse_coax_a_poser", this.poteauTraverseCoaxAPoser);
        data.put("poteau_nappe_bt_1_branchement", this.poteauNappeBt1Branchement);
        data.put("poteau_nappe_bt_2_branchement", this.poteauNappeBt2Branchement);
        data.put("poteau_nappe_bt_3_branchement", this.poteauNappeBt3Branchement);
        data.put("poteau_traverse_fibre_branchement", this.poteauTraverseFibreBranchement);
        data.put("poteau_traverse_cuivre_branchement", this.poteauTraverseCuivreBranchement);
        data.put("poteau_traverse_coax_branchement", this.poteauTraverseCoaxBranchement);
        data.put("poteau_boitier_electrique", this.PoteauBoitierElectrique);
        data.put("poteau_boitier_cuivre", this.PoteauBoitierCuivre);
        data.put("poteau_boitier_coaxial", this.PoteauBoitierCoax);
        data.put("poteau_boitier_optique", this.PoteauBoitierOptique);
        data.put("poteau_rt_etat", this.PoteauRtEtat);
        data.put("poteau_rt_eclairage", this.PoteauRtEclairage);
        data.put("poteau_rt_eclairage_hauteur", this.PoteauRtEclairageHauteur);
        data.put("poteau_rt_propriete_privee", this.PoteauRtProprietePrivee);
        data.put("poteau_rt_surplomb", this.PoteauRtSurplomb);
        data.put("poteau_rt_elagage", this.PoteauRtElagage);
        data.put("poteau_rt_erdf", this.PoteauRtErdf);
        data.put("poteau_rt_flambement", this.PoteauRtFlambement);
        data.put("poteau_rt_verticalite", this.PoteauRtVerticalite);
        data.put("poteau_rt_etiquette", this.PoteauRtEtiquette);
        data.put("poteau_rt_tete_appui", this.PoteauRtTeteAppui);
        data.put("poteau_rt_visuel", this.PoteauRtVisuel);
        data.put("poteau_rt_percussion", this.PoteauRtPercussion);
        data.put("poteau_rt_secousses", this.PoteauRtSecousses);
        data.put("poteau_rt_pointe_carree", this.PoteauRtPointeCarre);
        data.put("poteau_rt_tete_poteau", this.PoteauRtTetePoteau);
        data.put("poteau_rt_appui_utilisable", this.PoteauRtAppuiUtilisable);
        data.put("poteau_rt_milieu_environnant", this.PoteauRtMilieuEnvironnant);
        data.put("poteau_rt_voisinage_electrique", this.PoteauRtVoisinageElectrique);
        data.put("poteau_rt_appui_strategique", this.PoteauRtAppuiStrategique);
        data.put("poteau_rt_inaccessible_vehicule", this.PoteauRtInaccessibiliteVehicule);
        data.put("poteau_rt_forcer_cable_branchement", this.PoteauRtForcerCableBranchement);
        data.put("poteau_rt_respect_regle", this.PoteauRtRespectRegle);
        data.put("poteau_rt_commentaires", this.PoteauRtCommentaire);
        data.put("poteau_rt_remplacement_appui", this.PoteauRtRemplacementAppui);
        data.put("poteau_rt_renforcement_appui", this.PoteauRtRenforcementAppui);
        data.put("poteau_rt_recalage_appui", this.PoteauRtRecalageAppui);
        if (this.getPoteauRtModele() != null) {
            data.put("poteau_rt_modeles", this.getPoteauRtModele().id);
        }
        data.put("poteau_orientation", this.PoteauOrientation);
        data.put("poteau_orientation_aeriens_1", this.PoteauOrientationAerien1);
        data.put("poteau_orientation_aeriens_2", this.PoteauOrientationAerien2);
        data.put("poteau_orientation_angle", this.PoteauOrientationAngle);

        data.put("bal_type", this.balType);
        data.put("bal_logements_residenciels", this.balLogementsResidenciels);
        data.put("bal_logements_professionnels", this.balLogementsProfessionnels);
        data.put("bal_zone_pb", this.balZonePb);
        data.put("bal_zone_pbe", this.balZonePbe);
        data.put("bal_support", this.balSupport);

        data.put("chambre_photo_implantation", this.ChambrePhotoImplantation);
        data.put("chambre_photo_dessus", this.ChambrePhotoDessus);
        data.put("chambre_photo_1", this.ChambrePhoto1);
        data.put("chambre_photo_2", this.ChambrePhoto2);
        data.put("chambre_photo_3", this.ChambrePhoto3);
        data.put("chambre_photo_4", this.ChambrePhoto4);
        data.put("chambre_photo_5", this.ChambrePhoto5);
        data.put("chambre_photo_6", this.ChambrePhoto6);

        data.put("poteau_photo_1", this.PoteauPhoto1);
        data.put("poteau_photo_2", this.PoteauPhoto2);
        data.put("poteau_photo_3", this.PoteauPhoto3);
        data.put("poteau_photo_4", this.PoteauPhoto4);
        data.put("poteau_photo_5", this.PoteauPhoto5);
        data.put("poteau_photo_6", this.PoteauPhoto6);
        data.put("poteau_photo_7", this.PoteauPhoto7);
        data.put("poteau_photo_8", this.PoteauPhoto8);
        data.put("poteau_photo_9", this.PoteauPhoto9);
        data.put("poteau_photo_10", this.PoteauPhoto10);
        data.put("poteau_photo_11", this.PoteauPhoto11);
        data.put("poteau_photo_12", this.PoteauPhoto12);
        data.put("poteau_photo_13", this.PoteauPhoto13);

        ControllerActivity.createTextFileStatically(folder, "poteau_photo_1", this.PoteauPhoto164);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_1_dessin", this.PoteauPhoto1Dessin64);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_2", this.PoteauPhoto264);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_2_dessin", this.PoteauPhoto2Dessin64);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_3", this.PoteauPhoto364);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_4", this.PoteauPhoto464);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_5", this.PoteauPhoto564);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_6", this.PoteauPhoto664);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_7", this.PoteauPhoto764);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_8", this.PoteauPhoto864);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_9", this.PoteauPhoto964);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_10", this.PoteauPhoto1064);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_11", this.PoteauPhoto1164);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_12", this.PoteauPhoto1264);
        ControllerActivity.createTextFileStatically(folder, "poteau_photo_13", this.PoteauPhoto1364);

        // Without Reservations the column is left out of the values.
        if (this.Reservations != null) {
            data.put("reservations", this.Reservations.toString());
        }

        // The row is written first, then each child save is given this support.
        databaseHelper.saveRow(data);

        ArrayMap<Object, int[]> listNewId = new ArrayMap<>();

        // Save masque
        String where = "supports='" + this.id + "'";
        Masque[] masques = this.getMasques();
        if (masques.length > 0) {
            StringBuilder idData = new StringBuilder();
            for (Masque masque : masques) {
                // putAll merges the map returned by each save; when a later save returns an equal
                // key, its entry replaces the earlier one.
                listNewId.putAll((SimpleArrayMap) masque.saveToDb(this));
                idData.append(",").append(masque.id);
            }
            where += " AND id NOT IN (" + idData.substring(1) + ")";
        }
        // Suppression des masques qui n'existent plus
        Masque.deleteGroupFromDb(where);

        // Save aerien
        where = "supports='" + this.id + "'";
        Aerien[] aeriens = this.getAeriens();
        if (aeriens.length > 0) {
            StringBuilder idData = new StringBuilder();
            for (Aerien aerien : aeriens) {
                listNewId.putAll((SimpleArrayMap) aerien.saveToDb(this));
                idData.append(",").append(aerien.id);
            }
            where += " AND id NOT IN (" + idData.substring(1) + ")";
        }
        // Suppression des aeriens qui n'existent plus
        Aerien.deleteGroupFromDb(where);

        // Save equipement
        where = "supports='" + this.id + "'";
        Equipement[] equipements = this.getEquipements();
        if (equipements.length > 0) {
            StringBuilder idData = new StringBuilder();
            for (Equipement equipement : equipements) {
                // Equipement saves return nothing that is collected here.
                equipement.saveToDb(this);
                idData.append(",").append(equipement.id);
            }
            where += " AND id NOT IN (" + idData.substring(1) + ")";
        }
        // Suppression des equipements qui n'existent plus
        Equipement.deleteGroupFromDb(where);

        // Only the values of the merged map are returned, as an array of int arrays.
        return listNewId.values().toArray(new int[0][]);
    }
    /**
     * Renumbers a support from aDeplacer to leDeplacer in the supports table, through
     * SupportLight.changeId, in the support references of masques, aeriens, equipements and Crit,
     * and in the photo folder name. Equal ids do nothing.
     */
    public static void changeId(int aDeplacer, int leDeplacer) {
        if (aDeplacer == leDeplacer) return;

        databaseHelper.changeFieldValue("id", aDeplacer, leDeplacer);
        SupportLight.changeId(aDeplacer, leDeplacer);
        Masque.changeSupportId(aDeplacer, leDeplacer);
        Aerien.changeSupportId(aDeplacer, leDeplacer);
        Equipement.changeSupportId(aDeplacer, leDeplacer);
        Crit.changeSupportId(aDeplacer, leDeplacer);

        // The folder is renamed so that fromDatabase, which reads photos by the new id, finds the
        // files written under the old one.
        ControllerActivity.renameFileStatically("offline/supports/" + aDeplacer, "offline/supports/" + leDeplacer);
    }
    /**
     * Rewrites both orientation columns wherever they hold the old aerien id, so poteau
     * orientations keep pointing at an aerien after it gets a new id. Equal ids do nothing.
     */
    public static void changeAerienId(int aDeplacer, int leDeplacer) {
        if (aDeplacer == leDeplacer) return;

        databaseHelper.changeFieldValue("poteau_orientation_aeriens_1", aDeplacer, leDeplacer);
        databaseHelper.changeFieldValue("poteau_orientation_aeriens_2", aDeplacer, leDeplacer);
    }

    /**
     * Defines the supports table in Support.db. Column names must match the keys read in
     * fromDatabase and put in saveToDb. The trailing array lists the columns that hold ids of
     * other records: owner, address parts, support type, chambre lookups, models, réseau and
     * orientation aeriens.
     */
    public static class DatabaseHelper extends SQLiteHelper {
        DatabaseHelper() {
            super("Support.db", "supports",
                "id INT PRIMARY KEY, creation VARCHAR(10) NOT NULL, modification_tablet VARCHAR(10) NOT NULL, createur INT NOT NULL, modificateur_tablet INT NOT NULL, projets TEXT NULL, " +
                    "numero VARCHAR(15) NOT NULL, numero_operateur VARCHAR(30) NOT NULL, annee_construction INT(4) NOT NULL, proprietaires INT NOT NULL, a_creer INT(1) NOT NULL, " +
                    "num_voie VARCHAR(6) NOT NULL, compl_num_voie INT NULL, type_voie INT NOT NULL, voie VARCHAR(200) NOT NULL, villes INT NOT NULL, lng VARCHAR(40) NOT NULL, lat VARCHAR(40) NOT NULL, lambert_x VARCHAR(20) NOT NULL, lambert_y VARCHAR(20) NOT NULL, lambert_93_x VARCHAR(20) NOT NULL, lambert_93_y VARCHAR(20) NOT NULL, observation_2 TEXT NOT NULL, " +
                    "supports_type INT NOT NULL, supports_state INT NOT NULL, chambre_type VARCHAR(15) NOT NULL, " +
                    "chambre_etat VARCHAR(25) NOT NULL, chambre_situation INT NULL, chambre_profondeur INT NULL, chambre_photo_implantation_1 VARCHAR(10) NOT NULL, chambre_photo_implantation_2 VARCHAR(10) NOT NULL, chambre_photo_implantation_3 VARCHAR(10) NOT NULL, chambre_photo_implantation_4 VARCHAR(10) NOT NULL, " +
                    "poteau_modeles INT NULL, poteau_reseaux INT NULL, poteau_ftth INT(1) NOT NULL, poteau_hypotese_calcul VARCHAR(15) NOT NULL, poteau_gravure_illisible INT(1) NOT NULL, poteau_hauteur_mesuree FLOAT NOT NULL, poteau_nappe_bt_1_hauteur FLOAT NOT NULL, poteau_nappe_bt_2_hauteur FLOAT NOT NULL, poteau_nappe_bt_3_hauteur FLOAT NOT NULL, poteau_traverse_fibre_hauteur FLOAT NOT NULL, poteau_traverse_cuivre_hauteur FLOAT NOT NULL, poteau_traverse_coax_hauteur FLOAT NOT NULL, poteau_nappe_bt_1_ancrage INT(1) NOT NULL, poteau_nappe_bt_2_ancrage INT(1) NOT NULL, poteau_nappe_bt_3_ancrage INT(1) NOT NULL, poteau_traverse_fibre_a_poser INT(1) NOT NULL, poteau_traverse_cuivre_a_poser INT(1) NOT NULL, poteau_traverse_coax_a_poser INT(1) NOT NULL, poteau_nappe_bt_1_branchement INT(1) NOT NULL, poteau_nappe_bt_2_branchement INT(1) NOT NULL, poteau_nappe_bt_3_branchement INT(1) NOT NULL, poteau_traverse_fibre_branchement INT(1) NOT NULL, poteau_traverse_cuivre_branchement INT(1) NOT NULL, poteau_traverse_coax_branchement INT(1) NOT NULL, poteau_surimplantation FLOAT NOT NULL, poteau_bandeau_vert INT(1) NOT NULL, poteau_calcule INT(1) NOT NULL, poteau_branchement_cuivre INT(2) NOT NULL, poteau_branchement_coax INT(2) NOT NULL, poteau_branchement_fibre INT(2) NOT NULL, poteau_boitier_electrique INT(1) NOT NULL, poteau_boitier_cuivre INT(1) NOT NULL, poteau_boitier_coaxial INT(1) NOT NULL, poteau_boitier_optique VARCHAR(10) NOT NULL, poteau_liaison_souterraine INT(1) NOT NULL, poteau_liaison_souterraine_bt INT(1) NOT NULL, poteau_liaison_souterraine_terre INT(1) NOT NULL, poteau_rehausse INT(1) NOT NULL, poteau_creation_aero_souterrain INT(1) NOT NULL, poteau_installation_lovage INT(1) NOT NULL, " +
                    "poteau_rt_etat VARCHAR(20) NOT NULL, poteau_rt_eclairage INT(1) NOT NULL, poteau_rt_eclairage_hauteur FLOAT NOT NULL, poteau_rt_propriete_privee INT(1) NOT NULL, poteau_rt_surplomb INT(1) NOT NULL, poteau_rt_elagage INT(1) NOT NULL, poteau_rt_erdf INT(1) NOT NULL, poteau_rt_flambement INT(1) NOT NULL, poteau_rt_verticalite INT(1) NOT NULL, poteau_rt_etiquette INT(1) NOT NULL, poteau_rt_tete_appui INT(1) NOT NULL, poteau_rt_visuel VARCHAR(10) NOT NULL, poteau_rt_percussion INT(1) NOT NULL, poteau_rt_secousses INT(1) NOT NULL, poteau_rt_pointe_carree INT(1) NOT NULL, poteau_rt_tete_poteau INT(1) NOT NULL, poteau_rt_appui_utilisable INT(1) NOT NULL, poteau_rt_milieu_environnant VARCHAR(10) NOT NULL, poteau_rt_voisinage_electrique VARCHAR(10) NOT NULL, poteau_rt_appui_strategique VARCHAR(10) NOT NULL, poteau_rt_inaccessible_vehicule VARCHAR(10) NOT NULL, poteau_rt_remplacement_appui INT(1) NOT NULL, poteau_rt_renforcement_appui INT(1) NOT NULL, poteau_rt_recalage_appui INT(1) NOT NULL, poteau_rt_modeles INT NULL, poteau_rt_commentaires TEXT NOT NULL, poteau_rt_forcer_cable_branchement VARCHAR(10) NOT NULL, poteau_rt_respect_regle INT(1) NOT NULL, poteau_orientation VARCHAR(25) NOT NULL, poteau_orientation_aeriens_1 INT NOT NULL, poteau_orientation_aeriens_2 INT NOT NULL, poteau_orientation_angle INT(3) NOT NULL, " +
                    "bal_type VARCHAR(30) NOT NULL, bal_logements_residenciels INT(3) NOT NULL, bal_logements_professionnels INT(3) NOT NULL, bal_zone_pb VARCHAR(255) NOT NULL, bal_zone_pbe VARCHAR(255) NOT NULL, bal_support VARCHAR(255) NOT NULL, " +
                    "chambre_photo_implantation VARCHAR(255) NOT NULL, chambre_photo_dessus VARCHAR(255) NOT NULL, chambre_photo_1 VARCHAR(255) NOT NULL, chambre_photo_2 VARCHAR(255) NOT NULL, chambre_photo_3 VARCHAR(255) NOT NULL, chambre_photo_4 VARCHAR(255) NOT NULL, chambre_photo_5 VARCHAR(255) NOT NULL, chambre_photo_6 VARCHAR(255) NOT NULL, " +
                    "poteau_photo_1 VARCHAR(255) NOT NULL, poteau_photo_2 VARCHAR(255) NOT NULL, poteau_photo_3 VARCHAR(255) NOT NULL, poteau_photo_4 VARCHAR(255) NOT NULL, poteau_photo_5 VARCHAR(255) NOT NULL, poteau_photo_6 VARCHAR(255) NOT NULL, poteau_photo_7 VARCHAR(255) NOT NULL, poteau_photo_8 VARCHAR(255) NOT NULL, poteau_photo_9 VARCHAR(255) NOT NULL, poteau_photo_10 VARCHAR(255) NOT NULL, poteau_photo_11 VARCHAR(255) NOT NULL, poteau_photo_12 VARCHAR(255) NOT NULL, poteau_photo_13 VARCHAR(255) NOT NULL, " +
                    "reservations TEXT NULL",
                new String[] {"proprietaires", "compl_num_voie", "type_voie", "villes", "supports_type", "chambre_situation", "chambre_profondeur", "poteau_modeles", "poteau_reseaux", "poteau_rt_modeles", "poteau_orientation_aeriens_1", "poteau_orientation_aeriens_2"}
            );
        }
    }
}
