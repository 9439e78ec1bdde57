/*
 * Builds, inside the support form's equipment layout, a titled table of the equipment held by the
 * current support in the Database singleton, and handles add, edit and delete on it.
 * refreshTableau rebuilds every view from the data each time it runs: the constructor calls it
 * once, and onClickDelete calls it again after changing the array. Rows belonging to the open
 * project are touchable, and a touch opens a menu whose choices pass the row index to
 * onClickUpdate or onClickDelete. The New button appears only when a project is open and leads to
 * onClickNew, and both forms receive this object.
 */
package lib.equipement;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;

import lib.database.Database;
import lib.database.Equipement;
import lib.database.ProjetCable;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewTextView;

import utils.Function;

public class EquipementShow
{
    //Attributs
    public SupportFormActivity Support;
    public ControllerActivity Controller;



    //Initialiseurs
    public EquipementShow(SupportFormActivity Controller)
    {
        this.Support = Controller;
        // Taken from the activity before refreshTableau runs, because every view built there uses
        // Controller as its context.
        this.Controller = Support.Controller;
        refreshTableau();
    }


    //Créer une Table qui listera tous les équipements sur le support.
    public void refreshTableau()
    {
        //Initialisation des variables
        Database instance = Database.getInstance();
        // Pixel sizes are converted from dp once: 10 for cell padding, 20 for block padding and 50
        // for the title indent.
        int Marge = Function.convertDp2Px(10);
        int MargeBtn = Function.convertDp2Px(20);
        int Indent = Function.convertDp2Px(50);
        LinearLayout.LayoutParams fullParamLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams autoParamLL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);



        //On vide le Layout qui va accueillir la liste des équipements.
        Support.EquipementLinearLayout.removeAllViews();



