/*
 * Builds and drives the Android form for one aerien of the current support, reading and writing
 * its nappes through the shared Database singleton. The constructor lays out a liaison row, a row
 * for length, angle and two flags, and a table area, then registers the form as a tab keyed by
 * Numero+100. It ends by calling RefreshTableau and RefreshLiaison. RefreshTableau splits the
 * table area between the first three nappes (RefreshEnedisTableau) and the last three
 * (RefreshFTTableau). Edits write straight into every nappe's NappeDetail, and the remaining
 * methods open dialogs or sub-forms that call back into this object.
 */
package lib.aerien;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;

import lib.database.Aerien;
import lib.database.AerienBalType;
import lib.database.CableNappe;
import lib.database.Database;
import lib.database.Nappe;
import lib.database.NappeDetail;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewTextView;
import lib.recuperation.RecuperationFormAerien;
import lib.reservation.ReservationForm;

import utils.Function;

/**
 * Each instance is tied to one aerien through Position, an index into
 * database.support.getAeriens(). Every listener re-reads that array at event time rather than
 * caching the Aerien, so it follows later changes to Position or to the nappes array.
 */
public class AerienForm {
  public ControllerActivity     Controller;
  public SupportFormActivity    Support;
  /**
   * Index of this aerien in the support's aerien array. ChangeNom(int) keeps it equal to Numero-1.
   */
  public int                    Position;
  public LinearLayout           Layout;
  public LinearLayout           LayoutTableau;
  public LinearLayout           LayoutEnedisTableau;
  public LinearLayout           LayoutFTTableau;
  public NewEditText            EditLongueur;
  /**
   * Typed as TextView because the constructor stores either an editable NewEditText or a read-only
   * NewTextView here, depending on whether the aerien has linked supports.
   */
  public TextView               EditAngle;
  /**
   * Stays null unless the support type id is 3 or 4, so RefreshLiaison checks for null before
   * using it.
   */
  public NewCheckBox            CheckBoxTraverseeRoute;
  public NewCheckBox            CheckBoxReleveFleches;
  /**
   * Container that RefreshLiaison empties and refills with either a link to the connected aerien
   * or an editable liaison field.
   */
  public LinearLayout           TextLiaison;
//-----------------------------------------------------------------------------------------------------------------------------

