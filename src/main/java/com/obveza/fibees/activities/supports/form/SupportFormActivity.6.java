package com.obveza.fibees.activities.supports.form;
import android.view.View;
import android.widget.LinearLayout;

import lib.aerien.AerienForm;
import lib.controller.MyActivity;
import lib.database.Aerien;
import lib.database.Database;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.localisation.GeoConverter;
import lib.localisation.LatLng;
import lib.localisation.XYZ;
import lib.masque.MasqueForm;
import lib.rosace.Rosace;

import utils.Function;

/**
 * Form for the current support held by the Database singleton. Edits are written into that
 * support. The SyncJson methods check required fields, copy the rest, then upload.
 */
public class SupportFormActivity extends MyActivity
{
    // region OBJETS UI
    public LinearLayout PoteauOrientationAeriensLayout;
    public LinearLayout PoteauOrientationAerien2Layout;
    private NewSpinner PoteauOrientationAerien1Spinner;
    private NewSpinner PoteauOrientationAerien2Spinner;
    /**
     * Holds the orientation angle in grades.
     */
    private NewEditText PoteauOrientationAngle;
    public Rosace Rosace;
    private NewSpinner PoteauOrientationSpinner;
    private NewCheckBox ACreerCheckbox;

    public AerienForm[] AerienForm;
    public MasqueForm[] MasqueForm;

    // Spinners POTEAU FT
    private NewSpinner PoteauReseauSpinner;
    private NewSpinner PoteauFTTHSpinner;

    // Spinners CHAMBRE
    private NewSpinner ChambreEtatSpinner;

    // Champs
    private NewTextView GPSLatTextView;
    private NewTextView GPSLngTextView;
    private NewEditText NumeroEditText;
    private NewEditText TypeEditText;
    private NewEditText NumVoieEditText;
    private NewEditText VoieEditText;
    private NewEditText PoteauBranchementCuivre;
    private NewEditText PoteauBranchementFibre;
    private NewEditText ObservationEditText;

    // CHAMBRE
    private NewSpinner ComplNumVoieSpinner;
    private NewSpinner TypeVoieSpinner;
    private NewSpinner OperateurSpinner;
    private NewEditText Implantation1EditText;
    private NewEditText Implantation2EditText;
    private NewEditText Implantation3EditText;
    private NewEditText Implantation4EditText;

    private NewSpinner SituationSpinner;
    private NewSpinner ProfondeurSpinner;

    // Champs Poteau
    private NewSpinner PoteauElagageSpinner;
    private NewSpinner PoteauSurplombSpinner;
    private NewSpinner PoteauProprietePriveeSpinner;
    private NewSpinner PoteauERDFSpinner;
    private NewSpinner PoteauVerticaliteSpinner;
    private NewSpinner PoteauFlambementSpinner;
    private NewSpinner PoteauEtiquetteSpinner;
    private NewSpinner PoteauTeteAppuiSpinner;
    private NewSpinner PoteauSecoussesSpinner;
    private NewSpinner PoteauPointeCarreeSpinner;
    private NewSpinner PoteauTeteSpinner;
    private NewSpinner PoteauAppuiUtilisableSpinner;
    private NewSpinner PoteauRemplacementAppuiSpinner;
    private NewSpinner PoteauRenforcementAppuiSpinner;
    private NewSpinner PoteauRecalageAppuiSpinner;
    private NewSpinner PoteauVisuelSpinner;
    private NewSpinner PoteauRtMilieuEnvironnantSpinner;
    private NewSpinner PoteauRtVoisinageElectriqueSpinner;
    private NewSpinner PoteauRtAppuiStrategiqueSpinner;
    private NewSpinner PoteauRtInaccessibiliteVehiculeSpinner;
    private NewSpinner PoteauBoitierOptiqueSpinner;
    private NewCheckBox PoteauCreationAeroSouterrainCheckbox;
    private NewCheckBox PoteauInstallationLovageCheckbox;
    private NewEditText PoteauRtCommentaire;
    private NewSpinner PoteauPercussionSpinner;

    //endregion

