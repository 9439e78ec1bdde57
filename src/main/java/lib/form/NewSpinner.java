/*
 * A Spinner for form fields that sizes itself from custom XML attributes and fills itself with
 * lists of choices. The constructors read the attributes and store margins and sizes in a pending
 * layout-params object. The first onMeasure call then copies those values onto the params the
 * parent assigned and discards them. The set...Adapter methods take lists from the Database
 * singleton or from the caller, and most of them put a blank placeholder at position 0. The
 * matching setSelectionBy... and get... methods turn spinner positions into array indexes and
 * back, so each trio must agree on whether that placeholder exists.
 */
package lib.form;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import java.util.ArrayList;

import lib.database.Aerien;
import lib.database.AerienBalType;
import lib.database.ChambreProfondeur;
import lib.database.ComplNumVoie;
import lib.database.Customer;
import lib.database.Database;
import lib.database.DiametreTube;
import lib.database.EquipementType;
import lib.database.Masque;
import lib.database.MasqueAerienBalType;
import lib.database.MasqueBalType;
import lib.database.MasqueNom;
import lib.database.Operateur;
import lib.database.PoteauModeleType;
import lib.database.PoteauReseau;
import lib.database.PoteauRtEtat;
import lib.database.PoteauRtForcerCableBranchement;
import lib.database.ProjetCable;
import lib.database.ProjetEtat;
import lib.database.ProjetTypeCable;
import lib.database.ProjetTypeCableType;
import lib.database.Situation;
import lib.database.SupportLight;
import lib.database.SupportType;
import lib.database.TypeCable;
import lib.database.TypeVoie;
import lib.database.Ville;
import lib.style.SizeDpToPxConverter;

/**
 * Two index conventions coexist. For lists built with a placeholder, spinner position p maps to
 * array index p-1, so selection uses i+1 and reading uses getTrueSelectedItemPosition. For lists
 * passed straight to the adapter, position and index are equal, so selection uses i and reading
 * uses getSelectedItemPosition directly.
 */
public class NewSpinner extends Spinner {

    /**
     * Kept from construction so that Construct can resolve dimension attributes against it.
     */
    private Context context;
    /**
     * Holds sizes and margins read from XML until the first measure pass. Null means there is
     * nothing left to apply, either because the code-only constructor never set it or because
     * onMeasure already consumed it.
     */
    private MarginLayoutParams pendingLayoutParams;

    /**
     * Inflation path: the attribute set is read by Construct, which prepares the pending params
     * and applies padding at once.
     */
    public NewSpinner(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
        Construct(set);
    }

    /**
     * Code-only path: with no attributes, Construct is not called and pendingLayoutParams stays
     * null, so onMeasure never overrides layout params. Padding is reset to zero here instead.
     */
    public NewSpinner(Context context) {
        super(context);
        this.context = context;
        this.setPadding(0,0,0,0);
    }

    /**
     * Same as the two-argument constructor, with a default style passed through to Spinner.
     */
    public NewSpinner(Context context, AttributeSet set, int defStyle) {
        super(context, set, defStyle);
        this.context = context;
        Construct(set);
    }