  public AerienForm(SupportFormActivity support, int position) {
    // Only read during construction; the listeners below fetch Database.getInstance() again when
    // they fire.
    Database database = Database.getInstance();
    Support        = support;
    Controller     = Support.Controller;
    Position       = position;
    int padding1   = Function.convertDp2Px( 5);
    int padding2   = Function.convertDp2Px(10);
    int padding3   = Function.convertDp2Px(20);
    LinearLayout.LayoutParams layoutFill = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    LinearLayout.LayoutParams layoutWrap = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    // Layout
      Layout = new LinearLayout(Controller);
      Layout.setOrientation(LinearLayout.VERTICAL);
      Layout.setPadding(padding3, padding3, padding3, padding3);
      // Liaison
        LinearLayout layoutLiaison = new LinearLayout(Controller);
        layoutLiaison.setOrientation(LinearLayout.HORIZONTAL);
        layoutLiaison.setGravity(Gravity.CENTER_VERTICAL);
        layoutLiaison.setPadding(0, 0, 0, padding3);
        NewTextView newTextView;
        newTextView = new NewTextView(Controller);
        newTextView.setText("Liaison:");
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
        
        layoutLiaison.addView(newTextView, layoutWrap);
          TextLiaison = new LinearLayout(Controller);
          TextLiaison.setPadding(padding2, 0, padding3, 0);
        layoutLiaison.addView(TextLiaison, layoutWrap);
      // The three action buttons exist only when a project is loaded. ReservationNappe and the
      // cable buttons rely on the same check before using database.projet.
      if(database.projet != null) {
        NewButton newButton;
        newButton = (NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
        newButton.setText("Récupération Auto");
        newButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) { RecuperationAerien(); }
        });
      layoutLiaison.addView(newButton);
        newButton = (NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
        newButton.setText("Réinitialiser l'aérien");
        newButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) { ResetAerien(); }
        });
      layoutLiaison.addView(newButton);
        newButton = (NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button, null);
        newButton.setText("Supprimer l'aérien");
        newButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) { DeleteAerien(); }
        });
      layoutLiaison.addView(newButton);
      }
    Layout.addView(layoutLiaison, layoutFill);
      LinearLayout linearLayoutInfos = new LinearLayout(Controller);
      linearLayoutInfos.setOrientation(LinearLayout.HORIZONTAL);
      linearLayoutInfos.setGravity(Gravity.CENTER_VERTICAL);
      // Longueur
        newTextView = new NewTextView(Controller);
        newTextView.setText("Longueur:");
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
      linearLayoutInfos.addView(newTextView, layoutWrap);
        EditLongueur = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
        EditLongueur.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // hasFocus is not tested, so this runs both when the field gains focus and when it loses
        // it. Each time it copies the current text into every nappe.
        EditLongueur.setOnFocusChangeListener(new View.OnFocusChangeListener() { public void onFocusChange(View v, boolean hasFocus) { 
          Database database = Database.getInstance();
          NewEditText newEdit = (NewEditText) v; 
          Editable    value = newEdit.getText();
          double      longueur = 0f;
          // An empty field or text that Double.parseDouble rejects leaves longueur at 0, so
          // clearing the field or typing "1,5" stores 0 in every nappe.
          if(value.length()>0) { try { longueur = Double.parseDouble(value.toString()); } catch(NumberFormatException e) { }; }
          // The same length is written to every nappe of the aerien, which is why RefreshLiaison
          // can read it back from nappes[0] alone.
          for(int i=0; i<database.support.getAeriens()[Position].getNappes().length; i++) database.support.getAeriens()[Position].getNappes()[i].getNappeDetail().Longueur = longueur;
        }});
      linearLayoutInfos.addView(EditLongueur);
        newTextView = new NewTextView(Controller);
        newTextView.setText("m");
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
        newTextView.setPadding(0, 0, padding3, 0);
      linearLayoutInfos.addView(newTextView, layoutWrap);
      // Angle
        newTextView = new NewTextView(Controller);
        newTextView.setText("Angle:");
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
      linearLayoutInfos.addView(newTextView, layoutWrap);
      // The angle is editable only when the aerien has no linked supports; otherwise a plain text
      // view shows the value and nothing writes it from here.
      if(database.support.getAeriens()[Position].getSupportsLies().length==0) {
        NewEditText newEdit;
          newEdit = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text, null);
          newEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
          newEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() { public void onFocusChange(View v, boolean hasFocus) { 
            NewEditText newEdit = (NewEditText) v; 
            Editable    value = newEdit.getText();
            int         angle = 0;
            // Parsed as a base-10 integer, so a decimal such as "12.5" fails to parse and the
            // stored angle falls back to gradToDeg(0).
            if(value.length()>0) { try { angle = Integer.parseInt(value.toString(), 10); } catch(NumberFormatException e) { }; }
            // The model keeps the angle as whatever gradToDeg returns, while the screen shows
            // degToGrad of it. changeAngle then pushes the new value to the text, the compass view
            // and the pole orientation.
            Database.getInstance().support.getAeriens()[Position].Angle = Function.gradToDeg(angle);
            changeAngle();
          }});
        linearLayoutInfos.addView(newEdit);
          newTextView = new NewTextView(Controller);
          newTextView.setText("Gr.");
          newTextView.setGravity(Gravity.CENTER_VERTICAL);
          newTextView.setPadding(0, 0, padding3, 0);
        linearLayoutInfos.addView(newTextView, layoutWrap);
        // Stored only after the listener is attached. The listener never reads EditAngle itself;
        // only changeAngle does, through the field.
        EditAngle = newEdit; 
      }
      else {
        // Read-only angle when the aerien is linked to other supports
        newTextView = new NewTextView(Controller);
        newTextView.setGravity(Gravity.CENTER_VERTICAL);
        newTextView.setPadding(padding2, 0, padding1, 0);
      linearLayoutInfos.addView(newTextView, layoutWrap);
        EditAngle = newTextView; 
          newTextView = new NewTextView(Controller);
          newTextView.setText("Gr.");
          newTextView.setGravity(Gravity.CENTER_VERTICAL);
          newTextView.setPadding(0, 0, padding3, 0);
        linearLayoutInfos.addView(newTextView, layoutWrap);
      }
      // The road-crossing and deflection-survey check boxes are built only for support type ids 3
      // and 4. For other types both fields remain null.
      if(database.support.getSupportType().id==3 || database.support.getSupportType().id==4) {
          newTextView = new NewTextView(Controller);
          newTextView.setText("Traversée route:");
          newTextView.setGravity(Gravity.CENTER_VERTICAL);
        linearLayoutInfos.addView(newTextView, layoutWrap);
          CheckBoxTraverseeRoute = (NewCheckBox)Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
          CheckBoxTraverseeRoute.setOnClickListener(new OnClickListener() {
            public void onClick(View view) { 
              Database database = Database.getInstance();
              NewCheckBox ncb = (NewCheckBox)view;
              // Check state maps to 1 or 0, and RefreshLiaison turns it back with
              // TraverseeRoute==1.
              int   traverseeRoute = ncb.isChecked()? 1 : 0;
              // Written to every nappe, like the length, so nappes[0] represents them all when the
              // form is refreshed.
              for(int i=0; i<database.support.getAeriens()[Position].getNappes().length; i++) database.support.getAeriens()[Position].getNappes()[i].getNappeDetail().TraverseeRoute = traverseeRoute;
            }
          });
        linearLayoutInfos.addView(CheckBoxTraverseeRoute);
        // Relevé fleches
          newTextView = new NewTextView(Controller);
          newTextView.setText("Relevé de flèches:");
          newTextView.setGravity(Gravity.CENTER_VERTICAL);
        linearLayoutInfos.addView(newTextView, layoutWrap);
          CheckBoxReleveFleches = (NewCheckBox)Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
          CheckBoxReleveFleches.setOnClickListener(new OnClickListener() {
          public void onClick(View view) { 
            Database database = Database.getInstance();
            NewCheckBox ncb = (NewCheckBox)view;
            int   releveFleches = ncb.isChecked()? 1 : 0;
            // Same pattern as the road-crossing box: 1 when checked, 0 otherwise, copied to every
            // nappe.
            for(int i=0; i<database.support.getAeriens()[Position].getNappes().length; i++) database.support.getAeriens()[Position].getNappes()[i].getNappeDetail().ReleveFleches = releveFleches;
          }
        });
        linearLayoutInfos.addView(CheckBoxReleveFleches);
      }
    Layout.addView(linearLayoutInfos, layoutFill);
      // Holder that RefreshTableau empties and refills on each refresh. It must exist before
      // RefreshTableau is called at the end of this constructor.
      LayoutTableau = new LinearLayout(Controller);
      LayoutTableau.setOrientation(LinearLayout.HORIZONTAL);
      LayoutTableau.setGravity(Gravity.TOP);
      LayoutTableau.setPadding(0, padding3, 0, 0);
    Layout.addView(LayoutTableau, layoutFill);
    // The tab id is Numero+100, for example 102 for Numero 2. ChangeNom and RefreshOngletNom find
    // the tab again with the same offset.
    Support.Onglets.addOnglet(database.support.getAeriens()[Position].Numero+100, database.support.getAeriens()[Position].toString(database.support), Layout);
    Support.MasqueLinearLayout.addView(Layout, layoutFill);
    // Both refreshes run last because they use LayoutTableau, EditLongueur, EditAngle, TextLiaison
    // and the optional check boxes, all of which are created above.
    RefreshTableau();
    RefreshLiaison();
  }