    public void changeGPSCoord(double lat, double lng)
    {
        // Writes straight into the shared support of the Database singleton, and the views then
        // show the stored values.
        Database dbInstance = Database.getInstance();
        dbInstance.support.lat = lat;
        dbInstance.support.lng = lng;

        LatLng latlng = new LatLng(lat, lng);

        // The same position is stored in Lambert II étendu and in Lambert 93, both as strings.
        XYZ center = GeoConverter.WGS84ToLambertIIEtendu(latlng);
        dbInstance.support.LambertX = String.valueOf(center.x);
        dbInstance.support.LambertY = String.valueOf(center.y);
        XYZ center_a = GeoConverter.WGS84ToLambert93(latlng);
        dbInstance.support.Lambert93X = String.valueOf(center_a.x);
        dbInstance.support.Lambert93Y = String.valueOf(center_a.y);

        GPSLatTextView.setText("Lat * : " + dbInstance.support.lat);
        GPSLngTextView.setText("Lng * : " + dbInstance.support.lng);

        // MasqueForm and AerienForm are indexed like the support's masques and aeriens, so each
        // pair must share order and length. Masques without alveoles are not refreshed.
        for (int i = 0; i < dbInstance.support.getMasques().length; i++)
        {
            if (dbInstance.support.getMasques()[i].getAlveoles().length != 0)
                MasqueForm[i].changeDistance();
        }
        for (int i = 0; i < dbInstance.support.getAeriens().length; i++)
        {
            Aerien aerien = dbInstance.support.getAeriens()[i];
            // An aerien whose first nappe is linked to nothing gets no angle or distance update.
            // getNappes() must hold at least one nappe here.
            if (aerien.getNappes()[0].getNappeDetail().getNappesLiees().length == 0)
                continue;
            // The model angle is recomputed from the new position before the form updates its own
            // angle.
            aerien.changeAngle(dbInstance.support);
            AerienForm[i].changeAngle();

            // The distance is measured to the support of the aerien on the other end of the first
            // linked nappe.
            double dist = dbInstance.support.getDistance(aerien.getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport());
            AerienForm[i].changeDistance(dist);
        }
    }

