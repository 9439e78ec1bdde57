package com.obveza.fibees.activities.supports.form;
import lib.controller.MyActivity;
import lib.database.Aerien;
import lib.database.Database;
import lib.database.Masque;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewSpinner;

/**
 * Support form that checks the required inputs and writes them into the support held by
 * Database.getInstance() before uploading. Each SyncJson method handles one kind of support and
 * copies only the fields that kind uses.
 */
public class SupportFormActivity extends MyActivity {
    private NewEditText NumeroEditText;
    private NewEditText NumeroOperateur;
    private NewEditText NumVoieEditText;
    private NewSpinner TypeVoieSpinner;
    private NewEditText VoieEditText;
    private NewEditText AnneeConstruction;
    private NewSpinner SituationSpinner;
    private NewSpinner ComplNumVoieSpinner;
    private NewSpinner PoteauAppuiUtilisableSpinner;

    private NewCheckBox PoteauBandeauVertCheckbox;
    private NewCheckBox GravureIllisibleCheckbox;
    private NewCheckBox PoteauCalculeCheckbox;
    private NewCheckBox PoteauCreationAeroSouterrainCheckbox;
    private NewCheckBox PoteauInstallationLovageCheckbox;

    private PoteauNappesForm poteauNappes;
    private NewSpinner PoteauProprietePriveeSpinner;
    private NewSpinner PoteauEtatSpinner;
    private NewSpinner PoteauElagageSpinner;
    private NewSpinner PoteauEclairageSpinner;
    private NewSpinner PoteauRespectRegleSpinner;
    private NewSpinner PoteauForcerCableBranchementSpinner;
    private NewEditText PoteauRtCommentaire;
    private NewSpinner PoteauRtMilieuEnvironnantSpinner;
    private NewSpinner PoteauBoitierOptiqueSpinner;
    private NewSpinner PoteauRtInaccessibiliteVehiculeSpinner;
    private NewEditText PoteauLiaisonSouterraine;
    private NewEditText PoteauLiaisonSouterraineBT;
    private NewEditText PoteauLiaisonSouterraineTerre;
    private NewEditText PoteauEclairageHauteur;
    private NewEditText PoteauSurimplantation;

    private NewEditText PoteauHauteurMesuree;

    private NewEditText PoteauBranchementCuivre;
    private NewEditText PoteauBranchementCoax;
    private NewEditText PoteauBranchementFibre;
    private NewEditText PoteauBoitierElectrique;
    private NewEditText PoteauBoitierCuivre;
    private NewEditText PoteauBoitierCoax;

    private NewSpinner BalTypeSpinner;
    private NewEditText BalZonePBEditText;
    private NewEditText BalZonePBEEditText;
    private NewEditText BalSupportEditText;
    private NewEditText BalLogementsResidencielsEditText;
    private NewEditText BalLogementsProfessionnelsEditText;

    private NewEditText ObservationEditText;

