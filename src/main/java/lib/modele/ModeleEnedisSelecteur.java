/*
 * Builds and shows a dialog for choosing a pole model, either by typing the start of its name or
 * by walking five cascading spinners, and stores the choice on the current support. The
 * constructor reads the visible models of one type from the Database singleton and merges them
 * into a hauteur > nature > classe > effort nominal > modele tree of the inner classes. It then
 * wires each spinner so that a selection repopulates the next level and clears the levels below.
 * Valider appears only once the last spinner holds models, and it maps the five selected positions
 * back to a model id. show must run before dismiss, because show creates the Dialog. onFinish
 * writes the model to the support field chosen by ModeleSelection and closes the dialog.
 */
package lib.modele;

import android.app.Dialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.supports.form.SupportFormActivity;

import java.util.regex.Pattern;

import lib.database.Database;
import lib.database.PoteauModele;
import lib.form.NewButton;
import lib.form.NewEditText;
import lib.form.NewSpinner;
import lib.form.NewTextView;

import utils.Function;

public class ModeleEnedisSelecteur
{
    public ControllerActivity Controller;

    public LinearLayout  Form;
    public SupportFormActivity Support;

    /**
     * Chooses which support field onFinish writes: MODELE_ACTUEL selects poteauModele, and any
     * other value selects poteauRtModele.
     */
    public int ModeleSelection = 0;
    /**
     * Root of the choice tree and the data behind SpinnerHauteur. Index 0 is always the "---"
     * placeholder, because AddModeleHauteur only merges or appends. Every branch under the
     * placeholder ends with no models, so choosing it leaves Valider hidden.
     */
    public ModeleHauteur[] ModeleHauteur = new ModeleHauteur[] {
            new ModeleHauteur("---", new ModeleNature[] {}),
    };
    /**
     * Stays null until show creates it, so dismiss, and the Retour and Valider clicks that reach
     * it, need show to have run first.
     */
    public Dialog Dialog;
    /**
     * Receives the chosen model's name in onFinish.
     */
    public NewTextView FieldDestination;

    public NewEditText ETSearchNom;
    public NewSpinner SpinnerHauteur, SpinnerNature, SpinnerClasse, SpinnerEffortNominal, SpinnerModele;
    /**
     * LLResultSearchNom holds the match buttons that searchNom builds, at most five at a time.
     */
    public LinearLayout ButtonValider, LLResultSearchNom;

    public static final int MODELE_ACTUEL = 1;
    public static final int MODELE_REMPLACEMENT = 2;

    /**
     * Lays out the search row, the spinner row and the button row in Form and fills the tree.
     * Nothing reaches the screen until show is called.
     */
    public ModeleEnedisSelecteur(SupportFormActivity support, NewTextView editText, int modeleSelection)
    {
        Database db = Database.getInstance();
        // 20 dp converted to pixels, used for every padding in the form.
        int p = Function.convertDp2Px(20);
        LinearLayout.LayoutParams LLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        this.Support = support;
        this.Controller = this.Support.Controller;
        this.FieldDestination = editText;
        this.ModeleSelection = modeleSelection;
        this.Form = new LinearLayout(this.Controller);
        this.Form.setOrientation(LinearLayout.VERTICAL);
        this.Form.setPadding(p, p, p, p);

        LinearLayout llSearchNom = new LinearLayout(this.Controller);
        llSearchNom.setOrientation(LinearLayout.HORIZONTAL);
        llSearchNom.setGravity(Gravity.TOP | Gravity.LEFT);

        NewTextView ntv;

        ntv = new NewTextView(this.Controller);
        ntv.setText("Recherche mod\u00e8le :");
        ntv.setGravity(Gravity.CENTER_VERTICAL);
        ntv.setPadding(p, 0, 0, 0);
        llSearchNom.addView(ntv);

        this.ETSearchNom = (NewEditText) this.Controller.getLayoutInflater().inflate(R.layout.new_edit_text_margin, null);
        this.ETSearchNom.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        this.ETSearchNom.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Each edit reruns the name search, so the result buttons follow the text at every
        // keystroke.
        this.ETSearchNom.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s)
            {
                if(s != null)
                {
                    ModeleEnedisSelecteur.this.searchNom(s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}
        });
        llSearchNom.addView(this.ETSearchNom);

