/*
 * Builds and refreshes the editing page for one mask of the support held in the database: a photo
 * area, an optional row of mask settings and action buttons, a graphic area filled by
 * MasqueGraphique, and a table of the mask's alveoles and tubes. The constructor assembles the
 * views and registers the page as a tab and as a photo slot on the SupportFormActivity. It then
 * calls refreshTableau and creates MasqueGraphique last of all. refreshTableau writes occupation
 * percentages, Etat flags and link colours back onto the database objects while it draws the
 * table, so it must run again after any change to cables, reservations or distances. Editing
 * controls appear only when Database.projet is set.
 */
package lib.masque;

import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obveza.fibees.R;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;

import lib.controller.Parameter;
import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.CableAlveole;
import lib.database.CableTube;
import lib.database.Database;
import lib.database.Masque;
import lib.database.MasqueBalType;
import lib.database.MasqueNom;
import lib.database.Operateur;
import lib.database.Reservation;
import lib.database.Tube;
import lib.form.ImgView;
import lib.form.ListingView;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewRelativeLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.recuperation.RecuperationForm;

import utils.Function;

public class MasqueForm
{
    /**
     * Linked masks in the order refreshTableau first meets them. A mask's index plus one is the
     * Couleur value given to alveoles linked to it, and the index is also the position of that
     * mask in LiaisonSpinner. The array is emptied at the start of each refresh.
     */
    public Masque[] LiaisonMasque;
    /**
     * The mask shown on this page, taken from db.support.getMasques() at index Position. Listeners
     * and refreshTableau read and write its fields directly.
     */
    public Masque masque;
    /**
     * Spinner choices for the number of horizontal and vertical cells in the graphic. Each entry
     * is parsed as a base-10 int before it is passed to MasqueGraphique.
     */
    public String[] DimensionGraphiqueX = new String[]{"12", "15", "20", "25", "30"};
    public String[] DimensionGraphiqueY = new String[]{"10", "15", "20", "25", "30"};
    public LinearLayout Layout;
    /**
     * Container that MasqueGraphique draws into. It sits inside a HorizontalScrollView so that
     * wide grids can scroll.
     */
    public LinearLayout LayoutGraphique;
    /**
     * Holds the occupation table and, when links exist, the distance editing bar. refreshTableau
     * clears it and rebuilds both.
     */
    public LinearLayout LayoutTableau;
    /**
     * Photo area given to the ImgView that the constructor appends to Support.Photos.
     */
    public NewRelativeLayout LayoutPhoto;
    public NewSpinner SpinnerBlocX;
    public NewSpinner SpinnerBlocY;
    public NewCheckBox CheckboxFictif;
    /**
     * Created by refreshTableau only when a project is open and at least one link exists. Its item
     * positions match the indexes of LiaisonMasque.
     */
    public NewSpinner LiaisonSpinner;
    public NewEditText LiaisonText;
    public SupportFormActivity Support;
    /**
     * Created last in the constructor. The spinner listeners check it for null, so a resize is
     * skipped while it does not exist yet.
     */
    public MasqueGraphique MasqueGraphique;
    /**
     * Index of the mask in db.support.getMasques(). It is also the value passed to
     * Support.DeleteMasque.
     */
    public int Position;