        //Création d'une linearLayout qui accueillera deux autres linearLayout. La premiere aura le texte et la deuxieme les boutons d'action.
        LinearLayout Bloc = new LinearLayout(Controller);
        Bloc.setOrientation(LinearLayout.VERTICAL);
        Bloc.setPadding(MargeBtn,MargeBtn,MargeBtn,MargeBtn);
        {
            //Cela sera le corps de ce menu. Il y aura deux colonnes. La premiere colonne sera le texte du titre centrée verticalement.
            // La deuxieme colonne sera le bouton ajout à droite verticalement.
            LinearLayout Corps = new LinearLayout(Controller);
            Corps.setOrientation(LinearLayout.HORIZONTAL);
            Corps.setWeightSum(1.0f);
            Corps.setPadding(0,MargeBtn,0,MargeBtn);
            {
                //Dans une linearLayout, on lui créera une nouvelle linearLayout qui contiendra le titre.
                // Et créera un bouton à droite qui servira à ajouter un équipement.
                LinearLayout Column1 = new LinearLayout(Controller);
                Column1.setOrientation(LinearLayout.HORIZONTAL);
                Column1.setGravity(Gravity.LEFT);
                {
                    NewTextView Titre = new NewTextView(Controller);
                    Titre.setText("Liste des équipements");
                    Titre.setTextSize(TypedValue.COMPLEX_UNIT_PX, Function.convertDp2Px(23));
                    Titre.setPadding(Indent,0,0,0);
                    Titre.setTypeface(null, Typeface.BOLD);
                    Column1.addView(Titre, autoParamLL);
                }
                // With the weightSum of 1.0 set on Corps, this 0.7 weight and the 0.3 weight of
                // the button column split the header width 70/30.
                Corps.addView(Column1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.7f));


                LinearLayout Column2 = new LinearLayout(Controller);
                Column2.setOrientation(LinearLayout.HORIZONTAL);
                Column2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // The New button exists only when a project is open, which is what lets onClickNew
                // read instance.projet without a null check.
                if(instance.projet != null)
                {
                    // Inflated from a layout and cast to NewButton, so the root of the new_button
                    // layout must be a NewButton or the cast throws.
                    NewButton Ajouter = (NewButton)Controller.getLayoutInflater().inflate(R.layout.new_button, null);
                    Ajouter.setText("Nouveau");
                    Ajouter.setOnClickListener(new View.OnClickListener()
                              {
                                  @Override
                                  public void onClick(View v)
                                  {onClickNew();}
                              }
                    );
                    Column2.addView(Ajouter);
                }
                Corps.addView(Column2, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.3f));
            }
            Bloc.addView(Corps, fullParamLL);



            //Construction de la table qui listera les équipements.
            TableLayout linearTable = new TableLayout(Controller);
            //Création de la ligne des attributs.
            TableRow row = new TableRow(Controller);
            {

                NewTextView textView = new NewTextView(Controller);
                textView.setText("Nom");
                textView.setPadding(Marge, Marge, Marge, Marge);
                row.addView(textView);

                textView = new NewTextView(Controller);
                textView.setText("Type");
                textView.setPadding(Marge, Marge, Marge, Marge);
                row.addView(textView);

                textView = new NewTextView(Controller);
                textView.setText("Utilisé pour les câbles :");
                textView.setPadding(Marge, Marge, Marge, Marge);
                row.addView(textView);

                // The header row gets bgColor_0, distinct from the two colours that alternate on
                // data rows.
                row.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_0));
            }
            linearTable.addView(row);




            //On change l'arrière plan à chaque ligne pour que ce soit plus lisible.
            int color = Controller.getResources().getColor(R.color.bgColor_1);
            int colorAlt = Controller.getResources().getColor(R.color.bgColor_2);
            // The loop index becomes the row's identity: it is handed to the touch handler and
            // later to update or delete as a position in getEquipements(), so the table order must
            // match the array order.
            for(int i = 0; i < instance.support.getEquipements().length; i++)
            {
                Equipement k = instance.support.getEquipements()[i];
                // A row is editable only when a project is open and the equipment's project has
                // the same id; other rows are greyed and get no touch listener, so they cannot be
                // edited or deleted from here.
                boolean isModifiable = (instance.projet != null && instance.projet.id == k.getProjet().id);

                //On va afficher la liste des équipements.
                row = new TableRow(Controller);
                {
                    NewTextView LibAttr = new NewTextView(Controller);
                    LibAttr.setText(k.nom);
                    LibAttr.setPadding(Marge, Marge, Marge, Marge);
                    if(!isModifiable)
                        LibAttr.setTextColor(0xFF777777);
                    row.addView(LibAttr);



                    NewTextView LibType = new NewTextView(Controller);
                    LibType.setText(k.getEquipementType().Nom);
                    LibType.setPadding(Marge, Marge, Marge, Marge);
                    if(!isModifiable)
                        LibType.setTextColor(0xFF777777);
                    row.addView(LibType);



                    // One line per cable, joined with newlines: two cables give two lines of the
                    // form N°<Numero>, câble <type> de <De> vers <Vers>, and an equipment with no
                    // cables leaves the cell empty.
                    String txt = "";
                    ProjetCable[] cables = k.getProjetCables();
                    for(int j = 0; j < k.getProjetCables().length; j++)
                    {
                        if(j != 0)
                            txt +="\n";
                        ProjetCable cable = cables[j];
                        txt += "N°" + cable.Numero + ", câble " + cable.getProjetTypeCable().Nom + " de " +cable.De+ " vers " + cable.Vers;
                    }
                    NewTextView LibNbCables = new NewTextView(Controller);
                    LibNbCables.setText(txt);
                    LibNbCables.setPadding(Marge, Marge, Marge,Marge);
                    if(!isModifiable)
                        LibNbCables.setTextColor(0xFF777777);
                    row.addView(LibNbCables);



                    row.setBackgroundColor(color);
                    if(isModifiable)
                    {
                        // Copied to a final local so the anonymous listener captures this row's
                        // index.
                        final int finalI = i;
                        row.setOnTouchListener(new View.OnTouchListener() {

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return onTouchEquipement(finalI, v, event);
                            }
                        });
                    }
                }
                linearTable.addView(row);

                // Swapping the two colours makes rows alternate: row 0 gets bgColor_1, row 1
                // bgColor_2, row 2 bgColor_1 again. onTouchEquipement relies on this parity to
                // restore a row's colour.
                int tmp = color;
                color = colorAlt;
                colorAlt = tmp;
            }
            // Stretching lets the three columns share the full table width.
            linearTable.setStretchAllColumns(true);
            Bloc.addView(linearTable, fullParamLL);
        }
        // The layout was emptied at the start of the method, so each call replaces the previous
        // block instead of stacking a second one.
        Support.EquipementLinearLayout.addView(Bloc, fullParamLL);
    }




    public void onClickNew()
    {
        Database instance = Database.getInstance();
        // instance.projet is non-null here because the button that calls this is only created when
        // a project is open.
        new EquipementForm(this).show("Nouvel équipement - Support :" + instance.support.toString() + " - Projet : " + instance.projet.toString());
    }

    public boolean onTouchEquipement(final int i, View v, MotionEvent event)
    {
        switch(event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // A pressed row is highlighted with bgColor_3 until release or cancel restores its
                // colour.
                v.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_3));
                break;

            // Release opens a two-item menu; each choice captures the row index i for the matching
            // action.
            case MotionEvent.ACTION_UP: {

                ListingView menu = new ListingView(Controller);
                menu.addItem("Modifier l'équipement", android.R.drawable.ic_menu_edit, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onClickUpdate(i);
                    }
                });
                menu.addItem("Supprimer l'équipement", android.R.drawable.ic_menu_delete, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onClickDelete(i);
                    }
                });
                menu.show("Quelle opération voulez vous effectuer?");
            }
            //On remet la couleur d'origine de la ligne (suite du cas ACTION_UP).
            case MotionEvent.ACTION_CANCEL:
                // Parity of i mirrors the colour swap in refreshTableau: index 4 gets bgColor_1
                // back, index 3 gets bgColor_2.
                if(i % 2 == 0)
                    v.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_1));
                else
                    v.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_2));
                break;

            case MotionEvent.ACTION_MOVE:
                break;
        }
        // Consuming every event keeps the rest of the gesture, including ACTION_UP, coming to this
        // row.
        return true;
    }

    public void onClickDelete(int i)
    {
        Controller.clearFocus();
        Database instance = Database.getInstance();
        // Copies every equipment except index i into an array one shorter; with 3 items and i = 1,
        // ks receives items 0 and 2 at x = 0 and x = 1.
        Equipement[] ks = new Equipement[instance.support.getEquipements().length - 1];
        int x = 0;
        for(int j = 0; j < instance.support.getEquipements().length; j++)
        {
            if(j != i)
            {
                ks[x] = instance.support.getEquipements()[j];
                x++;
            }
        }
        // The support's array is replaced, then the table is rebuilt so row indices and listeners
        // match the new positions.
        instance.support.equipements = ks;
        refreshTableau();

    }

    public void onClickUpdate(int i)
    {
        Database instance = Database.getInstance();
        // Reachable only from editable rows, which exist only when a project is open, so
        // instance.projet is set here; the index i tells the form which equipment to edit.
        new EquipementForm(this, i).show("Modification équipement - Support :" + instance.support.toString() + " - Projet : " + instance.projet.toString());
    }
}