//-----------------------------------------------------------------------------------------------------------------------------

  public void RefreshTableau() { 
    Database database = Database.getInstance();
      int padding3  = Function.convertDp2Px(20);
    LinearLayout.LayoutParams layoutFill   = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    // One weighted params object is shared by both side-by-side tables, giving each half of the
    // width when both are shown.
    LinearLayout.LayoutParams layoutWeight = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
    // The two table containers are recreated on every call, so RefreshFTTableau and
    // RefreshEnedisTableau always fill fresh layouts.
    LayoutTableau.removeAllViews();
    
      LayoutEnedisTableau = new LinearLayout(Controller);
      LayoutEnedisTableau.setPadding(0, 0, padding3, 0);
      LayoutEnedisTableau.setOrientation(LinearLayout.VERTICAL);
      LayoutFTTableau = new LinearLayout(Controller);
      LayoutFTTableau.setPadding(0, 0, 0, 0);
      LayoutFTTableau.setOrientation(LinearLayout.VERTICAL);
    // When this condition holds, only the FT container is attached, at full width. It holds for
    // type ids 2 and 5, and for types 3 and 4 when nappes[0]'s first linked nappe sits on a
    // support of type 2 or 5. Short-circuit evaluation means getNappesLiees()[0] is read only
    // after the length check passes.
    if(database.support.getSupportType().id==2 
    || database.support.getSupportType().id==5 
    || ((database.support.getSupportType().id==3 || database.support.getSupportType().id==4) 
      && database.support.getAeriens()[Position].getNappes()[0].getNappeDetail().getNappesLiees().length>0 
      && (database.support.getAeriens()[Position].getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().getSupportType().id==2
       || database.support.getAeriens()[Position].getNappes()[0].getNappeDetail().getNappesLiees()[0].getAerien().getSupport().getSupportType().id==5))) {
      LayoutTableau.addView(LayoutFTTableau, layoutFill);
      }
    else {
      // In every other case the two containers sit side by side, with the Enedis one first.
      LayoutTableau.addView(LayoutEnedisTableau, layoutWeight);
      LayoutTableau.addView(LayoutFTTableau, layoutWeight);
    }
    // Both tables are rebuilt even when the Enedis container is not attached, so its content
    // exists but is not displayed.
    RefreshFTTableau();
    RefreshEnedisTableau();
  }
