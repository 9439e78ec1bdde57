/*
 * Keeps the app's reference lists and a few current objects in memory on one shared instance,
 * reached through getInstance. Each list is a public array field that callers read and replace
 * directly. A list can be filled in up to three ways: a FromArrayJson method parses a server JSON
 * array into the field, a saveOffline method clears the local table and writes the field back row
 * by row, and a getOffline method reloads the field from that table. The get...ById methods then
 * scan these arrays by id, and getVilleById also grows the ville list with placeholder entries. A
 * static helper turns a JSON map of old-to-new ids into nested maps keyed by class name.
 */
package lib.database;

import androidx.collection.ArrayMap;

import com.obveza.fibees.ControllerActivity;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Database {
    private static Database instance;
    /**
     * Evaluated once, when the instance is built on the first getInstance call, so this field
     * keeps that result until something assigns it again; parameters below works the same way.
     */
    public Customer customer = Customer.getCurrent();
    public Parameters parameters = Parameters.getCurrent();
    /**
     * Every list starts as a zero-length array rather than null. Before any data is loaded, the
     * lookup loops therefore return null and the save loops write nothing, instead of throwing.
     */
    public Customer[] customers = new Customer[0];
    /**
     * Starts as a fresh Administrateur. getOfflineAdministrateur replaces it with the stored one,
     * and saveOfflineAdministrateur writes whatever object is here.
     */
    public Administrateur User = new Administrateur();
    public Operateur[] operateurs = new Operateur[0];
    public Situation[] situations = new Situation[0];
    public ComplNumVoie[] complNumVoies = new ComplNumVoie[0];
    public TypeVoie[] typeVoies = new TypeVoie[0];
    public ChambreProfondeur[] chambreProfondeurs = new ChambreProfondeur[0];
    public MasqueNom[] masqueNoms = new MasqueNom[0];
    public Diametre[] diametres = new Diametre[0];
    public DiametreTube[] diametresTube = new DiametreTube[0];
    public TypeCable[] typesCable = new TypeCable[0];
    public Ville[] villes = new Ville[0];
    public ProjetEtat[] projetEtats = new ProjetEtat[0];
    public TypeCommande[] typesCommande = new TypeCommande[0];
    public SupportType[] supportTypes = new SupportType[0];
    public PoteauReseau[] poteauReseaux = new PoteauReseau[0];
    public ReservationType[] reservationTypes = new ReservationType[0];
    public NappeNom[] nappeNoms = new NappeNom[0];
    public EquipementType[] equipementTypes = new EquipementType[0];
    public PoteauModeleType[] poteauModeleTypes = new PoteauModeleType[0];
    public PoteauModele[] poteauModeles = new PoteauModele[0];
    public ProjetTypeCableType[] projetTypeCableTypes = new ProjetTypeCableType[0];
    public ProjetTypeCable[] projetTypesCable = new ProjetTypeCable[0];
    public PoteauRtEtat[] poteauRtEtats = new PoteauRtEtat[0];
    public PoteauRtVisuel[] poteauRtVisuels = new PoteauRtVisuel[0];
    public PoteauRtForcerCableBranchement[] poteauRtForcerCableBranchement = new PoteauRtForcerCableBranchement[0];
    public PoteauOrientation[] poteauOrientations = new PoteauOrientation[0];
    public PoteauNappeArmement[] poteauNappeArmements = new PoteauNappeArmement[0];
    public PoteauRtMilieuEnvironnant[] poteauRtMilieuxEnvironnant = new PoteauRtMilieuEnvironnant[0];
    public PoteauRtVoisinageElectrique[] poteauRtVoisinagesElectrique = new PoteauRtVoisinageElectrique[0];
    public PoteauRtAppuiStrategique[] poteauRtAppuiStrategique = new PoteauRtAppuiStrategique[0];
    public PoteauRtInaccessibiliteVehicule[] poteauRtInaccessibilitesVehicule = new PoteauRtInaccessibiliteVehicule[0];
    public PoteauBoitierOptique[] poteauBoitiersOptique = new PoteauBoitierOptique[0];
    public SupportBalType[] supportBalType = new SupportBalType[0];
    public MasqueBalType[] masqueBalType = new MasqueBalType[0];
    public AerienBalType[] aerienBalType = new AerienBalType[0];
    public CritType[] critType = new CritType[0];
    public ChambreEtat[] chambreEtat = new ChambreEtat[0];
    /**
     * These three start null and are only assigned from outside this class; getVilleById checks
     * projet for null before calling it.
     */
    public Projet projet;
    public Crit crit;
    public Support support;

    /**
     * The constructor is public, so an object built with it is separate from the shared one that
     * getInstance returns and sees none of its lists.
     */
    public Database(){}
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     * Nothing in the class assigns instance again, so its fields persist for the life of the
     * process.
     */
    public static Database getInstance() {
        if(instance == null) {
            instance = new Database();
        }
        return instance;
    }

    /**
     * Only these keys are read by refreshIdJSONObjectToArrayMap; a class name in the JSON that is
     * not listed here is ignored.
     */
    public final static String[] classRefreshId = {"Support", "Masque", "Alveole", "AlveoleDetail", "CableAlveole",
            "Tube", "CableTube", "Aerien", "Nappe", "NappeDetail", "CableNappe", "Equipement", "Crit"};
    /**
     * Builds one map per listed class present in the JSON, from old id to new id. Example:
     * {"Tube":[{"old":5,"new":57},{"old":8,"new":8}],"Other":[]} gives {"Tube":{5=57}}: the 8 to 8
     * pair is dropped and "Other" is not in classRefreshId. A listed class absent from the JSON
     * gets no entry, so result.get returns null for it rather than an empty map. If the same old
     * id appears twice, the later pair overwrites the earlier one in temp.
     */
    public static ArrayMap<String, ArrayMap<Integer, Integer>> refreshIdJSONObjectToArrayMap(JSONObject jsonObject){
        ArrayMap<String, ArrayMap<Integer, Integer>> result = new ArrayMap<>();
        // Walks the fixed name list rather than the JSON keys, so the result holds at most one
        // entry per listed class.
        for (String className : classRefreshId) {
            if(jsonObject.has(className)) {
                ArrayMap<Integer, Integer> temp = new ArrayMap<>();
                try {
                    // getJSONArray throws when the value is not an array, and getJSONObject or
                    // getInt throws on a bad row. Either one jumps to the catch, and the pairs
                    // read so far stay in temp.
                    JSONArray array = jsonObject.getJSONArray(className);
                    for (int i = 0; i < array.length(); i++) {
                        int firstId = array.getJSONObject(i).getInt("old");
                        int secondId = array.getJSONObject(i).getInt("new");
                        // Pairs whose two ids are equal carry no change, so leaving them out keeps
                        // the map to ids that differ.
                        if(firstId != secondId)
                            temp.put(firstId, secondId);
                    }
                } catch (JSONException e) {
                    // This catch only prints the trace. Unlike the parse methods below, it does
                    // not call createLogFileStatically, and the method still returns normally.
                    e.printStackTrace();
                }
                // The put sits after the try, so a class whose array failed part way still gets a
                // map with the pairs read before the error.
                result.put(className, temp);
            }
        }
        return result;
    }
    
    /**
     * Parses each element as a Customer object and then sorts the array by Customer's natural
     * ordering. Customer must therefore implement Comparable, and the stored order is the sort
     * order, not the order the server sent.
     */
    public void CustomerFromArrayJson(JSONArray jsonArray) {
        try {
            // The field is replaced before parsing. A JSONException part way through leaves that
            // slot and every slot after it null, and the previous list is already gone. The same
            // holds in every ...FromArrayJson method below except the operateur and ville ones,
            // which keep the previous list on failure. An empty JSONArray gives an empty
            // list.
            customers = new Customer[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                customers[i] = new Customer(jsonArray.getJSONObject(i));
            }
            // Reached only when every row parsed, so Arrays.sort never sees a null slot. The
            // object sort is stable, so customers that compare equal keep their JSON order.
            Arrays.sort(customers);
        } catch (JSONException e) {
            // The exception is logged through ControllerActivity, printed, then swallowed. The
            // caller gets no signal that parsing failed, and the same is true of every parse
            // method below.
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Rows are built in a local array, and operateurs is assigned only once the loop has finished.
     * As a result, code reading the field never sees a half-filled array from this method.
     */
    public void OperateurFromArrayJson(JSONArray jsonArray) {
        try {
            Operateur[] parsed = new Operateur[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                parsed[i] = new Operateur(jsonArray.getJSONObject(i));
            }
            operateurs = parsed;
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Each row must be a JSON object. A row that is not one makes getJSONObject throw at that
     * index, which ends the loop there.
     */
    public void SituationFromArrayJson(JSONArray jsonArray) {
        try {
            situations = new Situation[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                situations[i] = new Situation(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * ComplNumVoie rows are objects passed whole to the constructor, which decides which keys it
     * reads.
     */
    public void ComplNumVoieFromArrayJson(JSONArray jsonArray) {
        try {
            complNumVoies = new ComplNumVoie[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                complNumVoies[i] = new ComplNumVoie(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Same object-per-row shape as the methods around it. The result keeps server order, unlike
     * customers, which are sorted.
     */
    public void TypeVoieFromArrayJson(JSONArray jsonArray) {
        try {
            typeVoies = new TypeVoie[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                typeVoies[i] = new TypeVoie(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Fills chambreProfondeurs, the same array that saveOfflineProfondeur, getOfflineProfondeur
     * and getProfondeurById use.
     */
    public void ProfondeurFromArrayJson(JSONArray jsonArray) {
        try {
            chambreProfondeurs = new ChambreProfondeur[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                chambreProfondeurs[i] = new ChambreProfondeur(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * MasqueNom rows are objects; getMasqueNomById later scans this array by the id field.
     */
    public void MasqueNomFromArrayJson(JSONArray jsonArray) {
        try {
            masqueNoms = new MasqueNom[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                masqueNoms[i] = new MasqueNom(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Fills diametres only. DiametreTubeFromArrayJson keeps a separate array, so the two lists are
     * loaded and looked up independently.
     */
    public void DiametreFromArrayJson(JSONArray jsonArray) {
        try {
            diametres = new Diametre[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                diametres[i] = new Diametre(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Object rows for diametresTube, which getDiametreTubeById searches.
     */
    public void DiametreTubeFromArrayJson(JSONArray jsonArray) {
        try {
            diametresTube = new DiametreTube[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                diametresTube[i] = new DiametreTube(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Object rows feed typesCable, which getTypeCableById scans by id.
     */
    public void TypeCableFromArrayJson(JSONArray jsonArray) {
        try {
            typesCable = new TypeCable[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                typesCable[i] = new TypeCable(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Like the operateur parser, this builds into a local array and assigns villes only after
     * every row parses.
     */
    public void VilleFromArrayJson(JSONArray jsonArray) {
        try {
            Ville[] parsed = new Ville[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                parsed[i] = new Ville(jsonArray.getJSONObject(i));
            }
            // Assigning a new array discards any placeholder entries that getVilleById appended to
            // the old one.
            villes = parsed;
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * projetEtats keeps server order and is searched later through getProjetEtatById.
     */
    public void ProjetEtatFromArrayJson(JSONArray jsonArray) {
        try {
            projetEtats = new ProjetEtat[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                projetEtats[i] = new ProjetEtat(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Object rows, kept in JSON order, feed getTypeCommandeById.
     */
    public void TypeCommandeFromArrayJson(JSONArray jsonArray) {
        try {
            typesCommande = new TypeCommande[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                typesCommande[i] = new TypeCommande(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * supportTypes gets one SupportType per JSON object, looked up later with getSupportTypeById.
     */
    public void SupportTypeFromArrayJson(JSONArray jsonArray) {
        try {
            supportTypes = new SupportType[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                supportTypes[i] = new SupportType(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * One PoteauReseau per JSON object; getPoteauReseauById finds them by id.
     */
    public void PoteauReseauFromArrayJson(JSONArray jsonArray) {
        try {
            poteauReseaux = new PoteauReseau[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauReseaux[i] = new PoteauReseau(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Object rows for reservationTypes, searched by getReservationTypeById.
     */
    public void ReservationTypeFromArrayJson(JSONArray jsonArray) {
        try {
            reservationTypes = new ReservationType[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                reservationTypes[i] = new ReservationType(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Object rows for nappeNoms, searched by getNappeNomById.
     */
    public void NappeNomFromArrayJson(JSONArray jsonArray) {
        try {
            nappeNoms = new NappeNom[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                nappeNoms[i] = new NappeNom(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Object rows for equipementTypes, searched by getEquipementTypeById.
     */
    public void EquipementTypeFromArrayJson(JSONArray jsonArray) {
        try {
            equipementTypes = new EquipementType[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                equipementTypes[i] = new EquipementType(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Unlike the object-row parsers above, entries here are read with getString and each whole
     * string goes to the constructor. Every parser below uses this string form except the ones for
     * PoteauModele, ProjetTypeCable and PoteauRtVisuel.
     */
    public void PoteauModeleTypeFromArrayJson(JSONArray jsonArray) {
        try {
            poteauModeleTypes = new PoteauModeleType[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauModeleTypes[i] = new PoteauModeleType(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * PoteauModele rows are objects again; getPoteauModeleById searches the result.
     */
    public void PoteauModeleFromArrayJson(JSONArray jsonArray) {
        try {
            poteauModeles = new PoteauModele[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauModeles[i] = new PoteauModele(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries, in the order the server sent them; saveOfflineProjetTypeCableType later
     * passes each entry's index to saveToDb.
     */
    public void ProjetTypeCableTypeFromArrayJson(JSONArray jsonArray) {
        try {
            projetTypeCableTypes = new ProjetTypeCableType[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                projetTypeCableTypes[i] = new ProjetTypeCableType(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Object rows for projetTypesCable, searched by getProjetTypeCableById.
     */
    public void ProjetTypeCableFromArrayJson(JSONArray jsonArray) {
        try {
            projetTypesCable = new ProjetTypeCable[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                projetTypesCable[i] = new ProjetTypeCable(jsonArray.getJSONObject(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for poteauRtEtats.
     */
    public void PoteauRtEtatFromArrayJson(JSONArray jsonArray) {
        try {
            poteauRtEtats = new PoteauRtEtat[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauRtEtats[i] = new PoteauRtEtat(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Each row is an object from which this method itself reads "id" and "nom" as strings and
     * passes them to a two-argument constructor. A row lacking either key makes getString throw
     * and ends the loop at that row.
     */
    public void PoteauRtVisuelFromArrayJson(JSONArray jsonArray) {
        try {
            poteauRtVisuels = new PoteauRtVisuel[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                poteauRtVisuels[i] = new PoteauRtVisuel(object.getString("id"), object.getString("nom"));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries, one per slot, in server order.
     */
    public void PoteauRtForcerCableBranchementFromArrayJson(JSONArray jsonArray) {
        try {
            poteauRtForcerCableBranchement = new PoteauRtForcerCableBranchement[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauRtForcerCableBranchement[i] = new PoteauRtForcerCableBranchement(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * The order kept here is the order in which getPoteauOrientationIndexByName reports positions.
     */
    public void PoteauOrientationFromArrayJson(JSONArray jsonArray) {
        try {
            poteauOrientations = new PoteauOrientation[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauOrientations[i] = new PoteauOrientation(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for poteauNappeArmements.
     */
    public void PoteauNappeArmementFromArrayJson(JSONArray jsonArray) {
        try {
            poteauNappeArmements = new PoteauNappeArmement[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauNappeArmements[i] = new PoteauNappeArmement(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for poteauRtMilieuxEnvironnant.
     */
    public void PoteauRtMilieuEnvironnantFromArrayJson(JSONArray jsonArray) {
        try {
            poteauRtMilieuxEnvironnant = new PoteauRtMilieuEnvironnant[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauRtMilieuxEnvironnant[i] = new PoteauRtMilieuEnvironnant(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for poteauRtVoisinagesElectrique.
     */
    public void PoteauRtVoisinageElectriqueFromArrayJson(JSONArray jsonArray) {
        try {
            poteauRtVoisinagesElectrique = new PoteauRtVoisinageElectrique[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauRtVoisinagesElectrique[i] = new PoteauRtVoisinageElectrique(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for poteauRtAppuiStrategique.
     */
    public void PoteauRtAppuiStrategiqueFromArrayJson(JSONArray jsonArray) {
        try {
            poteauRtAppuiStrategique = new PoteauRtAppuiStrategique[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauRtAppuiStrategique[i] = new PoteauRtAppuiStrategique(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for poteauRtInaccessibilitesVehicule.
     */
    public void PoteauRtInaccessibiliteVehiculeFromArrayJson(JSONArray jsonArray) {
        try {
            poteauRtInaccessibilitesVehicule = new PoteauRtInaccessibiliteVehicule[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauRtInaccessibilitesVehicule[i] = new PoteauRtInaccessibiliteVehicule(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for poteauBoitiersOptique.
     */
    public void PoteauBoitierOptiqueFromArrayJson(JSONArray jsonArray) {
        try {
            poteauBoitiersOptique = new PoteauBoitierOptique[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                poteauBoitiersOptique[i] = new PoteauBoitierOptique(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for supportBalType.
     */
    public void SupportBalTypeFromArrayJson(JSONArray jsonArray) {
        try {
            supportBalType = new SupportBalType[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                supportBalType[i] = new SupportBalType(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for masqueBalType, which getMasqueAerienBalType copies in full.
     */
    public void MasqueBalTypeFromArrayJson(JSONArray jsonArray) {
        try {
            masqueBalType = new MasqueBalType[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                masqueBalType[i] = new MasqueBalType(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for aerienBalType; getMasqueAerienBalType skips the first of them.
     */
    public void AerienBalTypeFromArrayJson(JSONArray jsonArray) {
        try {
            aerienBalType = new AerienBalType[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                aerienBalType[i] = new AerienBalType(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for critType.
     */
    public void CritTypeFromArrayJson(JSONArray jsonArray) {
        try {
            critType = new CritType[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                critType[i] = new CritType(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * String entries for chambreEtat.
     */
    public void ChambreEtatFromArrayJson(JSONArray jsonArray) {
        try {
            chambreEtat = new ChambreEtat[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                chambreEtat[i] = new ChambreEtat(jsonArray.getString(i));
            }
        } catch (JSONException e) {
            ControllerActivity.createLogFileStatically("Database", e);
            e.printStackTrace();
        }
    }

    /**
     * Joins all of masqueBalType with every entry of aerienBalType after the first, into a new
     * array of length masque + aerien - 1. Example: 3 masque entries and 4 aerien entries give 6
     * slots, with masque[0..2] at 0 to 2 and aerien[1..3] at 3 to 5; aerien[0] is left out.
     * aerienBalType must hold at least one entry, or the computed length is one short and
     * System.arraycopy throws. Both element types are stored into a MasqueAerienBalType array, so
     * both must be assignable to it.
     */
    public MasqueAerienBalType[] getMasqueAerienBalType() {
        MasqueAerienBalType[] masqueAerienBalType = new MasqueAerienBalType[masqueBalType.length + aerienBalType.length - 1];
        System.arraycopy(masqueBalType, 0, masqueAerienBalType, 0, masqueBalType.length);
        // Copying starts at source index 1 and takes length - 1 entries, written right after the
        // last masque entry.
        System.arraycopy(aerienBalType, 1, masqueAerienBalType, masqueBalType.length, aerienBalType.length - 1);
        return masqueAerienBalType;
    }

    /**
     * Clears every stored Administrateur and then writes only User. Like every saveOffline method,
     * it returns this so saves can be chained.
     */
    public Database saveOfflineAdministrateur() {
        Administrateur.deleteAllFromDb();
        User.saveToDb();
        return this;
    }

    /**
     * Deleting first and then saving each element makes the stored table follow operateurs; an
     * empty array leaves the table empty.
     */
    public Database saveOfflineOperateur() {
        Operateur.deleteAllFromDb();
        for (Operateur operateur : operateurs) {
            operateur.saveToDb();
        }
        return this;
    }

    /**
     * Each slot is dereferenced, so every slot must be non-null when a save runs. The same holds
     * for every save loop below.
     */
    public Database saveOfflineSituation() {
        Situation.deleteAllFromDb();
        for (Situation situation : situations) {
            situation.saveToDb();
        }
        return this;
    }

    /**
     * Clears and rewrites the stored ComplNumVoie rows from complNumVoies.
     */
    public Database saveOfflineComplNumVoie() {
        ComplNumVoie.deleteAllFromDb();
        for (ComplNumVoie complNumVoie : complNumVoies) {
            complNumVoie.saveToDb();
        }
        return this;
    }

    /**
     * Clears and rewrites the stored TypeVoie rows from typeVoies.
     */
    public Database saveOfflineTypeVoie() {
        TypeVoie.deleteAllFromDb();
        for (TypeVoie typeVoie : typeVoies) {
            typeVoie.saveToDb();
        }
        return this;
    }

    /**
     * Writes chambreProfondeurs, the array that ProfondeurFromArrayJson fills.
     */
    public Database saveOfflineProfondeur() {
        ChambreProfondeur.deleteAllFromDb();
        for (ChambreProfondeur chambreProfondeur : chambreProfondeurs) {
            chambreProfondeur.saveToDb();
        }
        return this;
    }

    public Database saveOfflineMasqueNom() {
        MasqueNom.deleteAllFromDb();
        for (MasqueNom masqueNom : masqueNoms) {
            masqueNom.saveToDb();
        }
        return this;
    }

    public Database saveOfflineDiametre() {
        Diametre.deleteAllFromDb();
        for (Diametre diametre : diametres) {
            diametre.saveToDb();
        }
        return this;
    }

    public Database saveOfflineDiametreTube() {
        DiametreTube.deleteAllFromDb();
        for (DiametreTube diametreTube : diametresTube) {
            diametreTube.saveToDb();
        }
        return this;
    }

    public Database saveOfflineTypeCable() {
        TypeCable.deleteAllFromDb();
        for (TypeCable typeCable : typesCable) {
            typeCable.saveToDb();
        }
        return this;
    }

    /**
     * Any placeholder villes that getVilleById appended are written along with the parsed ones.
     */
    public Database saveOfflineVille() {
        Ville.deleteAllFromDb();
        for (Ville ville : villes) {
            ville.saveToDb();
        }
        return this;
    }

    public Database saveOfflineProjetEtat() {
        ProjetEtat.deleteAllFromDb();
        for (ProjetEtat projetEtat : projetEtats) {
            projetEtat.saveToDb();
        }
        return this;
    }

    public Database saveOfflineTypeCommande() {
        TypeCommande.deleteAllFromDb();
        for (TypeCommande typeCommande : typesCommande) {
            typeCommande.saveToDb();
        }
        return this;
    }

    public Database saveOfflineSupportType() {
        SupportType.deleteAllFromDb();
        for (SupportType supportType : supportTypes) {
            supportType.saveToDb();
        }
        return this;
    }

    public Database saveOfflinePoteauReseau() {
        PoteauReseau.deleteAllFromDb();
        for (PoteauReseau poteauReseau : poteauReseaux) {
            poteauReseau.saveToDb();
        }
        return this;
    }

    public Database saveOfflineReservationType() {
        ReservationType.deleteAllFromDb();
        for (ReservationType reservationType : reservationTypes) {
            reservationType.saveToDb();
        }
        return this;
    }

    public Database saveOfflineNappeNom() {
        NappeNom.deleteAllFromDb();
        for (NappeNom nappeNom : nappeNoms) {
            nappeNom.saveToDb();
        }
        return this;
    }

    public Database saveOfflineEquipementType() {
        EquipementType.deleteAllFromDb();
        for (EquipementType equipementType : equipementTypes) {
            equipementType.saveToDb();
        }
        return this;
    }

    /**
     * Passes the loop index along with each row. This index form is used by the saves for every
     * string-built list and for PoteauRtVisuel, while the object-row lists call saveToDb with no
     * argument.
     */
    public Database saveOfflinePoteauModeleType() {
        PoteauModeleType.deleteAllFromDb();
        for(int i = 0; i < poteauModeleTypes.length; i++) {
            poteauModeleTypes[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflinePoteauModele() {
        PoteauModele.deleteAllFromDb();
        for (PoteauModele poteauModele : poteauModeles) {
            poteauModele.saveToDb();
        }
        return this;
    }

    public Database saveOfflineProjetTypeCableType() {
        ProjetTypeCableType.deleteAllFromDb();
        for(int i = 0; i < projetTypeCableTypes.length; i++){
            projetTypeCableTypes[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflineProjetTypeCable() {
        ProjetTypeCable.deleteAllFromDb();
        for (ProjetTypeCable projetTypeCable : projetTypesCable) {
            projetTypeCable.saveToDb();
        }
        return this;
    }

    public Database saveOfflinePoteauRtEtat() {
        PoteauRtEtat.deleteAllFromDb();
        for(int i = 0; i < poteauRtEtats.length; i++) {
            poteauRtEtats[i].saveToDb(i);
        }
        return this;
    }

    /**
     * PoteauRtVisuel is built from objects but saved with its index, like the string-built lists.
     */
    public Database saveOfflinePoteauRtVisuel() {
        PoteauRtVisuel.deleteAllFromDb();
        for(int i = 0; i < poteauRtVisuels.length; i++) {
            poteauRtVisuels[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflinePoteauRtForcerCableBranchement() {
        PoteauRtForcerCableBranchement.deleteAllFromDb();
        for(int i = 0; i < poteauRtForcerCableBranchement.length; i++) {
            poteauRtForcerCableBranchement[i].saveToDb(i);
        }
        return this;
    }

    /**
     * Index i is the same position that getPoteauOrientationIndexByName returns for that entry's
     * name.
     */
    public Database saveOfflinePoteauOrientation() {
        PoteauOrientation.deleteAllFromDb();
        for (int i = 0; i < poteauOrientations.length; i++) {
            poteauOrientations[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflinePoteauNappeArmement() {
        PoteauNappeArmement.deleteAllFromDb();
        for(int i = 0; i < poteauNappeArmements.length; i++) {
            poteauNappeArmements[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflinePoteauRtMilieuEnvironnant() {
        PoteauRtMilieuEnvironnant.deleteAllFromDb();
        for(int i = 0; i < poteauRtMilieuxEnvironnant.length; i++) {
            poteauRtMilieuxEnvironnant[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflinePoteauRtVoisinageElectrique() {
        PoteauRtVoisinageElectrique.deleteAllFromDb();
        for(int i = 0; i < poteauRtVoisinagesElectrique.length; i++) {
            poteauRtVoisinagesElectrique[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflinePoteauRtAppuiStrategique() {
        PoteauRtAppuiStrategique.deleteAllFromDb();
        for(int i = 0; i < poteauRtAppuiStrategique.length; i++) {
            poteauRtAppuiStrategique[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflinePoteauRtInaccessibiliteVehicule() {
        PoteauRtInaccessibiliteVehicule.deleteAllFromDb();
        for(int i = 0; i < poteauRtInaccessibilitesVehicule.length; i++) {
            poteauRtInaccessibilitesVehicule[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflinePoteauBoitierOptique() {
        PoteauBoitierOptique.deleteAllFromDb();
        for(int i = 0; i < poteauBoitiersOptique.length; i++) {
            poteauBoitiersOptique[i].saveToDb(i);
        }
        return this;
    }

    /**
     * Each CritType is saved with its position in critType.
     */
    public Database saveOfflineCritType() {
        CritType.deleteAllFromDb();
        for(int i = 0; i < critType.length; i++) {
            critType[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflineChambreEtat() {
        ChambreEtat.deleteAllFromDb();
        for(int i = 0; i < chambreEtat.length; i++) {
            chambreEtat[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflineSupportBalType() {
        SupportBalType.deleteAllFromDb();
        for(int i = 0; i < supportBalType.length; i++) {
            supportBalType[i].saveToDb(i);
        }
        return this;
    }

    public Database saveOfflineMasqueBalType() {
        MasqueBalType.deleteAllFromDb();
        for(int i = 0; i < masqueBalType.length; i++) {
            masqueBalType[i].saveToDb(i);
        }
        return this;
    }

    /**
     * Saves every AerienBalType, including the first entry that getMasqueAerienBalType leaves out.
     */
    public Database saveOfflineAerienBalType() {
        AerienBalType.deleteAllFromDb();
        for(int i = 0; i < aerienBalType.length; i++) {
            aerienBalType[i].saveToDb(i);
        }
        return this;
    }

    /**
     * Replaces User with whatever Administrateur.getFirstFromDb returns, with no check on the
     * result.
     */
    public Database getOfflineAdministrateur() {
        User = Administrateur.getFirstFromDb();
        return this;
    }

    /**
     * Replaces operateurs wholesale with the stored rows; nothing is sorted or merged. Every
     * getOffline method returns this for chaining.
     */
    public Database getOfflineOperateur() {
        operateurs = Operateur.getAllFromDb();
        return this;
    }

    public Database getOfflineSituation() {
        situations = Situation.getAllFromDb();
        return this;
    }

    public Database getOfflineComplNumVoie() {
        complNumVoies = ComplNumVoie.getAllFromDb();
        return this;
    }

    public Database getOfflineTypeVoie() {
        typeVoies = TypeVoie.getAllFromDb();
        return this;
    }

    /**
     * Reloads chambreProfondeurs, the array the other Profondeur methods share.
     */
    public Database getOfflineProfondeur() {
        chambreProfondeurs = ChambreProfondeur.getAllFromDb();
        return this;
    }

    public Database getOfflineMasqueNom() {
        masqueNoms = MasqueNom.getAllFromDb();
        return this;
    }

    public Database getOfflineDiametre() {
        diametres = Diametre.getAllFromDb();
        return this;
    }

    public Database getOfflineDiametreTube() {
        diametresTube = DiametreTube.getAllFromDb();
        return this;
    }

    public Database getOfflineTypeCable() {
        typesCable = TypeCable.getAllFromDb();
        return this;
    }

    /**
     * Reloading villes from storage discards any placeholders getVilleById appended since the last
     * saveOfflineVille.
     */
    public Database getOfflineVille() {
        villes = Ville.getAllFromDb();
        return this;
    }

    public Database getOfflineProjetEtat() {
        projetEtats = ProjetEtat.getAllFromDb();
        return this;
    }

    public Database getOfflineTypeCommande() {
        typesCommande = TypeCommande.getAllFromDb();
        return this;
    }

    public Database getOfflineSupportType() {
        supportTypes = SupportType.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauReseau() {
        poteauReseaux = PoteauReseau.getAllFromDb();
        return this;
    }

    public Database getOfflineReservationType() {
        reservationTypes = ReservationType.getAllFromDb();
        return this;
    }

    public Database getOfflineNappeNom() {
        nappeNoms = NappeNom.getAllFromDb();
        return this;
    }

    public Database getOfflineEquipementType() {
        equipementTypes = EquipementType.getAllFromDb();
        return this;
    }

    /**
     * Replaces poteauModeleTypes with the stored entries.
     */
    public Database getOfflinePoteauModeleType() {
        poteauModeleTypes = PoteauModeleType.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauModele() {
        poteauModeles = PoteauModele.getAllFromDb();
        return this;
    }

    public Database getOfflineProjetTypeCableType() {
        projetTypeCableTypes = ProjetTypeCableType.getAllFromDb();
        return this;
    }

    public Database getOfflineProjetTypeCable() {
        projetTypesCable = ProjetTypeCable.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauRtEtat() {
        poteauRtEtats = PoteauRtEtat.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauRtVisuel() {
        poteauRtVisuels = PoteauRtVisuel.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauRtForcerCableBranchement() {
        poteauRtForcerCableBranchement = PoteauRtForcerCableBranchement.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauOrientation() {
        poteauOrientations = PoteauOrientation.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauNappeArmement() {
        poteauNappeArmements = PoteauNappeArmement.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauRtMilieuEnvironnant() {
        poteauRtMilieuxEnvironnant = PoteauRtMilieuEnvironnant.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauRtVoisinageElectrique() {
        poteauRtVoisinagesElectrique = PoteauRtVoisinageElectrique.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauRtAppuiStrategique() {
        poteauRtAppuiStrategique = PoteauRtAppuiStrategique.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauRtInaccessibiliteVehicule() {
        poteauRtInaccessibilitesVehicule = PoteauRtInaccessibiliteVehicule.getAllFromDb();
        return this;
    }

    public Database getOfflinePoteauBoitierOptique() {
        poteauBoitiersOptique = PoteauBoitierOptique.getAllFromDb();
        return this;
    }

    public Database getOfflineCritType() {
        critType = CritType.getAllFromDb();
        return this;
    }

    public Database getOfflineChambreEtat() {
        chambreEtat = ChambreEtat.getAllFromDb();
        return this;
    }

    public Database getOfflineSupportBalType() {
        supportBalType = SupportBalType.getAllFromDb();
        return this;
    }

    /**
     * Reloads masqueBalType, one of the two inputs to getMasqueAerienBalType.
     */
    public Database getOfflineMasqueBalType() {
        masqueBalType = MasqueBalType.getAllFromDb();
        return this;
    }

    public Database getOfflineAerienBalType() {
        aerienBalType = AerienBalType.getAllFromDb();
        return this;
    }

    /**
     * Linear scan in array order: the first entry with a matching id wins, and null means no
     * match, so callers must check the result. Every get...ById method below works the same way
     * except getVilleById.
     */
    public Operateur getOperateurById(int operateurId) {
        for(int i = 0; i < operateurs.length; i++) {
            if(operateurs[i].id == operateurId) {
                return operateurs[i];
            }
        }
        return null;
    }

    /**
     * Resolves a ville in three steps. If a projet is set, has at least one ville and the id is
     * -1, that projet's first ville is returned. Otherwise the first entry of villes with the id
     * is returned. Failing both, a placeholder Ville with the id and a fixed label is appended to
     * villes and returned instead of null. Example: villes holds 3 entries and 42 is not among
     * them, so the call builds a 4-slot array with the placeholder at index 3, and a second call
     * with 42 finds that same object in the scan.
     */
    public Ville getVilleById(int villeId) {
        if(projet != null) {
            // With no projet, or with a projet that has no villes, -1 is searched like any other
            // id and gets its own placeholder if absent.
            if(projet.getVilles().length > 0 && villeId == -1) {
                return projet.getVilles()[0];
            }
        }
        for (int i = 0; i < villes.length; i++) {
            if (villes[i].id == villeId) {
                return villes[i];
            }
        }
        // The id is passed as both the first and third constructor argument, and the text is
        // fixed, so every placeholder carries the same label.
        Ville ville = new Ville(villeId, "Ville non associée au projet", villeId);
        // Copying into an array one slot longer keeps existing entries at their positions.
        // saveOfflineVille would then store the placeholder too, while VilleFromArrayJson or
        // getOfflineVille would drop it.
        Ville[] temp = new Ville[villes.length + 1];
        System.arraycopy(villes, 0, temp, 0, villes.length);
        temp[villes.length] = ville;
        villes = temp;
        return ville;
    }

    public ComplNumVoie getComplNumVoieById(int complNumVoieId) {
        for(int i = 0; i < complNumVoies.length; i++) {
            if(complNumVoies[i].id == complNumVoieId) {
                return complNumVoies[i];
            }
        }
        return null;
    }

    public TypeVoie getTypeVoieById(int typeVoieId) {
        for(int i = 0; i < typeVoies.length; i++) {
            if(typeVoies[i].id == typeVoieId) {
                return typeVoies[i];
            }
        }
        return null;
    }

    public Situation getSituationById(int situationId) {
        for(int i = 0; i < situations.length; i++) {
            if(situations[i].id == situationId) {
                return situations[i];
            }
        }
        return null;
    }

    /**
     * Searches chambreProfondeurs, the array loaded by the Profondeur methods.
     */
    public ChambreProfondeur getProfondeurById(int profondeurId) {
        for(int i = 0; i < chambreProfondeurs.length; i++) {
            if(chambreProfondeurs[i].id == profondeurId) {
                return  chambreProfondeurs[i];
            }
        }
        return null;
    }

    public MasqueNom getMasqueNomById(int masqueNomId) {
        for(int i = 0; i< masqueNoms.length; i++){
            if(masqueNoms[i].id == masqueNomId) {
                return masqueNoms[i];
            }
        }
        return null;
    }

    public TypeCable getTypeCableById(int typeCableId) {
        for(int i = 0; i < typesCable.length; i++) {
            if(typesCable[i].id == typeCableId) {
                return typesCable[i];
            }
        }
        return null;
    }

    /**
     * Searches diametres only; tube diameters live in diametresTube and are found with
     * getDiametreTubeById.
     */
    public Diametre getDiametreById(int diametreId) {
        for(int i = 0; i < diametres.length; i++) {
            if(diametres[i].id == diametreId) {
                return diametres[i];
            }
        }
        return null;
    }

    public DiametreTube getDiametreTubeById(int diametreTubeId) {
        for(int i = 0; i < diametresTube.length; i++) {
            if(diametresTube[i].id == diametreTubeId) {
                return  diametresTube[i];
            }
        }
        return null;
    }

    public ProjetEtat getProjetEtatById(int projetEtatId) {
        for(int i = 0; i < projetEtats.length; i++) {
            if(projetEtats[i].id == projetEtatId) {
                return projetEtats[i];
            }
        }
        return null;
    }

    public TypeCommande getTypeCommandeById(int typeCommandeId) {
        for(int i = 0; i < typesCommande.length; i++) {
            if(typesCommande[i].id == typeCommandeId) {
                return typesCommande[i];
            }
        }
        return null;
    }

    public SupportType getSupportTypeById(int supportTypeId) {
        for(int i = 0; i < supportTypes.length; i++) {
            if(supportTypes[i].id == supportTypeId) {
                return supportTypes[i];
            }
        }
        return null;
    }

    public PoteauReseau getPoteauReseauById(int poteauReseauId) {
        for(int i = 0; i < poteauReseaux.length; i++) {
            if(poteauReseaux[i].id == poteauReseauId) {
                return poteauReseaux[i];
            }
        }
        return null;
    }

    public ReservationType getReservationTypeById(int reservationTypeId) {
        for(int i = 0; i < reservationTypes.length; i++) {
            if(reservationTypes[i].id == reservationTypeId) {
                return reservationTypes[i];
            }
        }
        return null;
    }

    public NappeNom getNappeNomById(int nappeNomId) {
        for(int i = 0; i < nappeNoms.length; i++) {
            if(nappeNoms[i].id == nappeNomId) {
                return nappeNoms[i];
            }
        }
        return null;
    }

    public EquipementType getEquipementTypeById(int equipementTypeId) {
        for(int i = 0; i < equipementTypes.length; i++) {
            if(equipementTypes[i].id == equipementTypeId) {
                return equipementTypes[i];
            }
        }
        return null;
    }

    public PoteauModele getPoteauModeleById(int poteauModeleId) {
        for(int i = 0; i < poteauModeles.length; i++) {
            if(poteauModeles[i].id == poteauModeleId) {
                return poteauModeles[i];
            }
        }
        return null;
    }

    public ProjetTypeCable getProjetTypeCableById(int projetTypeCableId) {
        for(int i = 0; i < projetTypesCable.length; i++) {
            if(projetTypesCable[i].id == projetTypeCableId) {
                return projetTypesCable[i];
            }
        }
        return null;
    }

    /**
     * Returns a position rather than the object, matching with String.equals, so the comparison is
     * case-sensitive. It returns -1 when nothing matches, and a null name matches nothing. Each
     * entry's nom must be non-null, since equals is called on it.
     */
    public int getPoteauOrientationIndexByName(String name) {
        for(int i = 0; i < poteauOrientations.length; i++) {
            if(poteauOrientations[i].nom.equals(name)) {
                return i;
            }
        }
        return -1;
    }
}