        this.LLResultSearchNom = new LinearLayout(this.Controller);
        this.LLResultSearchNom.setOrientation(LinearLayout.HORIZONTAL);
        this.LLResultSearchNom.setPadding(0, 0, 0, 0);
        llSearchNom.addView(this.LLResultSearchNom);

        this.Form.addView(llSearchNom, LLP);

        // Build the hauteur > nature > classe > effort nominal > modele tree, merging entries with the same name
        for(int m = 0 ; m < db.poteauModeles.length ; m++)
        {
            PoteauModele pm = db.poteauModeles[m];
            // Only visible models whose type equals the name of the second entry of
            // poteauModeleTypes enter the tree; searchNom applies the same filter.
            if(pm.visible == true && pm.type.equals(db.poteauModeleTypes[1].nom))
            {
                // Each model becomes a one-branch chain that AddModeleHauteur merges, level by
                // level, into nodes with the same name. Hauteur and effort nominal are turned into
                // strings, so they merge on their text. Example: models X (id 3) and Y (id 7)
                // sharing 10, B, A and 400 give 10 > B > A > 400 > [X, Y]. Each level also keeps
                // "---" as its first entry, so Y sits at position 1 in all five spinners.
                this.AddModeleHauteur(new ModeleHauteur(""+pm.hauteur, new ModeleNature[] {
                        new ModeleNature(pm.nature, new ModeleClasse[] {
                                new ModeleClasse(pm.classe, new ModeleEffortNominal[] {
                                        new ModeleEffortNominal(""+pm.effortNominal, new ModeleModele[] {
                                                new ModeleModele(pm.id, pm.modele)
                                        })
                                })
                        })
                }));
            }
        }

        LinearLayout llSpinner = new LinearLayout(this.Controller);
        llSpinner.setOrientation(LinearLayout.HORIZONTAL);
        llSpinner.setGravity(Gravity.CENTER_VERTICAL);
        llSpinner.setPadding(0, p, 0, 0);

        ntv = new NewTextView(this.Controller);
        ntv.setText("Hauteur :");
        ntv.setPadding(p, 0, 0, 0);
        ntv.setGravity(Gravity.CENTER_VERTICAL);
        llSpinner.addView(ntv);

        this.SpinnerHauteur = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        llSpinner.addView(this.SpinnerHauteur);

        ntv = new NewTextView(this.Controller);
        ntv.setText("Nature :");
        ntv.setGravity(Gravity.CENTER_VERTICAL);
        llSpinner.addView(ntv);

        this.SpinnerNature = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        llSpinner.addView(this.SpinnerNature);

        ntv = new NewTextView(this.Controller);
        ntv.setText("Classe :");
        ntv.setGravity(Gravity.CENTER_VERTICAL);
        llSpinner.addView(ntv);

        this.SpinnerClasse = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        llSpinner.addView(this.SpinnerClasse);

        ntv = new NewTextView(this.Controller);
        ntv.setText("Effort Nominal :");
        ntv.setGravity(Gravity.CENTER_VERTICAL);
        llSpinner.addView(ntv);

        this.SpinnerEffortNominal = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        llSpinner.addView(this.SpinnerEffortNominal);

        ntv = new NewTextView(this.Controller);
        ntv.setText("Mod\u00e8le :");
        ntv.setGravity(Gravity.CENTER_VERTICAL);
        llSpinner.addView(ntv);

        this.SpinnerModele = (NewSpinner) this.Controller.getLayoutInflater().inflate(R.layout.new_spinner_margin, null);
        llSpinner.addView(this.SpinnerModele);

        this.Form.addView(llSpinner, LLP);