//-----------------------------------------------------------------------------------------------------------------------------

  public void RefreshFTTableau() { 
    int        cableIndex;
    TableLayout celluleTableau = null;
    LayoutFTTableau.removeAllViews();
    Database database = Database.getInstance();
    Nappe                 nappe;
    // Declaration
      int padding1 = Function.convertDp2Px( 5);
      int padding2 = Function.convertDp2Px(10);
      int padding3 = Function.convertDp2Px(20);
      int textSize = Function.convertDp2Px(23);
      LinearLayout.LayoutParams layoutFill   = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
      LinearLayout.LayoutParams layoutFillM  = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
      layoutFillM.setMargins(0, 0, 0, padding3);
      LinearLayout.LayoutParams layoutWrap   = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
      // Three background colours, built once per call: header, then two row colours that the cable
      // loop swaps. Because the array outlives each nappe, the alternation carries on from one
      // nappe's table into the next.
      int Color[] = { Controller.getResources().getColor(R.color.bgColor_0), Controller.getResources().getColor(R.color.bgColor_1), Controller.getResources().getColor(R.color.bgColor_2) };
    // Boucle liste
      for(int i=3; i<6; i++) {
        nappe = database.support.getAeriens()[Position].getNappes()[i];
      // Since && binds tighter than ||, the first line means "type id is none of 3, 4, 5". For
      // those types every nappe is shown. For types 3, 4 and 5 a nappe appears only if it has
      // cables, a non-zero getTraverseAPoser count for its nom id, or reservations. For example,
      // an empty nappe on a type 3 support is skipped.
      if(database.support.getSupportType().id!=3 && database.support.getSupportType().id!=4 && database.support.getSupportType().id!=5
      || nappe.getNappeDetail().getCables().length>0 
      ||                                          database.support.getTraverseAPoser(nappe.getNappeDetail().getNappeNom().id)!=0
      || nappe.getNappeDetail().getReservations().length>0
      ) {
      // Nappe
        LinearLayout nappeLayout = new LinearLayout(Controller);
        nappeLayout.setOrientation(LinearLayout.VERTICAL);
        // On a type 2 support with PoteauRehausse at 0, the nappe whose nom id is 3 is still drawn
        // but at half opacity.
        if(database.support.getSupportType().id==2 && database.support.PoteauRehausse==0 && nappe.getNappeDetail().getNappeNom().id==3) nappeLayout.setAlpha((float) 0.5);
        // Titre
          LinearLayout layoutTitre = new LinearLayout(Controller);
          layoutTitre.setOrientation(LinearLayout.HORIZONTAL);
          layoutTitre.setWeightSum((float)1.0);
          layoutTitre.setGravity(Gravity.CENTER_VERTICAL);
          layoutTitre.setPadding(padding2, padding2, padding2, padding2);
          // Reserved nappes get a coloured title bar.
          if(nappe.getNappeDetail().getReservations().length>0)layoutTitre.setBackgroundColor(0xff50B0D0);
            NewTextView newTextView;
            LinearLayout newLayout = new LinearLayout(Controller);
          
              newTextView = new NewTextView(Controller);
              // The title uses a different label field per support type id. For ids outside 2 to 5
              // no case matches and the title text stays empty.
              switch(database.support.getSupportType().id) {
                case( 2): newTextView.setText(                                                                nappe.getNappeDetail().getNappeNom().nom ); break;
                case( 3): newTextView.setText(                                                                nappe.getNappeDetail().getNappeNom().nomEnedis ); break;
                case( 4): newTextView.setText(                                                                nappe.getNappeDetail().getNappeNom().nomEnedis ); break;
                case( 5): newTextView.setText(                                                                nappe.getNappeDetail().getNappeNom().nomBal    ); break;
              }
              newTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
              newTextView.setPadding(padding3, 0, 0, 0);
              newTextView.setGravity(Gravity.CENTER_VERTICAL);
              newTextView.setTypeface(null, Typeface.BOLD);
            newLayout.addView(newTextView, layoutWrap);
          layoutTitre.addView(newLayout, layoutWrap);
            LinearLayout layout = new LinearLayout(Controller);
            layout.setGravity(Gravity.RIGHT);
          
        	  if(database.projet != null) {
              NewButton newButtont;        
              newButtont = (NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button, null);
              newButtont.setText("Réserver");
              // The loop index is copied into a final local so each button's listener reserves its
              // own nappe, not the value i has when the loop ends.
              final int iteration = i;
              newButtont.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) { ReservationNappe(iteration); }
              });
            layout.addView(newButtont);
        	  }          
          layoutTitre.addView(layout, layoutFill);
        nappeLayout.addView(layoutTitre, layoutFill);
        // Cables
          celluleTableau = new TableLayout(Controller);
          TableRow ligneCelluleTableau = new TableRow(Controller);
            NewTextView newTextViewTsabRow;
            newTextViewTsabRow = new NewTextView(Controller);
            newTextViewTsabRow.setText("Câble");
            newTextViewTsabRow.setPadding(padding1, padding1, padding1, padding1);
          ligneCelluleTableau.addView(newTextViewTsabRow);
            newTextViewTsabRow = new NewTextView(Controller);
            newTextViewTsabRow.setText("Opérateur");
            newTextViewTsabRow.setPadding(padding1, padding1, padding1, padding1);
          ligneCelluleTableau.addView(newTextViewTsabRow);
        ligneCelluleTableau.setBackgroundColor(Color[0]);
        celluleTableau.addView(ligneCelluleTableau);
          // One row per cable, giving its type name and operator name.
          for(cableIndex=0; cableIndex<nappe.getNappeDetail().getCables().length; cableIndex++) {
        		CableNappe cn = nappe.getNappeDetail().getCables()[cableIndex];
            ligneCelluleTableau = new TableRow(Controller);
              newTextViewTsabRow = new NewTextView(Controller);
              newTextViewTsabRow.setText(cn.getTypeCable().Nom);
              newTextViewTsabRow.setPadding(padding1, padding1, padding1, padding1);
            ligneCelluleTableau.addView(newTextViewTsabRow);
              newTextViewTsabRow = new NewTextView(Controller);
              newTextViewTsabRow.setText(cn.getOperateur().nom);
              newTextViewTsabRow.setPadding(padding1, padding1, padding1, padding1);
            ligneCelluleTableau.addView(newTextViewTsabRow);
          ligneCelluleTableau.setBackgroundColor(Color[1]); 
          celluleTableau.addView(ligneCelluleTableau);
          // Alternate row background colors
          int tmpCouleur = Color[2]; Color[2] = Color[1]; Color[1] = tmpCouleur;
          }
        celluleTableau.setStretchAllColumns(true); 
      nappeLayout.addView(celluleTableau, layoutFillM);
      LayoutFTTableau.addView(nappeLayout, layoutFill);
      }
    }
    // The shared cable-management button is appended below all nappe tables only when a project is
    // loaded.
    if(database.projet != null) {
      LinearLayout newLayout;
      newLayout = new LinearLayout(Controller);
      newLayout.setGravity(Gravity.RIGHT);
      
          NewButton newButton;        
          newButton = (NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button, null);
          newButton.setText("Gérer les câbles");
          newButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { GererCablesFT(); }
        });
      newLayout.addView(newButton);
    LayoutFTTableau.addView(newLayout,layoutFill);
    }
  }
