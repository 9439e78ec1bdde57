/*
 * Lets the user copy alveoles from a masque of a chosen support into the masque being edited in a
 * MasqueForm, inside a full-screen dialog. The constructor builds the support and masque spinners,
 * then asks the server (or, offline, the local database) which support and masque to preselect,
 * and then calls getSupport. Choosing a support calls getMasque, which loads masques locally or
 * through SyncJsonMasque and ends in displayMasqueSpinner. Choosing a masque calls refreshTableau,
 * which loads its alveoles when needed and builds the selection table in displayTableau.
 * Recuperation then appends the checked alveoles to the destination masque and creates their
 * graphics. All steps share the supports, masques, selected positions and CheckAlveole fields, and
 * show must be called before dismiss.
 */
package lib.recuperation;

import android.app.Dialog;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.CableAlveole;
import lib.database.CableTube;
import lib.database.Database;
import lib.database.Masque;
import lib.database.Operateur;
import lib.database.Reservation;
import lib.database.SupportLight;
import lib.database.Tube;
import lib.database.sqlite.SQLiteHelper;
import lib.form.NewButton;
import lib.form.NewCheckBox;
import lib.form.NewLinearLayout;
import lib.form.NewSpinner;
import lib.form.NewTextView;
import lib.masque.AlveoleGraphique;
import lib.masque.MasqueForm;
import lib.masque.MasqueGraphique;

import org.json.JSONArray;
import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Holds the state of one copy dialog. The arrays supports and masques are what the spinners
 * display, so a spinner position is also an index into them; both start with a placeholder entry
 * whose id is -1.
 */
public class RecuperationForm {
    
    //Variables
    public int defaultSupport = 0, defaultMasque = 0;
    
    /**
     * Indexes into supports and masques. getMasque and refreshTableau copy them from the spinners,
     * getSupport resets both to 0, and displayTableau and Recuperation read them to find the
     * source support and masque.
     */
    public int SupportSelectedPosition = 0, MasqueSelectedPosition = 0;
    
    /**
     * Once filled by getMasque or SyncJsonMasque, element 0 is a placeholder Masque with id -1, so
     * spinner positions and array indexes match and the listener can ignore position 0.
     */
    public Masque[] masques;
    /**
     * Created only in show; dismiss calls it without a null check, so show must run first.
     */
    public Dialog Dialog;
    /**
     * Form of the destination masque: its Position selects which masque of DB.support is compared
     * against, resized and given the copied alveoles.
     */
    public MasqueForm MasqueForm;
    public ControllerActivity Controller;
    public NewSpinner SpinnerSupport, SpinnerMasque;
    public LinearLayout Form, Tableau;
    public NewCheckBox CheckSupprLiaison, CheckSansLiaison;
    /**
     * Filled by getSupport as: header, up to eight nearest supports, second header, then every
     * eligible support in project order.
     */
    public SupportDistance[] supports;
    /**
     * One checkbox per alveole of the selected masque, at the same index as the alveole; rebuilt
     * by displayTableau and read by index in Recuperation.
     */
    public NewCheckBox[] CheckAlveole;
    /**
     * Value the next "Tout Sélectionner" click applies; it flips on each click and refreshTableau
     * sets it back to true for every newly displayed masque.
     */
    public boolean CheckAll = true;
    