    public void changePoteauOrientation()
    {
        // Returns before any view or model field is touched when the orientation spinner is not
        // bound.
        if (PoteauOrientationSpinner == null) return;
        Database dbInstance = Database.getInstance();
        int G = 0;

        switch (PoteauOrientationSpinner.getSelectedItemPosition())
        {
            case 0:
            {
                PoteauOrientationAeriensLayout.setVisibility(View.VISIBLE);
                PoteauOrientationAerien2Layout.setVisibility(View.GONE);

                if (PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1)
                {
                    Aerien aerien = dbInstance.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()];
                    if (aerien != null)
                        G = aerien.Angle;
                }
            }
            break;
            case 1:
            {
                PoteauOrientationAeriensLayout.setVisibility(View.VISIBLE);
                PoteauOrientationAerien2Layout.setVisibility(View.VISIBLE);

                if (PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1 &&
                        PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition() != -1)
                {
                    Aerien aerien1 = dbInstance.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()];
                    Aerien aerien2 = dbInstance.support.getAeriens()[PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition()];

                    if (aerien1 != null && aerien2 != null)
                    {
                        // Bissectrice des deux aériens, ramenée dans [0, 360[
                        int Delta = aerien1.Angle - aerien2.Angle;
                        // Example: aerien1 at 30 and aerien2 at 10 give Delta 20 and a midpoint of
                        // 20, then 200 because Delta is positive. Swapping them gives 20, so the
                        // result depends on which aerien is first. Delta / 2 is integer division,
                        // so an odd Delta loses half a degree toward zero before the round.
                        G = Function.degres0to360(Math.round(aerien2.Angle + (Delta / 2)));
                        // When the two angles are more than 180 apart, the midpoint is taken the
                        // other way round the circle. For example, 350 and 10 give Delta 340 and a
                        // midpoint of 180. That becomes 0 here, then 180 on the next line since
                        // Delta is positive.
                        if (Math.abs(Delta) > 180) { G = Function.degres0to360(G - 180); }
                        if (Delta > 0) { G = Function.degres0to360(G + 180); }
                    }
                }
            }
            break;
            case 2:
            {
                PoteauOrientationAeriensLayout.setVisibility(View.GONE);
                PoteauOrientationAerien2Layout.setVisibility(View.VISIBLE);

                String degStr = PoteauOrientationAngle.getText().toString();
                if (degStr.length() > 0)
                    try
                    {
                        // The angle field is typed in grades and G is kept in degrees. Text that
                        // does not parse leaves G at 0.
                        G = Function.gradToDeg(Integer.parseInt(degStr, 10));
                    }
                    catch (NumberFormatException ignored) { }
            }
            break;
        }

        // This is saved after the switch for every mode. A position outside 0 to 2, or a missing
        // aerien selection, stores angle 0.
        dbInstance.support.PoteauOrientation = PoteauOrientationSpinner.getPoteauOrientation(Controller);
        dbInstance.support.PoteauOrientationAngle = G;

        // The aerien ids are saved whatever the mode, even in mode 2 where the angle ignores them.
        // A slot with no selection keeps its previous id.
        if (PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition() != -1)
            dbInstance.support.PoteauOrientationAerien1 = dbInstance.support.getAeriens()[PoteauOrientationAerien1Spinner.getTrueSelectedItemPosition()].id;

        if (PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition() != -1)
            dbInstance.support.PoteauOrientationAerien2 = dbInstance.support.getAeriens()[PoteauOrientationAerien2Spinner.getTrueSelectedItemPosition()].id;

        // The field is rewritten in grades from G in every mode. In modes 0 and 1 it shows the
        // computed angle. In mode 2 the typed value comes back after converting to degrees and
        // back.
        PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(G)));
        Rosace.RefreshAnglePoteau();
    }

    public void refreshSpinnerAerien()
    {
        Database dbInstance = Database.getInstance();
        if (PoteauOrientationAerien1Spinner == null || PoteauOrientationAerien2Spinner == null) return;
        PoteauOrientationAerien1Spinner.setPoteauAerienAdapter(Controller);
        PoteauOrientationAerien2Spinner.setPoteauAerienAdapter(Controller);

        Aerien Aerien1 = dbInstance.support.getAerienById(dbInstance.support.PoteauOrientationAerien1);
        Aerien Aerien2 = dbInstance.support.getAerienById(dbInstance.support.PoteauOrientationAerien2);

        // An id that no longer matches an aerien of the support is reset to 0 instead of being
        // kept.
        if (Aerien1 == null)
            dbInstance.support.PoteauOrientationAerien1 = 0;
        else
            PoteauOrientationAerien1Spinner.setSelectionByAerien(Controller, Aerien1);
        if (Aerien2 == null)
            dbInstance.support.PoteauOrientationAerien2 = 0;
        else
            PoteauOrientationAerien2Spinner.setSelectionByAerien(Controller, Aerien2);

        // This recomputes and stores the angle with the fresh selections, and also writes the
        // selected ids back into the support.
        changePoteauOrientation();
    }

    public void SyncJsonUpload()
    {
        // Dispatches on support type id 1 to 5. Any other id uploads nothing and shows no error.
        switch (Database.getInstance().support.getSupportType().id)
        {
            case 1:
                SyncJsonChambre();
                break;
            case 2:
                SyncJsonPoteauFT();
                break;
            case 3:
                SyncJsonPoteauEnedis();
                break;
            case 4:
                SyncJsonFacadeEnedis();
                break;
            case 5:
                SyncJsonBAL();
                break;
            default:
                break;
        }
    }

    /*
            CHAMBRE
    */
    public void SyncJsonChambre()
    {
        Database dbInstance = Database.getInstance();
        // These are the required fields. A latitude or longitude of exactly 0.0 counts as not set.
        // Every required spinner checked here for -1 is then safe to use as an index below.
        if (dbInstance.projet == null ||
                dbInstance.support.lat == 0.0 || dbInstance.support.lng == 0.0 ||
                NumeroEditText.getText().length() == 0 || TypeEditText.getText().length() == 0 || VoieEditText.getText().length() == 0 ||
                SituationSpinner.getTrueSelectedItemPosition() == -1 || TypeVoieSpinner.getTrueSelectedItemPosition() == -1 ||
                ProfondeurSpinner.getTrueSelectedItemPosition() == -1)
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires.");
            return;
        }

        dbInstance.support.numero = NumeroEditText.getText().toString();
        dbInstance.support.chambreType = TypeEditText.getText().toString();
        dbInstance.support.numVoie = NumVoieEditText.getText().toString();
        dbInstance.support.voie = VoieEditText.getText().toString();

        dbInstance.support.operateur = OperateurSpinner.getOperateurSelected();
        dbInstance.support.ChambrePhotoImplantationText1 = Implantation1EditText.getText().toString();
        dbInstance.support.ChambrePhotoImplantationText2 = Implantation2EditText.getText().toString();
        dbInstance.support.ChambrePhotoImplantationText3 = Implantation3EditText.getText().toString();
        dbInstance.support.ChambrePhotoImplantationText4 = Implantation4EditText.getText().toString();
        dbInstance.support.Observation_2 = ObservationEditText.getText().toString();
        dbInstance.support.aCreer = ACreerCheckbox.isChecked();

        // This is cleared first so that removing the optional complement also removes the stored
        // one.
        dbInstance.support.complNumVoie = null;
        if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1)
            dbInstance.support.complNumVoie = dbInstance.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];

        dbInstance.support.typeVoie = dbInstance.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
        dbInstance.support.situation = dbInstance.situations[SituationSpinner.getTrueSelectedItemPosition()];
        dbInstance.support.chambreProfondeur = dbInstance.chambreProfondeurs[ProfondeurSpinner.getTrueSelectedItemPosition()];

        dbInstance.support.chambreEtat = dbInstance.chambreEtat[ChambreEtatSpinner.getSelectedItemPosition()].nom;

        // An empty string means no photo for that id, and the value already on the support is
        // kept, not cleared. Ids 2 and 1 are the implantation and top views, and 3 to 8 fill
        // photos 1 to 6.
        String img1 = getImgBase64ById(2);
        if (!img1.equals("")) dbInstance.support.ChambrePhotoImplantation64 = img1;

        img1 = getImgBase64ById(1);
        if (!img1.equals("")) dbInstance.support.ChambrePhotoDessus64 = img1;

        img1 = getImgBase64ById(3);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto164 = img1;

        img1 = getImgBase64ById(4);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto264 = img1;

        img1 = getImgBase64ById(5);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto364 = img1;

        img1 = getImgBase64ById(6);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto464 = img1;

        img1 = getImgBase64ById(7);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto564 = img1;

        img1 = getImgBase64ById(8);
        if (!img1.equals("")) dbInstance.support.ChambrePhoto664 = img1;

        for (int i = 101; i <= 114; i++)
        {
            img1 = getImgBase64ById(i);
            if (img1.equals("")) continue;

            // Masque view photos use ids 101 to 114 for Position 1 to 14, so 101 goes to Position
            // 1 and 114 to Position 14. Only the first masque with that Position gets the image.
            // An id with no matching masque is dropped.
            int number = (i + 1) - 101;
            for (int j = 0; j < dbInstance.support.getMasques().length; j++)
                if (dbInstance.support.getMasques()[j].Position == number)
                {
                    dbInstance.support.getMasques()[j].vue64 = img1;
                    break;
                }
        }

        // The upload runs only after every field and photo has been copied onto the support.
        uploadSync(null);
    }

    public void SyncJsonPoteauFT()
    {
        Database dbInstance = Database.getInstance();
        // This also requires a poteau model whose id is not -1. The message points the user at the
        // Reconnaissance/Travaux tab as well.
        if (dbInstance.projet == null ||
                dbInstance.support.lat == 0.0 || dbInstance.support.lng == 0.0 ||
                dbInstance.support.getPoteauModele() == null || dbInstance.support.getPoteauModele().id == -1 ||
                NumeroEditText.getText().length() == 0 || VoieEditText.getText().length() == 0 ||
                SituationSpinner.getTrueSelectedItemPosition() == -1 || TypeVoieSpinner.getTrueSelectedItemPosition() == -1 ||
                PoteauReseauSpinner.getTrueSelectedItemPosition() == -1 || PoteauFTTHSpinner.getTrueSelectedItemPosition() == -1)
        {
            Controller.createErrorDialog("Erreur", "Les champs munis de * sont obligatoires. Pensez à vérifier l'onglet \"Reconnaissance/Travaux\".");
            return;
        }

        dbInstance.support.numero = NumeroEditText.getText().toString();
        dbInstance.support.poteauReseau = dbInstance.poteauReseaux[PoteauReseauSpinner.getTrueSelectedItemPosition()];
        // This is stored as the raw spinner position, while the network above uses the true
        // position to index poteauReseaux.
        dbInstance.support.PoteauFtth = PoteauFTTHSpinner.getSelectedItemPosition();
        dbInstance.support.operateur = OperateurSpinner.getOperateurSelected();
        dbInstance.support.situation = dbInstance.situations[SituationSpinner.getTrueSelectedItemPosition()];
        dbInstance.support.numVoie = NumVoieEditText.getText().toString();
        dbInstance.support.complNumVoie = null;

        try
        {
            // An empty or non-numeric count is stored as 0.
            dbInstance.support.PoteauBranchementCuivre = PoteauBranchementCuivre.getText().toString().length() > 0 ? Integer.parseInt(PoteauBranchementCuivre.getText().toString(), 10) : 0;
        }
        catch (NumberFormatException e)
        {
            dbInstance.support.PoteauBranchementCuivre = 0;
        }

        try
        {
            dbInstance.support.PoteauBranchementFibre = PoteauBranchementFibre.getText().toString().length() > 0 ? Integer.parseInt(PoteauBranchementFibre.getText().toString(), 10) : 0;
        }
        catch (NumberFormatException e)
        {
            dbInstance.support.PoteauBranchementFibre = 0;
        }

        if (ComplNumVoieSpinner.getTrueSelectedItemPosition() != -1)
            dbInstance.support.complNumVoie = dbInstance.complNumVoies[ComplNumVoieSpinner.getTrueSelectedItemPosition()];

        dbInstance.support.typeVoie = dbInstance.typeVoies[TypeVoieSpinner.getTrueSelectedItemPosition()];
        dbInstance.support.voie = VoieEditText.getText().toString();
        dbInstance.support.Observation_2 = ObservationEditText.getText().toString();
        dbInstance.support.aCreer = ACreerCheckbox.isChecked();

        // Checkboxes are stored as 1 or 0. The Rt spinners below store the raw selected position.
        dbInstance.support.PoteauCreationAeroSouterrain = PoteauCreationAeroSouterrainCheckbox.isChecked() ? 1 : 0;
        dbInstance.support.PoteauInstallationLovage = PoteauInstallationLovageCheckbox.isChecked() ? 1 : 0;
        dbInstance.support.PoteauRtProprietePrivee = PoteauProprietePriveeSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtSurplomb = PoteauSurplombSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtElagage = PoteauElagageSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtErdf = PoteauERDFSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtFlambement = PoteauFlambementSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtVerticalite = PoteauVerticaliteSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtEtiquette = PoteauEtiquetteSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtTeteAppui = PoteauTeteAppuiSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtPercussion = PoteauPercussionSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtSecousses = PoteauSecoussesSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtPointeCarre = PoteauPointeCarreeSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtTetePoteau = PoteauTeteSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtAppuiUtilisable = PoteauAppuiUtilisableSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtRemplacementAppui = PoteauRemplacementAppuiSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtRenforcementAppui = PoteauRenforcementAppuiSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtRecalageAppui = PoteauRecalageAppuiSpinner.getSelectedItemPosition();
        dbInstance.support.PoteauRtVisuel = PoteauVisuelSpinner.getPoteauRtVisuel(Controller);
        dbInstance.support.PoteauRtMilieuEnvironnant = PoteauRtMilieuEnvironnantSpinner.getPoteauRtMilieuEnvironnant(Controller);
        dbInstance.support.PoteauRtVoisinageElectrique = PoteauRtVoisinageElectriqueSpinner.getPoteauRtVoisinageElectrique(Controller);
        dbInstance.support.PoteauRtAppuiStrategique = PoteauRtAppuiStrategiqueSpinner.getPoteauRtAppuiStrategique(Controller);
        dbInstance.support.PoteauRtInaccessibiliteVehicule = PoteauRtInaccessibiliteVehiculeSpinner.getPoteauRtInaccessibiliteVehicule(Controller);
        dbInstance.support.PoteauBoitierOptique = PoteauBoitierOptiqueSpinner.getPoteauBoitierOptique(Controller);
        dbInstance.support.PoteauRtCommentaire = PoteauRtCommentaire.getText().toString();

        // Poteau photos use ids 201 to 213 for photos 1 to 13. Only 201 and 202 also carry a
        // drawing, read with the same id.
        String img1 = getImgBase64ById(201);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto164 = img1;
        img1 = getDessinBase64ById(201);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto1Dessin64 = img1;

        img1 = getImgBase64ById(202);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto264 = img1;
        img1 = getDessinBase64ById(202);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto2Dessin64 = img1;

        img1 = getImgBase64ById(203);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto364 = img1;

        img1 = getImgBase64ById(204);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto464 = img1;

        img1 = getImgBase64ById(205);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto564 = img1;

        img1 = getImgBase64ById(206);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto664 = img1;

        img1 = getImgBase64ById(207);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto764 = img1;

        img1 = getImgBase64ById(208);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto864 = img1;

        img1 = getImgBase64ById(209);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto964 = img1;

        img1 = getImgBase64ById(210);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto1064 = img1;

        img1 = getImgBase64ById(211);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto1164 = img1;

        img1 = getImgBase64ById(212);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto1264 = img1;

        img1 = getImgBase64ById(213);
        if (!img1.equals("")) dbInstance.support.PoteauPhoto1364 = img1;

        for (int i = 101; i <= 114; i++)
        {
            img1 = getImgBase64ById(i);
            if (img1.equals("")) continue;

            // This uses the same id to Position mapping as for chambres: 101 gives Position 1.
            int number = (i + 1) - 101;
            for (int j = 0; j < dbInstance.support.getMasques().length; j++)
                if (dbInstance.support.getMasques()[j].Position == number)
                {
                    dbInstance.support.getMasques()[j].vue64 = img1;
                    break;
                }
        }

        // The upload runs only after every field and photo has been copied onto the support.
        uploadSync(null);
    }
}
