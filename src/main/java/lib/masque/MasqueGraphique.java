/*
 * Draws and edits one mask of a support as a grid of square cells, where the mask is the entry at
 * MasqueForm.Position in the database support's masks. The constructor builds a framed drawing
 * area sized from the mask's BlocX and BlocY, creates one graphic per diameter and per stored
 * cell, then sorts and checks overlaps. A press on the area either moves the selected cell or,
 * when a diameter is selected, snaps and adds a new cell of that diameter. The graphic array
 * Alveole runs parallel to the mask's alveoles array, and addAlveole and the delete methods resize
 * both together.
 */
package lib.masque;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obveza.fibees.R;

import java.util.Arrays;

import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.Database;
import lib.database.Diametre;
import lib.database.Masque;
import lib.database.sqlite.SQLiteHelper;
import lib.form.NewRelativeLayout;

import utils.Function;

public class MasqueGraphique
{
    // CONSTANT
    public static final int REPERE = 30;
    /**
     * Background kinds passed to refreshBackground; checkAllColision sets BACKGROUND_RED when a
     * cell overlaps another or leaves the grid.
     */
    public static final int BACKGROUND_CLASSIC = 1;
    public static final int BACKGROUND_RED = 2;

    // FORM
    public MasqueForm MasqueForm;

    // LAYOUT
    public NewRelativeLayout Layout;

    /**
     * Row added to the form's graphic layout right after CadreLayout.
     */
    public LinearLayout LayoutDiametre;
    /**
     * Padded frame around the drawing area; its colour switches between bgColor_0 and bgColor_red
     * along with the collision state.
     */
    public LinearLayout CadreLayout;

    // ITEM
    public DiametreGraphique Diametre[];
    /**
     * Holds one graphic per entry of the mask's alveoles array, at the same index; refreshOrder
     * sorts both arrays.
     */
    public AlveoleGraphique Alveole[];

