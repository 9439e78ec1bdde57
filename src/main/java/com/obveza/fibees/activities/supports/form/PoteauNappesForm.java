/*
 * Shows and edits the heights and flags of a pole's three nappe BT rows and its fibre, cuivre and
 * coax traverse rows. The constructor swaps the poteau_nappes layout into a given container, binds
 * eighteen fields and fills them from a Support. assignToSupport later writes the current values
 * back through the getters. Heights are doubles read from text, flags are ints stored as 1 when
 * checked and 0 otherwise. A shared focus listener fills empty heights inside each group of three.
 */
package com.obveza.fibees.activities.supports.form;

import android.view.View;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import lib.database.Support;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewLinearLayout;

public class PoteauNappesForm {

    /**
     * Each row has a height text field and two check boxes: the BT rows use ancrage and
     * branchement, the traverse rows a poser and branchement.
     */
    private final NewEditText nappeBt1Hauteur;
    private final NewCheckBox nappeBt1Ancrage;
    private final NewCheckBox nappeBt1Branchement;
    private final NewEditText nappeBt2Hauteur;
    private final NewCheckBox nappeBt2Ancrage;
    private final NewCheckBox nappeBt2Branchement;
    private final NewEditText nappeBt3Hauteur;
    private final NewCheckBox nappeBt3Ancrage;
    private final NewCheckBox nappeBt3Branchement;
    private final NewEditText traverseFibreHauteur;
    private final NewCheckBox traverseFibreAPoser;
    private final NewCheckBox traverseFibreBranchement;
    private final NewEditText traverseCuivreHauteur;
    private final NewCheckBox traverseCuivreAPoser;
    private final NewCheckBox traverseCuivreBranchement;
    private final NewEditText traverseCoaxHauteur;
    private final NewCheckBox traverseCoaxAPoser;
    private final NewCheckBox traverseCoaxBranchement;