//-----------------------------------------------------------------------------------------------------------------------------

  public void RefreshEnedisTableau() { 
    int        cableIndex;
    TableLayout tableau = null;
    TableRow    tsabRow;
    LayoutEnedisTableau.removeAllViews();
    Database database = Database.getInstance();
    Nappe                 nappe;
    CableNappe            cn;
    // Declaration
      int padding1 = Function.convertDp2Px(5);
      int padding2 = Function.convertDp2Px(10);
      int padding3 = Function.convertDp2Px(20);
      int textSize = Function.convertDp2Px(23);
      LinearLayout.LayoutParams layoutFill   = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
      LinearLayout.LayoutParams layoutFillM  = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT); layoutFillM.setMargins(0, 0, 0, padding3);
      LinearLayout.LayoutParams layoutWrap   = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
      // As in RefreshFTTableau, this array persists across the three nappes, so row colours keep
      // alternating from one table into the next.
      int Color[] = { Controller.getResources().getColor(R.color.bgColor_0), Controller.getResources().getColor(R.color.bgColor_1), Controller.getResources().getColor(R.color.bgColor_2) };
    // Boucle liste
      for(int i=0; i<3; i++) {
      // Nappe
        nappe = database.support.getAeriens()[Position].getNappes()[i];
        LinearLayout nappeLayout = new LinearLayout(Controller);
        nappeLayout.setOrientation(LinearLayout.VERTICAL);
        // Titre
          LinearLayout layoutTitre = new LinearLayout(Controller);
          layoutTitre.setOrientation(LinearLayout.HORIZONTAL);
          layoutTitre.setWeightSum((float)1.0);
          layoutTitre.setGravity(Gravity.CENTER_VERTICAL);
          layoutTitre.setPadding(padding2, padding2, padding2, padding2);
            LinearLayout newLayout = new LinearLayout(Controller);
            NewTextView newTextView = new NewTextView(Controller);
            // Same per-type title choice as in RefreshFTTableau; support type ids outside 2 to 5
            // leave the title blank.
            switch(database.support.getSupportType().id) {
              case( 2): newTextView.setText(                                                                nappe.getNappeDetail().getNappeNom().nom       ); break;
              case( 3): newTextView.setText(                                                                nappe.getNappeDetail().getNappeNom().nomEnedis ); break;
              case( 4): newTextView.setText(                                                                nappe.getNappeDetail().getNappeNom().nomEnedis ); break;
              case( 5): newTextView.setText(                                                                nappe.getNappeDetail().getNappeNom().nomBal    ); break;
            }
            newTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            newTextView.setPadding(padding3, 0, 0, 0);
            newTextView.setGravity(Gravity.CENTER_VERTICAL);
            newTextView.setTypeface(null, Typeface.BOLD);
          newLayout.addView(newTextView, layoutWrap);
        layoutTitre.addView(newLayout, layoutWrap);
      nappeLayout.addView(layoutTitre, layoutFill);
        // Cables
          tableau = new TableLayout(Controller);
            newTextView = new NewTextView(Controller);
            newTextView.setText("Câble");
            newTextView.setPadding(padding1, padding1, padding1, padding1);
          tsabRow = new TableRow(Controller);
          tsabRow.addView(newTextView);
          tsabRow.setBackgroundColor(Color[0]);
        tableau.addView(tsabRow);
          for(cableIndex=0; cableIndex<nappe.getNappeDetail().getCables().length; cableIndex++) {
          cn = nappe.getNappeDetail().getCables()[cableIndex];
          tsabRow = new TableRow(Controller);
            newTextView = new NewTextView(Controller);
          	newTextView.setText(cn.getTypeCable().Nom);
          	newTextView.setPadding(padding1, padding1, padding1, padding1);
          tsabRow.addView(newTextView);
          tsabRow.setBackgroundColor(Color[1]); 
        tableau.addView(tsabRow);
      // Alternate row background colors
      int tmpCouleur = Color[2]; Color[2] = Color[1]; Color[1] = tmpCouleur;
      }
      tableau.setStretchAllColumns(true); 
    nappeLayout.addView(tableau, layoutFillM);
    LayoutEnedisTableau.addView(nappeLayout, layoutFill);
    }
  // The button opens CableEnedisForm and is added only when a project is loaded.
  if(database.projet != null) {
    LinearLayout newLayout;
    newLayout = new LinearLayout(Controller);
    newLayout.setGravity(Gravity.RIGHT);
    
        NewButton newButton;        
        newButton = (NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button, null);
        newButton.setText("Gérer les câbles");
        newButton.setOnClickListener(new OnClickListener() {
          @Override
          public void onClick(View v) { GererCablesEnedis(); }
      });
    newLayout.addView(newButton);
  LayoutEnedisTableau.addView(newLayout,layoutFill);
  }
  }