    /**
     * Layout is created before refreshBackground and refreshSize because both set properties on
     * it.
     */
    public MasqueGraphique(MasqueForm masqueForm)
    {
        Database database = Database.getInstance();
        int marge10Dp = Function.convertDp2Px(10);

        this.MasqueForm = masqueForm;

        // LAYOUT
        this.LayoutDiametre = new LinearLayout(this.MasqueForm.Support.Controller);
        this.LayoutDiametre.setPadding(marge10Dp, marge10Dp, marge10Dp, marge10Dp);
        this.LayoutDiametre.setOrientation(LinearLayout.HORIZONTAL);
        this.LayoutDiametre.setGravity(Gravity.CENTER);

        this.CadreLayout = new LinearLayout(this.MasqueForm.Support.Controller);
        this.CadreLayout.setPadding(marge10Dp, marge10Dp, marge10Dp, marge10Dp);
        this.CadreLayout.setBackgroundColor(this.MasqueForm.Support.Controller.getResources().getColor(R.color.bgColor_0));

        this.Layout = new NewRelativeLayout(this.MasqueForm.Support.Controller);
        refreshBackground();
        // Every touch on the drawing area goes to onClick, and its result is returned as the
        // listener's result.
        this.Layout.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return onClick(event);
            }
        });

        // refreshSize also runs checkAllColision before the cell graphics exist; that check reads
        // only the database and the layouts, so the early call works.
        refreshSize();

        // PUT IT UP
        this.CadreLayout.addView(this.Layout);

        this.MasqueForm.LayoutGraphique.addView(this.CadreLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        this.MasqueForm.LayoutGraphique.addView(this.LayoutDiametre, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // PURGE
        this.Diametre = new DiametreGraphique[database.diametres.length];

        // ADD ALL DIAMETRE
        for (int i = 0; i < database.diametres.length; ++i)
            this.Diametre[i] = new DiametreGraphique(i, this);

        // PURGE
        this.Alveole = new AlveoleGraphique[database.support.getMasques()[this.MasqueForm.Position].getAlveoles().length];

        // ADD EVERY ALVEOLE
        for (int i = 0; i < database.support.getMasques()[this.MasqueForm.Position].getAlveoles().length; ++i)
            this.Alveole[i] = new AlveoleGraphique(i, this);

        // Sorting here puts both arrays in order and gives each graphic its index before the first
        // overlap check colours the background.
        refreshOrder();
        checkAllColision();
    }

    public boolean onClick(MotionEvent motionEvent)
    {
        // Only the press starts an action, and the method returns false in every case, so the
        // listener never reports the touch as consumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            // Pixels become dp, then REPERE / 2 (15 dp) is subtracted so the tap point is the
            // centre of a REPERE-sized square: a tap at 40 dp gives 25, and taps within 15 dp of
            // the edge clamp to 0.
            int baseX = Function.convertPx2Dp(motionEvent.getX()) - MasqueGraphique.REPERE / 2;
            int baseY = Function.convertPx2Dp((int) motionEvent.getY()) - MasqueGraphique.REPERE / 2;

            if (baseX < 0)
                baseX = 0;

            if (baseY < 0)
                baseY = 0;

            // CHECK IF SELECTED ALVEOLE
            for (int i = 0; i < this.Alveole.length; ++i)
                if (this.Alveole[i].getSelected())
                {
                    this.Alveole[i].setPosition(baseX, baseY);
                    refreshOrder();
                    this.MasqueForm.refreshTableau();

                    checkAllColision();

                    return false;
                }

            // CHECK IF SELECTED DIAMETRE
            for (int i = 0; i < this.Diametre.length; ++i)
                if (this.Diametre[i].getSelected())
                {
                    // ADD ALVEOLE
                    addAlveole(baseX, baseY, i);

                    return false;
                }
        }

        return false;
    }

    public void checkAllColision()
    {
        Database database = Database.getInstance();
        Masque masque = database.support.getMasques()[this.MasqueForm.Position];

        // Each stored cell is tested against all others by passing its own index as the exception;
        // the first failure turns both the drawing area and the frame red and stops, otherwise
        // both return to the classic look.
        for (int i = 0; i < masque.getAlveoles().length; ++i)
            if (checkColision(i, masque.getAlveoles()[i].X, masque.getAlveoles()[i].Y, masque.getAlveoles()[i].getAlveoleDetail().getDiametre())[0] == 0)
            {
                refreshBackground(MasqueGraphique.BACKGROUND_RED);
                this.CadreLayout.setBackgroundColor(this.MasqueForm.Support.Controller.getResources().getColor(R.color.bgColor_red));

                return;
            }

        refreshBackground(MasqueGraphique.BACKGROUND_CLASSIC);
        this.CadreLayout.setBackgroundColor(this.MasqueForm.Support.Controller.getResources().getColor(R.color.bgColor_0));
    }

    /**
     * Tests a square of side diametre.Cadre with top-left corner (baseX, baseY) in dp against the
     * grid bounds and every cell except index exceptionAlveole. Returns {0} on failure or {1,
     * baseX, baseY} on success, so callers must read element 0 first and touch 1 and 2 only when
     * it is 1.
     */
    public int[] checkColision(int exceptionAlveole, int baseX, int baseY, Diametre diametre)
    {
        Database database = Database.getInstance();
        Masque masque = database.support.getMasques()[this.MasqueForm.Position];
        int maxX = masque.BlocX * MasqueGraphique.REPERE;
        int maxY = masque.BlocY * MasqueGraphique.REPERE;

        int failure[] = new int[1];
        failure[0] = 0;

        int valid[] = new int[3];
        valid[0] = 1;
        valid[1] = baseX;
        valid[2] = baseY;

        // X and Y are the inclusive far edges: with Cadre 60 and baseX 30 the square covers 30 to
        // 89.
        int Y = baseY + diametre.Cadre - 1;
        int X = baseX + diametre.Cadre - 1;

        // Example: BlocX 4 gives maxX 120, so a Cadre 60 square at baseX 90 reaches 149 and fails.
        if (baseX < 0 || baseY < 0 || X > maxX || Y > maxY)
            return failure;

        for (int i = 0; i < masque.getAlveoles().length; ++i)
            if (i != exceptionAlveole)
            {
                // Other cells use the same inclusive ranges; since both ends count, a cell
                // spanning 0 to 29 and a candidate starting at 30 only touch and do not collide.
                int baseAlveoleY = masque.getAlveoles()[i].Y;
                int maxAlveoleY = baseAlveoleY + masque.getAlveoles()[i].getAlveoleDetail().getDiametre().Cadre - 1;
                int baseAlveoleX = masque.getAlveoles()[i].X;
                int maxAlveoleX = baseAlveoleX + masque.getAlveoles()[i].getAlveoleDetail().getDiametre().Cadre - 1;

                // An overlap is found when the other square's X and Y ranges both intersect those
                // of the candidate square.
                if (baseAlveoleY <= Y && maxAlveoleY >= baseY && baseAlveoleX <= X && maxAlveoleX >= baseX)
                    return failure;
            }

        return valid;
    }

    /**
     * Adds a cell of database.diametres[valueDiametre] near the tap: snap, pull inside the grid,
     * test for overlap, then append to both arrays and select it. If the test fails nothing
     * changes and selections stay as they were.
     */
    public void addAlveole(int baseX, int baseY, int valueDiametre)
    {
        Database database = Database.getInstance();
        Masque masque = database.support.getMasques()[this.MasqueForm.Position];
        Diametre diametre = database.diametres[valueDiametre];
        int maxX = masque.BlocX * MasqueGraphique.REPERE;
        int maxY = masque.BlocY * MasqueGraphique.REPERE;

        // Snaps to the nearest multiple of REPERE, a remainder of exactly 15 rounding down: 47
        // becomes 60, 45 becomes 30, 44 becomes 30.
        if (baseX % MasqueGraphique.REPERE > MasqueGraphique.REPERE / 2)
            baseX += MasqueGraphique.REPERE - baseX % MasqueGraphique.REPERE;
        else
            baseX -= baseX % MasqueGraphique.REPERE;

        if (baseY % MasqueGraphique.REPERE > MasqueGraphique.REPERE / 2)
            baseY += MasqueGraphique.REPERE - baseY % MasqueGraphique.REPERE;
        else
            baseY -= baseY % MasqueGraphique.REPERE;

        // Pulls a square that would pass the far edge back inside: with maxX 120 and Cadre 60, a
        // snapped 90 becomes 60. If Cadre exceeds maxX the result is negative and checkColision
        // rejects it.
        if (baseX + diametre.Cadre > maxX)
            baseX = maxX - diametre.Cadre;

        if (baseY + diametre.Cadre > maxY)
            baseY = maxY - diametre.Cadre;

        // this.Alveole.length matches no existing index while the two arrays have equal length, so
        // every stored cell is checked.
        int[] result = checkColision(this.Alveole.length, baseX, baseY, diametre);

        if (result[0] == 0)
            return;

        // Clears all selections, diameters included, so afterwards only the new cell is selected
        // and the next press moves it instead of adding another.
        setAllSelectedToFalse();

        // REFRESH
        masque = database.support.getMasques()[this.MasqueForm.Position];
        Alveole tmpAlveoles[] = masque.getAlveoles();
        AlveoleGraphique tmpAlveoleGraphique[] = this.Alveole;
        masque.alveoles = new Alveole[tmpAlveoles.length + 1];
        this.Alveole = new AlveoleGraphique[tmpAlveoles.length + 1];

        // ADD EVERY ALVEOLE
        for (int i = 0; i < tmpAlveoles.length; ++i)
        {
            this.Alveole[i] = tmpAlveoleGraphique[i];
            masque.alveoles[i] = tmpAlveoles[i];
        }

        // The cell and its detail share one random id; the detail starts with the chosen diameter
        // and zero or empty values.
        int id = SQLiteHelper.getRandomId();
        masque.alveoles[tmpAlveoles.length] = new Alveole(id,0, result[1], result[2]);
        masque.alveoles[tmpAlveoles.length].alveoleDetail = new AlveoleDetail(id, diametre, 0, 0, 0, 0, 0, "", 0.0, 0.0);

        // The data entry at the last index is filled before the graphic for that index is built;
        // refreshOrder then sorts both arrays, so the new cell may leave the last position.
        this.Alveole[tmpAlveoles.length] = new AlveoleGraphique(tmpAlveoles.length, this);
        this.Alveole[tmpAlveoles.length].setSelected(true);
        refreshOrder();
        this.MasqueForm.refreshTableau();
    }

    /*************************/
    /*        MODIFIER       */
    /*************************/
    public void ChangeX(int value)
    {
        Database database = Database.getInstance();

        // Setting the grid width resizes the area and, through refreshSize, rechecks overlaps, so
        // cells now outside the grid turn the background red.
        database.support.getMasques()[this.MasqueForm.Position].BlocX = value;

        refreshSize();
    }

    public void ChangeY(int value)
    {
        Database database = Database.getInstance();

        // Same as ChangeX for the grid height.
        database.support.getMasques()[this.MasqueForm.Position].BlocY = value;

        refreshSize();
    }

    /*************************/
    /*        REFRESH        */
    /*************************/
    public void refreshBackground()
    {
        refreshBackground(MasqueGraphique.BACKGROUND_CLASSIC);
    }

    /**
     * Starts from the plain classic or red drawable; when the support has a pole model, support
     * type ids 2 to 5 pick model drawables, and any typeBackground other than BACKGROUND_CLASSIC
     * takes the red set. Other type ids keep the plain drawable.
     */
    public void refreshBackground(int typeBackground)
    {
        Database database = Database.getInstance();

        int background = R.drawable.masque_background;

        if (typeBackground == BACKGROUND_RED)
            background = R.drawable.masque_background_red;

        if (database.support.getPoteauModele() != null)
        {
            if (typeBackground == BACKGROUND_CLASSIC)
            {
                switch (database.support.getSupportType().id)
                {
                    // For type 2 the model's type_1 text, compared ignoring case, picks the
                    // couple, haubané or moisé variant; any other text keeps the simple one.
                    case 2 :
                        background = R.drawable.masque_background_modeles_simple;

                        if (database.support.getPoteauModele().type_1.equalsIgnoreCase("couple"))
                            background = R.drawable.masque_background_modeles_couple;
                        else if (database.support.getPoteauModele().type_1.equalsIgnoreCase("haubané"))
                            background = R.drawable.masque_background_modeles_haubane;
                        else if (database.support.getPoteauModele().type_1.equalsIgnoreCase("moisé"))
                            background = R.drawable.masque_background_modeles_moise;
                        break;
                    case 3 :
                        background = R.drawable.masque_background_modeles_enedis;
                        break;
                    case 4 :
                        background = R.drawable.masque_background_modeles_facade_enedis;
                        break;
                    case 5 :
                        background = R.drawable.masque_background_modeles_bal;
                        break;
                }
            }
            else
            {
                switch (database.support.getSupportType().id)
                {
                    case 2 :
                        background = R.drawable.masque_background_red_modeles_simple;

                        if (database.support.getPoteauModele().type_1.equalsIgnoreCase("couple"))
                            background = R.drawable.masque_background_red_modeles_couple;
                        else if (database.support.getPoteauModele().type_1.equalsIgnoreCase("haubané"))
                            background = R.drawable.masque_background_red_modeles_haubane;
                        else if (database.support.getPoteauModele().type_1.equalsIgnoreCase("moisé"))
                            background = R.drawable.masque_background_red_modeles_moise;
                        break;
                    case 3 :
                        background = R.drawable.masque_background_red_modeles_enedis;
                        break;
                    case 4 :
                        background = R.drawable.masque_background_red_modeles_facade_enedis;
                        break;
                    case 5 :
                        background = R.drawable.masque_background_red_modeles_bal;
                        break;
                }
            }
        }

        this.Layout.setBackgroundResource(background);
    }

    public void refreshSize()
    {
        Database database = Database.getInstance();
        // Size in dp is the block count times REPERE, converted to pixels: BlocX 4 and BlocY 6
        // give 120 by 180 dp.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(Function.convertDp2Px(database.support.getMasques()[this.MasqueForm.Position].BlocX * MasqueGraphique.REPERE), Function.convertDp2Px(database.support.getMasques()[this.MasqueForm.Position].BlocY * MasqueGraphique.REPERE));

        this.Layout.setLayoutParams(param);

        checkAllColision();
    }

    /**
     * Re-applies index, background and tube display to every cell graphic in current array order,
     * then refreshes the table; unlike refreshOrder it does not sort.
     */
    public void refreshAll()
    {
        for (int i = 0; i < this.Alveole.length; ++i)
        {
            // FILL TUBE LAYOUT
            this.Alveole[i].refreshPosition(i);
            this.Alveole[i].refreshAlveoleBackground();
            this.Alveole[i].displayTube();
        }

        this.MasqueForm.refreshTableau();
    }

    /*************************/
    /*        REFRESH        */
    /*************************/
    public void refreshOrder()
    {
        Database database = Database.getInstance();

        // Each array is sorted by its own natural ordering, so index i of one matches index i of
        // the other only while both orderings rank cells alike; each graphic is then told its new
        // index.
        Arrays.sort(this.Alveole);
        Arrays.sort(database.support.getMasques()[this.MasqueForm.Position].getAlveoles());

        for (int i = 0; i < this.Alveole.length; ++i)
            this.Alveole[i].refreshPosition(i);
    }

    /**
     * Grows only the graphic array by one and builds a graphic for the new last index; the mask's
     * data array, selections, order and collision state are left untouched.
     */
    public void AddAlveole()
    {
        AlveoleGraphique tmpAlveoles[] = this.Alveole;

        this.Alveole = new AlveoleGraphique[tmpAlveoles.length + 1];

        // ADD EVERY ALVEOLE
        for (int i = 0; i < tmpAlveoles.length; ++i)
            this.Alveole[i] = tmpAlveoles[i];

        this.Alveole[tmpAlveoles.length] = new AlveoleGraphique(tmpAlveoles.length, this);
    }

    public void setAllSelectedToFalse()
    {
        for (int i = 0; i < this.Diametre.length; ++i)
            this.Diametre[i].setSelected(false);
        for (int i = 0; i < this.Alveole.length; ++i)
            this.Alveole[i].setSelected(false);
    }

    /**
     * value must be a valid index, and both arrays must have equal length since the new data array
     * is sized from the graphic array; with an out-of-range value nothing is skipped and the copy
     * runs past the shorter arrays. Remaining entries keep their order, shift down past the
     * removed one and get their new index.
     */
    public void DeleteAlveole(int value)
    {
        this.MasqueForm.Support.Controller.clearFocus();

        Database database = Database.getInstance();
        AlveoleGraphique tmpAlveoleGraphique[] = this.Alveole;
        Alveole tmpAlveoles[] = database.support.getMasques()[this.MasqueForm.Position].getAlveoles();
        this.Alveole = new AlveoleGraphique[tmpAlveoleGraphique.length - 1];
        database.support.getMasques()[this.MasqueForm.Position].alveoles = new Alveole[tmpAlveoleGraphique.length - 1];
        int indexSecondArray = 0;

        for (int i = 0; i < tmpAlveoleGraphique.length; ++i)
            if (i == value)
                this.Layout.removeView(tmpAlveoleGraphique[i].Layout);
            else
            {
                database.support.getMasques()[this.MasqueForm.Position].alveoles[indexSecondArray] = tmpAlveoles[i];
                this.Alveole[indexSecondArray] = tmpAlveoleGraphique[i];
                this.Alveole[indexSecondArray].refreshPosition(indexSecondArray);
                indexSecondArray += 1;
            }

        this.MasqueForm.refreshTableau();
    }

    public void DeleteAllAlveole()
    {
        this.MasqueForm.Support.Controller.clearFocus();

        // REMOVE IN LAYOUT
        for (int i = 0; i < this.Alveole.length; ++i)
            this.Layout.removeView(this.Alveole[i].Layout);

        Database database = Database.getInstance();

        this.Alveole = new AlveoleGraphique[0];
        database.support.getMasques()[this.MasqueForm.Position].alveoles = new Alveole[0];

        this.MasqueForm.refreshTableau();
    }
}