    /**
     * Vérifie les champs obligatoires d'un poteau Enedis, copie le formulaire dans le support puis lance la synchronisation.
     */
    public void SyncJsonPoteauEnedis(){
        Database database = Database.getInstance();

        // A coordinate of exactly 0 counts as unset, so both lat and lng must be non-zero. A model
        // id of -1 and a selected position of -1 both mean nothing was chosen. TypeVoieSpinner
        // must be checked here because its position indexes typeVoies further down.
        if (
                database.projet == null ||
                database.support.lat == 0 ||
                database.support.lng == 0 ||
                database.support.getPoteauModele() == null || database.support.getPoteauModele().id == -1 ||
                NumeroEditText.getText().length() == 0 ||
                VoieEditText.getText().length() == 0 ||
                TypeVoieSpinner.getTrueSelectedItemPosition() == -1
        ) {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
        } else {
            database.support.numero = NumeroEditText.getText().toString();
            database.support.NumeroOperateur = NumeroOperateur.getText().toString();
            database.support.numVoie = NumVoieEditText.getText().toString();
            // The position cannot be -1 here because the check above already rejected that case.
            database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
            database.support.voie = VoieEditText.getText().toString();

            try { // String -> int
                // An empty field stores 0 without parsing. Text that is not a base-10 int,
                // including numbers beyond the int range, also stores 0. For example, "1985" gives
                // 1985 and "19a5" gives 0.
                database.support.AnneeConstruction = AnneeConstruction.getText().length() > 0 ? Integer.parseInt(AnneeConstruction.getText().toString(), 10) : 0;
            } catch (NumberFormatException e) {
                database.support.AnneeConstruction = 0;
            }

            // Reset to null first so that clearing the spinner also clears a value stored by an
            // earlier save.
            database.support.situation = null;
            if (SituationSpinner.getTrueSelectedItemPosition() != -1) {
                database.support.situation = database.situations[SituationSpinner.getTrueSelectedItemPosition()];
            }

            // Reset to null first so an emptied spinner clears the stored complement.
            database.support.complNumVoie = null;
            if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
                database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
            }

            // Checkboxes are stored as int flags: 1 when checked, 0 otherwise.
            database.support.PoteauBandeauVert = PoteauBandeauVertCheckbox.isChecked() ? 1 : 0;
            database.support.PoteauGravureIllisible = GravureIllisibleCheckbox.isChecked() ? 1 : 0;
            database.support.PoteauCalcule = PoteauCalculeCheckbox.isChecked() ? 1 : 0;
            database.support.PoteauCreationAeroSouterrain = PoteauCreationAeroSouterrainCheckbox.isChecked() ? 1 : 0;
            database.support.PoteauInstallationLovage = PoteauInstallationLovageCheckbox.isChecked() ? 1 : 0;

            // These store the raw spinner position rather than a looked-up value, so reordering a
            // spinner's entries changes what is saved.
            database.support.PoteauRtProprietePrivee = PoteauProprietePriveeSpinner.getSelectedItemPosition();
            database.support.PoteauRtAppuiUtilisable = PoteauAppuiUtilisableSpinner.getSelectedItemPosition();
            // These fields use per-field getters that take Controller instead of the raw position.
            database.support.PoteauRtEtat = PoteauEtatSpinner.getPoteauRtEtat(Controller);
            database.support.PoteauRtElagage = PoteauElagageSpinner.getSelectedItemPosition();
            database.support.PoteauRtEclairage = PoteauEclairageSpinner.getSelectedItemPosition();
            database.support.PoteauRtRespectRegle = PoteauRespectRegleSpinner.getSelectedItemPosition();
            database.support.PoteauRtForcerCableBranchement = PoteauForcerCableBranchementSpinner.getPoteauRtForcerCableBranchement(Controller);
            database.support.PoteauRtCommentaire = PoteauRtCommentaire.getText().toString();
            database.support.PoteauRtMilieuEnvironnant = PoteauRtMilieuEnvironnantSpinner.getPoteauRtMilieuEnvironnant(Controller);
            database.support.PoteauRtInaccessibiliteVehicule = PoteauRtInaccessibiliteVehiculeSpinner.getPoteauRtInaccessibiliteVehicule(Controller);
            database.support.PoteauBoitierOptique = PoteauBoitierOptiqueSpinner.getPoteauBoitierOptique(Controller);

            try { // String -> int
                // Same rule as the year: an empty or unparsable count stores 0, for example "3"
                // gives 3 and "-" gives 0.
                database.support.PoteauLiaisonSouterraine = PoteauLiaisonSouterraine.getText().length() > 0 ? Integer.parseInt(PoteauLiaisonSouterraine.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauLiaisonSouterraine = 0;
            }

            try { // String -> int
                database.support.PoteauLiaisonSouterraineBT = PoteauLiaisonSouterraineBT.getText().length() > 0 ? Integer.parseInt(PoteauLiaisonSouterraineBT.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauLiaisonSouterraineBT = 0;
            }

            try { // String -> int
                database.support.PoteauLiaisonSouterraineTerre = PoteauLiaisonSouterraineTerre.getText().length() > 0 ? Integer.parseInt(PoteauLiaisonSouterraineTerre.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauLiaisonSouterraineTerre = 0;
            }

            try { // String -> Double
                // A decimal field: an empty field stores 0.0. "2.5" parses, but "2,5" does not and
                // stores 0.0.
                database.support.PoteauRtEclairageHauteur = PoteauEclairageHauteur.getText().length() > 0 ? Double.parseDouble(PoteauEclairageHauteur.getText().toString()) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauRtEclairageHauteur = 0.0;
            }

            try { // String -> Double
                database.support.PoteauSurimplantation = PoteauSurimplantation.getText().length() > 0 ? Double.parseDouble(PoteauSurimplantation.getText().toString()) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauSurimplantation = 0.0;
            }

            try { // String -> int
                database.support.PoteauBranchementCuivre = PoteauBranchementCuivre.getText().length() > 0 ? Integer.parseInt(PoteauBranchementCuivre.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBranchementCuivre = 0;
            }

            try { // String -> int
                database.support.PoteauBranchementCoax = PoteauBranchementCoax.getText().length() > 0 ? Integer.parseInt(PoteauBranchementCoax.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBranchementCoax = 0;
            }

            try { // String -> int
                database.support.PoteauBranchementFibre = PoteauBranchementFibre.getText().length() > 0 ? Integer.parseInt(PoteauBranchementFibre.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBranchementFibre = 0;
            }

            try { // String -> int
                database.support.PoteauBoitierElectrique = PoteauBoitierElectrique.getText().length() > 0 ? Integer.parseInt(PoteauBoitierElectrique.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBoitierElectrique = 0;
            }

            try { // String -> int
                database.support.PoteauBoitierCuivre = PoteauBoitierCuivre.getText().length() > 0 ? Integer.parseInt(PoteauBoitierCuivre.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBoitierCuivre = 0;
            }

            try { // String -> int
                database.support.PoteauBoitierCoax = PoteauBoitierCoax.getText().length() > 0 ? Integer.parseInt(PoteauBoitierCoax.getText().toString(), 10) : 0;
            } catch (NumberFormatException nfe) {
                database.support.PoteauBoitierCoax = 0;
            }

            // The nappes sub-form writes its own values into the same support.
            poteauNappes.assignToSupport(database.support);

            // Photo 1 du poteau
            String img = getImgBase64ById(201);
            // A photo field is only overwritten when an image is present, so a photo saved earlier
            // is kept when none is found now.
            if (!img.equals("")) {
                database.support.PoteauPhoto164 = img;
            }

            // The drawing for id 201 is stored separately from the photo with the same id.
            img = getDessinBase64ById(201);
            if (!img.equals("")) {
                database.support.PoteauPhoto1Dessin64 = img;
            }

            // Photo 2 du poteau
            img = getImgBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto264 = img;
            }

            img = getDessinBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto2Dessin64 = img;
            }

            // Photo 3 du poteau
            img = getImgBase64ById(203);
            if (!img.equals("")) {
                database.support.PoteauPhoto364 = img;
            }

            // Photo 4 du poteau
            img = getImgBase64ById(204);
            if (!img.equals("")) {
                database.support.PoteauPhoto464 = img;
            }

            // Photo 5 du poteau
            img = getImgBase64ById(205);
            if (!img.equals("")) {
                database.support.PoteauPhoto564 = img;
            }

            // Photo 6 du poteau
            img = getImgBase64ById(206);
            if (!img.equals("")) {
                database.support.PoteauPhoto664 = img;
            }

            // Photo 8 du poteau
            img = getImgBase64ById(208);
            if (!img.equals("")) {
                database.support.PoteauPhoto864 = img;
            }

            //Photo 7
            img = getImgBase64ById(207);
            if (!img.equals("")) {
                database.support.PoteauPhoto764 = img;
            }

            //Photo 10
            img = getImgBase64ById(210);
            if (!img.equals("")) {
                database.support.PoteauPhoto1064 = img;
            }

            //Photo 11
            img = getImgBase64ById(211);
            if (!img.equals("")) {
                database.support.PoteauPhoto1164 = img;
            }

            // Vues des masques : les identifiants 101 à 114 correspondent aux positions 1 à 14
            for (int i = 101; i <= 114; i++) {
                img = getImgBase64ById(i);
                if (!img.equals("")) {
                    // Turns the view id into a mask position: id 101 gives position 1 and id 114
                    // gives position 14. An image whose position matches no mask is dropped. If
                    // two masks share a position, only the first in array order gets the image.
                    int Position = i + 1 - 101;
                    for (int j = 0; j < database.support.getMasques().length; j++) {
                        if (database.support.getMasques()[j].Position == Position) {
                            database.support.getMasques()[j].vue64 = img;
                            break;
                        }
                    }
                }
            }

            // The upload is reached only after every check has passed and all values have been
            // copied.
            uploadSync(null);
        }
    }

    /**
     * Runs the same required-field check as SyncJsonPoteauEnedis but copies a smaller set: the
     * address fields, the green band flag, the measured height, the nappes, photos 2 to 8 and 10,
     * the drawing for 202 and the mask views. Situation, photo 1 and photo 11 are not written
     * here.
     */
    public void SyncJsonFacadeEnedis(){
        Database database = Database.getInstance();

        if(database.projet == null ||
                database.support.lat == 0 ||
                database.support.lng == 0 ||
                database.support.getPoteauModele() == null || database.support.getPoteauModele().id == -1 ||
                NumeroEditText.getText().length() == 0 ||
                VoieEditText.getText().length() == 0 ||
                TypeVoieSpinner.getTrueSelectedItemPosition() == -1
        ) {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
        } else {
            database.support.numero = NumeroEditText.getText().toString();
            database.support.NumeroOperateur = NumeroOperateur.getText().toString();
            database.support.numVoie = NumVoieEditText.getText().toString();
            database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
            database.support.voie = VoieEditText.getText().toString();

            database.support.complNumVoie = null;
            if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
                database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
            }

            database.support.PoteauBandeauVert = PoteauBandeauVertCheckbox.isChecked() ? 1 : 0;

            // String -> Double
            database.support.poteauHauteurMesuree = PoteauHauteurMesuree.getText().length() > 0 ? Double.parseDouble(PoteauHauteurMesuree.getText().toString()) : 0.0;

            // The nappes sub-form writes its own values into the same support.
            poteauNappes.assignToSupport(database.support);

            //Photo 2
            String img = getImgBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto264 = img;
            }

            img = getDessinBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto2Dessin64 = img;
            }

            //Photo 3
            img = getImgBase64ById(203);
            if (!img.equals("")) {
                database.support.PoteauPhoto364 = img;
            }

            //Photo 4
            img = getImgBase64ById(204);
            if (!img.equals("")) {
                database.support.PoteauPhoto464 = img;
            }

            //Photo 5
            img = getImgBase64ById(205);
            if (!img.equals("")) {
                database.support.PoteauPhoto564 = img;
            }

            //Photo 6
            img = getImgBase64ById(206);
            if (!img.equals("")) {
                database.support.PoteauPhoto664 = img;
            }

            //Photo 7
            img = getImgBase64ById(207);
            if (!img.equals("")) {
                database.support.PoteauPhoto764 = img;
            }

            //Photo 8
            img = getImgBase64ById(208);
            if (!img.equals("")) {
                database.support.PoteauPhoto864 = img;
            }

            //Photo 10
            img = getImgBase64ById(210);
            if (!img.equals("")) {
                database.support.PoteauPhoto1064 = img;
            }

            // Vues des masques : les identifiants 101 à 114 correspondent aux positions 1 à 14
            for (int i = 101; i <= 114; i++) {
                img = getImgBase64ById(i);
                if (!img.equals("")) {
                    int Position = i + 1 - 101;
                    for (int j = 0; j < database.support.getMasques().length; j++) {
                        if (database.support.getMasques()[j].Position == Position) {
                            database.support.getMasques()[j].vue64 = img;
                            break;
                        }
                    }
                }
            }


            uploadSync(null);
        }
    }

    /**
     * The BAL variant: the BAL type becomes a required field, every adduction must carry a type,
     * and the BAL fields and the observation are copied before the photos and mask views.
     */
    public void SyncJsonBAL(){
        Database database = Database.getInstance();

        if(database.projet == null ||
                database.support.lat == 0 ||
                database.support.lng == 0 ||
                database.support.getPoteauModele() == null || database.support.getPoteauModele().id == -1 ||
                BalTypeSpinner.getSupportBalType().length() == 0 ||
                NumeroEditText.getText().length() == 0 ||
                VoieEditText.getText().length() == 0 ||
                TypeVoieSpinner.getTrueSelectedItemPosition() == -1){
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
        } else {
            // These checks run after the required-field test but before any form value is copied.
            // An adduction with no type therefore leaves the support untouched and skips the
            // upload. The first underground adduction with an empty type ends the method, and
            // aerial ones are checked only once every underground one has a type.
            for(Masque m : database.support.masques){
                if (m.balType.equals("")) {
                    Controller.createErrorDialog("Erreur", "Un type d'adduction n'a pas été renseigné sur une adduction souterraine.");
                    return;
                }
            }

            for(Aerien a : database.support.aeriens){
                if (a.balType.equals("")) {
                    Controller.createErrorDialog("Erreur", "Un type d'adduction n'a pas été renseigné sur une adduction aérienne.");
                    return;
                }
            }

            database.support.numero = NumeroEditText.getText().toString();
            database.support.NumeroOperateur = NumeroOperateur.getText().toString();
            database.support.numVoie = NumVoieEditText.getText().toString();
            database.support.typeVoie = database.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
            database.support.voie = VoieEditText.getText().toString();
            // Already known to be non-empty from the required-field check.
            database.support.balType = BalTypeSpinner.getSupportBalType();
            database.support.balZonePb = BalZonePBEditText.getText().toString();
            database.support.balZonePbe = BalZonePBEEditText.getText().toString();
            database.support.balSupport = BalSupportEditText.getText().toString();

            try {
                // Integer.valueOf also throws NumberFormatException on an empty field, so an empty
                // count stores 0 just like unparsable text.
                database.support.balLogementsResidenciels = Integer.valueOf(BalLogementsResidencielsEditText.getText().toString());
            } catch (NumberFormatException e) {
                database.support.balLogementsResidenciels = 0;
            }

            try {
                database.support.balLogementsProfessionnels = Integer.valueOf(BalLogementsProfessionnelsEditText.getText().toString());
            } catch (NumberFormatException e) {
                database.support.balLogementsProfessionnels = 0;
            }

            database.support.complNumVoie = null;
            if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1) {
                database.support.complNumVoie = database.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];
            }
            // The observation is only copied by the BAL variant.
            database.support.Observation_2 = ObservationEditText.getText().toString();

            //Photo 2
            String img = getImgBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto264 = img;
            }

            img = getDessinBase64ById(202);
            if (!img.equals("")) {
                database.support.PoteauPhoto2Dessin64 = img;
            }

            //Photo 3
            img = getImgBase64ById(203);
            if (!img.equals("")) {
                database.support.PoteauPhoto364 = img;
            }

            //Photo 4
            img = getImgBase64ById(204);
            if (!img.equals("")) {
                database.support.PoteauPhoto464 = img;
            }

            //Photo 5
            img = getImgBase64ById(205);
            if (!img.equals("")) {
                database.support.PoteauPhoto564 = img;
            }

            //Photo 6
            img = getImgBase64ById(206);
            if (!img.equals("")) {
                database.support.PoteauPhoto664 = img;
            }

            //Photo 7
            img = getImgBase64ById(207);
            if (!img.equals("")) {
                database.support.PoteauPhoto764 = img;
            }

            //Photo 8
            img = getImgBase64ById(208);
            if (!img.equals("")) {
                database.support.PoteauPhoto864 = img;
            }

            //Photo 10
            img = getImgBase64ById(210);
            if (!img.equals("")) {
                database.support.PoteauPhoto1064 = img;
            }

            // Vues des masques : les identifiants 101 à 114 correspondent aux positions 1 à 14
            for (int i = 101; i <= 114; i++) {
                img = getImgBase64ById(i);
                if (!img.equals("")) {
                    int Position = i + 1 - 101;
                    for (int j = 0; j < database.support.getMasques().length; j++) {
                        if (database.support.getMasques()[j].Position == Position) {
                            database.support.getMasques()[j].vue64 = img;
                            break;
                        }
                    }
                }
            }

            uploadSync(null);
        }
    }
}