    /**
     * Expects position to be a valid index into db.support.getMasques(), because the mask is read
     * from that array without a bounds check.
     */
    public MasqueForm(SupportFormActivity masqueSupport, int position)
    {
        Database db = Database.getInstance();

        // Sizes are written in dp and converted to pixels, so spacing looks the same on screens of
        // any density.
        int m8 = Function.convertDp2Px(8);
        int p10 = Function.convertDp2Px(10);
        int padding = Function.convertDp2Px(20);

        LayoutParams matchWrap = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams wrapWrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Same size as wrapWrap but with an 8 dp top margin, used only for the checkbox.
        LayoutParams wrapWrapMarge = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wrapWrapMarge.setMargins(0, m8, 0, 0);
        
        Support = masqueSupport;
        Position = position;
        LiaisonMasque = new Masque[0];
        masque = db.support.getMasques()[Position];
        Layout = new LinearLayout(Support.Controller);
        Layout.setOrientation(LinearLayout.VERTICAL);
        
        LinearLayout layoutInformation = new LinearLayout(Support.Controller);
        layoutInformation.setOrientation(LinearLayout.VERTICAL);
        layoutInformation.setGravity(Gravity.TOP);
        // The Fictif checkbox and the two cell-count spinners are built only when a project is
        // loaded. Otherwise CheckboxFictif, SpinnerBlocX and SpinnerBlocY stay null.
        if (db.projet != null)
        {
            LinearLayout layoutFictif = new LinearLayout(Support.Controller);
            layoutFictif.setOrientation(LinearLayout.HORIZONTAL);
            layoutFictif.setGravity(Gravity.CENTER_VERTICAL);
            layoutFictif.setPadding(padding, padding, 0, 0);
            NewTextView tv = new NewTextView(Support.Controller);
            tv.setText("Masque Fictif :");
            tv.setGravity(Gravity.CENTER_VERTICAL);
            CheckboxFictif = ((NewCheckBox) Support.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null));
            CheckboxFictif.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    NewCheckBox cb = (NewCheckBox) v;
                    // Writes straight into the mask, as 1 when checked and 0 when not. No refresh
                    // is triggered.
                    masque.Fictif = cb.isChecked() ? 1 : 0;
                }
            });
            CheckboxFictif.setPadding(p10, padding, 0, padding);
            // The initial state is true only when Fictif equals exactly 1.
            CheckboxFictif.setChecked(masque.Fictif == 1);
            layoutFictif.addView(tv, wrapWrap);
            layoutFictif.addView(CheckboxFictif, wrapWrapMarge);

            tv = new NewTextView(Support.Controller);
            tv.setText("Case Horizontale :");
            tv.setGravity(Gravity.CENTER_VERTICAL);
            SpinnerBlocX = (NewSpinner) Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
            SpinnerBlocX.setAdapter(new ArrayAdapter<String>(Support.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, DimensionGraphiqueX));
            SpinnerBlocX.setOnItemSelectedListener(new OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View v, int position, long id)
                {
                    // The null check matters while the constructor is still running, because
                    // MasqueGraphique is only assigned on its last line.
                    if (MasqueGraphique != null)
                    {
                        try
                        {
                            // The entries are all numeric, so the parse succeeds. The empty catch
                            // would only leave the grid size unchanged.
                            MasqueGraphique.ChangeX(Integer.parseInt(DimensionGraphiqueX[position], 10));
                        } catch (NumberFormatException e)
                        {
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0)
                {
                }
            });

            // Preselects the entry whose text equals the stored BlocX, so the spinner opens on the
            // mask's current width.
            SpinnerBlocX.setSelectionByValue(DimensionGraphiqueX, String.valueOf(masque.BlocX));
            layoutFictif.addView(tv, wrapWrap);
            layoutFictif.addView(SpinnerBlocX);

            tv = new NewTextView(Support.Controller);
            tv.setText("Case Verticale :");
            tv.setGravity(Gravity.CENTER_VERTICAL);
            SpinnerBlocY = (NewSpinner) Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
            SpinnerBlocY.setAdapter(new ArrayAdapter<String>(Support.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, DimensionGraphiqueY));
            SpinnerBlocY.setOnItemSelectedListener(new OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View v, int position, long id)
                {
                    if (MasqueGraphique != null)
                    {
                        try
                        {
                            MasqueGraphique.ChangeY(Integer.parseInt(DimensionGraphiqueY[position], 10));
                        } catch (NumberFormatException e)
                        {
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0)
                {
                }
            });

            // Preselects the stored BlocY in the same way as BlocX.
            SpinnerBlocY.setSelectionByValue(DimensionGraphiqueY, String.valueOf(masque.BlocY));
            layoutFictif.addView(tv, wrapWrap);
            layoutFictif.addView(SpinnerBlocY);
            
            layoutInformation.addView(layoutFictif, matchWrap);
        }

        LayoutGraphique = new LinearLayout(Support.Controller);
        LayoutGraphique.setGravity(Gravity.CENTER);
        LayoutGraphique.setPadding(padding, padding, padding, 0);
        LayoutGraphique.setOrientation(LinearLayout.VERTICAL);

        HorizontalScrollView scroll = new HorizontalScrollView(Support.Controller);
        scroll.addView(LayoutGraphique, matchWrap);
        layoutInformation.addView(scroll, matchWrap);

        LayoutPhoto = new NewRelativeLayout(Support.Controller);
        LinearLayout layoutPhotoPrincipal = new LinearLayout(Support.Controller);
        layoutPhotoPrincipal.setPadding(padding, padding, padding, padding);
        // The photo area is 480x360 dp inside a parent with 20 dp padding on every side. Its
        // 520x400 dp slot on the next lines equals 480+2*20 by 360+2*20.
        layoutPhotoPrincipal.addView(LayoutPhoto, Function.convertDp2Px(480), Function.convertDp2Px(360));

        LinearLayout l = new LinearLayout(Support.Controller);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.addView(layoutPhotoPrincipal, Function.convertDp2Px(520), Function.convertDp2Px(400));
        l.addView(layoutInformation, matchWrap);
        Layout.addView(l, matchWrap);

        // Action buttons exist only when a project is loaded, the same condition as the settings
        // row.
        if (db.projet != null)
        {
            LinearLayout layoutBoutton = new LinearLayout(Support.Controller);
            layoutBoutton.setOrientation(LinearLayout.HORIZONTAL);
            layoutBoutton.setGravity(Gravity.CENTER_HORIZONTAL);
            NewButton bouton = ((NewButton) Support.Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null));
            bouton.setText("Récupération Automatique");
            bouton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Recuperation();
                }
            });
            layoutBoutton.addView(bouton);
            bouton = ((NewButton) Support.Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null));
            bouton.setText("Réinitialiser le Masque");
            bouton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog's Context is reached through MasqueGraphique, so this handler
                    // needs MasqueGraphique to be set. It is set by the time the constructor
                    // returns.
                    ListingView listing = new ListingView(MasqueGraphique.MasqueForm.Support.Controller);
                    listing.addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Only the YES entry acts. The NO entry closes the dialog with an
                            // empty handler.
                            MasqueGraphique.DeleteAllAlveole();
                        }
                    });
                    listing.addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                    listing.show("Etes vous sur de vouloir réinitialiser ce masque ? ");
                }
            });
            layoutBoutton.addView(bouton);
            bouton = ((NewButton) Support.Controller.getLayoutInflater().inflate(R.layout.new_button, null));
            bouton.setText("Supprimer le Masque");
            bouton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    ListingView listing = new ListingView(MasqueGraphique.MasqueForm.Support.Controller);
                    listing.addItem("OUI", android.R.drawable.ic_menu_delete, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Deletion is left to the activity, which is given this form's index
                            // Position.
                            Support.DeleteMasque(Position);
                        }
                    });
                    listing.addItem("NON", android.R.drawable.ic_menu_revert, new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                        }
                    });
                    listing.show("Etes vous sur de vouloir supprimer ce masque ? ");
                }
            });
            layoutBoutton.addView(bouton);
            Layout.addView(layoutBoutton, matchWrap);
        }
        LayoutTableau = new LinearLayout(Support.Controller);
        LayoutTableau.setPadding(padding, padding, padding, padding);
        LayoutTableau.setOrientation(LinearLayout.VERTICAL);
        Layout.addView(LayoutTableau, matchWrap);

        // The page is added to the activity's layout of masks and registered as a tab. Its key is
        // masque.Position + 50, the same key refreshOngletNom uses to rename the tab.
        Support.MasqueLinearLayout.addView(Layout, matchWrap);
        Support.Onglets.addOnglet(masque.Position + 50, masque.toString(db.support), Layout);
        
        // Support.Photos is grown by one slot: the old array is copied into a new array of length
        // + 1, and the new ImgView goes in the last index.
        ImgView[] arrayPhoto = Support.Photos;
        Support.Photos = new ImgView[arrayPhoto.length + 1];
        System.arraycopy(arrayPhoto, 0, Support.Photos, 0, arrayPhoto.length);
        Support.Photos[arrayPhoto.length] = new ImgView(Support, LayoutPhoto, masque, masque.Position + 101 - 1);

        // Must run before MasqueGraphique is built, because it sets the Etat, Occupation and
        // Couleur fields on the alveoles and tubes.
        refreshTableau();

        MasqueGraphique = new MasqueGraphique(this);
    }

    /**
     * Opens the automatic recovery dialog and passes it this form, so the dialog can reach the
     * mask and its page.
     */
    public void Recuperation()
    {
        RecuperationForm recuperation = new RecuperationForm(this);
        recuperation.show("Récupération Automatique");
    }

    /**
     * Rebuilds the whole table from the mask's data. Each alveole gives one summary row followed
     * by one row per tube. As it goes, the method stores Etat, Occupation, OccupationPrev and
     * Couleur back on the model objects and rebuilds LiaisonMasque. It ends by rebuilding the
     * distance bar when links exist.
     */
    public void refreshTableau()
    {
        // Focus is cleared before the views are replaced, so no edit field keeps focus on a view
        // that is about to be removed.
        Support.Controller.clearFocus();
        Database db = Database.getInstance();
        int p5 = Function.convertDp2Px(5);
        int p10 = Function.convertDp2Px(10);
        LayoutParams matchWrap = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LayoutParams wrapWrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        TableLayout table = new TableLayout(Support.Controller);
        TableRow row = new TableRow(Support.Controller);
        NewTextView tv;
        tv = new NewTextView(Support.Controller);
        tv.setText("Alv.");
        tv.setPadding(p5, p5, p5, p5);
        row.addView(tv);
        tv = new NewTextView(Support.Controller);
        tv.setText("Diam.");
        tv.setPadding(p5, p5, p5, p5);
        row.addView(tv);
        tv = new NewTextView(Support.Controller);
        tv.setText("Câble");
        tv.setPadding(p5, p5, p5, p5);
        row.addView(tv);
        tv = new NewTextView(Support.Controller);
        tv.setText("Type");
        tv.setPadding(p5, p5, p5, p5);
        row.addView(tv);
        tv = new NewTextView(Support.Controller);
        tv.setText("Opérateur");
        tv.setPadding(p5, p5, p5, p5);
        row.addView(tv);
        tv = new NewTextView(Support.Controller);
        tv.setText("%");
        tv.setPadding(p5, p5, p5, p5);
        row.addView(tv);
        tv = new NewTextView(Support.Controller);
        tv.setText("% Prév.");
        tv.setPadding(p5, p5, p5, p5);
        row.addView(tv);
        tv = new NewTextView(Support.Controller);
        tv.setText("Liaison");
        tv.setPadding(p5, p5, p5, p5);
        row.addView(tv);
        tv = new NewTextView(Support.Controller);
        tv.setText("Distance");
        tv.setPadding(p5, p5, p5, p5);
        row.addView(tv);
        row.setBackgroundColor(Support.Controller.getResources().getColor(R.color.bgColor_0));

        table.addView(row);

        // Reset here so that the link order and the Couleur numbers are worked out again from
        // scratch on every refresh.
        LiaisonMasque = new Masque[0];


        // Two background colours that swap after each alveole, so neighbouring alveole groups
        // alternate. Rows flagged Aiguille use couleurLigneAiguille instead.
        int color = Support.Controller.getResources().getColor(R.color.bgColor_1);
        int color2 = Support.Controller.getResources().getColor(R.color.bgColor_2);
        int couleurLigneAiguille = Support.Controller.getResources().getColor(R.color.bgColor_aiguille);

        for (int i2 = 0; i2 < masque.getAlveoles().length; i2++)
        {
            Alveole alveole = masque.getAlveoles()[i2];
            // One row slot per tube, indexed by tube position. The slots are added to the table
            // after the alveole summary row.
            TableRow[] rows = new TableRow[alveole.getAlveoleDetail().getTubes().length];
            double occupationPrev;
            // Running totals for the whole alveole, in percent of the alveole. The tube loop and
            // the direct-cable loop both add to them.
            double occupation = occupationPrev = (double) 0;

            String nom = alveole.getAlveoleDetail().getDiametre().nom;
            // For a diameter named C (any case) that holds direct cables, the label gets the first
            // cable's diameter appended. For example, nom "C" and diameter 12 give "C12".
            if (alveole.getAlveoleDetail().getDiametre().nom.equalsIgnoreCase("C") && alveole.getAlveoleDetail().getCables().length > 0)
            {
                nom = alveole.getAlveoleDetail().getDiametre().nom + (alveole.getAlveoleDetail().getCables()[0].diametre);
            }

            // An alveole's Etat is 1 as soon as it holds any tube or any direct cable, and 0 when
            // it is empty.
            if (alveole.getAlveoleDetail().getTubes().length > 0 || alveole.getAlveoleDetail().getCables().length > 0)
            {
                alveole.getAlveoleDetail().Etat = 1;
            } else
            {
                alveole.getAlveoleDetail().Etat = 0;
            }

            // Indique si le dernier tube traité porte des réservations
            boolean reserve = false;
            for (int i3 = 0; i3 < alveole.getAlveoleDetail().getTubes().length; i3++)
            {
                Tube tube = alveole.getAlveoleDetail().getTubes()[i3];

                // A tube's Etat is 1 only when at least one cable runs through it.
                if (tube.getCables().length > 0)
                {
                    tube.Etat = 1;
                } else
                {
                    tube.Etat = 0;
                }

                Operateur[] operateurs = new Operateur[0];
                // Each entry is {diameter, count, operator id}. Cables with the same diameter and
                // the same operator share an entry. For example, two 12 cables and one 8 cable
                // from operator 3 give {12,2,3} and {8,1,3}.
                int[][] cables = new int[0][0];
                String typeCable = "";
                // The tube's own occupation in percent of the tube, used for rigid tubes. For a
                // soft tube it is set to 100 as soon as any cable is present.
                double occupationTemp = (double) 0;
                for (int i4 = 0; i4 < tube.getCables().length; i4++)
                {
                    CableTube c = tube.getCables()[i4];
                    boolean top = false;
                    for (int i5 = 0; i5 < cables.length; i5++)
                    {
                        if (cables[i5][0] == c.diametre && cables[i5][2] == c.getOperateur().id)
                        {
                            cables[i5][1] += 1;
                            top = true;
                            break;
                        }
                    }
                    if (top == false)
                    {
                        int[][] tableauTemp = new int[cables.length + 1][];
                        System.arraycopy(cables, 0, tableauTemp, 0, cables.length);
                        tableauTemp[cables.length] = new int[3];
                        tableauTemp[cables.length][0] = c.diametre;
                        tableauTemp[cables.length][1] = 1;
                        tableauTemp[cables.length][2] = c.getOperateur().id;
                        cables = tableauTemp;
                    }

                    top = false;
                    for (int i5 = 0; i5 < operateurs.length; i5++)
                    {
                        if (operateurs[i5].id == c.getOperateur().id)
                        {
                            top = true;
                            break;
                        }
                    }
                    if (top == false)
                    {
                        Operateur[] tableauTemp = new Operateur[operateurs.length + 1];
                        System.arraycopy(operateurs, 0, tableauTemp, 0, operateurs.length);
                        tableauTemp[operateurs.length] = c.getOperateur();
                        operateurs = tableauTemp;
                    }

                    // Type names are collected as ";A;B". The leading separator is removed later
                    // with substring(1).
                    if (typeCable.contains(";" + c.getTypeCable().nom) == false)
                    {
                        typeCable += ";" + c.getTypeCable().nom;
                    }

                    // A soft tube does not count its own section. Each cable inside it adds its
                    // share of the alveole straight to the alveole totals, and the tube itself
                    // shows as full.
                    if (tube.Souple == 1)
                    {
                        double temp = alveole.getAlveoleDetail().getPourcentageOccupation(c.diametre);
                        occupation += temp;
                        occupationPrev += temp;
                        occupationTemp = (double) 100;
                    } else
                    {
                        occupationTemp += tube.getPourcentageOccupation(c.diametre);
                    }
                }

                int index2 = i3;
                String affichageCouleurCable = "";
                int col = 0;
                // Builds coloured HTML in the form count*diameter, with each entry in its
                // operator's colour. Entries are joined by ";", and col forces a "<br />" before
                // every fourth entry, so each line holds three entries.
                for (int i4 = 0; i4 < cables.length; i4++)
                {
                    if (i4 != 0)
                    {
                        if (col == 3)
                        {
                            affichageCouleurCable += "<br />";
                            col = 0;
                        } else
                        {
                            affichageCouleurCable += ";";
                        }
                    }
                    affichageCouleurCable += "<font color='" + db.getOperateurById(cables[i4][2]).couleur + "'>" + cables[i4][1] + "*" + cables[i4][0] + "</font>";
                    col++;
                }
                String affichageCouleurOperateur = "";
                col = 0;
                // Same three-per-line layout as the cables, but with operator names in each
                // operator's own colour.
                for (int i4 = 0; i4 < operateurs.length; i4++)
                {
                    if (i4 != 0)
                    {
                        if (col == 3)
                        {
                            affichageCouleurOperateur += "<br />";
                            col = 0;
                        } else
                        {
                            affichageCouleurOperateur += ";";
                        }
                    }
                    affichageCouleurOperateur += "<font color='" + operateurs[i4].couleur + "'>" + operateurs[i4].nom + "</font>";
                    col++;
                }
                String nomCable = "";
                if (typeCable.length() != 0)
                {
                    nomCable = typeCable.substring(1);
                }
                Reservation[] r = tube.getReservations();
                reserve = r.length > 0 ? true : false;
                // Un tube souple avec réservations est prévu plein
                double occupationTempPrev = (double) 100;
                if (tube.Souple == 1)
                {
                    if (r.length <= 0)
                    {
                        occupationTempPrev = occupationTemp;
                    }
                    for (int i4 = 0; i4 < r.length; i4++)
                    {
                        occupationPrev += alveole.getAlveoleDetail().getPourcentageOccupation(r[i4].getProjetCable().getProjetTypeCable().Diametre);
                    }
                } else
                {
                    // A rigid tube takes its whole section out of the alveole, whatever it holds.
                    // For example, if the tube holds two cables at 20% of the tube each and has
                    // one 15% reservation, Occupation is 40 and OccupationPrev is 55.
                    double temp = alveole.getAlveoleDetail().getPourcentageOccupation(tube.diametre.nom);
                    occupation += temp;
                    occupationPrev += temp;
                    occupationTempPrev = occupationTemp;
                    for (int i4 = 0; i4 < r.length; i4++)
                    {
                        occupationTempPrev += tube.getPourcentageOccupation(r[i4].getProjetCable().getProjetTypeCable().Diametre);
                    }
                }
                tube.Occupation = occupationTemp;
                tube.OccupationPrev = occupationTempPrev;

                // The forecast column stays empty for tubes without reservations.
                String prevision = "";
                if (r.length > 0)
                {
                    prevision = Function.floatFormat(tube.OccupationPrev, 1) + "%";
                }

                rows[index2] = new TableRow(Support.Controller);

                NewTextView tvAveole = new NewTextView(Support.Controller);
                // Label is the alveole number, then "T", then the tube number, both counted from
                // 1. The third tube of the second alveole shows "2T3".
                tvAveole.setText((i2 + 1) + "T" + ((index2) + 1));
                tvAveole.setPadding(p5, p5, p5, p5);
                rows[index2].addView(tvAveole);
                NewTextView tvDiametre = new NewTextView(Support.Controller);
                tvDiametre.setText(String.valueOf(tube.getDiametre().nom));
                tvDiametre.setPadding(p5, p5, p5, p5);
                rows[index2].addView(tvDiametre);
                NewTextView tvCables = new NewTextView(Support.Controller);
                tvCables.setText(Html.fromHtml(affichageCouleurCable));
                tvCables.setPadding(p5, p5, p5, p5);
                rows[index2].addView(tvCables);
                NewTextView tvTypes = new NewTextView(Support.Controller);
                tvTypes.setPadding(p5, p5, p5, p5);
                tvTypes.setText(nomCable);
                rows[index2].addView(tvTypes);
                NewTextView tvOperateurs = new NewTextView(Support.Controller);
                tvOperateurs.setText(Html.fromHtml(affichageCouleurOperateur));
                tvOperateurs.setPadding(p5, p5, p5, p5);
                rows[index2].addView(tvOperateurs);
                NewTextView tvPourcentage = new NewTextView(Support.Controller);
                tvPourcentage.setPadding(p5, p5, p5, p5);
                tvPourcentage.setText(Function.floatFormat(tube.Occupation, 1) + "%");
                rows[index2].addView(tvPourcentage);
                NewTextView tvPourcentagePrev = new NewTextView(Support.Controller);
                tvPourcentagePrev.setPadding(p5, p5, p5, p5);
                tvPourcentagePrev.setText(prevision);
                rows[index2].addView(tvPourcentagePrev);

                NewTextView tv2 = new NewTextView(Support.Controller);
                tv2.setPadding(p5, p5, p5, p5);
                tv2.setText("");
                NewTextView tv3 = new NewTextView(Support.Controller);
                tv3.setPadding(p5, p5, p5, p5);
                tv3.setText("");

                // The tube row uses the alveole's current alternating colour unless the tube
                // itself is flagged Aiguille.
                if (tube.Aiguille == 1)
                {
                    rows[index2].setBackgroundColor(couleurLigneAiguille);
                } else
                {
                    rows[index2].setBackgroundColor(color);
                }
                rows[index2].addView(tv3);
            }

            // Cables laid directly in the alveole are grouped with the same rules as the cables in
            // tubes. Each adds its alveole percentage to both totals.
            Operateur[] operateurs = new Operateur[0];
            int[][] cables = new int[0][0];
            String typeCable = "";
            for (int i3 = 0; i3 < alveole.getAlveoleDetail().getCables().length; i3++)
            {
                CableAlveole c = alveole.getAlveoleDetail().getCables()[i3];
                boolean top = false;
                for (int i4 = 0; i4 < cables.length; i4++)
                {
                    if (cables[i4][0] == c.diametre && cables[i4][2] == c.getOperateur().id)
                    {
                        cables[i4][1] += 1;
                        top = true;
                        break;
                    }
                }
                if (top == false)
                {
                    int[][] tableauTemp = new int[cables.length + 1][];
                    System.arraycopy(cables, 0, tableauTemp, 0, cables.length);
                    tableauTemp[cables.length] = new int[3];
                    tableauTemp[cables.length][0] = c.diametre;
                    tableauTemp[cables.length][1] = 1;
                    tableauTemp[cables.length][2] = c.getOperateur().id;
                    cables = tableauTemp;
                }

                top = false;
                for (int i4 = 0; i4 < operateurs.length; i4++)
                {
                    if (operateurs[i4].id == c.getOperateur().id)
                    {
                        top = true;
                        break;
                    }
                }
                if (top == false)
                {
                    Operateur[] tableauTemp = new Operateur[operateurs.length + 1];
                    System.arraycopy(operateurs, 0, tableauTemp, 0, operateurs.length);
                    tableauTemp[operateurs.length] = c.getOperateur();
                    operateurs = tableauTemp;
                }

                if (typeCable.contains(";" + c.getTypeCable().nom) == false)
                {
                    typeCable += ";" + c.getTypeCable().nom;
                }

                double temp = alveole.getAlveoleDetail().getPourcentageOccupation(c.diametre);
                occupation += temp;
                occupationPrev += temp;
            }
            String affichageCouleurCable = "";
            int col = 0;
            for (int i3 = 0; i3 < cables.length; i3++)
            {
                if (i3 != 0)
                {
                    if (col == 3)
                    {
                        affichageCouleurCable += "<br />";
                        col = 0;
                    } else
                    {
                        affichageCouleurCable += ";";
                    }
                }
                affichageCouleurCable += "<font color='" + db.getOperateurById(cables[i3][2]).couleur + "'>" + cables[i3][1] + "*" + cables[i3][0] + "</font>";
                col++;
            }

            String affichageCouleurOperateur = "";
            col = 0;
            for (int i3 = 0; i3 < operateurs.length; i3++)
            {
                if (i3 != 0)
                {
                    if (col == 3)
                    {
                        affichageCouleurOperateur += "<br />";
                        col = 0;
                    } else
                    {
                        affichageCouleurOperateur += ";";
                    }
                }
                affichageCouleurOperateur += "<font color='" + operateurs[i3].couleur + "'>" + operateurs[i3].nom + "</font>";
                col++;
            }

            String nomCable = "";
            if (typeCable.length() != 0)
            {
                nomCable = typeCable.substring(1);
            }

            Reservation[] r = alveole.getAlveoleDetail().getReservations();
            // An alveole of diameter C counts as 100% occupied as soon as it holds anything. Its
            // forecast is 100 when it has reservations and equals the current value otherwise. The
            // sums built above are replaced.
            if (alveole.getAlveoleDetail().getDiametre().nom.equalsIgnoreCase("C"))
            {
                if ((alveole.getAlveoleDetail().getCables().length > 0) | (alveole.getAlveoleDetail().getTubes().length > 0))
                {
                    occupation = (double) 100;
                }
                if (r.length > 0)
                {
                    occupationPrev = (double) 100;
                } else
                {
                    occupationPrev = occupation;
                }
            } else
            {
                // For other diameters, each reservation on the alveole adds its cable's percentage
                // to the forecast only.
                for (int i3 = 0; i3 < r.length; i3++)
                {
                    occupationPrev += alveole.getAlveoleDetail().getPourcentageOccupation(r[i3].getProjetCable().getProjetTypeCable().Diametre);
                }
            }
            alveole.getAlveoleDetail().Occupation = occupation;
            alveole.getAlveoleDetail().OccupationPrev = occupationPrev;

            String prevision = "";
            // A forecast is shown when the alveole has reservations, or when the last tube
            // processed had some, as recorded in reserve.
            if (r.length > 0 || reserve)
            {
                prevision = Function.floatFormat(alveole.getAlveoleDetail().OccupationPrev, 1) + "%";
            }

            TableRow row2 = new TableRow(Support.Controller);
            NewTextView tvAveole = new NewTextView(Support.Controller);
            tvAveole.setPadding(p5, p5, p5, p5);
            tvAveole.setText(String.valueOf(i2 + 1));
            row2.addView(tvAveole);

            NewTextView tvDiametre = new NewTextView(Support.Controller);
            tvDiametre.setPadding(p5, p5, p5, p5);
            tvDiametre.setText(nom);
            row2.addView(tvDiametre);

            NewTextView tvCables = new NewTextView(Support.Controller);
            tvCables.setPadding(p5, p5, p5, p5);
            tvCables.setText(Html.fromHtml(affichageCouleurCable));
            row2.addView(tvCables);
            NewTextView tvTypes = new NewTextView(Support.Controller);
            tvTypes.setPadding(p5, p5, p5, p5);
            tvTypes.setText(nomCable);
            row2.addView(tvTypes);
            NewTextView tvOperateurs = new NewTextView(Support.Controller);
            tvOperateurs.setPadding(p5, p5, p5, p5);
            tvOperateurs.setText(Html.fromHtml(affichageCouleurOperateur));
            row2.addView(tvOperateurs);
            NewTextView tvPourcentage = new NewTextView(Support.Controller);
            tvPourcentage.setPadding(p5, p5, p5, p5);
            tvPourcentage.setText(Function.floatFormat(alveole.getAlveoleDetail().Occupation, 1) + "%");
            row2.addView(tvPourcentage);
            NewTextView tvPourcentagePrev = new NewTextView(Support.Controller);
            tvPourcentagePrev.setPadding(p5, p5, p5, p5);
            tvPourcentagePrev.setText(prevision);
            row2.addView(tvPourcentagePrev);
            // Only the first linked alveole is used to name the link, colour it and open its
            // support.
            if (alveole.getAlveoleDetail().getAveolesLiees().length != 0)
            {
                NewTextView tvLiaisonMasque = new NewTextView(Support.Controller);
                tvLiaisonMasque.setPadding(p5, p5, p5, p5);
                int masque_id = 0;
                int a_id = alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().id;
                // Looks for the linked mask in LiaisonMasque by id. If the loop ends without a
                // match, masque_id equals the length, and the mask is appended at that index.
                for (masque_id = 0; masque_id < LiaisonMasque.length; masque_id++)
                {
                    if (LiaisonMasque[masque_id].id == a_id)
                    {
                        break;
                    }
                }
                if (masque_id == LiaisonMasque.length)
                {
                    // Pas encore créé => On le crée!
                    Masque[] tableauTemp = LiaisonMasque;
                    LiaisonMasque = new Masque[LiaisonMasque.length + 1];
                    System.arraycopy(tableauTemp, 0, LiaisonMasque, 0, tableauTemp.length);
                    LiaisonMasque[tableauTemp.length] = alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque();
                    masque_id = tableauTemp.length;
                }
                // Couleur runs from 1 in the order of first appearance, so alveoles that link to
                // the same mask share a number. Numbers above 6 match no case and keep the default
                // text colour.
                alveole.getAlveoleDetail().Couleur = masque_id + 1;
                switch (alveole.getAlveoleDetail().Couleur)
                {
                case 1:
                    tvLiaisonMasque.setTextColor(-9788123);
                    break;
                case 2:
                    tvLiaisonMasque.setTextColor(-7514159);
                    break;
                case 3:
                    tvLiaisonMasque.setTextColor(-620757);
                    break;
                case 4:
                    tvLiaisonMasque.setTextColor(-2141528);
                    break;
                case 5:
                    tvLiaisonMasque.setTextColor(-15551575);
                    break;
                case 6:
                    tvLiaisonMasque.setTextColor(-13079068);
                    break;
                }
                // Text is built from the linked mask's initial, support type name, city id and
                // support number.
                tvLiaisonMasque.setText("Masque " + alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getMasqueNom().initiale + " " + alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getSupport().getSupportType().nom + " " + alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getSupport().getVille().id + "-" + alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getSupport().numero);
                // Copied into a final local so the touch listener can use it after the loop has
                // moved on.
                final int idSupport = alveole.getAlveoleDetail().getAveolesLiees()[0].getMasque().getSupport().id;
                tvLiaisonMasque.setOnTouchListener(new View.OnTouchListener()
                {

                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        // Every touch event is consumed by returning true. A press shows a
                        // highlight, a cancel clears it, and lifting the finger asks for
                        // confirmation before opening the linked support.
                        v.performClick();
                        switch (event.getActionMasked())
                        {
                        case MotionEvent.ACTION_DOWN:
                            v.setBackgroundColor(Support.Controller.getResources().getColor(R.color.bgColor_3));
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            v.setBackgroundColor(Support.Controller.getResources().getColor(android.R.color.transparent));
                            break;
                        case MotionEvent.ACTION_UP:
                            LoadPageSupport(idSupport);
                            v.setBackgroundColor(Support.Controller.getResources().getColor(android.R.color.transparent));
                            break;
                        }
                        return true;
                    }
                });
                row2.addView(tvLiaisonMasque);
                NewTextView tvLongueur = new NewTextView(Support.Controller);
                tvLongueur.setPadding(p5, p5, p5, p5);
                tvLongueur.setText(Function.floatFormat(alveole.getAlveoleDetail().Longueur) + "m");
                // The length is coloured like its link only while it still equals LongueurSaved,
                // that is, while it has not been changed by hand since the last distance
                // calculation.
                if (alveole.getAlveoleDetail().Longueur == alveole.getAlveoleDetail().LongueurSaved)
                {
                    switch (alveole.getAlveoleDetail().Couleur)
                    {
                    case 1:
                        tvLongueur.setTextColor(-9788123);
                        break;
                    case 2:
                        tvLongueur.setTextColor(-7514159);
                        break;
                    case 3:
                        tvLongueur.setTextColor(-620757);
                        break;
                    case 4:
                        tvLongueur.setTextColor(-2141528);
                        break;
                    case 5:
                        tvLongueur.setTextColor(-15551575);
                        break;
                    case 6:
                        tvLongueur.setTextColor(-13079068);
                        break;
                    }
                }
                row2.addView(tvLongueur);
            } else
            {
                NewTextView tvLiaisonSupport = new NewTextView(Support.Controller);
                tvLiaisonSupport.setPadding(p5, p5, p5, p5);
                tvLiaisonSupport.setText(alveole.getAlveoleDetail().Liaison);
                row2.addView(tvLiaisonSupport);
                NewTextView tvLongueur = new NewTextView(Support.Controller);
                tvLongueur.setPadding(p5, p5, p5, p5);
                tvLongueur.setText(Function.floatFormat(alveole.getAlveoleDetail().Longueur) + "m");
                row2.addView(tvLongueur);
                // Unlinked alveoles show their free-text Liaison and get Couleur 0.
                alveole.getAlveoleDetail().Couleur = 0;
            }

            if (alveole.getAlveoleDetail().Aiguille == 1)
            {
                row2.setBackgroundColor(couleurLigneAiguille);
            } else
            {
                row2.setBackgroundColor(color);
            }
            table.addView(row2);
            for (int i3 = 0; i3 < rows.length; i3++)
            {
                table.addView(rows[i3]);
            }
            // Swaps the two background colours so the next alveole group uses the other one.
            int temp = color;
            color = color2;
            color2 = temp;
        }

        table.setStretchAllColumns(true);
        // Removes the previous table and distance bar before the new table is added, so repeated
        // refreshes do not stack up views.
        LayoutTableau.removeAllViewsInLayout();
        LayoutTableau.addView(table, matchWrap);

        // The distance bar lists each linked mask with its support and lets the user set one
        // length for all alveoles linked to the chosen mask.
        if (db.projet != null && LiaisonMasque.length != 0)
        {
            String[] liste = new String[LiaisonMasque.length];
            for (int i2 = 0; i2 < LiaisonMasque.length; i2++)
            {
                liste[i2] = LiaisonMasque[i2].toString(LiaisonMasque[i2].getSupport()) + " " + LiaisonMasque[i2].getSupport().toString();
            }
            LinearLayout layout = new LinearLayout(Support.Controller);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setPadding(0, p10, 0, p10);
            tv = new NewTextView(Support.Controller);
            tv.setText("Modifier la distance vers ");
            tv.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(tv, wrapWrap);
            LiaisonSpinner = (NewSpinner) Support.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
            LiaisonSpinner.setAdapter(new ArrayAdapter<String>(Support.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, liste));
            layout.addView(LiaisonSpinner);
            tv = new NewTextView(Support.Controller);
            tv.setText("Distance :");
            tv.setGravity(Gravity.CENTER_VERTICAL);
            layout.addView(tv, wrapWrap);
            LiaisonText = (NewEditText) Support.Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
            LiaisonText.setText("");
            LiaisonText.setWidth(Function.convertDp2Px(75));
            LiaisonText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            layout.addView(LiaisonText);
            NewButton btnValider = (NewButton) Support.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
            btnValider.setText("Valider");
            btnValider.setGravity(Gravity.CENTER);
            btnValider.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    // The spinner position is used as an index into LiaisonMasque, which works
                    // because the list was built from that array in the same order.
                    int id = LiaisonMasque[LiaisonSpinner.getSelectedItemPosition()].id;
                    double longueur = 0;
                    // An empty field or text that does not parse gives a length of 0.
                    if (LiaisonText.getText().length() > 0)
                    {
                        try
                        {
                            longueur = Double.parseDouble(LiaisonText.getText().toString());
                        } catch (NumberFormatException e)
                        {
                            longueur = 0;
                        }
                    }
                    for (int i2 = 0; i2 < masque.getAlveoles().length; i2++)
                    {
                        Alveole[] aveoleLiees = masque.getAlveoles()[i2].getAlveoleDetail().getAveolesLiees();
                        if (aveoleLiees.length > 0)
                        {
                            // Only the first linked alveole decides whether an alveole belongs to
                            // the chosen mask.
                            if (aveoleLiees[0].getMasque().id == id)
                            {
                                masque.getAlveoles()[i2].getAlveoleDetail().Longueur = longueur;
                            }
                        }
                    }
                    // The refresh redraws the lengths and rebuilds this bar, which resets the
                    // spinner and empties the text field.
                    refreshTableau();
                }
            });
            layout.addView(btnValider);
            LayoutTableau.addView(layout, matchWrap);
        }
    }
    
    /**
     * Asks for confirmation before loading the support page for the given id. Answering NO does
     * nothing.
     */
    public void LoadPageSupport(final int idSupport)
    {
        ListingView listView = new ListingView(Support.Controller);
        listView.addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Parameter p = new Parameter("supports.form.SupportForm", "default", new String[] {String.valueOf(idSupport)}, "", true);
                Support.Controller.loadPage(p);
            }
        });
        listView.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
        listView.show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");
    }

    public void ChangeNom(MasqueNom masqueNom)
    {
        masque.masqueNom = masqueNom;
        refreshOngletNom();
    }

    /**
     * A type with an empty name is ignored, so the mask keeps its current balType and the tab
     * title is not changed.
     */
    public void ChangeNom(MasqueBalType masqueBalType)
    {
        if (masqueBalType.nom.equals("")) return;
        masque.balType = masqueBalType.nom;
        refreshOngletNom();
    }

    /**
     * Renames the tab that the constructor registered, using the same key, masque.Position + 50.
     */
    private void refreshOngletNom()
    {
        Database db = Database.getInstance();
        Support.Onglets.ChangeNom(masque.Position + 50, masque.toString(db.support));
    }
    
    /**
     * Recomputes the distance from the database's support to the support of each first linked
     * alveole. LongueurSaved always gets the new distance, but Longueur follows only if it still
     * equals the old saved value. For example, with Longueur 42 and LongueurSaved 40, a new
     * distance of 55 leaves Longueur at 42 and sets LongueurSaved to 55. If both had been 40, both
     * become 55.
     */
    public void changeDistance()
    {
        Database db = Database.getInstance();
        Masque masque = this.masque;
        for (int i2 = 0; i2 < masque.getAlveoles().length; i2++)
        {
            AlveoleDetail a = masque.getAlveoles()[i2].getAlveoleDetail();
            if (a.getAveolesLiees().length != 0)
            {
                double distance = db.support.getDistance(a.getAveolesLiees()[0].getMasque().getSupport());
                if (a.Longueur == a.LongueurSaved)
                {
                    a.Longueur = distance;
                }
                a.LongueurSaved = distance;
            }
        }
        // Redraws the table so the new lengths and their colours appear.
        refreshTableau();
    }

}
