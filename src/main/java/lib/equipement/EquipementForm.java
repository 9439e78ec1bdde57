/*
 * Builds and runs a full-screen dialog for creating or editing one equipment record (name, number,
 * type, linked project cables, optional detailed survey with photos), then writes the entered
 * values back to it. A constructor picks the target record and calls Construct, which creates the
 * root Layout and fills it through EditForm. A caller then opens the dialog with show, and the
 * Retour and Sauvegarder buttons both end in dismiss. onClickSave validates the starred fields,
 * copies every widget value into EquipementSelected and appends it to the support's equipment
 * array when it is new. Dismissing the dialog asks EquipementShow to refresh its table.
 */
package lib.equipement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.database.Database;
import lib.database.Equipement;
import lib.database.ProjetCable;
import lib.form.ImgView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

/**
 * Holds the widgets as public fields so that onClickSave can read back what EditForm built. Each
 * EditForm call replaces these fields with fresh widgets.
 */
public class EquipementForm {
    public EquipementShow EquipementShow;
    public Dialog Dialog;
    /**
     * Record the form reads from and writes to: either a blank Equipement made for this form or
     * the element taken from the support's equipment array.
     */
    public Equipement EquipementSelected;
    public ControllerActivity Controller;
    /**
     * True when EquipementSelected was created by this form and must be appended to
     * database.support.equipements on save; false when it already sits in that array.
     */
    public boolean Nouveau;
    /**
     * Root container built once in Construct and cleared and refilled by every EditForm call; show
     * wraps it under a title inside a ScrollView.
     */
    public LinearLayout Layout;
    /**
     * Groups every detailed-survey field and photo; the Relevé détaillé checkbox shows or hides
     * it, and its starting visibility follows EquipementSelected.releve.
     */
    public LinearLayout LayoutReleve;
    /**
     * Row with the two PM/SRO position fields, nested inside LayoutReleve, so it is on screen only
     * when both the survey and continuity-test checkboxes are ticked.
     */
    public LinearLayout LayoutTestConduite;
    public NewEditText EditNom;
    public NewEditText EditNumero;
    public NewSpinner SpinnerType;
    public NewCheckBox CheckBoxReleve;
    public NewEditText EditSroPm;
    public NewEditText EditPaPec;
    public NewEditText EditPositionTeteSroPm;
    public NewEditText EditPositionLigneColonneSroPm;
    public NewCheckBox CheckBoxTestContinuite;
    public NewEditText EditCommentaires;
    public NewEditText EditLabelPhoto1;
    /**
     * Each ImgView field is passed back into addImgView on the next rebuild, so an image already
     * loaded in it is carried into the replacement view.
     */
    public ImgView ImgViewPhoto1;
    public NewEditText EditLabelPhoto2;
    public ImgView ImgViewPhoto2;
    public NewEditText EditLabelPhoto3;
    public ImgView ImgViewPhoto3;
    public NewEditText EditLabelPhoto4;
    public ImgView ImgViewPhoto4;
    public NewEditText EditLabelPhoto5;
    public ImgView ImgViewPhoto5;
    public NewEditText EditLabelPhoto6;
    public ImgView ImgViewPhoto6;
    public NewEditText EditLabelPhoto7;
    public ImgView ImgViewPhoto7;
    public NewEditText EditLabelPhoto8;
    public ImgView ImgViewPhoto8;
    public NewEditText EditLabelPhoto9;
    public ImgView ImgViewPhoto9;
    public NewEditText EditLabelPhoto10;
    public ImgView ImgViewPhoto10;
    /**
     * The two fixed "PB" photos carry no editable label, unlike photos 1 to 10.
     */
    public ImgView ImgViewPhotoPBOuvert;
    public ImgView ImgViewPhotoPBFerme;
    /**
     * One checkbox per project cable, in the same order as database.projet.getProjetCables();
     * onClickSave relies on that shared index to map ticked boxes back to cables.
     */
    public NewCheckBox[] CheckBoxCable;
    
    /**
     * Creation mode: the form starts from an empty record and appends it to the support only when
     * the user saves.
     */
    public EquipementForm(EquipementShow equipementShow)
    {
        Database database = Database.getInstance();
        EquipementShow = equipementShow;
        // Id -1 and empty name and number mark a record not yet stored; it is bound to the current
        // project so its type and cable choices come from that project.
        EquipementSelected = new Equipement(-1, "", "", database.projet, null);
        Nouveau = true;
        Construct();
    }