        LinearLayout llButtons = new LinearLayout(this.Controller);
        llButtons.setOrientation(LinearLayout.HORIZONTAL);
        llButtons.setPadding(0, p, 0, 0);
        llButtons.setWeightSum(1f);
        // Each half of the button row gets weight 0.5 of a sum of 1, so Retour takes the left half
        // and Valider the right half.
        LinearLayout.LayoutParams LLP1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);

        LinearLayout ll = new LinearLayout(this.Controller);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        ll.setPadding(0,0,0,0);

        NewButton nb;
        nb = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
        nb.setText("Retour");
        nb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ModeleEnedisSelecteur.this.dismiss();
            }
        });
        ll.addView(nb);

        llButtons.addView(ll, LLP1);

        // Wrapper around the Valider button so its visibility can be switched: ResetSpinnerModele
        // hides it and setBoutonValider shows it.
        this.ButtonValider = new LinearLayout(this.Controller);
        this.ButtonValider.setOrientation(LinearLayout.HORIZONTAL);
        this.ButtonValider.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        this.ButtonValider.setPadding(0,0,0,0);

        nb = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button, null);
        nb.setText("Valider");
        nb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Database db = Database.getInstance();
                // The five positions index straight into the tree. This holds because Valider is
                // visible only after SpinnerModele has received a non-empty array taken from this
                // same selected path.
                int  ihs = ModeleEnedisSelecteur.this.SpinnerHauteur.getSelectedItemPosition();
                int  ins = ModeleEnedisSelecteur.this.SpinnerNature.getSelectedItemPosition();
                int  ics = ModeleEnedisSelecteur.this.SpinnerClasse.getSelectedItemPosition();
                int  ies = ModeleEnedisSelecteur.this.SpinnerEffortNominal.getSelectedItemPosition();
                int ims = ModeleEnedisSelecteur.this.SpinnerModele.getSelectedItemPosition();
                int mid = ModeleEnedisSelecteur.this.ModeleHauteur[ihs].Nature[ins].Classe[ics].EffortNominal[ies].Modele[ims].Id;
                // The tree keeps only an id and a name, so the full model is looked up again in
                // the Database by id.
                PoteauModele pm = db.getPoteauModeleById(mid);
                ModeleEnedisSelecteur.this.onFinish(pm);
            }
        });
        this.ButtonValider.addView(nb);

        llButtons.addView(this.ButtonValider, LLP1);
        this.Form.addView(llButtons, LLP);

        // The Reset calls must come after ButtonValider exists, because ResetSpinnerModele hides
        // it. They leave the four lower spinners empty and Valider hidden.
        this.SpinnerHauteur.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.ModeleHauteur));
        this.ResetSpinnerNature();
        this.ResetSpinnerClasse();
        this.ResetSpinnerEffortNominal();
        this.ResetSpinnerModele();

        // Each listener fills the next spinner from the current selection path and clears the
        // spinners below it. A new adapter on the next spinner brings its own selection, so the
        // chain runs down to SpinnerModele, whose selection reveals Valider.
        this.SpinnerHauteur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModeleEnedisSelecteur.this.setSpinnerNature();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });
        this.SpinnerNature.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModeleEnedisSelecteur.this.setSpinnerClasse();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });
        this.SpinnerClasse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModeleEnedisSelecteur.this.setSpinnerEffortNominal();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });
        this.SpinnerEffortNominal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModeleEnedisSelecteur.this.setSpinnerModele();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });
        this.SpinnerModele.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ModeleEnedisSelecteur.this.setBoutonValider();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}

        });
    }

    /**
     * Rebuilds the result buttons for model names that start with nom; an empty string only clears
     * them.
     */
    public void searchNom(final String nom)
    {
        this.LLResultSearchNom.removeAllViewsInLayout();
        if(nom.length() == 0) return;

        Database db = Database.getInstance();
        for(final PoteauModele pm : db.poteauModeles)
        {
            // Pattern.quote makes the typed text literal, and matches() with the trailing (.*)
            // turns the check into a case-sensitive prefix test: "AB" matches "ABC12" but not
            // "XAB". Visibility and type are filtered exactly as in the constructor.
            if( pm.visible == true
                    && pm.type.equals(db.poteauModeleTypes[1].nom)
                    && pm.modele.matches(Pattern.quote(nom)+"(.*)")
            )
            {
                NewButton nb = (NewButton) this.Controller.getLayoutInflater().inflate(R.layout.new_button_margin, null);
                nb.setText(pm.modele);
                nb.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A tapped result bypasses the spinners and finishes directly with this
                        // model, closing the keyboard first.
                        ModeleEnedisSelecteur.this.Controller.closeKeyboard(ModeleEnedisSelecteur.this.ETSearchNom);
                        ModeleEnedisSelecteur.this.onFinish(pm);
                    }
                });
                this.LLResultSearchNom.addView(nb);
                // Stops once more than four buttons exist, so at most five results show: after the
                // fifth match is added the count is 5 and the loop ends.
                if(this.LLResultSearchNom.getChildCount() > 4) break;
            }
        }
    }
    /**
     * Runs when the hauteur changes. It clears the three lowest spinners, which also hides
     * Valider, then loads the natures of the selected hauteur.
     */
    public void setSpinnerNature()
    {
        this.ResetSpinnerClasse();
        this.ResetSpinnerEffortNominal();
        this.ResetSpinnerModele();
        this.SpinnerNature.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()].Nature));
    }
    /**
     * Runs when the nature changes. It clears effort nominal and modele, then loads the classes
     * under the selected hauteur and nature.
     */
    public void setSpinnerClasse()
    {
        this.ResetSpinnerEffortNominal();
        this.ResetSpinnerModele();
        this.SpinnerClasse.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()].Nature[this.SpinnerNature.getSelectedItemPosition()].Classe));
    }
    /**
     * Runs when the classe changes. It clears modele, then loads the efforts under the selected
     * path.
     */
    public void setSpinnerEffortNominal()
    {
        this.ResetSpinnerModele();
        this.SpinnerEffortNominal.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()].Nature[this.SpinnerNature.getSelectedItemPosition()].Classe[this.SpinnerClasse.getSelectedItemPosition()].EffortNominal));
    }
    /**
     * An effort nominal without models, as under any "---" entry, clears the model spinner and
     * keeps Valider hidden. Otherwise the models of the full selected path are loaded.
     */
    public void setSpinnerModele()
    {
        if(this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()].Nature[this.SpinnerNature.getSelectedItemPosition()].Classe[this.SpinnerClasse.getSelectedItemPosition()].EffortNominal[this.SpinnerEffortNominal.getSelectedItemPosition()].Modele.length == 0)
        {
            this.ResetSpinnerModele();
        }
        else
        {
            this.SpinnerModele.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, this.ModeleHauteur[this.SpinnerHauteur.getSelectedItemPosition()].Nature[this.SpinnerNature.getSelectedItemPosition()].Classe[this.SpinnerClasse.getSelectedItemPosition()].EffortNominal[this.SpinnerEffortNominal.getSelectedItemPosition()].Modele));
        }
    }
    /**
     * Reached only from the model spinner's selection, which needs a non-empty model list.
     */
    public void setBoutonValider()
    {
        this.ButtonValider.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Shared end point of the search buttons and Valider. It stores pm on the current support,
     * shows its name in FieldDestination and closes the dialog.
     */
    public void onFinish(PoteauModele pm)
    {
        Database db = Database.getInstance();
        if(this.ModeleSelection == MODELE_ACTUEL)
        {
            // With MODELE_ACTUEL the model replaces poteauModele. Then every mask form's graphic
            // reruns checkAllColision and the rosace background is refreshed, both after the
            // assignment.
            db.support.poteauModele = pm;
            for(int masque=0 ; masque < this.Support.MasqueForm.length ; masque++)
            {
                this.Support.MasqueForm[masque].MasqueGraphique.checkAllColision();
            }
            this.Support.Rosace.refreshBackground();

            // The displayed text is read back through the support's getter, not taken from pm
            // directly.
            this.FieldDestination.setText(db.support.getPoteauModele().modele);
        }
        else
        {
            // Any other ModeleSelection, MODELE_REMPLACEMENT included, writes poteauRtModele and
            // skips the collision checks and the rosace refresh.
            db.support.poteauRtModele = pm;
            this.FieldDestination.setText(db.support.getPoteauRtModele().modele);
        }
        this.dismiss();
    }

    /**
     * Each Reset method installs an empty array of its level's type, leaving the spinner with no
     * items.
     */
    public void ResetSpinnerNature()
    {
        this.SpinnerNature.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleNature[] {}));
    }
    public void ResetSpinnerClasse()
    {
        this.SpinnerClasse.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleClasse[] {}));
    }
    public void ResetSpinnerEffortNominal()
    {
        this.SpinnerEffortNominal.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleEffortNominal[] {}));
    }
    /**
     * Clearing the model list also hides Valider, so Valider can never act on an empty model
     * selection.
     */
    public void ResetSpinnerModele()
    {
        this.ButtonValider.setVisibility(LinearLayout.GONE);
        this.SpinnerModele.setAdapter(new ArrayAdapter(this.Controller, R.layout.form_spinner_option, R.id.form_spinner_option_text, new ModeleModele[] {}));
    }

    /**
     * Merges m into every existing hauteur whose name matches, ignoring case, and appends m only
     * when none matches. Appending copies the array into a new one longer by one, so hauteurs keep
     * their order of first appearance in the database, after "---".
     */
    public void AddModeleHauteur(ModeleHauteur m)
    {
        boolean defined = false;
        for(int i = 0; i < this.ModeleHauteur.length; i++)
        {
            if(this.ModeleHauteur[i].Nom.equalsIgnoreCase(m.Nom))
            {
                this.ModeleHauteur[i].AddArrayNature(m.Nature);
                defined = true;
            }
        }
        if(defined)
        {
            return ;
        }
        ModeleHauteur[] t = new ModeleHauteur[this.ModeleHauteur.length+1];
        for(int i = 0; i < this.ModeleHauteur.length; i++)
        {
            t[i] = this.ModeleHauteur[i];
        }
        t[this.ModeleHauteur.length] = m;
        this.ModeleHauteur = t;
    }

    /**
     * Puts a title and Form into a scroll view inside a new untitled Dialog, sized to full width
     * and content height, with the soft keyboard hidden when it opens. Returns this so calls can
     * be chained.
     */
    public ModeleEnedisSelecteur show(String title)
    {
        LinearLayout.LayoutParams LLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int p = Function.convertDp2Px(20);

        NewTextView titre = new NewTextView(this.Support.Controller);
        titre.setText(title);
        titre.setTextColor(this.Support.Controller.getResources().getColor(R.color.white));
        titre.setBackgroundResource(R.drawable.title_background);
        titre.setPadding(p,p,p,p);

        LinearLayout view = new LinearLayout(this.Support.Controller);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        view.addView(titre, LLP);
        view.addView(this.Form, LLP);

        ScrollView sv_poteau = new ScrollView(this.Support.Controller);
        sv_poteau.setBackgroundColor(this.Support.Controller.getResources().getColor(R.color.bgColor));
        sv_poteau.addView(view, LLP);

        this.Dialog = new Dialog(this.Support.Controller);
        this.Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.Dialog.setContentView(sv_poteau, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The current window attributes are copied before width and height are changed, so the
        // other settings are kept.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(this.Dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.Dialog.getWindow().setAttributes(layoutParams);
        this.Dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.Dialog.show();

        return this;
    }
    /**
     * Closes the dialog created by show and returns this for chaining.
     */
    public ModeleEnedisSelecteur dismiss()
    {
        this.Dialog.dismiss();
        return this;
    }

    /**
     * Top node of the tree. Its Nature field is initialised with a "---" entry before the
     * constructor body runs, so the natures given to the constructor are merged in after that
     * placeholder.
     */
    public class ModeleHauteur
    {
        public String Nom;
        public ModeleNature[] Nature = new ModeleNature[] {
                new ModeleNature("---", new ModeleClasse[] {}),
        };
        public ModeleHauteur(String nom, ModeleNature[] nature)
        {
            this.Nom = nom;
            this.AddArrayNature(nature);
        }
        public void AddArrayNature(ModeleNature[] t)
        {
            for(int i = 0; i < t.length ; i++)
            {
                this.AddNature(t[i]);
            }
        }
        /**
         * Names are compared ignoring case. A match absorbs the classes of n, and a new name is
         * appended at the end. The "---" child that every new node carries lands on the existing
         * "---" and adds nothing, because its branches hold no models.
         */
        public void AddNature(ModeleNature n)
        {
            boolean defined = false;
            for(int i = 0; i < this.Nature.length; i++)
            {
                if(this.Nature[i].Nom.equalsIgnoreCase(n.Nom))
                {
                    this.Nature[i].AddArrayClasse(n.Classe);
                    defined = true;
                }
            }
            if(defined)
            {
                return ;
            }
            ModeleNature[] t = new ModeleNature[this.Nature.length+1];
            for(int i = 0; i < this.Nature.length; i++)
            {
                t[i] = this.Nature[i];
            }
            t[this.Nature.length] = n;
            this.Nature = t;
        }
        /**
         * ArrayAdapter shows items through toString, so Nom becomes the spinner label at every
         * level.
         */
        @Override
        public String toString()
        {
            return this.Nom;
        }
    }

    /**
     * Second level of the tree, built on the same pattern: it starts with a "---" classe and
     * merges classes by name, ignoring case.
     */
    public class ModeleNature
    {
        public String Nom;
        public ModeleClasse[] Classe = new ModeleClasse[] {
                new ModeleClasse("---", new ModeleEffortNominal[] {}),
        };
        public ModeleNature(String nom, ModeleClasse[] classe)
        {
            this.Nom = nom;
            this.AddArrayClasse(classe);
        }
        public void AddArrayClasse(ModeleClasse[] t)
        {
            for(int i = 0; i < t.length ; i++)
            {
                this.AddClasse(t[i]);
            }
        }
        /**
         * Merges c's efforts into each classe with the same name, ignoring case, or appends c to
         * the end of the array when no name matches.
         */
        public void AddClasse(ModeleClasse c)
        {
            boolean defined = false;
            for(int i = 0; i < this.Classe.length; i++)
            {
                if(this.Classe[i].Nom.equalsIgnoreCase(c.Nom))
                {
                    this.Classe[i].AddArrayEffortNominal(c.EffortNominal);
                    defined = true;
                }
            }
            if(defined)
            {
                return ;
            }
            ModeleClasse[] t = new ModeleClasse[this.Classe.length+1];
            for(int i = 0; i < this.Classe.length; i++)
            {
                t[i] = this.Classe[i];
            }
            t[this.Classe.length] = c;
            this.Classe = t;
        }
        @Override
        public String toString()
        {
            return this.Nom;
        }
    }

    /**
     * Third level of the tree: it starts with a "---" effort nominal, whose model list stays
     * empty.
     */
    public class ModeleClasse
    {
        public String Nom;
        public ModeleEffortNominal[] EffortNominal = new ModeleEffortNominal[] {
                new ModeleEffortNominal("---", new ModeleModele[] {}),
        };
        public ModeleClasse(String nom, ModeleEffortNominal[] effortNominal)
        {
            this.Nom = nom;
            this.AddArrayEffortNominal(effortNominal);
        }
        public void AddArrayEffortNominal(ModeleEffortNominal[] t)
        {
            for(int i = 0 ; i < t.length ; i++)
            {
                this.AddEffortNominal(t[i]);
            }
        }
        /**
         * Merges e's models into each effort with the same name, ignoring case, or appends e when
         * no name matches.
         */
        public void AddEffortNominal(ModeleEffortNominal e)
        {
            boolean defined = false;
            for(int i = 0 ; i < this.EffortNominal.length ; i++)
            {
                if(this.EffortNominal[i].Nom.equalsIgnoreCase(e.Nom))
                {
                    this.EffortNominal[i].AddArrayModele(e.Modele);
                    defined = true;
                }
            }
            if(defined)
            {
                return ;
            }
            ModeleEffortNominal[] t = new ModeleEffortNominal[this.EffortNominal.length+1];
            for(int i=0 ; i<this.EffortNominal.length ; i++)
            {
                t[i] = this.EffortNominal[i];
            }
            t[this.EffortNominal.length] = e;
            this.EffortNominal = t;
        }

        @Override
        public String toString()
        {
            return this.Nom;
        }
    }

    /**
     * Last grouping level, holding the selectable models. Unlike the upper levels it starts with
     * an empty array, which leaves every "---" effort without models.
     */
    public class ModeleEffortNominal
    {
        public String Nom;
        public ModeleModele[] Modele = new ModeleModele[] {};

        public ModeleEffortNominal(String nom, ModeleModele[] modele)
        {
            this.Nom = nom;
            this.AddArrayModele(modele);
        }
        public void AddArrayModele(ModeleModele[] t)
        {
            for(int i = 0 ; i < t.length ; i++)
            {
                this.AddModele(t[i]);
            }
        }
        /**
         * Removes duplicates by name only, ignoring case: a later model with the same name is
         * dropped, so only the first id seen can be reached through the spinners.
         */
        public void AddModele(ModeleModele m)
        {
            boolean defined = false;
            for(int i = 0 ; i < this.Modele.length ; i++)
            {
                if(this.Modele[i].Nom.equalsIgnoreCase(m.Nom))
                {
                    defined = true;
                }
            }
            if(defined)
            {
                return ;
            }
            ModeleModele[] t = new ModeleModele[this.Modele.length+1];
            for(int i = 0; i < this.Modele.length; i++)
            {
                t[i] = this.Modele[i];
            }
            t[this.Modele.length] = m;
            this.Modele = t;
        }
        @Override
        public String toString()
        {
            return this.Nom;
        }
    }

    /**
     * Carries only the database id that Valider looks up and the name that the spinner displays.
     */
    public class ModeleModele
    {
        public int Id;
        public String Nom;
        public ModeleModele(int id, String nom)
        {
            this.Id = id;
            this.Nom = nom;
        }
        @Override
        public String toString()
        {
            return this.Nom;
        }
    }

}