    public PoteauNappesForm(SupportFormActivity controller, int containerId, Support support) {

        // controller.Controller supplies the activity used both to inflate the layout and to look
        // up every view.
        ControllerActivity context = controller.Controller;

        NewLinearLayout formView = (NewLinearLayout) context.getLayoutInflater().inflate(R.layout.poteau_nappes, null);
        NewLinearLayout container = (NewLinearLayout) context.findViewById(containerId);
        // Views already in the container are removed first, so building the form again shows only
        // one copy.
        container.removeAllViewsInLayout();
        container.addView(formView);


        // These lookups go through the activity, so they find the ids only because formView was
        // attached to the container just above; each id must also be unique in the activity's
        // current view hierarchy.
        nappeBt1Hauteur = (NewEditText) context.findViewById(R.id.poteau_nappe_bt_1_hauteur);
        nappeBt1Ancrage = (NewCheckBox) context.findViewById(R.id.poteau_nappe_bt_1_ancrage);
        nappeBt1Branchement = (NewCheckBox) context.findViewById(R.id.poteau_nappe_bt_1_branchement);

        nappeBt2Hauteur = (NewEditText) context.findViewById(R.id.poteau_nappe_bt_2_hauteur);
        nappeBt2Ancrage = (NewCheckBox) context.findViewById(R.id.poteau_nappe_bt_2_ancrage);
        nappeBt2Branchement = (NewCheckBox) context.findViewById(R.id.poteau_nappe_bt_2_branchement);

        nappeBt3Hauteur = (NewEditText) context.findViewById(R.id.poteau_nappe_bt_3_hauteur);
        nappeBt3Ancrage = (NewCheckBox) context.findViewById(R.id.poteau_nappe_bt_3_ancrage);
        nappeBt3Branchement = (NewCheckBox) context.findViewById(R.id.poteau_nappe_bt_3_branchement);

        traverseFibreHauteur = (NewEditText) context.findViewById(R.id.poteau_traverse_fibre_hauteur);
        traverseFibreAPoser = (NewCheckBox) context.findViewById(R.id.poteau_traverse_fibre_a_poser);
        traverseFibreBranchement = (NewCheckBox) context.findViewById(R.id.poteau_traverse_fibre_branchement);

        traverseCuivreHauteur = (NewEditText) context.findViewById(R.id.poteau_traverse_cuivre_hauteur);
        traverseCuivreAPoser = (NewCheckBox) context.findViewById(R.id.poteau_traverse_cuivre_a_poser);
        traverseCuivreBranchement = (NewCheckBox) context.findViewById(R.id.poteau_traverse_cuivre_branchement);

        traverseCoaxHauteur = (NewEditText) context.findViewById(R.id.poteau_traverse_coax_hauteur);
        traverseCoaxAPoser = (NewCheckBox) context.findViewById(R.id.poteau_traverse_coax_a_poser);
        traverseCoaxBranchement = (NewCheckBox) context.findViewById(R.id.poteau_traverse_coax_branchement);




        // A stored flag counts as checked only when it equals 1. A zero height is shown as 0.0,
        // which the focus listener below treats as empty.
        nappeBt1Hauteur.setText(String.valueOf(support.poteauNappeBt1Hauteur));
        nappeBt1Ancrage.setChecked(support.poteauNappeBt1Ancrage == 1);
        nappeBt1Branchement.setChecked(support.poteauNappeBt1Branchement == 1);

        nappeBt2Hauteur.setText(String.valueOf(support.poteauNappeBt2Hauteur));
        nappeBt2Ancrage.setChecked(support.poteauNappeBt2Ancrage == 1);
        nappeBt2Branchement.setChecked(support.poteauNappeBt2Branchement == 1);

        nappeBt3Hauteur.setText(String.valueOf(support.poteauNappeBt3Hauteur));
        nappeBt3Ancrage.setChecked(support.poteauNappeBt3Ancrage == 1);
        nappeBt3Branchement.setChecked(support.poteauNappeBt3Branchement == 1);

        traverseFibreHauteur.setText(String.valueOf(support.poteauTraverseFibreHauteur));
        traverseFibreAPoser.setChecked(support.poteauTraverseFibreAPoser == 1);
        traverseFibreBranchement.setChecked(support.poteauTraverseFibreBranchement == 1);

        traverseCuivreHauteur.setText(String.valueOf(support.poteauTraverseCuivreHauteur));
        traverseCuivreAPoser.setChecked(support.poteauTraverseCuivreAPoser == 1);
        traverseCuivreBranchement.setChecked(support.poteauTraverseCuivreBranchement == 1);

        traverseCoaxHauteur.setText(String.valueOf(support.poteauTraverseCoaxHauteur));
        traverseCoaxAPoser.setChecked(support.poteauTraverseCoaxAPoser == 1);
        traverseCoaxBranchement.setChecked(support.poteauTraverseCoaxBranchement == 1);


        // Fills empty heights of a group from the last filled one, spaced by 0.2
        View.OnFocusChangeListener listener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                NewEditText plp = (NewEditText) v;
                NewEditText[] plps;


                int numberOfPlps = 0;
                double[] plpValues = new double[]{
                        0, //plp1
                        0, //plp2
                        0  //plp3
                };

                // Reference equality picks the group of the focused field; the BT heights and the
                // traverse heights are separate groups of three.
                if (plp.equals(nappeBt1Hauteur)
                        || plp.equals(nappeBt2Hauteur)
                        || plp.equals(nappeBt3Hauteur)) {
                    numberOfPlps = 3;
                    plps = new NewEditText[]{nappeBt1Hauteur, nappeBt2Hauteur, nappeBt3Hauteur};
                }
                else if (plp.equals(traverseFibreHauteur)
                        || plp.equals(traverseCuivreHauteur)
                        || plp.equals(traverseCoaxHauteur)) {
                    numberOfPlps = 3;
                    plps = new NewEditText[]{traverseFibreHauteur, traverseCuivreHauteur, traverseCoaxHauteur};
                }
                else {
                    return;
                }

                // A field whose text does not parse keeps the value 0. refPlp ends as the last
                // index with a positive height, so with all three filled the third one is the
                // reference.
                int refPlp = -1;
                for (int i = 0 ; i < numberOfPlps ; i++) {
                    try {
                        plpValues[i] = Double.parseDouble(plps[i].getText().toString());
                        if (plpValues[i] > 0)
                            refPlp = i;
                    }
                    catch (NumberFormatException ignored) { }
                }

                // With no positive height in the group there is nothing to fill from.
                if (refPlp == -1)
                    return;

                for (int i = 0; i < numberOfPlps; i++) {

                    // Only entries equal to 0 are overwritten, which covers blank, unparsable and
                    // 0 texts; negative values stay as typed.
                    if (plpValues[i] == 0) {
                        // Each step from the reference adds 0.2 for fields above it and subtracts
                        // 0.2 for fields below it. With only the third field at 3, the first gets
                        // 3 + 0.2 × 2 = 3.4 and the second 3 + 0.2 = 3.2, though the printed
                        // double can carry rounding digits.
                        plps[i].setText(String.valueOf(plpValues[refPlp] + 0.2 * (refPlp - i)));
                    }
                }
            }
        };

        // One listener instance serves all six height fields; it tells the groups apart from the
        // view it receives.
        nappeBt1Hauteur.setOnFocusChangeListener(listener);
        nappeBt2Hauteur.setOnFocusChangeListener(listener);
        nappeBt3Hauteur.setOnFocusChangeListener(listener);
        traverseFibreHauteur.setOnFocusChangeListener(listener);
        traverseCuivreHauteur.setOnFocusChangeListener(listener);
        traverseCoaxHauteur.setOnFocusChangeListener(listener);


    }


    /**
     * Height getters return 0 for empty or non-numeric text, the same value the focus listener
     * treats as unfilled.
     */
    public double getNappeBt1Hauteur() {
        try {
            return Double.parseDouble(nappeBt1Hauteur.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Flag getters map the check state to the 1/0 convention that the constructor reads from
     * Support.
     */
    public int getNappeBt1Ancrage () {
        return nappeBt1Ancrage.isChecked() ? 1 : 0;
    }

    public int getNappeBt1Branchement () {
        return nappeBt1Branchement.isChecked() ? 1 : 0;
    }

    /**
     * Same parsing rule as the first height: anything that is not a number reads as 0.
     */
    public double getNappeBt2Hauteur() {
        try {
            return Double.parseDouble(nappeBt2Hauteur.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getNappeBt2Ancrage () {
        return nappeBt2Ancrage.isChecked() ? 1 : 0;
    }

    public int getNappeBt2Branchement () {
        return nappeBt2Branchement.isChecked() ? 1 : 0;
    }

    public double getNappeBt3Hauteur() {
        try {
            return Double.parseDouble(nappeBt3Hauteur.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getNappeBt3Ancrage () {
        return nappeBt3Ancrage.isChecked() ? 1 : 0;
    }

    public int getNappeBt3Branchement () {
        return nappeBt3Branchement.isChecked() ? 1 : 0;
    }

    public double getTraverseFibreHauteur() {
        try {
            return Double.parseDouble(traverseFibreHauteur.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getTraverseFibreAPoser () {
        return traverseFibreAPoser.isChecked() ? 1 : 0;
    }

    public int getTraverseFibreBranchement () {
        return traverseFibreBranchement.isChecked() ? 1 : 0;
    }

    public double getTraverseCuivreHauteur() {
        try {
            return Double.parseDouble(traverseCuivreHauteur.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getTraverseCuivreAPoser () {
        return traverseCuivreAPoser.isChecked() ? 1 : 0;
    }

    public int getTraverseCuivreBranchement () {
        return traverseCuivreBranchement.isChecked() ? 1 : 0;
    }

    /**
     * The last height getter also falls back to 0 on unparsable text, so assignToSupport never
     * throws on bad height input.
     */
    public double getTraverseCoaxHauteur() {
        try {
            return Double.parseDouble(traverseCoaxHauteur.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getTraverseCoaxAPoser () {
        return traverseCoaxAPoser.isChecked() ? 1 : 0;
    }

    public int getTraverseCoaxBranchement () {
        return traverseCoaxBranchement.isChecked() ? 1 : 0;
    }


    /**
     * Copies all eighteen form values into the given support and returns this for chaining; it
     * only assigns fields, so saving the support is left to the caller.
     */
    public PoteauNappesForm assignToSupport(Support support) {
        support.poteauNappeBt1Hauteur = getNappeBt1Hauteur();
        support.poteauNappeBt2Hauteur = getNappeBt2Hauteur();
        support.poteauNappeBt3Hauteur = getNappeBt3Hauteur();
        support.poteauTraverseFibreHauteur = getTraverseFibreHauteur();
        support.poteauTraverseCuivreHauteur = getTraverseCuivreHauteur();
        support.poteauTraverseCoaxHauteur = getTraverseCoaxHauteur();
        
        // Ancrage flags for BT rows and APoser flags for traverse rows share this block, each read
        // from its own check box.
        support.poteauNappeBt1Ancrage = getNappeBt1Ancrage();
        support.poteauNappeBt2Ancrage = getNappeBt2Ancrage();
        support.poteauNappeBt3Ancrage = getNappeBt3Ancrage();
        support.poteauTraverseFibreAPoser = getTraverseFibreAPoser();
        support.poteauTraverseCuivreAPoser = getTraverseCuivreAPoser();
        support.poteauTraverseCoaxAPoser = getTraverseCoaxAPoser();
        
        support.poteauNappeBt1Branchement = getNappeBt1Branchement();
        support.poteauNappeBt2Branchement = getNappeBt2Branchement();
        support.poteauNappeBt3Branchement = getNappeBt3Branchement();
        support.poteauTraverseFibreBranchement = getTraverseFibreBranchement();
        support.poteauTraverseCuivreBranchement = getTraverseCuivreBranchement();
        support.poteauTraverseCoaxBranchement = getTraverseCoaxBranchement();
        return this;
    }
}