//----------------------------------------------------------------------------------------------------------------------------
    
  public void RefreshLiaison() {
    Database database = Database.getInstance();
    // Requires at least one nappe. ResetAerien always rebuilds six.
    NappeDetail fibre = database.support.getAeriens()[Position].getNappes()[0].getNappeDetail();
    // A length of 0 leaves the field's existing text untouched instead of showing "0.0".
    if(fibre.Longueur!=0) EditLongueur.setText(String.valueOf(fibre.Longueur));
    // Works for both kinds of EditAngle widget, since setText exists on TextView.
    EditAngle.setText(String.valueOf(Function.degToGrad(database.support.getAeriens()[Position].Angle)));
    if(CheckBoxTraverseeRoute!=null) CheckBoxTraverseeRoute.setChecked(fibre.TraverseeRoute==1);
    if(CheckBoxReleveFleches!=null) CheckBoxReleveFleches.setChecked(fibre.ReleveFleches==1);
    NewTextView newButton;
    // Emptied first so repeated refreshes replace the liaison widget instead of adding another.
    TextLiaison.removeAllViews();
    // A linked aerien shows as a coloured label naming the linked aerien and its support, and
    // clicking it asks to open that support. Otherwise the liaison is free text.
    if(fibre.getNappesLiees().length>0) {
      // Captured as a final local for the click listener below.
      final int idSupport = fibre.getNappesLiees()[0].getAerien().getSupport().id;
      newButton = new NewTextView(Controller);
      newButton.setTextColor(0xff689834);
      newButton.setText(fibre.getNappesLiees()[0].getAerien().toString(fibre.getNappesLiees()[0].getAerien().getSupport())+" "+fibre.getNappesLiees()[0].getAerien().getSupport().toString());
      newButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) { LoadPageSupport(idSupport); }
      });
    TextLiaison.addView(newButton);
    }
    else {
      NewEditText edit = (NewEditText)Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
      edit.setText(fibre.Liaison);
      // As with the length field, the text is copied into every nappe's Liaison on each focus
      // change, whether focus was gained or lost.
      edit.setOnFocusChangeListener(new View.OnFocusChangeListener() { public void onFocusChange(View v, boolean hasFocus) { 
        Database database = Database.getInstance();
      	String liaison = ((NewEditText) v).getText().toString();
        for(Nappe nappe : database.support.getAeriens()[Position].getNappes()) {
         nappe.getNappeDetail().Liaison  = liaison;
        }
      }});
    TextLiaison.addView(edit);
    }
  }
