package com.obveza.fibees.activities.supports.form;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import com.obveza.fibees.R;

import lib.aerien.AerienForm;
import lib.controller.MyActivity;
import lib.database.Database;
import lib.database.Masque;
import lib.database.sqlite.SQLiteHelper;
import lib.equipement.EquipementShow;
import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewImageButton;
import lib.form.NewLinearLayout;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.form.Onglets;
import lib.masque.MasqueForm;
import lib.modele.ModeleSelecteur;
import lib.reservation.ReservationShow;
import lib.rosace.Rosace;

import utils.Function;

/**
 * Form screen for the current support, read from Database.getInstance().support. The public fields
 * are the views and sub-forms handed to helpers that are constructed with this activity.
 */
public class SupportFormActivity extends MyActivity {

    public MasqueForm[] MasqueForm;
    public AerienForm[] AerienForm;
    public Rosace Rosace;
    public ImgView[] Photos;

    public Onglets Onglets;

    public LinearLayout MasqueLinearLayout;
    public LinearLayout ReservationLinearLayout;
    public LinearLayout EquipementLinearLayout;

    private NewSpinner SituationSpinner;
    private NewSpinner OperateurSpinner;
    private NewSpinner ComplNumVoieSpinner;
    private NewSpinner TypeVoieSpinner;
    private NewSpinner PoteauReseauSpinner;
    private NewSpinner PoteauFTTHSpinner;
    private NewSpinner PoteauBoitierOptiqueSpinner;
    private NewSpinner PoteauAppuiUtilisableSpinner;
    private NewSpinner PoteauProprietePriveeSpinner;
    private NewSpinner PoteauSurplombSpinner;
    private NewSpinner PoteauElagageSpinner;
    private NewSpinner PoteauRtInaccessibiliteVehiculeSpinner;
    private NewSpinner PoteauRtVoisinageElectriqueSpinner;
    private NewSpinner PoteauERDFSpinner;
    private NewSpinner PoteauFlambementSpinner;
    private NewSpinner PoteauVerticaliteSpinner;
    private NewSpinner PoteauEtiquetteSpinner;
    private NewSpinner PoteauTeteAppuiSpinner;
    private NewSpinner PoteauVisuelSpinner;
    private NewSpinner PoteauPercussionSpinner;
    private NewSpinner PoteauSecoussesSpinner;
    private NewSpinner PoteauPointeCarreeSpinner;
    private NewSpinner PoteauTeteSpinner;
    private NewSpinner PoteauRemplacementAppuiSpinner;
    private NewSpinner PoteauRenforcementAppuiSpinner;
    private NewSpinner PoteauRecalageAppuiSpinner;
    private NewSpinner PoteauRtMilieuEnvironnantSpinner;
    private NewSpinner PoteauRtAppuiStrategiqueSpinner;
    private NewSpinner PoteauOrientationSpinner;
    private NewSpinner PoteauOrientationAerien1Spinner;
    private NewSpinner PoteauOrientationAerien2Spinner;

    private NewCheckBox ACreerCheckbox;
    private NewCheckBox PoteauRehausseCheckbox;
    private NewCheckBox PoteauCreationAeroSouterrainCheckbox;
    private NewCheckBox PoteauInstallationLovageCheckbox;
    private NewCheckBox PoteauLiaisonCheckbox;

    private NewEditText PoteauBranchementCuivre;
    private NewEditText PoteauBranchementFibre;
    private NewEditText PoteauRtCommentaire;
    private NewEditText NumeroEditText;
    private NewEditText NumVoieEditText;
    private NewEditText VoieEditText;
    private NewEditText ObservationEditText;
    private NewEditText PoteauLiaisonSouterraine;
    private NewEditText PoteauOrientationAngle;

    private NewButton AddressButton;
    private NewImageButton GPSButton;
    private NewTextView VilleNewTextView;
    private NewTextView GPSLatTextView;
    private NewTextView GPSLngTextView;
    private NewTextView PoteauModeleNewTextView1;
    private NewTextView PoteauModeleNewTextView2;
    private NewImageButton PoteauModeleButton1;
    private NewImageButton PoteauModeleButton2;