    /**
     * Builds the form row and the empty table container, wires the spinner listeners, then obtains
     * the default support and masque ids before calling getSupport. Online, getSupport runs only
     * from the HTTP callback, so the support list appears after the request finishes; offline it
     * runs synchronously here.
     */
    public RecuperationForm(final MasqueForm masqueForm) {
        final Database DB = Database.getInstance();
        // 30 dp converted to pixels, used as padding for both the form row and the table
        // container.
        int i = Function.convertDp2Px(30);
        
        this.MasqueForm = masqueForm;
        this.Controller = masqueForm.Support.Controller;
        this.Controller.clearFocus();
        
        this.Form = new LinearLayout(this.Controller);
        this.Form.setPadding(i, i, i, 0);

        this.Tableau = new LinearLayout(this.Controller);
        this.Tableau.setOrientation(LinearLayout.VERTICAL);
        this.Tableau.setPadding(i, i, i, i);

        final LinearLayout.LayoutParams P_W_Wrap = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // These first checkboxes are never attached to a view; they exist so that displayTableau
        // and Recuperation can call setChecked and isChecked even when displayTableau does not
        // replace them with the visible liaison options.
        this.CheckSupprLiaison = (NewCheckBox) this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        this.CheckSansLiaison = (NewCheckBox) this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        
        this.Form.removeAllViewsInLayout();
        this.Form.setGravity(Gravity.CENTER_VERTICAL);
        this.Form.addView(StyleTextView("Support :"), P_W_Wrap);
        this.SpinnerSupport = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        // Starts with an empty adapter; getSupport installs the real list.
        this.SpinnerSupport.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new SupportLight[] {}));
        this.Form.addView(this.SpinnerSupport);
        
        this.Form.addView(StyleTextView("Masque :"), P_W_Wrap);
        this.SpinnerMasque = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        this.SpinnerMasque.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new Masque[] {}));
        this.Form.addView(this.SpinnerMasque);
        
        
        // Position 0 is the "Les plus proches" header, so selecting it loads nothing; any other
        // position reloads the masque list for the chosen support.
        this.SpinnerSupport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> av, final View v, final int pos, long id) {
                if(pos == 0) { return; }
                
                RecuperationForm.this.getMasque();
            }

            public void onNothingSelected(final AdapterView<?> av) {}
        });
        // Position 0 is the id -1 placeholder masque, so only a real masque rebuilds the alveole
        // table.
        this.SpinnerMasque.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> av, final View v, final int pos, long id) {
                if(pos == 0) { return; }
                
                RecuperationForm.this.refreshTableau();
            }

            public void onNothingSelected(final AdapterView<?> av) {}
        });

        // The server path is taken when there is no project or the project is not offline; only an
        // offline project reads from the local database.
        if(DB.projet == null || !DB.projet.isOffline) {
            final JSONObject data = new JSONObject();
            try {
                // The request carries the id of the support currently open, and the answer may
                // give the support and masque to preselect.
                data.put("support", DB.support.id);

                new HttpClientAsync(this.Controller).execute(new HttpClientAsyncParam(DB, HttpUrl.masqueLastUpdate(), data, new HttpClientOnFinishProcess() {
                    public void OnFinishProcess(JSONObject jsonObject) {
                        try
                        {
                            // An auth_error of "1" shows the expiry dialog and "2" the
                            // already-connected dialog; both return before getSupport, so the
                            // spinners stay empty. A reply without auth_error throws, is logged,
                            // and still reaches getSupport below.
                            if(jsonObject.get("auth_error").toString().equalsIgnoreCase("1")) {
                                RecuperationForm.this.MasqueForm.Support.Controller.expireDialog();
                                return;
                            }
                            
                            if(jsonObject.get("auth_error").toString().equalsIgnoreCase("2")) {
                                RecuperationForm.this.MasqueForm.Support.Controller.alreadyConnectedDialog();
                                return;
                            }
        
                            // The defaults are taken only when both keys are present; otherwise
                            // they stay 0, and the lookups in getSupport and displayMasqueSpinner
                            // then select an entry only if its id is 0.
                            if(jsonObject.has("support") && jsonObject.has("masque")) {
                                RecuperationForm.this.defaultSupport = jsonObject.getInt("support");
                                RecuperationForm.this.defaultMasque = jsonObject.getInt("masque");
                            }
                        }
                        catch(Exception e) {
                            ControllerActivity.createLogFileStatically("RecuperationForm", e);
                            e.printStackTrace();
                        }
                        
                        // Placed after the catch so the support list is built even when parsing
                        // the reply failed; only the auth cases skip it.
                        RecuperationForm.this.getSupport();
                    }
                }));
            }
            catch(Exception e) {
                ControllerActivity.createLogFileStatically("RecuperationForm", e);
                e.printStackTrace();
            }
        }
        else {
            // Offline, the defaults come from the most recently edited masque in the local
            // database; with none, both stay 0.
            Masque newest = Masque.getLastEditFromDb();
            
            if(newest != null) {
                this.defaultSupport = newest.getSupport().id;
                this.defaultMasque = newest.id;
            }
            
            this.getSupport();
        }
    }
    
    /**
     * Clears the masque spinner and the table, then rebuilds the support list from the project's
     * supports that can hold a masque. With no such support an error dialog is shown and the
     * support spinner keeps its old adapter. The last step selects the default support, which
     * reaches the support listener and so getMasque when its position is not 0.
     */
    public void getSupport() {
        this.Controller.clearFocus();
        
        Database DB = Database.getInstance();
        
        this.SupportSelectedPosition = 0;
        this.MasqueSelectedPosition = 0;
        
        this.supports = new SupportDistance[] {};
        this.masques = new Masque[] {};
        this.SpinnerMasque.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.masques));
        this.Tableau.removeAllViewsInLayout();
        
        List<SupportDistance> listTemp = new ArrayList<SupportDistance>();
        
        for(SupportLight s : DB.projet.supports) {
            // The distance to the support being edited is computed for every project support, but
            // only supports passing canContainMasque are kept.
            double d = s.getDistance(DB.support);
            
            if(s.canContainMasque()) {
                listTemp.add(new SupportDistance(s, d));
            }
        }
        
        SupportDistance[] s = listTemp.toArray(new SupportDistance[] {});
        
        if(s.length == 0) {
            this.Controller.createErrorDialog("Erreur", "Aucun support trouvé.");
            return;
        }
        
        // i is how many supports go in the nearest section and x the full array length. Example:
        // 10 eligible supports give i = 8 and x = 20: header at 0, eight nearest at 1 to 8, "Liste
        // complète" at 9 and all ten at 10 to 19. With 3 supports, i = 3 and x = 8.
        int i = Math.min(s.length, 8);
        int x = s.length+2+i;
        SupportDistance[] t = new SupportDistance[s.length];
        
        // Sorting a copy keeps s in project order for the complete list; Arrays.sort uses the
        // ordering SupportDistance defines as a Comparable.
        System.arraycopy(s, 0, t, 0, s.length);
        Arrays.sort(t);
        
        this.supports = new SupportDistance[x];
        // Both header entries use id -1 so they do not match a default support id taken from real
        // data.
        this.supports[0] = new SupportDistance(new SupportLight(-1, "Les plus proches", null, 2, "", null, "", "", null, null, "", null, 0, 0, false), 0);
        this.supports[i+1] = new SupportDistance(new SupportLight(-1, "Liste complète", null, 2, "", null, "", "", null, null, "", null, 0, 0, false), 0);
        
        System.arraycopy(t, 0, this.supports, 1, i);
        System.arraycopy(s, 0, this.supports, i+2, s.length);
        
        int defaultItem = 0;
        
        // The first match wins, so a default support that is among the nearest is selected in that
        // section rather than in the complete list; without a match position 0 stays selected.
        for(int k = 0; k < this.supports.length; ++k) {
            if(this.supports[k].getSupport().id == this.defaultSupport) {
                defaultItem = k;
                break;
            }
        }
        
        
        this.SpinnerSupport.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.supports));
        this.SpinnerSupport.setSelection(defaultItem);
    }
    
    /**
     * Records the chosen support, clears the masque spinner and the table, then loads that
     * support's masques: offline synchronously from the database, online through an HTTP request
     * whose reply goes to SyncJsonMasque.
     */
    public void getMasque() {
        this.Controller.clearFocus();
        
        final Database DB = Database.getInstance();
        
        // Stored because displayTableau and Recuperation later read this.supports at this position
        // for the source support.
        this.SupportSelectedPosition = this.SpinnerSupport.getSelectedItemPosition();
        this.MasqueSelectedPosition = 0;
        this.masques = new Masque[] {};
        this.SpinnerMasque.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.masques));
        this.Tableau.removeAllViewsInLayout();
        
        SupportLight s = this.supports[this.SupportSelectedPosition].getSupport();
        
        if(DB.projet != null && DB.projet.isOffline) {
            Masque[] m = Masque.getFromDb("supports='"+s.id+"'", false);
            
            this.masques = new Masque[m.length+1];
            // Placeholder at index 0 with id -1, matching the layout SyncJsonMasque builds for the
            // online path.
            this.masques[0] = new Masque(-1, 0, null, "", 0, 0, "", 0, null);
            System.arraycopy(m, 0, this.masques, 1, m.length);
            
            this.displayMasqueSpinner();
        }
        else {
            try {
                JSONObject data = new JSONObject();
                data.put("support", s.id);
                
                // The request sends only the support id; the reply is expected to hold a "masques"
                // array.
                new HttpClientAsync(this.Controller).execute(new HttpClientAsyncParam(DB, HttpUrl.searchMasque(), data, new HttpClientOnFinishProcess() {
                    public void OnFinishProcess(JSONObject jsonObject) {
                        RecuperationForm.this.SyncJsonMasque(jsonObject);
                    }
                }));
            }
            catch(Exception e) {
                ControllerActivity.createLogFileStatically("RecuperationForm", e);
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Handles the masque search reply. The auth cases return early, and any parsing error is
     * logged; in both cases displayMasqueSpinner is not called and the spinner keeps the empty
     * adapter set by getMasque.
     */
    public void SyncJsonMasque(JSONObject jsonObject) {
        try
        {
            if(jsonObject.get("auth_error").toString().equalsIgnoreCase("1")) {
                this.Controller.expireDialog();
                return;
            }
            
            if(jsonObject.get("auth_error").toString().equalsIgnoreCase("2")) {
                this.Controller.alreadyConnectedDialog();
                return;
            }
    
            JSONArray json_m = jsonObject.getJSONArray("masques");
            
            // One slot more than the reply so index 0 can hold the id -1 placeholder and reply
            // item i lands at i+1.
            this.masques = new Masque[json_m.length()+1];
            this.masques[0] = new Masque(-1, 0, null, "", 0, 0, "", 0, null);
            
            for(int i = 0; i < json_m.length(); ++i) {
                this.masques[i+1] = new Masque(json_m.getJSONObject(i));
            }
            
            this.displayMasqueSpinner();
        }
        catch(Exception e) {
            ControllerActivity.createLogFileStatically("RecuperationForm", e);
            e.printStackTrace();
        }
    }
    
    /**
     * Fills the masque spinner, or shows an error when only the placeholder is present, for
     * example when the reply held an empty array.
     */
    public void displayMasqueSpinner() {
        if(this.masques.length <= 1) {
            this.Controller.createErrorDialog("Erreur", "Aucun masque trouvé.");
            return;
        }
        
        // Installing the adapter alone leaves position 0, the placeholder, which the listener
        // ignores; the table is built only once the user or the default selection below picks a
        // real masque.
        this.SpinnerMasque.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.masques));
        
        // The selection is only changed when the default masque is in the list
        for(int k = 0; k < this.masques.length; ++k) {
            if(this.masques[k].id == this.defaultMasque) {
                this.SpinnerMasque.setSelection(k);
                return;
            }
        }
    }
    
    /**
     * Called when a real masque is chosen. It refuses a masque identical to the destination one,
     * then makes sure the masque's alveoles are loaded before drawing the table.
     */
    public void refreshTableau() {
        Database DB = Database.getInstance();
        this.MasqueSelectedPosition = this.SpinnerMasque.getSelectedItemPosition();
        
        // Compares by id with the masque open in the MasqueForm; copying a masque onto itself is
        // rejected before anything is loaded.
        if(this.masques[this.MasqueSelectedPosition].id == DB.support.getMasques()[MasqueForm.Position].id) {
            this.Controller.createErrorDialog("Erreur", "Le masque source et le masque de destination ne peuvent pas être identiques.");
            return;
        }
        
        // Reset so the first "Tout Sélectionner" click on the new table checks every box.
        this.CheckAll = true;
        
        // Alveoles are fetched only when the masque has none yet, so returning to a masque already
        // loaded reuses its cached array; a masque that truly has no alveoles is fetched again
        // each time.
        if(this.masques[this.MasqueSelectedPosition].getAlveoles().length == 0) {
            if(DB.projet != null && DB.projet.isOffline) {
                this.masques[this.MasqueSelectedPosition].alveoles = Alveole.getByMasqueFromDb(this.masques[this.MasqueSelectedPosition], false);
                this.displayTableau();
            }
            else {
                try {
                    JSONObject data = new JSONObject();
                    // The alveole request needs both the project id and the masque id.
                    data.put("projet", DB.projet.id);
                    data.put("masque", this.masques[this.MasqueSelectedPosition].id);
                    
                    new HttpClientAsync(this.Controller).execute(new HttpClientAsyncParam(DB, HttpUrl.getAlveole(), data, new HttpClientOnFinishProcess() {
                        public void OnFinishProcess(JSONObject jsonObject) {
                            RecuperationForm.this.SyncJsonAlveole(jsonObject);
                        }
                    }));
                }
                catch(Exception e) {
                    ControllerActivity.createLogFileStatically("RecuperationForm", e);
                    e.printStackTrace();
                }
            }
        }
        else {
            this.displayTableau();
        }
    }
    
    /**
     * Stores the alveoles of the reply into the masque at the currently selected position and
     * draws the table. The auth cases return before drawing; any other failure is logged and
     * displayTableau still runs with whatever alveoles were set.
     */
    public void SyncJsonAlveole(JSONObject jsonObject) {
        try
        {
            if(jsonObject.get("auth_error").toString().equalsIgnoreCase("1")) {
                this.Controller.expireDialog();
                return;
            }
            
            if(jsonObject.get("auth_error").toString().equalsIgnoreCase("2")) {
                this.Controller.alreadyConnectedDialog();
                return;
            }
            
            JSONArray json_a = jsonObject.getJSONArray("alveoles");
    
            // The array is allocated first and filled in reply order, so its indexes are the
            // alveole indexes that the table and the checkboxes use.
            this.masques[this.MasqueSelectedPosition].alveoles = new Alveole[json_a.length()];
    
            for(int i = 0; i < this.masques[this.MasqueSelectedPosition].alveoles.length; ++i) {
                this.masques[this.MasqueSelectedPosition].alveoles[i] = new Alveole(json_a.getJSONObject(i));
            }
        }
        catch(Exception e) {
            ControllerActivity.createLogFileStatically("RecuperationForm", e);
            e.printStackTrace();
        }
        
        this.displayTableau();
    }
    
    /**
     * Rebuilds the whole table for the selected masque: a header row, then for each alveole one
     * row with its checkbox followed by one row per tube, then the liaison options or the
     * same-support notice, then the buttons. It also writes Etat, Occupation, OccupationPrev and
     * Couleur back onto the alveole and tube objects it displays.
     */
    public void displayTableau() {
        this.Controller.clearFocus();
        this.Tableau.removeAllViewsInLayout();
        
        Database DB = Database.getInstance();
        int PX_5 = Function.convertDp2Px(5), PX_20 = Function.convertDp2Px(20), PX_30 = Function.convertDp2Px(30);
        final LinearLayout.LayoutParams Match_W_Wrap_H = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final LinearLayout.LayoutParams Wrap_W_Wrap_H = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final TableRow.LayoutParams Parent_1_H = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
        
        TableLayout t = new TableLayout(this.Controller);
        TableRow tr = null;
        int cpt;
        
        // Header row of ten columns; alveole rows fill the same ten columns and tube rows add nine
        // cells.
        tr = new TableRow(this.Controller);
        
        NewTextView NumeroTube = new NewTextView(this.Controller);
        NumeroTube.setText("Slct");
        NumeroTube.setPadding(PX_5, PX_5, PX_5, PX_5);
        tr.addView(NumeroTube);
        
        NewTextView TypeTube = new NewTextView(this.Controller);
        TypeTube.setText("Alv.");
        TypeTube.setPadding(PX_5, PX_5, PX_5, PX_5);
        tr.addView(TypeTube);
        
        NewTextView Couleur = new NewTextView(this.Controller);
        Couleur.setText("Diam.");
        Couleur.setPadding(PX_5, PX_5, PX_5, PX_5);
        tr.addView(Couleur);
        
        NewTextView Cable = new NewTextView(this.Controller);
        Cable.setText("Câble");
        Cable.setPadding(PX_5, PX_5, PX_5, PX_5);
        tr.addView(Cable);
        
        NewTextView SousCable = new NewTextView(this.Controller);
        SousCable.setText("Type");
        SousCable.setPadding(PX_5, PX_5, PX_5, PX_5);
        tr.addView(SousCable);
        
        NewTextView Operateur = new NewTextView(this.Controller);
        Operateur.setText("Opérateur");
        Operateur.setPadding(PX_5, PX_5, PX_5, PX_5);
        tr.addView(Operateur);
        
        NewTextView Occupation = new NewTextView(this.Controller);
        Occupation.setText("%");
        Occupation.setPadding(PX_5, PX_5, PX_5, PX_5);
        tr.addView(Occupation);
        
        NewTextView OccupationPrev = new NewTextView(this.Controller);
        OccupationPrev.setText("% Prév.");
        OccupationPrev.setPadding(PX_5, PX_5, PX_5, PX_5);
        tr.addView(OccupationPrev);
        
        NewTextView Liaison = new NewTextView(this.Controller);
        Liaison.setText("Liaison");
        Liaison.setPadding(PX_5, PX_5, PX_5, PX_5);
        tr.addView(Liaison);
        
        NewTextView Distance = new NewTextView(this.Controller);
        Distance.setText("Distance");
        Distance.setPadding(PX_5, PX_5, PX_5, PX_5);
        tr.addView(Distance);
        
        tr.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor_0));
        t.addView(tr);

        String text;
        // Distinct linked masques met so far across all alveoles; a masque's position in this
        // array, plus one, becomes the colour index of its liaisons.
        Masque[] m = new Masque[]{};
        Operateur[] o = new Operateur[]{};
        Alveole a;
        Tube ut;
        CableAlveole ca;
        CableTube ctb;
        Reservation[] r;
        // alv is the 1-based alveole number shown in the table. Each dgo row is {diametre, count,
        // operateur id}, grouping cables of the same diameter and operator.
        int alv = 0, i, j, k, bgColor, bgColorLight, bgColorDark, aiguille;
        int[][] dgo;
        // auto becomes true once any alveole does not have exactly one linked alveole; it decides
        // later whether the liaison options are offered.
        boolean found, auto = false, TubeOccupied;
        double occupationFiltered, occupation = 0, occupationPrev;
        TableRow[] trt;
        // Sized to the alveole count so checkbox index cpt matches alveole index cpt.
        this.CheckAlveole = new NewCheckBox[this.masques[this.MasqueSelectedPosition].getAlveoles().length];
        
        // The light and dark colours are swapped after each alveole so consecutive alveoles, each
        // with its tube rows, alternate backgrounds.
        bgColor = this.Controller.getResources().getColor(R.color.bgColor_1);
        bgColorLight = bgColor;
        bgColorDark = this.Controller.getResources().getColor(R.color.bgColor_2);
        
        aiguille = this.Controller.getResources().getColor(R.color.bgColor_aiguille);
        
        for(cpt = 0; cpt < this.masques[this.MasqueSelectedPosition].getAlveoles().length; ++cpt) {
            a = this.masques[this.MasqueSelectedPosition].getAlveoles()[cpt];
            alv += 1;
            
            // For a "C" alveole with cables the first cable's diameter is appended, so diameter
            // "C" with a first cable of 12 shows "C12".
            text = a.getAlveoleDetail().getDiametre().nom;
            
            if(a.getAlveoleDetail().getDiametre().nom.equalsIgnoreCase("C") && a.getAlveoleDetail().getCables().length > 0) {
                text = a.getAlveoleDetail().getDiametre().nom + a.getAlveoleDetail().getCables()[0].diametre;
            }
            
            // Etat is 1 when the alveole holds any tube or cable, otherwise 0.
            if(a.getAlveoleDetail().getTubes().length > 0 || a.getAlveoleDetail().getCables().length > 0) {
                a.getAlveoleDetail().Etat = 1;
            } else {
                a.getAlveoleDetail().Etat = 0;
            }
            
            // Tube rows are built first and added to the table only after the alveole row, so they
            // appear beneath it.
            trt = new TableRow[a.getAlveoleDetail().getTubes().length];
            occupation = 0;
            occupationPrev = 0;
            
            TubeOccupied = false;
            
            // occupation and occupationPrev accumulate the alveole's current and forecast
            // percentages over all its tubes and, further down, its direct cables.
            for(i = 0; i < a.getAlveoleDetail().getTubes().length; ++i) {
                ut = a.getAlveoleDetail().getTubes()[i];
                
                if(ut.getCables().length > 0) {
                    ut.Etat = 1;
                } else {
                    ut.Etat = 0;
                }
                
                o = new Operateur[]{};
                dgo = new int[][]{};
                
                occupationFiltered = 0;
                String typeText = "";
                
                // For each cable in the tube, the diameter-and-operator count, the operator list
                // and the type list are updated. Example: cables 12 and 12 of operator 3 plus 8 of
                // operator 3 give dgo {12,2,3} and {8,1,3}, shown as "2*12;1*8".
                for(j = 0; j < ut.getCables().length; ++j) {
                    ctb = ut.getCables()[j];
                    
                    /* Diamètre + Operateur */
                    found = false;
                    
                    for(k = 0; k < dgo.length; ++k) {
                        if(dgo[k][0] == ctb.diametre && dgo[k][2] == ctb.getOperateur().id) {
                            dgo[k][1] += 1;
                            found = true;
                            break;
                        }
                    }
                    
                    if(!found) {
                        // The array grows by one row per new diameter-and-operator pair; a pair
                        // already present only increments its count.
                        int[][] dgoTemp = new int[dgo.length+1][];
                        System.arraycopy(dgo, 0, dgoTemp, 0, dgo.length);
                        dgoTemp[dgo.length] = new int[3];
                        dgoTemp[dgo.length][0] = ctb.diametre;
                        dgoTemp[dgo.length][1] = 1;
                        dgoTemp[dgo.length][2] = ctb.getOperateur().id;
                        dgo = dgoTemp;
                    }
                    
                    /* Opérateur */
                    found = false;
                    
                    for(k = 0; k < o.length; ++k) {
                        if(o[k].id == ctb.getOperateur().id) {
                            found = true;
                            break;
                        }
                    }
                    
                    if(!found) {
                        Operateur[] oTemp = new Operateur[o.length+1];
                        System.arraycopy(o, 0, oTemp, 0, o.length);
                        oTemp[o.length] = ctb.getOperateur();
                        o = oTemp;
                    }
                    
                    // Types are kept as ";"-prefixed names so a name is added once; the leading
                    // ";" is stripped after the loop.
                    if(!typeText.contains(";"+ctb.getTypeCable().nom)) {
                        typeText += ";"+ctb.getTypeCable().nom;
                    }
                    
                    // In a flexible tube each cable counts against the alveole with the
                    // alveole-level percentage and the tube itself is reported as full (100). In a
                    // rigid tube the cables only fill the tube, using the tube's own percentage
                    // per diameter.
                    if(ut.Souple == 1) {
                        occupation += a.getAlveoleDetail().getPourcentageOccupation(ctb.diametre);
                        occupationPrev += a.getAlveoleDetail().getPourcentageOccupation(ctb.diametre);
                        occupationFiltered = 100;
                    }
                    else {
                        occupationFiltered += ut.getPourcentageOccupation(ctb.diametre);
                    }
                }
                
                String cableText = "";
                
                // Groups are joined by ";" with a line break after every third. Example with five
                // groups: g1, then ";g2", ";g3" make j = 3, so g4 is preceded by "<br />" and j
                // restarts, then ";g5".
                for(k = 0, j = 0; k < dgo.length; ++k) {
                    if(k != 0) {
                        if(j == 3) {
                            cableText += "<br />";
                            j = 0;
                        }
                        else {
                            cableText += ";";
                        }
                    }
                    // Each group is coloured with the colour of its operator, found by id in the
                    // database.
                    cableText += "<font color='"+DB.getOperateurById(dgo[k][2]).couleur+"'>"+dgo[k][1]+"*"+dgo[k][0]+"</font>";
                    ++j;
                }
    
                String TextOperateur = "";
                for(k = 0, j = 0; k < o.length; ++k) {
                    if(k != 0) {
                        if(j == 3) {
                            TextOperateur += "<br />";
                            j = 0;
                        }
                        else {
                            TextOperateur += ";";
                        }
                    }
                    TextOperateur += "<font color='"+o[k].couleur+"'>"+o[k].nom+"</font>";
                    ++j;
                }
                
                if(typeText.length() != 0) {
                    typeText = typeText.substring(1);
                }
                
                r = ut.getReservations();
                
                // Overwritten for each tube, so after the tube loop it reflects only the last
                // tube's reservations; it is read when deciding whether the alveole shows a
                // forecast.
                TubeOccupied = r.length > 0;
                
                // Flexible tube: any reservation makes the tube's forecast 100, and each
                // reservation's diameter adds the alveole-level percentage to the alveole
                // forecast.
                if(ut.Souple == 1) {
                    double tubeOccupationPrev = occupationFiltered;
                    
                    if(r.length > 0) {
                        tubeOccupationPrev = 100;
                    }
                    
                    for(k = 0; k < r.length; ++k) {
                        occupationPrev += a.getAlveoleDetail().getPourcentageOccupation(r[k].getProjetCable().getProjetTypeCable().Diametre);
                    }
                    
                    ut.Occupation = occupationFiltered;
                    ut.OccupationPrev = tubeOccupationPrev;
                }
                else {
                    occupation += a.getAlveoleDetail().getPourcentageOccupation(ut.diametre.nom);
                    occupationPrev += a.getAlveoleDetail().getPourcentageOccupation(ut.diametre.nom);
                    
                    double tubeOccupationPrev = occupationFiltered;
                    
                    for(k = 0; k < r.length; ++k) {
                        tubeOccupationPrev += ut.getPourcentageOccupation(r[k].getProjetCable().getProjetTypeCable().Diametre);
                    }
                    
                    ut.Occupation = occupationFiltered;
                    ut.OccupationPrev = tubeOccupationPrev;
                }
                
                // The forecast cell stays empty unless the tube has reservations.
                String ResTextTube = "";
                if(r.length > 0) {
                    ResTextTube = Function.floatFormat(ut.OccupationPrev, 1)+"%";
                }
                
                trt[i] = new TableRow(this.Controller);
                
                NewTextView NameTube = new NewTextView(this.Controller);
                NameTube.setText(" ");
                NameTube.setPadding(PX_5, PX_5, PX_5, PX_5);
                trt[i].addView(NameTube);
                
                NewTextView TypeTube2 = new NewTextView(this.Controller);
                // Label combining alveole number and 1-based tube number; the third tube of
                // alveole 2 reads "2T3".
                TypeTube2.setText(alv+"T"+(i+1));
                TypeTube2.setPadding(PX_5, PX_5, PX_5, PX_5);
                trt[i].addView(TypeTube2);
                
                NewTextView DiametreTube = new NewTextView(this.Controller);
                DiametreTube.setText(String.valueOf(ut.getDiametre().nom));
                DiametreTube.setPadding(PX_5, PX_5, PX_5, PX_5);
                trt[i].addView(DiametreTube);
                
                NewTextView CableTube = new NewTextView(this.Controller);
                CableTube.setText(Html.fromHtml(cableText));
                CableTube.setPadding(PX_5, PX_5, PX_5, PX_5);
                trt[i].addView(CableTube);
                
                NewTextView cableType = new NewTextView(this.Controller);
                cableType.setPadding(PX_5, PX_5, PX_5, PX_5);
                cableType.setText(typeText);
                trt[i].addView(cableType);
                
                NewTextView OperateurTube = new NewTextView(this.Controller);
                OperateurTube.setText(Html.fromHtml(TextOperateur));
                OperateurTube.setPadding(PX_5, PX_5, PX_5, PX_5);
                trt[i].addView(OperateurTube);
                
                NewTextView OccupationTube = new NewTextView(this.Controller);
                OccupationTube.setPadding(PX_5, PX_5, PX_5, PX_5);
                OccupationTube.setText(Function.floatFormat(ut.Occupation, 1)+"%");
                trt[i].addView(OccupationTube);
                
                NewTextView OccupationTubePrev = new NewTextView(this.Controller);
                OccupationTubePrev.setPadding(PX_5, PX_5, PX_5, PX_5);
                OccupationTubePrev.setText(ResTextTube);
                trt[i].addView(OccupationTubePrev);
                
                NewTextView BlankTube = new NewTextView(this.Controller);
                BlankTube.setPadding(PX_5, PX_5, PX_5, PX_5);
                BlankTube.setText("");
                
                NewTextView BlankTube2 = new NewTextView(this.Controller);
                BlankTube2.setPadding(PX_5, PX_5, PX_5, PX_5);
                BlankTube2.setText("");
                
                // A tube with Aiguille set gets the aiguille colour instead of the alternating
                // background.
                if(ut.Aiguille == 1) {
                    trt[i].setBackgroundColor(aiguille);
                } else {
                    trt[i].setBackgroundColor(bgColorLight);
                }
                
                trt[i].addView(BlankTube2);
            }
            
            // The same grouping is rebuilt from scratch for the cables placed directly in the
            // alveole.
            o = new Operateur[]{};
            dgo = new int[][]{};

            String typeText = "";
            
            for(j = 0; j < a.getAlveoleDetail().getCables().length; ++j) {
                ca = a.getAlveoleDetail().getCables()[j];
                
                /* Diamètre + Operateur */
                found = false;
                
                for(k = 0; k < dgo.length; ++k) {
                    if(dgo[k][0] == ca.diametre && dgo[k][2] == ca.getOperateur().id) {
                        dgo[k][1] += 1;
                        found = true;
                        break;
                    }
                }
                
                if(!found) {
                    int[][] dgoTemp = new int[dgo.length+1][];
                    System.arraycopy(dgo, 0, dgoTemp, 0, dgo.length);
                    dgoTemp[dgo.length] = new int[3];
                    dgoTemp[dgo.length][0] = ca.diametre;
                    dgoTemp[dgo.length][1] = 1;
                    dgoTemp[dgo.length][2] = ca.getOperateur().id;
                    dgo = dgoTemp;
                }
                
                /* Opérateur */
                found = false;
                
                for(k = 0; k < o.length; ++k) {
                    if(o[k].id == ca.getOperateur().id) {
                        found = true;
                        break;
                    }
                }
                
                if(!found) {
                    Operateur[] oTemp = new Operateur[o.length+1];
                    System.arraycopy(o, 0, oTemp, 0, o.length);
                    oTemp[o.length] = ca.getOperateur();
                    o = oTemp;
                }
                
                if(!typeText.contains(";"+ca.getTypeCable().nom)) {
                    typeText += ";"+ca.getTypeCable().nom;
                }
                
                // Direct cables always add the alveole-level percentage of their diameter to both
                // current and forecast.
                occupation += a.getAlveoleDetail().getPourcentageOccupation(ca.diametre);
                occupationPrev += a.getAlveoleDetail().getPourcentageOccupation(ca.diametre);
            }
            
            String cableText = "";
            
            for(k = 0, j = 0; k < dgo.length; ++k) {
                if(k != 0) {
                    if(j == 3) {
                        cableText += "<br />";
                        j = 0;
                    }
                    else {
                        cableText += ";";
                    }
                }
                cableText += "<font color='"+DB.getOperateurById(dgo[k][2]).couleur+"'>"+dgo[k][1]+"*"+dgo[k][0]+"</font>";
                ++j;
            }

            String TextOperateur = "";
            for(k = 0, j = 0; k < o.length; ++k) {
                if(k != 0) {
                    if(j == 3) {
                        TextOperateur += "<br />";
                        j = 0;
                    }
                    else {
                        TextOperateur += ";";
                    }
                }
                TextOperateur += "<font color='"+o[k].couleur+"'>"+o[k].nom+"</font>";
                ++j;
            }
    
            if(typeText.length() != 0) {
                typeText = typeText.substring(1);
            }
    
            r = a.getAlveoleDetail().getReservations();

            
            // A "C" alveole reports occupation as 100 when it holds any cable or tube and 0
            // otherwise, and its forecast is 100 with any reservation, else equal to the
            // occupation; other alveoles add each reservation's percentage to the forecast.
            if(a.getAlveoleDetail().getDiametre().nom.equalsIgnoreCase("C")) {
                occupation = a.getAlveoleDetail().getCables().length > 0 | a.getAlveoleDetail().getTubes().length > 0 ? 100 : 0;
                occupationPrev = r.length > 0 ? 100 : occupation;
            }
            else {
                for(k = 0; k < r.length; ++k) {
                    occupationPrev += a.getAlveoleDetail().getPourcentageOccupation(r[k].getProjetCable().getProjetTypeCable().Diametre);
                }
            }
    
            a.getAlveoleDetail().Occupation = occupation;
            a.getAlveoleDetail().OccupationPrev = occupationPrev;
            
            // The forecast is shown when the alveole has reservations or the last tube processed
            // had some.
            String ResText = "";
            if(r.length > 0 || TubeOccupied) {
                ResText = Function.floatFormat(a.getAlveoleDetail().OccupationPrev, 1)+"%";
            }
    
            tr = new TableRow(this.Controller);
    
            LinearLayout temp = new LinearLayout(this.Controller);
            temp.setGravity(Gravity.CENTER);
            // Each alveole row gets a fresh checkbox, stored at the alveole's index for
            // Recuperation and SelectAllCheckBox.
            this.CheckAlveole[cpt] = (NewCheckBox) this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox, null);
            temp.addView(this.CheckAlveole[cpt]);
            tr.addView(temp, Parent_1_H);
            
            NewTextView numAlv = new NewTextView(this.Controller);
            numAlv.setPadding(PX_5, PX_5, PX_5, PX_5);
            numAlv.setText(String.valueOf(alv));
            tr.addView(numAlv);
            
            NewTextView alvText = new NewTextView(this.Controller);
            alvText.setPadding(PX_5, PX_5, PX_5, PX_5);
            alvText.setText(text);
            tr.addView(alvText);
            
            NewTextView alvCable = new NewTextView(this.Controller);
            alvCable.setPadding(PX_5, PX_5, PX_5, PX_5);
            alvCable.setText(Html.fromHtml(cableText));
            tr.addView(alvCable);
            
            NewTextView cableType = new NewTextView(this.Controller);
            cableType.setPadding(PX_5, PX_5, PX_5, PX_5);
            cableType.setText(typeText);
            tr.addView(cableType);
            
            NewTextView OperateurNom = new NewTextView(this.Controller);
            OperateurNom.setPadding(PX_5, PX_5, PX_5, PX_5);
            OperateurNom.setText(Html.fromHtml(TextOperateur));
            tr.addView(OperateurNom);
            
            
            NewTextView TextOccu = new NewTextView(this.Controller);
            TextOccu.setPadding(PX_5, PX_5, PX_5, PX_5);
            TextOccu.setText(Function.floatFormat(a.getAlveoleDetail().Occupation, 1)+"%");
            tr.addView(TextOccu);
            
            NewTextView TextOccuPrev = new NewTextView(this.Controller);
            TextOccuPrev.setPadding(PX_5, PX_5, PX_5, PX_5);
            TextOccuPrev.setText(ResText);
            tr.addView(TextOccuPrev);
    
            // With exactly one linked alveole the row shows its Liaison text and length and
            // Couleur is 0; any other count marks auto and labels the row with the masque of the
            // linked alveole at index 1.
            if(a.getAlveoleDetail().getAveolesLiees().length == 1) {
                NewTextView liaison = new NewTextView(this.Controller);
                liaison.setPadding(PX_5, PX_5, PX_5, PX_5);
                liaison.setText(a.getAlveoleDetail().Liaison);
                tr.addView(liaison);
                
                NewTextView longueur = new NewTextView(this.Controller);
                longueur.setPadding(PX_5, PX_5, PX_5, PX_5);
                longueur.setText(Function.floatFormat(a.getAlveoleDetail().Longueur)+"m");
                tr.addView(longueur);
                
                a.getAlveoleDetail().Couleur = 0;
            } else {
                auto = true;
                
                NewTextView liaison = new NewTextView(this.Controller);
                liaison.setPadding(PX_5, PX_5, PX_5, PX_5);
                liaison.setText("Masque "+a.getAlveoleDetail().getAveolesLiees()[1].getMasque().getMasqueNom().initiale+" "+a.getAlveoleDetail().getAveolesLiees()[1].getMasque().getSupport().getSupportType().nom+" "+a.getAlveoleDetail().getAveolesLiees()[1].getMasque().getSupport().getVille().id+"-"+a.getAlveoleDetail().getAveolesLiees()[1].getMasque().getSupport().numero);
                found = false;
                
                // Looks the linked masque up in m; after the search, or after appending it, i is
                // its index, so Couleur = i+1. Example: the first distinct linked masque gets 1,
                // the second 2; indexes above 4 get no colour.
                for(i = 0; i < m.length; ++i) {
                    if(m[i].id == a.getAlveoleDetail().getAveolesLiees()[1].getMasque().id) {
                        found = true;
                        break;
                    }
                }
                
                if(!found) {
                    Masque[] mTemp = new Masque[m.length+1];
                    System.arraycopy(m, 0, mTemp, 0, m.length);
                    mTemp[m.length] = a.getAlveoleDetail().getAveolesLiees()[1].getMasque();
                    m = mTemp;
                    i = m.length-1;
                }
                
                a.getAlveoleDetail().Couleur = i+1;
                
                switch(a.getAlveoleDetail().Couleur) {
                    case 1 : liaison.setTextColor(0xFF689834); break;
                    case 2 : liaison.setTextColor(0xFFA281CC); break;
                    case 3 : liaison.setTextColor(0xFFF6872B); break;
                    case 4 : liaison.setTextColor(0xFF6C6C6C); break;
                }
                tr.addView(liaison);
                
                NewTextView longueur = new NewTextView(this.Controller);
                longueur.setPadding(PX_5, PX_5, PX_5, PX_5);
                longueur.setText(Function.floatFormat(a.getAlveoleDetail().Longueur)+"m");
                
                // The length takes the liaison colour only when Longueur still equals
                // LongueurSaved.
                if(a.getAlveoleDetail().Longueur == a.getAlveoleDetail().LongueurSaved) {
                    switch(a.getAlveoleDetail().Couleur) {
                        case 1 : longueur.setTextColor(0xFF689834); break;
                        case 2 : longueur.setTextColor(0xFFA281CC); break;
                        case 3 : longueur.setTextColor(0xFFF6872B); break;
                        case 4 : longueur.setTextColor(0xFF6C6C6C); break;
                    }
                }
                tr.addView(longueur);
            }
            
            if(a.getAlveoleDetail().Aiguille == 1) {
                tr.setBackgroundColor(aiguille);
            } else {
                tr.setBackgroundColor(bgColorLight);
            }
            
            t.addView(tr);
            
            for(i = 0; i < trt.length; ++i) {
                t.addView(trt[i]);
            }
            
            // Alternate the row colors between alveoles
            bgColor = bgColorLight;
            bgColorLight = bgColorDark;
            bgColorDark = bgColor;
        }
        
        // Columns share the width, and the table is placed inside Tableau, which getSupport,
        // getMasque and this method clear before rebuilding.
        t.setStretchAllColumns(true);
        this.Tableau.addView(t, Match_W_Wrap_H);
        
        // s is the source support chosen in the spinner, ss the support being edited.
        SupportLight s = this.supports[this.SupportSelectedPosition].getSupport();
        SupportLight ss = DB.support;
        
        // The liaison choices are offered only when some alveole has several links and the source
        // is another support. The new checkboxes replace the unattached ones, and each click
        // listener unchecks the other, so at most one stays checked.
        if(auto && s.id != ss.id) {
            NewTextView messageLiaison = new NewTextView(this.Controller);
            messageLiaison.setText("Certaines alvéoles sont déjà liées avec plusieurs masques. Que faire?");
            messageLiaison.setPadding(PX_30, PX_30, 0, 0);
            this.Tableau.addView(messageLiaison, Match_W_Wrap_H);
            
            LinearLayout temp2 = new LinearLayout(this.Controller);
            temp2.setOrientation(LinearLayout.HORIZONTAL);
            temp2.setGravity(Gravity.CENTER_VERTICAL);
            
            temp2.addView(StyleTextView("Supprimer les liaisons gênantes :"), Wrap_W_Wrap_H);
            this.CheckSupprLiaison = this.StyleCheckBox(new View.OnClickListener() {
                public void onClick(View v) {
                    RecuperationForm.this.CheckSansLiaison.setChecked(false);
                }
            }, 0);
            temp2.addView(this.CheckSupprLiaison);
            
            temp2.addView(StyleTextView("Ajouter uniquement les alvéoles sans liaison :"), Wrap_W_Wrap_H);
            this.CheckSansLiaison = this.StyleCheckBox(new View.OnClickListener() {
                public void onClick(View v) {
                    RecuperationForm.this.CheckSupprLiaison.setChecked(false);
                }
            }, 0);
            temp2.addView(this.CheckSansLiaison);
            
            this.Tableau.addView(temp2, Match_W_Wrap_H);
        }
        
        // Copying from the support being edited creates no liaison: Recuperation then duplicates
        // the alveoles with new ids instead of moving them.
        if(s.id == ss.id) {
            LinearLayout bigMessage = new NewLinearLayout(this.Controller);
            bigMessage.setOrientation(LinearLayout.VERTICAL);
            bigMessage.setPadding(PX_20, PX_20, PX_20, PX_20);
            bigMessage.setBackgroundResource(R.drawable.cadre_infos);
            
            NewTextView textSame = new NewTextView(this.Controller);
            textSame.setText("Vous importez depuis le même support");
            textSame.setTextColor(0xFF11517E);
            textSame.setTypeface(null, Typeface.BOLD);
            bigMessage.addView(textSame, Match_W_Wrap_H);
            
            textSame = new NewTextView(this.Controller);
            textSame.setText("Cet import ne créera pas de liaison mais simplement la duplication des alvéoles et câbles.");
            bigMessage.addView(textSame, Match_W_Wrap_H);
    
            this.Tableau.addView(bigMessage, Match_W_Wrap_H);
        }
        
        // Applied on every rebuild, including when the options are hidden, so by default
        // Recuperation skips alveoles with several links when copying from another support.
        this.CheckSupprLiaison.setChecked(false);
        this.CheckSansLiaison.setChecked(true);
        
        LinearLayout ll = new LinearLayout(this.Controller);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(0, PX_20, 0, 0);
        // A weight sum of 1 with two children of weight 0.5 splits the button bar in halves:
        // Retour on the left, selection and copy on the right.
        ll.setWeightSum(1);
        
        final LinearLayout.LayoutParams LP_MP_WC = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        
        LinearLayout temp2 = new LinearLayout(this.Controller);
        temp2.setOrientation(LinearLayout.HORIZONTAL);
        temp2.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        temp2.setPadding(0, 0, 0, 0);
        
        NewButton btnRetour = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
        btnRetour.setText("Retour");
        btnRetour.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                RecuperationForm.this.dismiss();
            }
        });
        temp2.addView(btnRetour);
        
        ll.addView(temp2, LP_MP_WC);
        
        
        temp2 = new LinearLayout(this.Controller);
        temp2.setOrientation(LinearLayout.HORIZONTAL);
        temp2.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        temp2.setPadding(0, 0, 0, 0);

        NewButton btnSAll = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
        btnSAll.setText("Tout Sélectionner");
        btnSAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                RecuperationForm.this.SelectAllCheckBox();
            }
        });
        temp2.addView(btnSAll);
        
        NewButton btnR = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
        btnR.setText("Récupérer");
        btnR.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View arg0) {
                RecuperationForm.this.Recuperation();
            }
        });
        temp2.addView(btnR);

        ll.addView(temp2, LP_MP_WC);

        
        this.Tableau.addView(ll, Match_W_Wrap_H);
    }
    
    /**
     * Sets every alveole checkbox to CheckAll, then flips it, so clicks alternate between checking
     * and unchecking all of them whatever their individual state.
     */
    public void SelectAllCheckBox() {
        for(NewCheckBox c : this.CheckAlveole) {
            c.setChecked(this.CheckAll);
        }
        
        this.CheckAll = !this.CheckAll;
    }
    
    /**
     * Copies the checked alveoles into the destination masque. It counts the alveoles to add,
     * checks the support location and the selection, enlarges the destination blocs if needed,
     * grows both the data and graphic arrays, fills the new slots, then creates graphics and
     * closes the dialog.
     */
    public void Recuperation() {
        Database DB = Database.getInstance();
        Masque m = this.masques[this.MasqueSelectedPosition];
        SupportLight s = this.supports[this.SupportSelectedPosition].getSupport();
        int i, j;
        
        int count = 0;
        
        // An alveole counts when checked, except that from another support with the sans-liaison
        // box checked, alveoles with several links are skipped; the same rule is repeated in both
        // later loops so the array sizes match what is placed.
        for(i = 0; i < m.getAlveoles().length; ++i) {
            if(!this.CheckAlveole[i].isChecked()) { continue; }
            if(s.id != DB.support.id && this.CheckSansLiaison.isChecked() && m.getAlveoles()[i].getAlveoleDetail().getAveolesLiees().length > 1) { continue; }
            
            ++count;
        }
        
        // The edited support must have both latitude and longitude non-zero, because its position
        // feeds the liaison distance computed below.
        if(!(DB.support.lat != 0.0 && DB.support.lng != 0.0)) {
            this.Controller.createErrorDialog("Erreur", "Vous devez obligatoirement avoir localisé la chambre avant de faire une récupération automatique.");
            return;
        }

        if(count == 0) {
            this.Controller.createErrorDialog("Erreur", "Veuillez sélectionner au minimum une alvéole.");
            return;
        }
        
        // The destination bloc dimensions are raised to the source's through the MasqueForm
        // spinners when the source masque is larger; they are never reduced.
        if(m.BlocX > DB.support.getMasques()[MasqueForm.Position].BlocX) {
            this.MasqueForm.SpinnerBlocX.setSelectionByValue(this.MasqueForm.DimensionGraphiqueX, String.valueOf(m.BlocX));
        }
        
        if(m.BlocY > DB.support.getMasques()[MasqueForm.Position].BlocY) {
            this.MasqueForm.SpinnerBlocY.setSelectionByValue(this.MasqueForm.DimensionGraphiqueY, String.valueOf(m.BlocY));
        }
        
        // The existing data and graphic arrays are replaced by arrays count slots longer, with the
        // old entries copied to the same indexes; the graphic array is read at the same indexes as
        // the alveoles.
        Alveole[] oldAlveoles = DB.support.getMasques()[MasqueForm.Position].getAlveoles();
        AlveoleGraphique[] oldAlveolesGraphiques = this.MasqueForm.MasqueGraphique.Alveole;
        
        DB.support.getMasques()[MasqueForm.Position].alveoles = new Alveole[oldAlveoles.length+count];
        this.MasqueForm.MasqueGraphique.Alveole = new AlveoleGraphique[oldAlveoles.length+count];
        
        for(i = 0; i < oldAlveoles.length; ++i) {
            DB.support.getMasques()[MasqueForm.Position].getAlveoles()[i] = oldAlveoles[i];
            this.MasqueForm.MasqueGraphique.Alveole[i] = oldAlveolesGraphiques[i];
        }
        
        // Liaison length: map distance between the two supports plus the height of each. Example:
        // distance 120 with heights 1.5 and 2 gives 123.5, shown with "m" in the table.
        double distance = DB.support.getDistance(s) + DB.support.computeHeight() + s.computeHeight();
        
        Alveole a, ta;
        CableAlveole ca, tca;
        Tube t, tt;
        CableTube ctb, ctbt;
        count = oldAlveoles.length;
        
        for(i = 0; i < m.getAlveoles().length; ++i) {
            if(!this.CheckAlveole[i].isChecked()) { continue; }
            
            a = m.getAlveoles()[i];
            
            // Mirrors the horizontal position across the destination width. Example: if BlocX
            // times REPERE is 400, with X 50 and Cadre 20, x is 330.
            int x = (DB.support.getMasques()[MasqueForm.Position].BlocX * MasqueGraphique.REPERE) - (a.X + a.getAlveoleDetail().getDiametre().Cadre);
            
            // From another support the source Alveole object itself is changed and inserted, not
            // copied: it gets a new id and the mirrored X, its linked list is cut to the one
            // linked alveole whose masque is the source masque, and both lengths are set to the
            // computed distance.
            if(!(s.id == DB.support.id)) {
                if(this.CheckSansLiaison.isChecked() && m.getAlveoles()[i].getAlveoleDetail().getAveolesLiees().length > 1) { continue; }
                
                a.id = SQLiteHelper.getRandomId();
                a.X = x;
                
                for(j = 0; j < a.getAlveoleDetail().getAveolesLiees().length; ++j) {
                    if(a.getAlveoleDetail().getAveolesLiees()[j].getMasque().id == m.id) {
                        ta = a.getAlveoleDetail().getAveolesLiees()[j];
                        a.getAlveoleDetail().alveoles = new Alveole[1];
                        a.getAlveoleDetail().alveoles[0] = ta;
                        break;
                    }
                }
                
                a.getAlveoleDetail().Longueur = distance;
                a.getAlveoleDetail().LongueurSaved = distance;
            } else {
                ta = new Alveole(SQLiteHelper.getRandomId(), a.Numero, x, a.Y);
                ta.alveoleDetail = new AlveoleDetail(SQLiteHelper.getRandomId(), a.alveoleDetail.diametre, a.alveoleDetail.Aiguille, a.alveoleDetail.Mauvais, a.alveoleDetail.Enterre, a.alveoleDetail.Sature, a.alveoleDetail.Casse, a.alveoleDetail.Liaison, 0, 0);
                
                ta.alveoleDetail.cables = new CableAlveole[a.alveoleDetail.cables.length];
                
                for(j = 0; j < a.alveoleDetail.cables.length; ++j) {
                    ca = a.alveoleDetail.cables[j];
                    tca = new CableAlveole(SQLiteHelper.getRandomId(), ca.diametre, ca.typeCable, ca.a0, ca.operateur);
                    
                    ta.alveoleDetail.cables[j] = tca;
                }
                
                ta.alveoleDetail.tubes = new Tube[a.alveoleDetail.tubes.length];
                
                for(j = 0; j < a.alveoleDetail.tubes.length; ++j) {
                    t = a.alveoleDetail.tubes[j];
                    tt = new Tube(SQLiteHelper.getRandomId(), t.Numero, t.diametre, t.Aiguille, t.Mauvais, t.Souple, t.Sature);
                    tt.cables = new CableTube[t.cables.length];
                    
                    for(int k = 0; k < t.cables.length; ++k) {
                        ctb = t.cables[k];
                        ctbt = new CableTube(SQLiteHelper.getRandomId(), ctb.diametre, ctb.typeCable, ctb.a0, ctb.operateur);
                        
                        tt.cables[k] = ctbt;
                    }
                    
                    ta.alveoleDetail.tubes[j] = tt;
                }
                
                a = ta;
            }
            
            // Entries are appended after the old alveoles, count advancing only for alveoles
            // actually placed.
            DB.support.getMasques()[MasqueForm.Position].getAlveoles()[count++] = a;
        }
        
        // Restarted at the old length so each graphic gets the same index as the alveole placed in
        // the loop above.
        count = oldAlveoles.length;
        
        // The form table is refreshed once the data array holds the new alveoles, and again after
        // their graphics are created, ordered and checked for collisions.
        this.MasqueForm.refreshTableau();
        
        for(i = 0; i < m.getAlveoles().length; ++i) {
            if(!this.CheckAlveole[i].isChecked()) { continue; }
            if(s.id != DB.support.id && this.CheckSansLiaison.isChecked() && m.getAlveoles()[i].getAlveoleDetail().getAveolesLiees().length > 1) { continue; }
            
            // Each new graphic receives the index of its alveole in the destination masque.
            this.MasqueForm.MasqueGraphique.Alveole[count] = new AlveoleGraphique(count, this.MasqueForm.MasqueGraphique);
            ++count;
        }
        this.MasqueForm.MasqueGraphique.refreshOrder();
        this.MasqueForm.MasqueGraphique.checkAllColision();
        this.MasqueForm.refreshTableau();
        
        this.dismiss();
    }
    
    /**
     * Label used beside spinners and checkboxes, vertically centred with its row.
     */
    private NewTextView StyleTextView(final String t) {
        NewTextView textView = new NewTextView(this.Controller);
        textView.setText(t);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        return textView;
    }
    
    /**
     * Inflates a margin checkbox with the given click listener; enable 1 starts it checked and any
     * other value unchecked.
     */
    public NewCheckBox StyleCheckBox(final View.OnClickListener event, final int enable) {
        NewCheckBox checkBox = (NewCheckBox) this.Controller.getLayoutInflater().inflate(R.layout.new_checkbox_margin, null);
        checkBox.setOnClickListener(event);
        checkBox.setChecked(enable == 1);
        return checkBox;
    }
    
    /**
     * Wraps a title, the horizontally scrollable Form and the Tableau in a vertical scroll view
     * inside a full-screen dialog with the keyboard hidden, and returns this so it can be chained.
     * Because Form and Tableau are the same views the asynchronous loaders fill, the open dialog
     * shows their later updates.
     */
    public RecuperationForm show(final String label) {
        final LinearLayout.LayoutParams Match_W_Wrap_H = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int i = Function.convertDp2Px(20);

        final ScrollView scrollView = new ScrollView(this.Controller);
        scrollView.setBackgroundColor(this.Controller.getResources().getColor(R.color.bgColor));

        NewTextView title = new NewTextView(this.Controller);
        title.setText(label);
        title.setTextColor(this.Controller.getResources().getColor(R.color.white));
        title.setBackgroundResource(R.drawable.title_background);
        title.setPadding(i, i, i, i);

        LinearLayout content = new LinearLayout(this.Controller);
        content.setFocusable(true);
        content.setFocusableInTouchMode(true);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(title, Match_W_Wrap_H);
        
        HorizontalScrollView hs = new HorizontalScrollView(this.Controller);
        hs.addView(this.Form, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        
        content.addView(hs, Match_W_Wrap_H);
        content.addView(this.Tableau, Match_W_Wrap_H);

        scrollView.addView(content, Match_W_Wrap_H);

        this.Dialog = new Dialog(this.Controller);
        this.Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.Dialog.setContentView(scrollView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        // The window's current attributes are copied first so only width and height are overridden
        // to fill the screen.
        layout.copyFrom(this.Dialog.getWindow().getAttributes());
        layout.width = WindowManager.LayoutParams.MATCH_PARENT;
        layout.height = WindowManager.LayoutParams.MATCH_PARENT;
        this.Dialog.getWindow().setAttributes(layout);

        this.Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.Dialog.show();
        return this;
    }
    
    /**
     * Closes the dialog made by show; the Retour button and the end of Recuperation call it.
     */
    public RecuperationForm dismiss() {
        this.Dialog.dismiss();
        return this;
    }
}