//-----------------------------------------------------------------------------------------------------------------------------
  
  public void ChangeNom(int numero) {
    Database database = Database.getInstance();
    Aerien aerien = database.support.getAeriens()[Position];
    int idPrevious = aerien.Numero;
    aerien.Numero = numero;
    Support.Onglets.ChangeId(idPrevious+100, aerien.Numero+100);
    RefreshOngletNom();
    Position = numero-1;
  }
//----------------------------------------------------------------------------
  
  public void ChangeNom(AerienBalType b) {
    // An empty nom is ignored, so the current balType and tab label stay as they are.
    if(b.nom.equals("")) return;
    Database database = Database.getInstance();
    Aerien aerien = database.support.getAeriens()[Position];
  	aerien.balType = b.nom;
  	
  	RefreshOngletNom();
  }
//----------------------------------------------------------------------------
  
  public void RefreshOngletNom() {
    Database database = Database.getInstance();
    // The same Numero+100 key used when the tab was created and in ChangeNom.
    Support.Onglets.ChangeNom(database.support.getAeriens()[Position].Numero+100, database.support.getAeriens()[Position].toString(database.support));
  }
//-----------------------------------------------------------------------------------------------------------------------------
  
  public void changeAngle() {
    Aerien aerien = Database.getInstance().support.getAeriens()[Position];
    EditAngle.setText(String.valueOf(Function.degToGrad(aerien.Angle)));
    Support.Rosace.UpdateArrowDegres(Position, aerien.Angle, aerien.getSupportsLies().length==0);
    Support.changePoteauOrientation();
  }
//-----------------------------------------------------------------------------------------------------------------------------
  
  public void changeDistance(double distance) {
    Database database = Database.getInstance();
    NappeDetail fibre;
    for(int i=0; i<database.support.getAeriens()[Position].getNappes().length; i++) {
      fibre = database.support.getAeriens()[Position].getNappes()[i].getNappeDetail();
      // Longueur is replaced only if it still equals the last saved distance. For example,
      // Longueur 12 and LongueurSaved 12 with distance 15 gives Longueur 15. If Longueur were 20
      // it would stay 20. The comparison is exact double equality.
      if(fibre.Longueur==fibre.LongueurSaved) fibre.Longueur = distance;
      // Always updated, so the next call compares against this distance.
      fibre.LongueurSaved = distance;
    }
    RefreshLiaison();
  }
//-----------------------------------------------------------------------------------------------------------------------------
  
  public void LoadPageSupport(final int idSupport) {
    ListingView lv = new ListingView(Support.Controller); 
    lv.addItem("OUI", R.drawable.ic_menu_valid, new OnClickListener() { public void onClick(View v) { Support.Controller.loadPage(new lib.controller.Parameter("supports.form.SupportForm","default",new String[]{String.valueOf(idSupport)},"", true)); }});
    lv.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new OnClickListener() { public void onClick(View v) { }});
    lv.show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");
  }
//-----------------------------------------------------------------------------------------------------------------------------
  
  public void RecuperationAerien() {
    // The recovery form receives this object so it can act on this aerien's form.
    RecuperationFormAerien recuperationFormAerien = new RecuperationFormAerien(this);
    recuperationFormAerien.show("Récupération Automatique");
  }