    /**
     * Splits the converted sizes into work done now (padding and minimum sizes, which belong to
     * the view) and work deferred to onMeasure (width, height and margins, which belong to the
     * parent's layout params).
     */
    private void Construct(AttributeSet attrs) {

        // Seeds width, height and margins from the standard layout attributes, which the custom
        // values below may then override.
        pendingLayoutParams = new MarginLayoutParams(context, attrs);
        // Layout: 0-3 width/height/min sizes, 4-7 padding (left, right, top, bottom), 8-11 margins (left, right, top, bottom)
        int[] totalSize = SizeDpToPxConverter.updateSize(context, attrs);

        // Width and height are replaced only when the converted value is zero or more. A negative
        // entry counts as not given and keeps what the standard attributes supplied.
        if(totalSize[0] >= 0) { pendingLayoutParams.width = totalSize[0]; }
        if(totalSize[1] >= 0) { pendingLayoutParams.height = totalSize[1]; }
        // Minimum sizes go straight onto the view, because they do not depend on the parent's
        // params.
        if(totalSize[2] >= 0) { this.setMinimumWidth(totalSize[2]); }
        if(totalSize[3] >= 0) { this.setMinimumHeight(totalSize[3]); }
        // Negative padding and margin entries are clamped to 0. For example, an array holding -1
        // at index 8 gives a left margin of 0 rather than a negative margin.
        for(int i = 4 ; i < 12 ; i++) {
            if(totalSize[i] < 0) { totalSize[i] = 0; }
        }
        // setPadding expects left, top, right, bottom, while the array stores left, right, top,
        // bottom. Hence the order 4, 6, 5, 7.
        this.setPadding(totalSize[4],totalSize[6],totalSize[5],totalSize[7]);
        // Same reordering as the padding: left, top, right, bottom taken from indexes 8, 10, 9,
        // 11.
        pendingLayoutParams.setMargins(totalSize[8],totalSize[10],totalSize[9],totalSize[11]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Layout params only exist once a parent has attached the view, so the values kept from
        // XML are copied over on the first measure rather than in the constructor.
        if(pendingLayoutParams != null) {

            ViewGroup.LayoutParams tmpParams = getLayoutParams();

            // When the parent's params support margins, margins, width and height are all copied.
            // Other param types can only take width and height, so the pending margins are dropped
            // in that branch.
            if(tmpParams instanceof MarginLayoutParams) {

                MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();
                layoutParams.setMargins(pendingLayoutParams.leftMargin, pendingLayoutParams.topMargin, pendingLayoutParams.rightMargin, pendingLayoutParams.bottomMargin);
                layoutParams.width = pendingLayoutParams.width;
                layoutParams.height = pendingLayoutParams.height;
                // A positive pending size forces an EXACTLY measure spec, so this pass already
                // uses the new size instead of waiting for the requested relayout. Zero or the
                // negative MATCH_PARENT and WRAP_CONTENT constants keep the spec the parent passed
                // in. For example, a pending width of 300 px turns any incoming width spec into
                // EXACTLY 300.
                if(pendingLayoutParams.width > 0) { widthMeasureSpec = MeasureSpec.makeMeasureSpec(pendingLayoutParams.width, MeasureSpec.EXACTLY); }
                if(pendingLayoutParams.height > 0) { heightMeasureSpec = MeasureSpec.makeMeasureSpec(pendingLayoutParams.height, MeasureSpec.EXACTLY); }
                // Reassigning the params requests a new layout, so the parent also sees the
                // updated margins.
                setLayoutParams(layoutParams);

            } else {

                // Branch without margin support: only width and height are transferred, with the
                // same EXACTLY rule for positive values.
                tmpParams.height = pendingLayoutParams.height;
                tmpParams.width = pendingLayoutParams.width;
                if(pendingLayoutParams.width > 0) { widthMeasureSpec = MeasureSpec.makeMeasureSpec(pendingLayoutParams.width, MeasureSpec.EXACTLY); }
                if(pendingLayoutParams.height > 0) { heightMeasureSpec = MeasureSpec.makeMeasureSpec(pendingLayoutParams.height, MeasureSpec.EXACTLY); }
                setLayoutParams(tmpParams);

            }
            // Cleared so the copy happens once. Later changes to the layout params made elsewhere
            // are not overwritten on following measures.
            pendingLayoutParams = null;
        }
        // Always reached, with either the original specs or the forced EXACTLY ones.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Builds a copy one slot longer than the input, so the customers array passed here must also
     * be passed to setSelectionByCustomer for the i+1 offset to line up.
     */
    public void setCustomersAdapter(ControllerActivity activity, Customer[] customers) {
        Customer[] tmp = new Customer[customers.length+1];
        // A customer with three empty strings serves as the blank first choice.
        tmp[0] = new Customer("","","");
        System.arraycopy(customers, 0, tmp, 1, customers.length);
        this.setAdapter(new ArrayAdapter<Customer>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Positions are fixed: 0 is blank, 1 is "Non", 2 is "Oui". setSelectionByIdBoolean passes its
     * id straight through as the position, so 1 selects "Non" and 2 selects "Oui".
     */
    public void setBooleanAdapter(ControllerActivity activity) {
        String[] tmp = {"", "Non","Oui"};
        this.setAdapter(new ArrayAdapter<String>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Rebuilds the operator list from the Database each time it is called. setOperateurAdapter,
     * getOperateurSelected and setSelectionByIdOperateur all call it separately, so they agree
     * only while the project and operator data stay the same between those calls.
     */
    public Operateur[] getOperateursArray() {
        Database database = Database.getInstance();
        ArrayList<Operateur> tmpArray = new ArrayList<Operateur>();
        // With an open project, that project's operator comes first, followed by the operator with
        // id 1 unless it is the same one. Without a project, the first slot is a placeholder with
        // id -1 and an empty name.
        if(database.projet != null) {
            Operateur projetOperateur = database.projet.getOperateur();
            Operateur defaultOperateur = database.getOperateurById(1);
            tmpArray.add(projetOperateur);
            // The check compares only the operator found with id 1 against the project's operator.
            // The loop below still appends every operator with a positive id, so entries already
            // placed at the front can appear again later. For example, with project operator 3 and
            // operators 1, 2 and 3, the result is 3, 1, 1, 2, 3.
            if(defaultOperateur != null && defaultOperateur.id != projetOperateur.id ) {
                tmpArray.add(defaultOperateur);
            }
        } else {
            tmpArray.add(new Operateur(-1, "", "#000000"));
        }
        // Operators with id 0 or below are skipped, so only the placeholder built above can carry
        // id -1.
        for(Operateur o : database.operateurs) {
            if(o.id > 0) {
                tmpArray.add(o);
            }
        }
        return tmpArray.toArray(new Operateur[0]);
    }

    /**
     * Uses getOperateursArray as is and adds no separate placeholder, so with an open project the
     * first position is a real operator rather than a blank.
     */
    public void setOperateurAdapter(ControllerActivity activity) {
        Operateur[] tmp = this.getOperateursArray();
        this.setAdapter(new ArrayAdapter<Operateur>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Rebuilds the list and indexes it by the raw selected position, matching how
     * setOperateurAdapter filled the adapter. Returns null only for the no-project placeholder,
     * recognised by id -1 together with an empty name.
     */
    public Operateur getOperateurSelected() {
        Operateur res = this.getOperateursArray()[getSelectedItemPosition()];
        if(res.id == -1 && res.nom.equals("")) {
            return null;
        } else {
            return res;
        }
    }

    /**
     * Lists the aerial items of the current support, behind a blank entry with id -1. The support
     * must be loaded in the Database, and setSelectionByAerien relies on the same order and
     * offset.
     */
    public void setPoteauAerienAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        Aerien[] tmp = new Aerien[database.support.getAeriens().length+1];
        tmp[0] = new Aerien(-1,0,"",0,0,null);
        System.arraycopy(database.support.getAeriens(), 0, tmp, 1, database.support.getAeriens().length);
        this.setAdapter(new ArrayAdapter<Aerien>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Cable types behind a blank entry with id -1. setSelectionByIdTypeCable selects i+1 to skip
     * that entry.
     */
    public void setTypeCableAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        TypeCable[] tmp = new TypeCable[database.typesCable.length+1];
        tmp[0] = new TypeCable(-1,"");
        System.arraycopy(database.typesCable, 0, tmp, 1, database.typesCable.length);
        this.setAdapter(new ArrayAdapter<TypeCable>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Takes the supports from the caller, not from the Database, and puts a blank entry with id -1
     * and all other fields empty or zero in front.
     */
    public void setSupportAdapter(ControllerActivity activity, SupportLight[] tmpSupportLight) {
        SupportLight[] tmp = new SupportLight[tmpSupportLight.length+1];
        tmp[0] = new SupportLight(-1,"",null,2,"",null,"","",null,null,"",null,0.0,0.0,false);
        System.arraycopy(tmpSupportLight, 0, tmp, 1, tmpSupportLight.length);
        this.setAdapter(new ArrayAdapter<SupportLight>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * The same blank-first pattern as the other Database lists: the new array has length n+1, with
     * the source copied into slots 1 to n.
     */
    public void setSupportTypeAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        SupportType[] tmp = new SupportType[database.supportTypes.length+1];
        tmp[0] = new SupportType(-1,"");
        for(i = 0 ; i < database.supportTypes.length ; i++) {
            tmp[i+1] = database.supportTypes[i];
        }
        this.setAdapter(new ArrayAdapter<SupportType>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Tube diameters behind a blank entry with id -1 and value 0. setSelectionByIdDiametreTube
     * searches the same array and selects i+1.
     */
    public void setDiametreTubeAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        DiametreTube[] tmp = new DiametreTube[database.diametresTube.length+1];
        tmp[0] = new DiametreTube(-1,0);
        for(i = 0 ; i < database.diametresTube.length ; i++) {
            tmp[i+1] = database.diametresTube[i];
        }
        this.setAdapter(new ArrayAdapter<DiametreTube>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Lists every city in the Database, regardless of project, behind a blank entry.
     */
    public void setVilleAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        Ville[] tmp = new Ville[database.villes.length+1];
        tmp[0] = new Ville(-1, "", 0);
        for(i = 0 ; i < database.villes.length ; i++) {
            tmp[i+1] = database.villes[i];
        }
        this.setAdapter(new ArrayAdapter<Ville>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Restricts cities to the open project when there is one, otherwise falls back to all cities.
     * Either way position 0 is blank, so setSelectionByIdVille's i+1 holds. That method, however,
     * only searches the project's cities.
     */
    public void setProjetVilleAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        Ville[] tmp;

        // No open project: this branch gives the same content as setVilleAdapter.
        if(database.projet == null) {
            tmp = new Ville[database.villes.length+1];
            tmp[0] = new Ville(-1, "", 0);
            for(i = 0; i < database.villes.length; i++) {
                tmp[i+1] = database.villes[i];
            }
        } else {
            tmp = new Ville[database.projet.getVilles().length+1];
            tmp[0] = new Ville(-1, "", 0);
            // getVilles() is called on every pass, so the project's city list must not change
            // while this copy runs.
            for(i = 0 ; i < database.projet.getVilles().length ; i++) {
                tmp[i+1] = database.projet.getVilles()[i];
            }
        }
        this.setAdapter(new ArrayAdapter<Ville>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Cables of the open project, with a placeholder whose nested cable type and type are also
     * empty and carry id -1.
     */
    public void setProjetCableAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        ProjetCable[] tmp;

        // Without a project the adapter gets an empty array with no placeholder, so nothing can be
        // selected and the selected position is invalid.
        if(database.projet == null) {
            tmp = new ProjetCable[0];
        } else {
            tmp = new ProjetCable[database.projet.getProjetCables().length+1];
            tmp[0] = new ProjetCable(-1,0,new ProjetTypeCable(-1,"",0,"",new TypeCable(-1,""),0.0,0.0,0,0.0,0,0,"",0,0,0),"","","","");
            for(i = 0 ; i < database.projet.getProjetCables().length ; i++) {
                tmp[i+1] = database.projet.getProjetCables()[i];
            }
        }
        this.setAdapter(new ArrayAdapter<ProjetCable>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Offers only the cities common to every project of the current support, kept in the order of
     * the first project's list, with a blank entry in front. The support must have at least one
     * project, since its first project seeds the result.
     */
    public void setVilleSupportAdapter(ControllerActivity activity) {
        int i, j, k;
        Database database = Database.getInstance();
        Ville[] filteredVilles;

        // Keep only the villes shared by every projet of the support
        Ville[] actualVilles = database.support.getProjets()[0].getVilles();
        Ville[] newVilles;

        // Each pass keeps the cities of the running result that the i-th project also has, matched
        // by id. The first pass compares the first project with itself. Example: projects with
        // cities {1,2,3}, {2,3,4} and {3,5} give {1,2,3}, then {2,3}, then {3}, so the spinner
        // shows blank then city 3.
        for(i = 0 ; i < database.support.getProjets().length ; i++) {
            newVilles = new Ville[0];
            // newVilles starts empty on every project, so a city dropped by one project cannot
            // come back through a later one.
            for(j = 0 ; j < actualVilles.length ; j++) {
                boolean bo = false;
                // The inner scan does not stop at the first match. A city present twice in a
                // project list is still kept only once, because bo is a flag rather than a count.
                for (k = 0; k < database.support.getProjets()[i].getVilles().length; k++) {
                    if (actualVilles[j].id == database.support.getProjets()[i].getVilles()[k].id) {
                        bo = true;
                    }
                }
                if(bo) {
                    // The array grows by one on each kept city, by copying into a new array one
                    // slot longer.
                    filteredVilles = new Ville[newVilles.length+1];
                    for (k = 0; k < newVilles.length; k++) {
                        filteredVilles[k] = newVilles[k];
                    }
                    filteredVilles[newVilles.length] = actualVilles[j];
                    newVilles = filteredVilles;
                }
            }
            // The filtered list becomes the input for the next project. If it ends up empty, only
            // the blank entry is shown.
            actualVilles = newVilles;
        }

        // The blank entry is added only after filtering, so the intersection never has to handle
        // it.
        newVilles = new Ville[actualVilles.length+1];
        newVilles[0] = new Ville(-1, "", 0);
        for(i = 0 ; i < actualVilles.length ; i++) {
            newVilles[i+1] = actualVilles[i];
        }
        this.setAdapter(new ArrayAdapter<Ville>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, newVilles));
    }

    /**
     * Situations behind a blank entry with id -1, matched by setSelectionByIdSituation with i+1.
     */
    public void setSituationAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        Situation[] tmp = new Situation[database.situations.length+1];
        tmp[0] = new Situation(-1,"");
        for(i = 0; i < database.situations.length; i++) {
            tmp[i+1] = database.situations[i];
        }
        this.setAdapter(new ArrayAdapter<Situation>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Street-number complements behind a blank entry with id -1. setSelectionByIdComplNumVoie uses
     * the i+1 offset.
     */
    public void setComplNumVoieAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        ComplNumVoie[] tmp = new ComplNumVoie[database.complNumVoies.length+1];
        tmp[0] = new ComplNumVoie(-1,"");
        for(i = 0 ; i < database.complNumVoies.length ; i++) {
            tmp[i+1] = database.complNumVoies[i];
        }
        this.setAdapter(new ArrayAdapter<ComplNumVoie>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Street types behind a blank entry with id -1. setSelectionByIdTypeVoie uses the i+1 offset.
     */
    public void setTypeVoieAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        TypeVoie[] tmp = new TypeVoie[database.typeVoies.length+1];
        tmp[0] = new TypeVoie(-1,"");
        for(i = 0 ; i < database.typeVoies.length ; i++) {
            tmp[i+1] = database.typeVoies[i];
        }
        this.setAdapter(new ArrayAdapter<TypeVoie>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Chamber depths behind a blank entry with id -1. setSelectionByIdProfondeur uses the i+1
     * offset.
     */
    public void setProfondeurAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        ChambreProfondeur[] tmp = new ChambreProfondeur[database.chambreProfondeurs.length+1];
        tmp[0] = new ChambreProfondeur(-1,"");
        for(i = 0 ; i < database.chambreProfondeurs.length ; i++) {
            tmp[i+1] = database.chambreProfondeurs[i];
        }
        this.setAdapter(new ArrayAdapter<ChambreProfondeur>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * The Database array goes in unchanged with no blank entry, so positions equal array indexes,
     * which setSelectionByChambreEtat depends on.
     */
    public void setChambreEtatAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.chambreEtat   ));
    }

    /**
     * Mask names behind a blank entry with id -1 and two empty strings.
     */
    public void setMasqueNomAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        MasqueNom[] tmp = new MasqueNom[database.masqueNoms.length+1];
        tmp[0] = new MasqueNom(-1,"","");
        for(i = 0 ; i < database.masqueNoms.length ; i++) {
            tmp[i+1] = database.masqueNoms[i];
        }
        this.setAdapter(new ArrayAdapter<MasqueNom>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Reads the equipment types of the open project directly, so a project must be loaded before
     * this is called.
     */
    public void setProjetEquipementTypeAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        EquipementType[] tmp = new EquipementType[database.projet.equipementTypes.length+1];
        tmp[0] = new EquipementType(-1, "", "", "", null, 0);
        for(i = 0 ; i < database.projet.equipementTypes.length ; i++) {
            tmp[i+1] = database.projet.equipementTypes[i];
        }
        this.setAdapter(new ArrayAdapter<EquipementType>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Pole networks behind a blank entry with id -1. setSelectionByIdPoteauReseau uses the i+1
     * offset.
     */
    public void setPoteauReseauAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        PoteauReseau[] tmp = new PoteauReseau[database.poteauReseaux.length+1];
        tmp[0] = new PoteauReseau(-1,"");
        for(i = 0 ; i < database.poteauReseaux.length ; i++) {
            tmp[i+1] = database.poteauReseaux[i];
        }
        this.setAdapter(new ArrayAdapter<PoteauReseau>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Project states behind a blank entry with id -1. setSelectionByIdProjetEtat uses the i+1
     * offset.
     */
    public void setProjetEtatAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        ProjetEtat[] tmp = new ProjetEtat[database.projetEtats.length+1];
        tmp[0] = new ProjetEtat(-1,"");
        for(i = 0 ; i < database.projetEtats.length ; i++) {
            tmp[i+1] = database.projetEtats[i];
        }
        this.setAdapter(new ArrayAdapter<ProjetEtat>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * These name-only lists get a blank entry built from an empty name. Their getters return ""
     * when it is selected, because getTrueSelectedItemPosition then yields -1.
     */
    public void setProjetTypeCableTypeAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        ProjetTypeCableType[] tmp = new ProjetTypeCableType[database.projetTypeCableTypes.length+1];
        tmp[0] = new ProjetTypeCableType("");
        for(i = 0 ; i < database.projetTypeCableTypes.length ; i++) {
            tmp[i+1] = database.projetTypeCableTypes[i];
        }
        this.setAdapter(new ArrayAdapter<ProjetTypeCableType>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Pole model types with a name-only blank entry. getPoteauModeleType and
     * setSelectionByPoteauModeleType both account for it.
     */
    public void setPoteauModeleTypeAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        PoteauModeleType[] tmp = new PoteauModeleType[database.poteauModeleTypes.length+1];
        tmp[0] = new PoteauModeleType("");
        for(i = 0 ; i < database.poteauModeleTypes.length ; i++) {
            tmp[i+1] = database.poteauModeleTypes[i];
        }
        this.setAdapter(new ArrayAdapter<PoteauModeleType>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Pole states with a name-only blank entry. getPoteauRtEtat and setSelectionByPoteauRtEtat
     * both account for it.
     */
    public void setPoteauRtEtatAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        PoteauRtEtat[] tmp = new PoteauRtEtat[database.poteauRtEtats.length+1];
        tmp[0] = new PoteauRtEtat("");
        for(i = 0 ; i < database.poteauRtEtats.length ; i++) {
            tmp[i+1] = database.poteauRtEtats[i];
        }
        this.setAdapter(new ArrayAdapter<PoteauRtEtat>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Same blank-entry layout as the other name-only lists, read back by
     * getPoteauRtForcerCableBranchement.
     */
    public void setPoteauRtForcerCableBranchementAdapter(ControllerActivity activity) {
        int i;
        Database database = Database.getInstance();
        PoteauRtForcerCableBranchement[] tmp = new PoteauRtForcerCableBranchement[database.poteauRtForcerCableBranchement.length+1];
        tmp[0] = new PoteauRtForcerCableBranchement("");
        for(i = 0 ; i < database.poteauRtForcerCableBranchement.length ; i++) {
            tmp[i+1] = database.poteauRtForcerCableBranchement[i];
        }
        this.setAdapter(new ArrayAdapter<PoteauRtForcerCableBranchement>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * From here to setCritTypeAdapter, each Database array is shown as is with no blank entry. The
     * matching getters and setSelectionBy methods therefore use the raw position, and one of the
     * real values is always selected.
     */
    public void setPoteauOrientationAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauOrientations));
    }

    public void setPoteauNappeArmementAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauNappeArmements));
    }

    public void setPoteauRtMilieuEnvironnantAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauRtMilieuxEnvironnant));
    }

    public void setPoteauRtVoisinageElectriqueAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauRtVoisinagesElectrique));
    }

    public void setPoteauRtAppuiStrategiqueAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauRtAppuiStrategique));
    }

    public void setPoteauRtInaccessibiliteVehiculeAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauRtInaccessibilitesVehicule));
    }

    public void setPoteauBoitierOptiqueAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauBoitiersOptique));
    }

    public void setPoteauRtVisuelAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.poteauRtVisuels));
    }

    public void setSupportBalTypeAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.supportBalType));
    }

    /**
     * Mask box types passed straight through. getMasqueBalType returns the selected object rather
     * than its name.
     */
    public void setMasqueBalTypeAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<MasqueBalType>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.masqueBalType));
    }

    public void setAerienBalTypeAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<AerienBalType>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.aerienBalType));
    }

    /**
     * Calls the Database getter rather than a field. getMasqueAerienBalType calls the same getter
     * again, so both must return arrays in the same order for the position to match.
     */
    public void setMasqueAerienBalTypeAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<MasqueAerienBalType>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.getMasqueAerienBalType()));
    }

    public void setCritTypeAdapter(ControllerActivity activity) {
        Database database = Database.getInstance();
        this.setAdapter(new ArrayAdapter<>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, database.critType));
    }

    /**
     * Shifts the position back by one to skip the blank entry. Example: spinner position 3 gives
     * index 2 of the Database array, and position 0 gives "".
     */
    public String getPoteauModeleType(ControllerActivity activity) {
        Integer pos = getTrueSelectedItemPosition();
        if(pos == -1) {
            return "";
        } else {
            return Database.getInstance().poteauModeleTypes[pos].nom;
        }
    }

    public String getPoteauRtEtat(ControllerActivity activity) {
        Integer pos = getTrueSelectedItemPosition();
        if(pos == -1) {
            return "";
        } else {
            return Database.getInstance().poteauRtEtats[pos].nom;
        }
    }

    /**
     * No shift here, because setPoteauRtMilieuEnvironnantAdapter added no blank entry. Position 0
     * is the first Database item.
     */
    public String getPoteauRtMilieuEnvironnant(ControllerActivity activity) {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().poteauRtMilieuxEnvironnant[pos].nom;
    }

    public String getPoteauRtVoisinageElectrique(ControllerActivity activity) {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().poteauRtVoisinagesElectrique[pos].nom;
    }

    public String getPoteauRtAppuiStrategique(ControllerActivity activity) {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().poteauRtAppuiStrategique[pos].nom;
    }

    public String getPoteauRtInaccessibiliteVehicule(ControllerActivity activity) {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().poteauRtInaccessibilitesVehicule[pos].nom;
    }

    public String getPoteauBoitierOptique(ControllerActivity activity) {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().poteauBoitiersOptique[pos].nom;
    }

    /**
     * Returns the item's id string instead of its name, which pairs with
     * setSelectionByPoteauRtVisuel matching on id.
     */
    public String getPoteauRtVisuel(ControllerActivity activity) {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().poteauRtVisuels[pos].id;
    }

    /**
     * Blank-aware like the other name-only lists. Position 0 returns "" instead of reading index
     * -1.
     */
    public String getPoteauRtForcerCableBranchement(ControllerActivity activity) {
        Integer pos = getTrueSelectedItemPosition();
        if(pos == -1) {
            return "";
        } else {
            return Database.getInstance().poteauRtForcerCableBranchement[pos].nom;
        }
    }

    public String getPoteauOrientation(ControllerActivity activity) {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().poteauOrientations[pos].nom;
    }

    /**
     * Returns the cable-type name, or "" while the blank entry is selected.
     */
    public String getProjetTypeCableType(ControllerActivity activity) {
        Integer pos = getTrueSelectedItemPosition();
        if(pos == -1) {
            return "";
        } else {
            return Database.getInstance().projetTypeCableTypes[pos].nom;
        }
    }

    /**
     * Raw position, matching setSupportBalTypeAdapter's unshifted list.
     */
    public String getSupportBalType() {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().supportBalType[pos].nom;
    }

    /**
     * Returns the selected object itself, taken from the same array the adapter was built on.
     */
    public MasqueBalType getMasqueBalType() {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().masqueBalType[pos];
    }

    public AerienBalType getAerienBalType() {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().aerienBalType[pos];
    }

    /**
     * Reads a fresh result from the Database getter at the raw position.
     */
    public MasqueAerienBalType getMasqueAerienBalType() {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().getMasqueAerienBalType()[pos];
    }

    public String getCritType(ControllerActivity activity) {
        Integer pos = getSelectedItemPosition();
        return Database.getInstance().critType[pos].nom;
    }

    /**
     * Customers are matched by url, not by identity. The position is i+1 because
     * setCustomersAdapter put a blank customer first. A null customer or no match leaves the
     * current selection unchanged.
     */
    public void setSelectionByCustomer(Customer[] customers, Customer customer) {
        int i;
        if(customer == null) {
            return;
        }
        for(i = 0 ; i < customers.length ; i++) {
            if(customers[i].url.equals(customer.url)) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    /**
     * Searches only the open project's cities, so this lines up with setProjetVilleAdapter only
     * when a project is open. Without one it returns and selects nothing.
     */
    public void setSelectionByIdVille(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        if(database.projet == null) {
            return;
        }
        for(i = 0 ; i < database.projet.getVilles().length ; i++) {
            if(database.projet.getVilles()[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    /**
     * No +1 here, because getOperateursArray has no separate blank entry. The first matching id
     * wins, so when an operator appears twice, the earlier position is the one selected.
     */
    public void setSelectionByIdOperateur(ControllerActivity activity, int id) {
        int i;
        Operateur[] unFilteredOperateurs = this.getOperateursArray();
        for(i = 0 ; i < unFilteredOperateurs.length ; i++) {
            if(unFilteredOperateurs[i].id == id) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * As with every setSelectionBy method, an id that is not found leaves the selection unchanged.
     */
    public void setSelectionByIdSituation(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.situations.length ; i++) {
            if(database.situations[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    public void setSelectionByIdComplNumVoie(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.complNumVoies.length ; i++) {
            if(database.complNumVoies[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    public void setSelectionByIdTypeVoie(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.typeVoies.length ; i++) {
            if(database.typeVoies[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    public void setSelectionByIdProfondeur(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.chambreProfondeurs.length ; i++) {
            if(database.chambreProfondeurs[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    public void setSelectionByIdMasqueNom(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.masqueNoms.length ; i++) {
            if(database.masqueNoms[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    /**
     * Searches database.diametres and selects i+1, so the chosen position follows that array's
     * order.
     */
    public void setSelectionByIdDiametre(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.diametres.length ; i++) {
            if(database.diametres[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    public void setSelectionByIdDiametreTube(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.diametresTube.length ; i++) {
            if(database.diametresTube[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    public void setSelectionByIdTypeCable(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.typesCable.length ; i++) {
            if(database.typesCable[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    /**
     * Reads the open project's equipment types directly, so a project must be loaded. Uses i+1 to
     * match setProjetEquipementTypeAdapter.
     */
    public void setSelectionByIdProjetEquipementType(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.projet.equipementTypes.length ; i++) {
            if(database.projet.equipementTypes[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    /**
     * Matches by exact name and selects i with no offset, since the chambre-state adapter has no
     * blank entry.
     */
    public void setSelectionByChambreEtat(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.chambreEtat.length ; i++) {
            if(database.chambreEtat[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionBySupportBalType(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.supportBalType.length ; i++) {
            if(database.supportBalType[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByMasqueBalType(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.masqueBalType.length ; i++) {
            if(database.masqueBalType[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByAerienBalType(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.aerienBalType.length ; i++) {
            if(database.aerienBalType[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByIdPoteauReseau(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauReseaux.length ; i++) {
            if(database.poteauReseaux[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    public void setSelectionByIdProjetEtat(ControllerActivity activity, int id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.projetEtats.length ; i++) {
            if(database.projetEtats[i].id == id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    /**
     * Name-only list with a blank entry, so the found index is shifted by one.
     */
    public void setSelectionByProjetTypeCableType(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.projetTypeCableTypes.length ; i++) {
            if(database.projetTypeCableTypes[i].nom.equals(nom)) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    public void setSelectionByPoteauModeleType(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauModeleTypes.length ; i++) {
            if(database.poteauModeleTypes[i].nom.equals(nom)) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    public void setSelectionByPoteauRtEtat(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauRtEtats.length ; i++) {
            if(database.poteauRtEtats[i].nom.equals(nom)) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    /**
     * Raw index, matching the unshifted orientation adapter. Names are compared case-sensitively.
     */
    public void setSelectionByPoteauOrientation(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauOrientations.length ; i++) {
            if(database.poteauOrientations[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauNappeArmement(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauNappeArmements.length ; i++) {
            if(database.poteauNappeArmements[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauRtMilieuEnvironnant(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauRtMilieuxEnvironnant.length ; i++) {
            if(database.poteauRtMilieuxEnvironnant[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauRtVoisinageElectrique(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauRtVoisinagesElectrique.length ; i++) {
            if(database.poteauRtVoisinagesElectrique[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauRtAppuiStrategique(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauRtAppuiStrategique.length ; i++) {
            if(database.poteauRtAppuiStrategique[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauRtInaccessibiliteVehicule(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauRtInaccessibilitesVehicule.length ; i++) {
            if(database.poteauRtInaccessibilitesVehicule[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    public void setSelectionByPoteauBoitierOptique(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauBoitiersOptique.length ; i++) {
            if(database.poteauBoitiersOptique[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Offset by one to skip the name-only blank entry added by its adapter.
     */
    public void setSelectionByPoteauRtForcerCableBranchement(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauRtForcerCableBranchement.length ; i++) {
            if(database.poteauRtForcerCableBranchement[i].nom.equals(nom)) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    /**
     * Matches on the id string, the same field getPoteauRtVisuel returns.
     */
    public void setSelectionByPoteauRtVisuel(ControllerActivity activity, String id) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.poteauRtVisuels.length ; i++) {
            if(database.poteauRtVisuels[i].id.equals(id)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * Matches by id among the current support's aerial items and selects i+1, so it pairs with
     * setPoteauAerienAdapter rather than setAerienAdapter, whose list comes from the caller.
     */
    public void setSelectionByAerien(ControllerActivity activity, Aerien aerien) {

        int i;
        if(aerien == null) {
            return;
        }
        Database database = Database.getInstance();
        for(i = 0 ; i < database.support.getAeriens().length ; i++) {
            if(database.support.getAeriens()[i].id == aerien.id) {
                this.setSelection(i+1);
                return;
            }
        }
    }

    public void setSelectionByCritType(ControllerActivity activity, String nom) {
        int i;
        Database database = Database.getInstance();
        for(i = 0 ; i < database.critType.length ; i++) {
            if(database.critType[i].nom.equals(nom)) {
                this.setSelection(i);
                return;
            }
        }
    }

    /**
     * The id is used directly as the position. With setBooleanAdapter, 0 is blank, 1 is "Non" and
     * 2 is "Oui".
     */
    public void setSelectionByIdBoolean(int id) {
        this.setSelection(id);
        return;
    }

    /**
     * Case-insensitive match against a caller-supplied array whose order must equal the adapter's.
     * The raw index is used, so any blank entry must be present in stringArray too.
     */
    public void setSelectionByValue(String[] stringArray, String content) {
        int i;
        for(i = 0 ; i < stringArray.length ; i++) {
            if(stringArray[i].equalsIgnoreCase(content)) {
                this.setSelection(i);
                return;
            }
        }
    }

    // Position without the empty first entry, -1 when the empty entry is selected
    public Integer getTrueSelectedItemPosition() {
        // Example: with the blank entry at 0 and a real item at position 4, this returns 3, which
        // indexes the source Database array. An empty or missing selection makes
        // getSelectedItemPosition return -1, and this then returns -2.
        return this.getSelectedItemPosition() - 1;
    }

    /**
     * Masks come from the caller. A blank mask with id -1 is put first, so callers reading the
     * selection must skip position 0 themselves.
     */
    public void setMasqueAdapter(ControllerActivity activity, Masque[] masques) {
        int i;
        Masque[] tmp = new Masque[masques.length+1];
        tmp[0] = new Masque(-1, 0, null, "", 0, 0, "", 0, null);
        for(i = 0; i < masques.length ; i++) {
            tmp[i+1] = masques[i];
        }
        this.setAdapter(new ArrayAdapter<Masque>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

    /**
     * Like setPoteauAerienAdapter, but the aerial items come from the caller rather than from the
     * current support.
     */
    public void setAerienAdapter(ControllerActivity activity, Aerien[] aeriens) {
        int i;
        Aerien[] tmp = new Aerien[aeriens.length+1];
        tmp[0] = new Aerien(-1,0,"",0,0,null);
        for(i = 0; i < aeriens.length ; i++) {
            tmp[i+1] = aeriens[i];
        }
        this.setAdapter(new ArrayAdapter<Aerien>(activity, R.layout.form_spinner_option, R.id.form_spinner_option_text, tmp));
    }

}