    private LinearLayout PoteauAppuiUtilisableLayout;
    public LinearLayout PoteauOrientationAeriensLayout;
    public LinearLayout PoteauOrientationAerien2Layout;

    /**
     * Builds the whole support form. It inflates the layout and registers the five tabs, loads
     * every field from the current support, and creates one sub-form per masque and per aerien.
     * When a projet is open, it also attaches the handlers that write changes back and cascade
     * between spinners.
     */
    public void PoteauForm() {
        final Database database = Database.getInstance();
        // setContentView must run first; every findViewById below looks up views in the
        // poteau_form layout and would find nothing before it is inflated.
        Controller.setContentView(R.layout.poteau_form);

        Onglets = new Onglets(Controller, (LinearLayout) Controller.findViewById(R.id.poteau_onglets_layout));
        // The numeric ids 1 to 5 are what setSelected refers to, here and in the liaison handler.
        Onglets.addOnglet(1, "Informations", (LinearLayout) Controller.findViewById(R.id.poteau_informations))
                .addOnglet(2, "Vues", (LinearLayout) Controller.findViewById(R.id.poteau_vues))
                .addOnglet(3, "Reconnaissance/Travaux", (LinearLayout) Controller.findViewById(R.id.poteau_reconnaissance))
                .addOnglet(4, "Equipements", (LinearLayout) Controller.findViewById(R.id.poteau_equipements))
                .addOnglet(5, "Réservations/Observations", (LinearLayout) Controller.findViewById(R.id.poteau_observations));

        SituationSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_situation);
        OperateurSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_proprietaire);
        ComplNumVoieSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_compl_num_voie);
        TypeVoieSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_type_voie);
        PoteauReseauSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_reseau);
        PoteauFTTHSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_ftth);
        PoteauBoitierOptiqueSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_boitier_optique);
        PoteauAppuiUtilisableLayout = (LinearLayout) Controller.findViewById(R.id.poteau_appui_utilisable_layout);
        PoteauAppuiUtilisableSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_appui_utilisable);
        PoteauProprietePriveeSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_propriete_privee);
        PoteauSurplombSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_surplomb);
        PoteauElagageSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_elagage);
        PoteauRtInaccessibiliteVehiculeSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_inaccessibilite_vehicule);
        PoteauRtVoisinageElectriqueSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_voisinage_electrique);
        PoteauERDFSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_erdf);
        PoteauFlambementSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_flambement);
        PoteauVerticaliteSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_verticalite);
        PoteauEtiquetteSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_etiquette);
        PoteauTeteAppuiSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_tete_appui);
        PoteauVisuelSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_visuel);
        PoteauPercussionSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_percussion);
        PoteauSecoussesSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_secousses);
        PoteauPointeCarreeSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_pointe_carree);
        PoteauTeteSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_tete_poteau);
        PoteauRemplacementAppuiSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_remplacement_appui);
        PoteauRenforcementAppuiSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_renforcement_appui);
        PoteauRecalageAppuiSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_recalage_appui);
        PoteauRtMilieuEnvironnantSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_milieu_environnant);
        PoteauRtAppuiStrategiqueSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_appui_strategique);

        ACreerCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_a_creer);
        PoteauRehausseCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_rehausse);
        PoteauCreationAeroSouterrainCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_creation_aero_souterrain);
        PoteauInstallationLovageCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_installation_lovage);
        PoteauLiaisonCheckbox = (NewCheckBox) Controller.findViewById(R.id.poteau_liaison);

        PoteauOrientationAeriensLayout = (LinearLayout) Controller.findViewById(R.id.poteau_orientation_aeriens_layout);
        PoteauOrientationAerien2Layout = (LinearLayout) Controller.findViewById(R.id.poteau_orientation_aerien_2_layout);
        PoteauOrientationSpinner = (NewSpinner) Controller.findViewById(R.id.poteau_orientation);
        PoteauOrientationAerien1Spinner = (NewSpinner) Controller.findViewById(R.id.poteau_orientation_aeriens_1);
        PoteauOrientationAerien2Spinner = (NewSpinner) Controller.findViewById(R.id.poteau_orientation_aeriens_2);
        PoteauOrientationAngle = (NewEditText) Controller.findViewById(R.id.poteau_orientation_angle);

        NumVoieEditText = (NewEditText) Controller.findViewById(R.id.poteau_num_voie);
        VoieEditText = (NewEditText) Controller.findViewById(R.id.poteau_voie);
        PoteauBranchementCuivre = (NewEditText) Controller.findViewById(R.id.poteau_branchement_cuivre);
        PoteauBranchementFibre = (NewEditText) Controller.findViewById(R.id.poteau_branchement_fibre);
        ObservationEditText = (NewEditText) Controller.findViewById(R.id.poteau_observations_2);

        EquipementLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_equipements);
        ReservationLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_reservations);
        MasqueLinearLayout = (LinearLayout) Controller.findViewById(R.id.poteau_parent_linearlayout);
        NumeroEditText = (NewEditText) Controller.findViewById(R.id.poteau_numero);
        VilleNewTextView = (NewTextView) Controller.findViewById(R.id.poteau_ville);
        AddressButton = (NewButton) Controller.findViewById(R.id.poteau_address_button);
        PoteauModeleNewTextView1 = (NewTextView) Controller.findViewById(R.id.poteau_modele);
        PoteauModeleNewTextView2 = (NewTextView) Controller.findViewById(R.id.poteau_rt_modele);
        PoteauModeleButton1 = (NewImageButton) Controller.findViewById(R.id.poteau_modele_btn);
        PoteauModeleButton2 = (NewImageButton) Controller.findViewById(R.id.poteau_rt_modele_btn);
        PoteauRtCommentaire = (NewEditText) Controller.findViewById(R.id.poteau_rt_commentaires);
        GPSLatTextView = (NewTextView) Controller.findViewById(R.id.poteau_gps_lat);
        GPSLngTextView = (NewTextView) Controller.findViewById(R.id.poteau_gps_lng);
        GPSButton = (NewImageButton) Controller.findViewById(R.id.poteau_gps_button);

        // Thirteen photo slots. Slot i is bound to its poteau_photos_(i+1) layout and to code 201
        // + i, so slot 0 uses 201 and slot 12 uses 213.
        Photos = new ImgView[13];
        Photos[0] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_1), database.support, 201);
        Photos[1] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_2), database.support, 202);
        Photos[2] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_3), database.support, 203);
        Photos[3] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_4), database.support, 204);
        Photos[4] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_5), database.support, 205);
        Photos[5] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_6), database.support, 206);
        Photos[6] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_7), database.support, 207);
        Photos[7] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_8), database.support, 208);
        Photos[8] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_9), database.support, 209);
        Photos[9] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_10), database.support, 210);
        Photos[10] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_11), database.support, 211);
        Photos[11] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_12), database.support, 212);
        Photos[12] = new ImgView(this, (NewRelativeLayout) Controller.findViewById(R.id.poteau_photos_13), database.support, 213);

        // Every adapter is set before any setSelection call below. Selecting by id needs the
        // entries to be loaded first.
        SituationSpinner.setSituationAdapter(Controller);
        OperateurSpinner.setOperateurAdapter(Controller);
        ComplNumVoieSpinner.setComplNumVoieAdapter(Controller);
        TypeVoieSpinner.setTypeVoieAdapter(Controller);
        PoteauReseauSpinner.setPoteauReseauAdapter(Controller);
        PoteauAppuiUtilisableSpinner.setBooleanAdapter(Controller);
        PoteauFTTHSpinner.setBooleanAdapter(Controller);
        PoteauSurplombSpinner.setBooleanAdapter(Controller);
        PoteauElagageSpinner.setBooleanAdapter(Controller);
        PoteauERDFSpinner.setBooleanAdapter(Controller);
        PoteauFlambementSpinner.setBooleanAdapter(Controller);
        PoteauVerticaliteSpinner.setBooleanAdapter(Controller);
        PoteauEtiquetteSpinner.setBooleanAdapter(Controller);
        PoteauTeteAppuiSpinner.setBooleanAdapter(Controller);
        PoteauPercussionSpinner.setBooleanAdapter(Controller);
        PoteauSecoussesSpinner.setBooleanAdapter(Controller);
        PoteauPointeCarreeSpinner.setBooleanAdapter(Controller);
        PoteauTeteSpinner.setBooleanAdapter(Controller);
        PoteauRemplacementAppuiSpinner.setBooleanAdapter(Controller);
        PoteauRenforcementAppuiSpinner.setBooleanAdapter(Controller);
        PoteauRecalageAppuiSpinner.setBooleanAdapter(Controller);
        PoteauVisuelSpinner.setPoteauRtVisuelAdapter(Controller);
        PoteauRtMilieuEnvironnantSpinner.setPoteauRtMilieuEnvironnantAdapter(Controller);
        PoteauRtVoisinageElectriqueSpinner.setPoteauRtVoisinageElectriqueAdapter(Controller);
        PoteauRtAppuiStrategiqueSpinner.setPoteauRtAppuiStrategiqueAdapter(Controller);
        PoteauRtInaccessibiliteVehiculeSpinner.setPoteauRtInaccessibiliteVehiculeAdapter(Controller);
        PoteauProprietePriveeSpinner.setBooleanAdapter(Controller);
        PoteauBoitierOptiqueSpinner.setPoteauBoitierOptiqueAdapter(Controller);
        PoteauOrientationSpinner.setPoteauOrientationAdapter(Controller);

        // The flags are stored as ints, and only exactly 1 checks the box. Any other value,
        // including 2, leaves it unchecked.
        PoteauRehausseCheckbox.setChecked(database.support.PoteauRehausse == 1);
        PoteauLiaisonCheckbox.setChecked(database.support.PoteauLiaisonSouterraine == 1);
        PoteauCreationAeroSouterrainCheckbox.setChecked(database.support.PoteauCreationAeroSouterrain == 1);
        PoteauInstallationLovageCheckbox.setChecked(database.support.PoteauInstallationLovage == 1);
        // aCreer is already a boolean, unlike the int flags above.
        ACreerCheckbox.setChecked(database.support.aCreer);

        GPSLatTextView.setText("Lat * : " + database.support.lat);
        GPSLngTextView.setText("Lng * : " + database.support.lng);

        // Related records may be absent. When they are, the spinner keeps its adapter default and
        // the Ville text is left as the layout sets it.
        if (database.support.getProprietaire() != null) OperateurSpinner.setSelectionByIdOperateur(Controller, database.support.getProprietaire().id);
        if (database.support.getSituation() != null) SituationSpinner.setSelectionByIdSituation(Controller, database.support.getSituation().id);
        if (database.support.getTypeVoie() != null) TypeVoieSpinner.setSelectionByIdTypeVoie(Controller, database.support.getTypeVoie().id);
        if (database.support.getVille() != null) VilleNewTextView.setText(database.support.getVille().toString());
        if (database.support.getComplNumVoie() != null) ComplNumVoieSpinner.setSelectionByIdComplNumVoie(Controller, database.support.getComplNumVoie().id);
        if (database.support.getPoteauReseau() != null) PoteauReseauSpinner.setSelectionByIdPoteauReseau(Controller, database.support.getPoteauReseau().id);
        // The boolean spinners are selected straight from the stored id with no null check, unlike
        // the lookups above.
        PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(database.support.PoteauRtAppuiUtilisable);
        PoteauFTTHSpinner.setSelectionByIdBoolean(database.support.PoteauFtth);
        PoteauProprietePriveeSpinner.setSelectionByIdBoolean(database.support.PoteauRtProprietePrivee);
        PoteauSurplombSpinner.setSelectionByIdBoolean(database.support.PoteauRtSurplomb);
        PoteauElagageSpinner.setSelectionByIdBoolean(database.support.PoteauRtElagage);
        PoteauERDFSpinner.setSelectionByIdBoolean(database.support.PoteauRtErdf);
        PoteauFlambementSpinner.setSelectionByIdBoolean(database.support.PoteauRtFlambement);
        PoteauVerticaliteSpinner.setSelectionByIdBoolean(database.support.PoteauRtVerticalite);
        PoteauEtiquetteSpinner.setSelectionByIdBoolean(database.support.PoteauRtEtiquette);
        PoteauTeteAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtTeteAppui);
        PoteauPercussionSpinner.setSelectionByIdBoolean(database.support.PoteauRtPercussion);
        PoteauSecoussesSpinner.setSelectionByIdBoolean(database.support.PoteauRtSecousses);
        PoteauPointeCarreeSpinner.setSelectionByIdBoolean(database.support.PoteauRtPointeCarre);
        PoteauTeteSpinner.setSelectionByIdBoolean(database.support.PoteauRtTetePoteau);
        PoteauRemplacementAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRemplacementAppui);
        PoteauRenforcementAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRenforcementAppui);
        PoteauRecalageAppuiSpinner.setSelectionByIdBoolean(database.support.PoteauRtRecalageAppui);
        PoteauRtCommentaire.setText(database.support.PoteauRtCommentaire);
        PoteauVisuelSpinner.setSelectionByPoteauRtVisuel(Controller, database.support.PoteauRtVisuel);
        PoteauRtMilieuEnvironnantSpinner.setSelectionByPoteauRtMilieuEnvironnant(Controller, database.support.PoteauRtMilieuEnvironnant);
        PoteauRtVoisinageElectriqueSpinner.setSelectionByPoteauRtVoisinageElectrique(Controller, database.support.PoteauRtVoisinageElectrique);
        PoteauRtAppuiStrategiqueSpinner.setSelectionByPoteauRtAppuiStrategique(Controller, database.support.PoteauRtAppuiStrategique);
        PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.support.PoteauRtInaccessibiliteVehicule);
        PoteauBoitierOptiqueSpinner.setSelectionByPoteauBoitierOptique(Controller, database.support.PoteauBoitierOptique);
        PoteauOrientationSpinner.setSelectionByPoteauOrientation(Controller, database.support.PoteauOrientation);
        // The stored angle goes through Function.degToGrad before display, so the field shows the
        // converted value, not the stored one.
        PoteauOrientationAngle.setText(String.valueOf(Function.degToGrad(database.support.PoteauOrientationAngle)));
        NumeroEditText.setText(database.support.numero);
        NumVoieEditText.setText(database.support.numVoie);
        VoieEditText.setText(database.support.voie);
        // The counts are turned into text with String.valueOf, so a stored 0 shows as "0" rather
        // than an empty field.
        PoteauBranchementCuivre.setText(String.valueOf(database.support.PoteauBranchementCuivre));
        PoteauBranchementFibre.setText(String.valueOf(database.support.PoteauBranchementFibre));
        ObservationEditText.setText(database.support.Observation_2);
        // Only the gespot of each model is shown. A missing model leaves the text view as the
        // layout sets it.
        if (database.support.getPoteauModele() != null) PoteauModeleNewTextView1.setText(database.support.getPoteauModele().gespot);
        if (database.support.getPoteauRtModele() != null) PoteauModeleNewTextView2.setText(database.support.getPoteauRtModele().gespot);

        // One MasqueForm per masque, each built with its position. MasqueForm.length must match
        // support.masques, and the liaison handler below keeps that true.
        MasqueForm = new MasqueForm[database.support.getMasques().length];
        for(int i=0; i<MasqueForm.length; i++){
            MasqueForm[i] = new MasqueForm(this, i);
        }

        // One AerienForm per aerien, by position. The Rehausse handler walks this whole array.
        AerienForm = new AerienForm[database.support.getAeriens().length];
        for(int i=0; i<AerienForm.length; i++){
            AerienForm[i] = new AerienForm(this, i);
        }

        // Tab id 1 is the Informations tab registered above. The forms are created before it is
        // selected.
        Onglets.setSelected(1);

        new EquipementShow(this);
        new ReservationShow(this);
        Rosace = new Rosace(this, (NewLinearLayout) Controller.findViewById(R.id.poteau_rosace));
        refreshSpinnerAerien();

        // Without a projet none of the handlers below are attached. The form then only shows
        // stored values: the buttons do nothing, and changes to checkboxes and spinners are
        // neither written back nor cascaded by this method.
        if(database.projet != null) {
            GPSButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGPSDialog();
                }
            });

            AddressButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getAddress();
                }
            });

            // Inside the anonymous listeners, this refers to the listener. The activity is
            // captured here for ModeleSelecteur and MasqueForm.
            final SupportFormActivity thiss = this;
            PoteauModeleButton1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    (new ModeleSelecteur(thiss, PoteauModeleNewTextView1, 1)).show("Selectionnez un modèle de poteau :");
                }
            });

            PoteauModeleButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    (new ModeleSelecteur(thiss, PoteauModeleNewTextView2, 2)).show("Selectionnez un modèle de poteau :");
                }
            });

            PoteauRehausseCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewCheckBox c = (NewCheckBox) view;
                    // The flag is written to the model at once as 1 or 0. Then each aerien form's
                    // table is rebuilt so it reflects the new value.
                    Database.getInstance().support.PoteauRehausse = c.isChecked() ? 1 : 0;
                    for(int i=0; i<AerienForm.length; i++) AerienForm[i].RefreshFTTableau();
                }
            });

            PoteauLiaisonCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewCheckBox c = (NewCheckBox) view;
                    Database database = Database.getInstance();
                    // Once set, the underground link cannot be unchecked
                    if(database.support.PoteauLiaisonSouterraine > 0){
                        // By the time onClick runs, the click has already toggled the box off.
                        // Re-checking it keeps the view in line with PoteauLiaisonSouterraine,
                        // which stays above 0.
                        c.setChecked(true);
                    }else {
                        // Adds a new masque and its form for the underground link
                        database.support.PoteauLiaisonSouterraine = 1;
                        // The current array is read before support.masques is replaced, so the
                        // copy keeps every existing masque in its place and only appends one at
                        // the end.
                        Masque[] masques = database.support.getMasques();
                        database.support.masques = new Masque[masques.length + 1];
                        System.arraycopy(masques, 0, database.support.masques, 0, masques.length);
                        database.support.masques[masques.length] = new Masque(SQLiteHelper.getRandomId(), 0, database.getMasqueNomById(-1), "", 12, 10, "", 1, database.User);
                        // MasqueForm is grown to the new length of support.masques, so
                        // MasqueForm[i] keeps pairing with masques[i]. The new form gets index
                        // tmp.length, the same slot as the appended masque. Example: with 2
                        // masques, both arrays become length 3 and the new form is built with
                        // index 2.
                        MasqueForm[] tmp = MasqueForm; MasqueForm = new MasqueForm[database.support.masques.length];
                        System.arraycopy(tmp, 0, MasqueForm, 0, tmp.length);
                        MasqueForm[tmp.length] = new MasqueForm(thiss, tmp.length);
                        // Selects tab 1 again once the new masque form exists.
                        Onglets.setSelected(1);
                    }
                }
            });

            // The orientation spinner and the two aerien spinners all funnel into
            // changePoteauOrientation. A Spinner can also report its first selection when it is
            // laid out, so this may run without any user action.
            PoteauOrientationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    changePoteauOrientation();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });

            PoteauOrientationAerien1Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    changePoteauOrientation();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });

            PoteauOrientationAerien2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    changePoteauOrientation();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });

            // Focus listeners fire on both gaining and losing focus. The boolean is ignored, so
            // the orientation is recomputed on entry as well as on exit of the field.
            PoteauOrientationAngle.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    changePoteauOrientation();
                }
            });

            PoteauAppuiUtilisableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only positions 0 to 2 are handled. Positions 0 and 1 only colour the row
                    // red. Position 2 colours it green and presets the checks below.
                    switch (PoteauAppuiUtilisableSpinner.getSelectedItemPosition()){
                        case 0 :
                        case 1 :
                            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_red);
                            break;
                        case 2 :
                            PoteauAppuiUtilisableLayout.setBackgroundResource(R.drawable.cell_separateur_green);
                            // These five are always overwritten with boolean id 2. The conditional
                            // ones further down only fill spinners still at position 0, so an
                            // answer already given is kept. Surplomb is the exception and gets
                            // boolean id 1. Each of the five has a listener that calls
                            // checkPoteauFTSpinner, so a changed selection here can feed back into
                            // this spinner.
                            PoteauFlambementSpinner.setSelectionByIdBoolean(2);
                            PoteauPointeCarreeSpinner.setSelectionByIdBoolean(2);
                            PoteauSecoussesSpinner.setSelectionByIdBoolean(2);
                            PoteauPercussionSpinner.setSelectionByIdBoolean(2);
                            PoteauEtiquetteSpinner.setSelectionByIdBoolean(2);
                            // Visuel is set to the entry poteauRtVisuels[1] unless it already sits
                            // at position 2.
                            if(PoteauVisuelSpinner.getSelectedItemPosition() != 2) PoteauVisuelSpinner.setSelectionByPoteauRtVisuel(Controller, database.poteauRtVisuels[1].id);
                            if(PoteauVerticaliteSpinner.getSelectedItemPosition() == 0) PoteauVerticaliteSpinner.setSelectionByIdBoolean(2);
                            if(PoteauSurplombSpinner.getSelectedItemPosition() == 0) PoteauSurplombSpinner.setSelectionByIdBoolean(1);
                            if(PoteauTeteAppuiSpinner.getSelectedItemPosition() == 0) PoteauTeteAppuiSpinner.setSelectionByIdBoolean(2);
                            if(PoteauTeteSpinner.getSelectedItemPosition() == 0) PoteauTeteSpinner.setSelectionByIdBoolean(2);
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauVisuelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauFlambementSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauPointeCarreeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauSecoussesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauPercussionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauEtiquetteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    checkPoteauFTSpinner();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            PoteauProprietePriveeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    // Spinner positions are compared against the order of
                    // database.poteauRtInaccessibilitesVehicule, so the adapter and that array
                    // must list entries in the same order. Position 2 here moves inaccessibility
                    // up to entry 5 when it is below 5. Any other position moves entry 5 back to
                    // entry 0. Positions above 5 are left as they are.
                    if(adapterView.getSelectedItemPosition() == 2){
                        if(PoteauRtInaccessibiliteVehiculeSpinner.getSelectedItemPosition() < 5){
                            PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.poteauRtInaccessibilitesVehicule[5].nom);
                        }
                    }else{
                        if(PoteauRtInaccessibiliteVehiculeSpinner.getSelectedItemPosition() == 5){
                            PoteauRtInaccessibiliteVehiculeSpinner.setSelectionByPoteauRtInaccessibiliteVehicule(Controller, database.poteauRtInaccessibilitesVehicule[0].nom);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }
    }

    // Marks the support as not usable as soon as one of the checks reports a defect
    public void checkPoteauFTSpinner() {
        // Visuel only counts past position 2, while each other check counts only at exactly
        // position 1. The last test skips the call when the spinner already sits at position 1.
        // Example: Flambement at position 1 with Appui utilisable at position 2 sets Appui
        // utilisable to boolean id 1. This method only ever sets that value and never clears it.
        if((PoteauVisuelSpinner.getSelectedItemPosition() > 2 ||
                PoteauFlambementSpinner.getSelectedItemPosition() == 1 ||
                PoteauPointeCarreeSpinner.getSelectedItemPosition() == 1 ||
                PoteauSecoussesSpinner.getSelectedItemPosition() == 1 ||
                PoteauPercussionSpinner.getSelectedItemPosition() == 1 ||
                PoteauEtiquetteSpinner.getSelectedItemPosition() == 1)
                && PoteauAppuiUtilisableSpinner.getSelectedItemPosition() != 1){
            PoteauAppuiUtilisableSpinner.setSelectionByIdBoolean(1);
        }
    }
}