//---------------------------------------------------------------------------------------------------------------------------------------------------
  
  public void ResetAerien() {
    ListingView lv = new ListingView(Controller); 
    lv.addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener() { public void onClick(View view) {
      // Focus is cleared before the nappes array is swapped. The focus listeners above write into
      // whatever array is current when they run.
      Controller.clearFocus();
      // Six fresh ids, each used both as the Nappe id and as its NappeDetail id.
      int idNappeFibre0 = SQLiteHelper.getRandomId();
      int idNappeFibre1 = SQLiteHelper.getRandomId();
      int idNappeCu     = SQLiteHelper.getRandomId();
      int idNappeEP     = SQLiteHelper.getRandomId();
      int idNappeEC     = SQLiteHelper.getRandomId();
      int idNappeTH     = SQLiteHelper.getRandomId();
      Database database = Database.getInstance();
      // A new array replaces the old one, so earlier cables, reservations and links on this aerien
      // are no longer reachable from it.
      database.support.getAeriens()[Position].nappes = new Nappe[6];
	    // Slots 0 to 5 receive nappe noms with ids 6 down to 1, each with empty text fields, zero
	    // numbers and the first entry of poteauNappeArmements. The six slots are what
	    // RefreshEnedisTableau (0 to 2) and RefreshFTTableau (3 to 5) index.
	    database.support.getAeriens()[Position].nappes[0] = new Nappe(idNappeFibre0, new NappeDetail(idNappeFibre0, database.getNappeNomById(6), "", 0, 0d, 0d, 0, 0, ""), database.poteauNappeArmements[0].nom); 
	    database.support.getAeriens()[Position].nappes[1] = new Nappe(idNappeFibre1, new NappeDetail(idNappeFibre1, database.getNappeNomById(5), "", 0, 0d, 0d, 0, 0, ""), database.poteauNappeArmements[0].nom); 
      database.support.getAeriens()[Position].nappes[2] = new Nappe(idNappeCu    , new NappeDetail(idNappeCu    , database.getNappeNomById(4), "", 0, 0d, 0d, 0, 0, ""), database.poteauNappeArmements[0].nom);
      database.support.getAeriens()[Position].nappes[3] = new Nappe(idNappeEP    , new NappeDetail(idNappeEP    , database.getNappeNomById(3), "", 0, 0d, 0d, 0, 0, ""), database.poteauNappeArmements[0].nom); 
      database.support.getAeriens()[Position].nappes[4] = new Nappe(idNappeEC    , new NappeDetail(idNappeEC    , database.getNappeNomById(2), "", 0, 0d, 0d, 0, 0, ""), database.poteauNappeArmements[0].nom); 
      database.support.getAeriens()[Position].nappes[5] = new Nappe(idNappeTH    , new NappeDetail(idNappeTH    , database.getNappeNomById(1), "", 0, 0d, 0d, 0, 0, ""), database.poteauNappeArmements[0].nom); 
      // The tables are redrawn first, then the liaison widgets from the new, zeroed nappes[0].
      RefreshTableau();
      RefreshLiaison();
    }});
    lv.addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener() { public void onClick(View view) { }});
    lv.show("Etes vous sur de vouloir réinitialiser cet aérien ? ");  
  }
//---------------------------------------------------------------------------------------------------------------------------------------------------

  public void DeleteAerien() {
    ListingView lv = new ListingView(Controller); 
    lv.addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener() { public void onClick(View view) {
      // The actual removal is delegated to the parent support form using this form's Position.
      Support.DeleteAerien(Position);
    }});
    lv.addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener() { public void onClick(View view) { }});
    lv.show("Etes vous sur de vouloir supprimer cet aérien ? ");  
  }
//----------------------------------------------------------------------------------------------------------------------------
  
    public void ReservationNappe(int iteration) {
	  Database database = Database.getInstance();
	  Aerien aerien    = database.support.getAeriens()[Position];
	  Nappe  nappe     = aerien.getNappes()[iteration];
	  ReservationForm reservationForm = new ReservationForm(this, nappe);
	  // database.projet is dereferenced for the title. The Réserver button is only created when a
	  // project is loaded.
	  reservationForm.show("Réservation : "+database.support.toString()+" > "+aerien.toString(database.support)+" > "+nappe.toString()+" - "+database.projet.toString());
	}
//-----------------------------------------------------------------------------------------------------------------------------
  
  public void GererCablesFT() {
    // The cable form receives this object so it can refresh these tables when it is done.
    CableFTForm cableFTForm = new CableFTForm(this);
    cableFTForm.show("Gérer les câbles :");
  }
//-----------------------------------------------------------------------------------------------------------------------------
  
  public void GererCablesEnedis() {
    // Counterpart of GererCablesFT for the table of nappes 0 to 2.
    CableEnedisForm cableEnedisForm = new CableEnedisForm(this);
    cableEnedisForm.show("Gérer les câbles :");
  }
//----------------------------------------------------------------------------  
}