    /**
     * Edit mode: equipementIndex must be a valid position in database.support.getEquipements(),
     * otherwise the array access throws before any view is built.
     */
    public EquipementForm(EquipementShow equipementShow, int equipementIndex)
    {
        Database database = Database.getInstance();
        EquipementShow = equipementShow;
        // Saving writes straight into this element's fields, and no array is rebuilt for an
        // existing entry.
        EquipementSelected = database.support.getEquipements()[equipementIndex];
        Nouveau = false;
        Construct();
    }

    /**
     * Shared by both constructors. Controller must be set before EditForm, because every view and
     * inflation below uses it as its context.
     */
    public void Construct()
    {
        int marge = Function.convertDp2Px(20);
        // The activity is reached through EquipementShow.Support, so EquipementShow must already
        // be linked to a support with a controller.
        Controller = EquipementShow.Support.Controller;
        
        Layout = new LinearLayout(Controller);
        Layout.setOrientation(LinearLayout.VERTICAL);
        Layout.setPadding(marge, marge, marge, marge);
        
        // The form content is produced by EditForm so it can be rebuilt later on the same Layout.
        EditForm();
    }

    /**
     * Lays out four blocks in order: the identity row, the cable selection table, the collapsible
     * survey section and the button bar. Widgets are filled from EquipementSelected, so calling
     * this again discards unsaved edits to text fields and checkboxes. Loaded images survive the
     * rebuild through addImgView.
     */
    public void EditForm()
    {
        final Database database = Database.getInstance();
        // Clearing first lets the method run again without stacking a second copy of the form
        // under the first.
        Layout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margePetite = Function.convertDp2Px(10);
        int marge = Function.convertDp2Px(20);
        int margeGrande = Function.convertDp2Px(30);
        
        LinearLayout layoutInfo = new LinearLayout(Controller);
        layoutInfo.setOrientation(LinearLayout.HORIZONTAL);
        layoutInfo.setPadding(0, margePetite, 0, margePetite);

        NewTextView text;
        
        text = new NewTextView(Controller);
        text.setText("Nom PB/PBO*:");
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(margeGrande, 0, 0, 0);
        layoutInfo.addView(text);
        // Labels ending in * mark the fields onClickSave rejects when empty.
        EditNom = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
        EditNom.setText(EquipementSelected.nom);
        layoutInfo.addView(EditNom);
        
        text = new NewTextView(Controller);
        text.setText("Numero PB/PBO*:");
        text.setGravity(Gravity.CENTER_VERTICAL);
        layoutInfo.addView(text);
        EditNumero = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
        EditNumero.setText(EquipementSelected.numero);
        layoutInfo.addView(EditNumero);
        
        text = new NewTextView(Controller);
        text.setText("Type*:");
        text.setGravity(Gravity.CENTER_VERTICAL);
        layoutInfo.addView(text);
        SpinnerType = (NewSpinner)Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        // The spinner lists the project's equipment types; onClickSave later uses its true
        // selected position as an index into database.projet.equipementTypes.
        SpinnerType.setProjetEquipementTypeAdapter(Controller);
        // A new record has no type yet, so the selection is left at the spinner's default, which
        // onClickSave reports as missing when the position is -1.
        if (EquipementSelected.getEquipementType() != null) {
            SpinnerType.setSelectionByIdProjetEquipementType(Controller, EquipementSelected.getEquipementType().id);
        }
        layoutInfo.addView(SpinnerType);
        
        text = new NewTextView(Controller);
        text.setText("Relevé détaillé:");
        text.setGravity(Gravity.CENTER_VERTICAL);
        layoutInfo.addView(text);
        CheckBoxReleve = (NewCheckBox)Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        CheckBoxReleve.setChecked(EquipementSelected.releve);
        // The listener reads the LayoutReleve field at click time, so it works even though
        // LayoutReleve is only created further down in this method.
        CheckBoxReleve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((NewCheckBox)view).isChecked()) {
                    LayoutReleve.setVisibility(View.VISIBLE);
                } else {
                    LayoutReleve.setVisibility(View.GONE);
                }
            }
        });
        layoutInfo.addView(CheckBoxReleve);
        
        // params (full width, wrapped height) is reused for every top-level block added to Layout.
        Layout.addView(layoutInfo, params);

        NewTextView newTextView = null;

        // Used only for the checkbox cell, so its centring wrapper fills the whole table cell.
        TableRow.LayoutParams tblRowparams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        TableLayout tbl = new TableLayout(Controller);

        TableRow tr = new TableRow(Controller);
        newTextView = new NewTextView(Controller);
        newTextView.setText("Select");
        newTextView.setPadding(margePetite, margePetite, margePetite, margePetite);
        tr.addView(newTextView);
        newTextView = new NewTextView(Controller);
        newTextView.setText("N°");
        newTextView.setPadding(marge, margePetite, marge, margePetite);
        tr.addView(newTextView);
        newTextView = new NewTextView(Controller);
        newTextView.setText("Nom des câbles");
        newTextView.setPadding(marge, margePetite, marge, margePetite);
        tr.addView(newTextView);
        newTextView = new NewTextView(Controller);
        newTextView.setText("De");
        newTextView.setPadding(marge, margePetite, marge, margePetite);
        tr.addView(newTextView);
        newTextView = new NewTextView(Controller);
        newTextView.setText("Vers");
        newTextView.setPadding(marge, margePetite, marge, margePetite);
        tr.addView(newTextView);
        tr.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_0));
        tbl.addView(tr);
        
        // Sized from the project's cable list, so it holds one slot per table row built below.
        CheckBoxCable = new NewCheckBox[database.projet.getProjetCables().length];
        int bgOdd = Controller.getResources().getColor(R.color.bgColor_1);
        int bgEven = Controller.getResources().getColor(R.color.bgColor_2);
        int index = 0;
        for (ProjetCable projetCable: database.projet.getProjetCables()) {
            tr = new TableRow(Controller);

            LinearLayout layout = new LinearLayout(Controller);
            layout.setGravity(Gravity.CENTER);
            // Each checkbox sits in a centred LinearLayout so it stays in the middle of its cell
            // instead of the cell's left edge.
            CheckBoxCable[index] = (NewCheckBox)Controller.getLayoutInflater().inflate(R.layout.new_checkbox, null);
            layout.addView(CheckBoxCable[index]);
            tr.addView(layout, tblRowparams);

            newTextView = new NewTextView(Controller);
            newTextView.setText(projetCable.Numero);
            newTextView.setPadding(marge, margePetite, marge, margePetite);
            tr.addView(newTextView);
            newTextView = new NewTextView(Controller);
            newTextView.setText(projetCable.getProjetTypeCable().Nom);
            newTextView.setPadding(marge, margePetite, marge, margePetite);
            tr.addView(newTextView);
            newTextView = new NewTextView(Controller);
            newTextView.setText(projetCable.De);
            newTextView.setPadding(marge, margePetite, marge, margePetite);
            tr.addView(newTextView);
            newTextView = new NewTextView(Controller);
            newTextView.setText(projetCable.Vers);
            newTextView.setPadding(marge, margePetite, marge, margePetite);
            tr.addView(newTextView);
            
            // Rows alternate colors, starting with bgColor_1
            tr.setBackgroundColor((index&1)==0 ? bgOdd : bgEven);
            tbl.addView(tr);

            // Pre-ticks the row when this cable's id appears among the record's cables. For
            // example, if the record holds cables with ids 4 and 9, only the rows for ids 4 and 9
            // start checked. The inner loop stops at the first match.
            for (int i = 0; i < EquipementSelected.getProjetCables().length; i++) {
                if (EquipementSelected.getProjetCables()[i].id == projetCable.id) {
                    CheckBoxCable[index].setChecked(true);
                    break;
                }
            }
            index++;
        }
        
        Layout.addView(tbl, params);

        LayoutReleve = new LinearLayout(Controller);
        LayoutReleve.setOrientation(LinearLayout.VERTICAL);
        LayoutReleve.setPadding(margePetite, margePetite, margePetite, margePetite);
        // Starts in the saved state so reopening an edited record shows or hides the survey as it
        // was stored.
        LayoutReleve.setVisibility(EquipementSelected.releve ? View.VISIBLE : View.GONE);
        
        LinearLayout layout = new LinearLayout(Controller);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(0, margePetite, 0, margePetite);

        NewTextView newTextViewSROPM = new NewTextView(Controller);
        newTextViewSROPM.setText("PM/SRO*:");
        newTextViewSROPM.setGravity(Gravity.CENTER_VERTICAL);
        newTextViewSROPM.setPadding(margeGrande, 0, 0, 0);
        layout.addView(newTextViewSROPM);
        EditSroPm = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
        EditSroPm.setText(EquipementSelected.sroPm);
        layout.addView(EditSroPm);

        newTextView = new NewTextView(Controller);
        newTextView.setText("PA/PEC:");
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(newTextView);
        EditPaPec = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
        EditPaPec.setText(EquipementSelected.paPec);
        layout.addView(EditPaPec);
        
        newTextView = new NewTextView(Controller);
        newTextView.setText("Test de continuité:");
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
        layout.addView(newTextView);
        CheckBoxTestContinuite = (NewCheckBox)Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        CheckBoxTestContinuite.setChecked(EquipementSelected.testContinuite);
        // Hides the position row without clearing its text, so the values are still saved by
        // onClickSave.
        CheckBoxTestContinuite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((NewCheckBox)view).isChecked()) {
                    LayoutTestConduite.setVisibility(View.VISIBLE);
                } else {
                    LayoutTestConduite.setVisibility(View.GONE);
                }
            }
        });
        layout.addView(CheckBoxTestContinuite);
        
        LayoutReleve.addView(layout);
        
        // Built as a field so the continuity checkbox listener above can toggle it after this
        // method returns.
        LayoutTestConduite = new LinearLayout(Controller);
        LayoutTestConduite.setOrientation(LinearLayout.HORIZONTAL);
        LayoutTestConduite.setPadding(0, margePetite, 0, margePetite);
        // Follows the stored flag so an existing record reopens with the position fields in the
        // state it was saved.
        LayoutTestConduite.setVisibility(EquipementSelected.testContinuite ? View.VISIBLE : View.GONE);
        
        newTextView = new NewTextView(Controller);
        newTextView.setText("Position tête au PM/SRO:");
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
        newTextView.setPadding(margeGrande, 0, 0, 0);
        LayoutTestConduite.addView(newTextView);
        EditPositionTeteSroPm = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
        EditPositionTeteSroPm.setText(EquipementSelected.positionTeteSroPm);
        LayoutTestConduite.addView(EditPositionTeteSroPm);
        
        newTextView = new NewTextView(Controller);
        newTextView.setText("Position ligne/colonne au PM/SRO:");
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutTestConduite.addView(newTextView);
        EditPositionLigneColonneSroPm = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
        EditPositionLigneColonneSroPm.setText(EquipementSelected.positionLigneColonneSroPm);
        LayoutTestConduite.addView(EditPositionLigneColonneSroPm);

        // Nested in LayoutReleve, so unticking Relevé détaillé also hides this row whatever its
        // own checkbox says.
        LayoutReleve.addView(LayoutTestConduite, params);

        layout = new LinearLayout(Controller);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, margePetite, 0, margePetite);

        newTextView = new NewTextView(Controller);
        newTextView.setText("Commentaire:");
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
        newTextView.setPadding(margeGrande, 0, 0, 0);
        layout.addView(newTextView);
        EditCommentaires = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_textarea, null);
        EditCommentaires.setText(EquipementSelected.commentaires);
        layout.addView(EditCommentaires);
        
        LayoutReleve.addView(layout, params);

        LinearLayout layoutPB = new LinearLayout(Controller);
        layoutPB.setOrientation(LinearLayout.HORIZONTAL);
        layoutPB.setGravity(Gravity.CENTER_HORIZONTAL);

        newTextView = new NewTextView(Controller);
        newTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        newTextView.setTypeface(null, Typeface.BOLD);
        newTextView.setText("PB fermé:");
        // The current field (null on the first build) is passed in so addImgView can copy an
        // already loaded image into the new view.
        ImgViewPhotoPBFerme = addImgView(Equipement.EQUIPEMENT_PHOTOS_PB_FERME, ImgViewPhotoPBFerme, newTextView, layoutPB);
        
        newTextView = new NewTextView(Controller);
        newTextView.setText("PB ouvert:");
        newTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        newTextView.setTypeface(null, Typeface.BOLD);
        ImgViewPhotoPBOuvert = addImgView(Equipement.EQUIPEMENT_PHOTOS_PB_OUVERT, ImgViewPhotoPBOuvert, newTextView, layoutPB);

        LayoutReleve.addView(layoutPB, params);

        layoutPB = new LinearLayout(Controller);
        layoutPB.setOrientation(LinearLayout.HORIZONTAL);
        layoutPB.setGravity(Gravity.CENTER_HORIZONTAL);

        // Each numbered photo pairs an editable label, placed above the image, with its ImgView;
        // photos go two per horizontal row.
        EditLabelPhoto1 = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLabelPhoto1.setText(EquipementSelected.labelPhoto1);
        ImgViewPhoto1 = addImgView(Equipement.EQUIPEMENT_PHOTOS_1, ImgViewPhoto1, EditLabelPhoto1, layoutPB);

        EditLabelPhoto2 = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLabelPhoto2.setText(EquipementSelected.labelPhoto2);
        ImgViewPhoto2 = addImgView(Equipement.EQUIPEMENT_PHOTOS_2, ImgViewPhoto2, EditLabelPhoto2, layoutPB);

        LayoutReleve.addView(layoutPB, params);

        layoutPB = new LinearLayout(Controller);
        layoutPB.setOrientation(LinearLayout.HORIZONTAL);
        layoutPB.setGravity(Gravity.CENTER_HORIZONTAL);

        EditLabelPhoto3 = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLabelPhoto3.setText(EquipementSelected.labelPhoto3);
        ImgViewPhoto3 = addImgView(Equipement.EQUIPEMENT_PHOTOS_3, ImgViewPhoto3, EditLabelPhoto3, layoutPB);

        EditLabelPhoto4 = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLabelPhoto4.setText(EquipementSelected.labelPhoto4);
        ImgViewPhoto4 = addImgView(Equipement.EQUIPEMENT_PHOTOS_4, ImgViewPhoto4, EditLabelPhoto4, layoutPB);

        LayoutReleve.addView(layoutPB, params);

        layoutPB = new LinearLayout(Controller);
        layoutPB.setOrientation(LinearLayout.HORIZONTAL);
        layoutPB.setGravity(Gravity.CENTER_HORIZONTAL);

        EditLabelPhoto5 = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLabelPhoto5.setText(EquipementSelected.labelPhoto5);
        ImgViewPhoto5 = addImgView(Equipement.EQUIPEMENT_PHOTOS_5, ImgViewPhoto5, EditLabelPhoto5, layoutPB);

        EditLabelPhoto6 = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLabelPhoto6.setText(EquipementSelected.labelPhoto6);
        ImgViewPhoto6 = addImgView(Equipement.EQUIPEMENT_PHOTOS_6, ImgViewPhoto6, EditLabelPhoto6, layoutPB);

        LayoutReleve.addView(layoutPB, params);

        layoutPB = new LinearLayout(Controller);
        layoutPB.setOrientation(LinearLayout.HORIZONTAL);
        layoutPB.setGravity(Gravity.CENTER_HORIZONTAL);

        EditLabelPhoto7 = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLabelPhoto7.setText(EquipementSelected.labelPhoto7);
        ImgViewPhoto7 = addImgView(Equipement.EQUIPEMENT_PHOTOS_7, ImgViewPhoto7, EditLabelPhoto7, layoutPB);

        EditLabelPhoto8 = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLabelPhoto8.setText(EquipementSelected.labelPhoto8);
        ImgViewPhoto8 = addImgView(Equipement.EQUIPEMENT_PHOTOS_8, ImgViewPhoto8, EditLabelPhoto8, layoutPB);

        LayoutReleve.addView(layoutPB, params);

        layoutPB = new LinearLayout(Controller);
        layoutPB.setOrientation(LinearLayout.HORIZONTAL);
        layoutPB.setGravity(Gravity.CENTER_HORIZONTAL);

        EditLabelPhoto9 = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLabelPhoto9.setText(EquipementSelected.labelPhoto9);
        ImgViewPhoto9 = addImgView(Equipement.EQUIPEMENT_PHOTOS_9, ImgViewPhoto9, EditLabelPhoto9, layoutPB);

        EditLabelPhoto10 = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLabelPhoto10.setText(EquipementSelected.labelPhoto10);
        ImgViewPhoto10 = addImgView(Equipement.EQUIPEMENT_PHOTOS_10, ImgViewPhoto10, EditLabelPhoto10, layoutPB);

        LayoutReleve.addView(layoutPB, params);
        
        // The whole survey section goes below the cable table, so the required fields above stay
        // visible whatever its state.
        Layout.addView(LayoutReleve, params);

        LinearLayout layoutButton = new LinearLayout(Controller);
        layoutButton.setOrientation(LinearLayout.HORIZONTAL);
        layoutButton.setPadding(0, marge, 0, 0);
        // With a weight sum of 1 and each half weighted 0.5, Retour and Sauvegarder each get half
        // the width, aligned left and right respectively.
        layoutButton.setWeightSum(1.0f);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);

        LinearLayout layoutRetour = new LinearLayout(Controller);
        layoutRetour.setOrientation(LinearLayout.HORIZONTAL);
        layoutRetour.setGravity(Gravity.LEFT| Gravity.CENTER_VERTICAL);
        layoutRetour.setPadding(0, 0, 0, 0);
        NewButton btRetour = (NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button, null);
        btRetour.setText("Retour");
        // Leaves without saving; widget values are only copied into the record by onClickSave.
        btRetour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        layoutRetour.addView(btRetour);
        layoutButton.addView(layoutRetour, layoutParams);

        LinearLayout layoutSave = new LinearLayout(Controller);
        layoutSave.setOrientation(LinearLayout.HORIZONTAL);
        layoutSave.setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        layoutSave.setPadding(0, 0, 0, 0);
        NewButton btSave = (NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button, null);
        btSave.setText("Sauvegarder");
        // Validation and saving happen in onClickSave, which closes the dialog only when every
        // required field is filled.
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickSave();
            }
        });
        layoutSave.addView(btSave);
        layoutButton.addView(layoutSave, layoutParams);
        
        Layout.addView(layoutButton, params);
    }
    
    /**
     * Checks the required fields, then copies every widget into EquipementSelected, rebuilds its
     * cable list from the ticked boxes, appends the record if it is new and closes the dialog. On
     * a failed check nothing is written and the dialog stays open.
     */
    public void onClickSave()
    {
        Database database = Database.getInstance();
        // Name, number and type are always required; PM/SRO is required only while Relevé détaillé
        // is ticked, matching its star that is visible only then.
        if (SpinnerType.getTrueSelectedItemPosition() == -1 ||
            EditNom.getText().length() == 0 || EditNumero.getText().length() == 0 || (CheckBoxReleve.isChecked() && EditSroPm.getText().length() == 0))
        {
            Controller.createDialog("Champs obligatoire !", "Les champs munis d'un * sont obligatoires.");
            return;
        }
        
        // Every field is copied whether or not its section is visible, so hidden survey values are
        // kept on the record.
        EquipementSelected.nom = EditNom.getText().toString();
        EquipementSelected.numero = EditNumero.getText().toString();
        // Assumes the spinner's true position matches the order of
        // database.projet.equipementTypes; the -1 case was already rejected above.
        EquipementSelected.equipementType = database.projet.equipementTypes[SpinnerType.getTrueSelectedItemPosition()];
        EquipementSelected.releve = CheckBoxReleve.isChecked();
        EquipementSelected.sroPm = EditSroPm.getText().toString();
        EquipementSelected.paPec = EditPaPec.getText().toString();
        EquipementSelected.testContinuite = CheckBoxTestContinuite.isChecked();
        EquipementSelected.positionTeteSroPm = EditPositionTeteSroPm.getText().toString();
        EquipementSelected.positionLigneColonneSroPm = EditPositionLigneColonneSroPm.getText().toString();
        EquipementSelected.commentaires = EditCommentaires.getText().toString();
        EquipementSelected.labelPhoto1 = EditLabelPhoto1.getText().toString();
        EquipementSelected.labelPhoto2 = EditLabelPhoto2.getText().toString();
        EquipementSelected.labelPhoto3 = EditLabelPhoto3.getText().toString();
        EquipementSelected.labelPhoto4 = EditLabelPhoto4.getText().toString();
        EquipementSelected.labelPhoto5 = EditLabelPhoto5.getText().toString();
        EquipementSelected.labelPhoto6 = EditLabelPhoto6.getText().toString();
        EquipementSelected.labelPhoto7 = EditLabelPhoto7.getText().toString();
        EquipementSelected.labelPhoto8 = EditLabelPhoto8.getText().toString();
        EquipementSelected.labelPhoto9 = EditLabelPhoto9.getText().toString();
        EquipementSelected.labelPhoto10 = EditLabelPhoto10.getText().toString();
        // A photo is replaced only when its view holds a non-empty base64 string; an empty image
        // leaves the stored value as it was.
        if (ImgViewPhotoPBFerme != null && !ImgViewPhotoPBFerme.getBase64().equals("")) {
            EquipementSelected.photoPBFerme64 = ImgViewPhotoPBFerme.getBase64();
        }
        if (ImgViewPhotoPBOuvert != null && !ImgViewPhotoPBOuvert.getBase64().equals("")) {
            EquipementSelected.photoPBOuvert64 = ImgViewPhotoPBOuvert.getBase64();
        }
        if (ImgViewPhoto1 != null && !ImgViewPhoto1.getBase64().equals("")) {
            EquipementSelected.photo164 = ImgViewPhoto1.getBase64();
        }
        if (ImgViewPhoto2 != null && !ImgViewPhoto2.getBase64().equals("")) {
            EquipementSelected.photo264 = ImgViewPhoto2.getBase64();
        }
        if (ImgViewPhoto3 != null && !ImgViewPhoto3.getBase64().equals("")) {
            EquipementSelected.photo364 = ImgViewPhoto3.getBase64();
        }
        if (ImgViewPhoto4 != null && !ImgViewPhoto4.getBase64().equals("")) {
            EquipementSelected.photo464 = ImgViewPhoto4.getBase64();
        }
        if (ImgViewPhoto5 != null && !ImgViewPhoto5.getBase64().equals("")) {
            EquipementSelected.photo564 = ImgViewPhoto5.getBase64();
        }
        if (ImgViewPhoto6 != null && !ImgViewPhoto6.getBase64().equals("")) {
            EquipementSelected.photo664 = ImgViewPhoto6.getBase64();
        }
        if (ImgViewPhoto7 != null && !ImgViewPhoto7.getBase64().equals("")) {
            EquipementSelected.photo764 = ImgViewPhoto7.getBase64();
        }
        if (ImgViewPhoto8 != null && !ImgViewPhoto8.getBase64().equals("")) {
            EquipementSelected.photo864 = ImgViewPhoto8.getBase64();
        }
        if (ImgViewPhoto9 != null && !ImgViewPhoto9.getBase64().equals("")) {
            EquipementSelected.photo964 = ImgViewPhoto9.getBase64();
        }
        if (ImgViewPhoto10 != null && !ImgViewPhoto10.getBase64().equals("")) {
            EquipementSelected.photo1064 = ImgViewPhoto10.getBase64();
        }

        // First pass only counts ticked boxes so the record's cable array can be allocated at its
        // exact size.
        int count = 0;
        int index = 0;
        for (ProjetCable projetCable: database.projet.getProjetCables()) {
            if (CheckBoxCable[index++].isChecked()) {
                ++count;
            }
        }
        // Replaces the old cable list entirely, so unticking a box removes that cable from the
        // record.
        EquipementSelected.projetCables = new ProjetCable[count];
        index = 0;
        int i = 0;
        for (ProjetCable projetCable: database.projet.getProjetCables()) {
            if (CheckBoxCable[index++].isChecked()) {
                // index has already been incremented, so index-1 is the row of the box just
                // tested. Example: with 5 cables and boxes 0, 2 and 3 ticked, count is 3 and the
                // array becomes cables 0, 2 and 3 in table order.
                EquipementSelected.projetCables[i++] = database.projet.getProjetCables()[index-1];
            }
        }

        // Only a new record is added; an edited one is already the element held in the support's
        // array.
        if (Nouveau) {
            // Grows the array by one, copies the existing entries in order and puts the new record
            // last, so with 3 existing entries it lands at index 3.
            Equipement newEquipements[] = new Equipement[database.support.getEquipements().length+1];
            for (index=0; index<database.support.getEquipements().length; index++) {
                newEquipements[index] = database.support.getEquipements()[index];
            }
            newEquipements[database.support.getEquipements().length] = EquipementSelected;
            database.support.equipements = newEquipements;
        }

        // Closing the dialog triggers the dismiss listener set in show, which refreshes the
        // equipment table.
        dismiss();
    }

    /**
     * Builds a vertical block of caption (or label field) over a fixed-size photo frame, appends
     * it to the given row and returns a fresh ImgView tied to EquipementSelected and the Photo
     * slot constant. The caller stores the result back into the matching field.
     */
    private ImgView addImgView(int Photo, ImgView imgView, View textView, LinearLayout Layout)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margePetite = Function.convertDp2Px(10);
        int marge = Function.convertDp2Px(20);

        LinearLayout layoutPhoto = new LinearLayout(Controller);
        layoutPhoto.setOrientation(LinearLayout.VERTICAL);
        layoutPhoto.setGravity(Gravity.CENTER_HORIZONTAL);
        layoutPhoto.setPadding(margePetite, marge, margePetite, 0);
        layoutPhoto.addView(textView);
        NewRelativeLayout relativeLayout = new NewRelativeLayout(Controller);
        // The frame is fixed at 480 by 360 before conversion by convertDp2Px, a 4:3 box, and the
        // ImgView draws into it.
        layoutPhoto.addView(relativeLayout, Function.convertDp2Px(480), Function.convertDp2Px(360));

        // Carry over the photo already loaded in the previous view, if any
        ImgView newImgView = new ImgView(EquipementShow.Support, relativeLayout, EquipementSelected, Photo);
        // Only a non-empty image is copied, so the first build, where the previous view is null,
        // starts from what the ImgView itself sets up for this slot.
        if (imgView != null && !imgView.getBase64().equals("")) {
            newImgView.base64ToFile(imgView.getBase64(), null, true);
        }
                
        // WRAP_CONTENT lets two photo blocks sit side by side in the horizontal row.
        Layout.addView(layoutPhoto, params);
        
        return newImgView;
    }
    
    /**
     * Must be called after construction and before dismiss, since dismiss uses the Dialog field
     * created here. It puts the title above Layout inside a ScrollView and opens a full-screen
     * dialog; it returns this so it can be chained after the constructor.
     */
    public EquipementForm show(String title)
    {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int marge = Function.convertDp2Px(20);
        
        NewTextView newTextView = new NewTextView(Controller);
        newTextView.setText(title);
        newTextView.setTextColor(Controller.getResources().getColor(R.color.white));
        newTextView.setBackgroundResource(R.drawable.title_background);
        newTextView.setPadding(marge, marge, marge, marge);

        LinearLayout layout = new LinearLayout(Controller);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Letting the container take focus, including in touch mode, keeps the first text field
        // from being the one focused when the dialog opens.
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);
        layout.addView(newTextView, params);
        layout.addView(Layout, params);
        
        ScrollView scroll = new ScrollView(Controller);
        scroll.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor));
        scroll.addView(layout, params);
        
        // FEATURE_NO_TITLE must be requested before setContentView, otherwise the window feature
        // request fails at runtime.
        Dialog = new Dialog(Controller);
        Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog.setContentView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        Dialog.getWindow().setAttributes(lp);
        // Keeps the on-screen keyboard closed when the dialog opens; it appears only when the user
        // taps a field.
        Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Runs on every close, whether from Retour, a successful save or the system back action,
        // so the table behind is refreshed even when nothing changed.
        Dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EquipementShow.refreshTableau();
            }
        });
        
        // Window attributes are applied before show so the dialog opens full screen at once.
        Dialog.show();
        
        return this;
    }

    /**
     * Depends on show having created Dialog; it returns this for chaining, and closing fires the
     * refresh listener set in show.
     */
    public EquipementForm dismiss()
    {
        Dialog.dismiss();
        
        return this;
    }
}
