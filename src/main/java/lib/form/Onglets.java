/*
 * Runs a tab strip in which each tab is a NewTextView added to a LinearLayout and paired with a
 * content layout at the same index of two parallel arrays. Public methods take a caller index and
 * add 1000 to form the view id, so index 2 becomes id 1002. Touching a tab changes its background,
 * and releasing selects it. Selecting stores the id and refreshDisplay shows the matching content
 * while hiding every other one with GONE. Content layouts are never added to or removed from any
 * parent here.
 */
package lib.form;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import utils.Function;

public class Onglets {

    private ControllerActivity Controller;

    public Onglets(ControllerActivity MainActivity, LinearLayout Dom) {
        Controller = MainActivity;
        Tabs = new NewTextView[ 0 ];
        Displays = new LinearLayout[ 0 ];
        Layout = Dom; }

    private LinearLayout Layout;
    private NewTextView[] Tabs;
    private LinearLayout[] Displays;

    /**
     * Both arrays are copied into new ones one element longer, keeping Tabs and Displays aligned
     * by index. The new tab is appended to the end of the strip at wrap-content size. The content
     * is only recorded, and it stays visible until refreshDisplay runs.
     */
    public Onglets addOnglet(int i, String Name, LinearLayout Content) {
        int Id = i + 1000;
        int padding = Function.convertDp2Px(20);
        NewTextView[] Temp = Tabs;
        LinearLayout[] Disp = Displays;
        Tabs = new NewTextView[Temp.length + 1];
        Displays = new LinearLayout[Temp.length + 1];
        for (int a = 0; a < Temp.length; a++) {
            Tabs[a] = Temp[a];
            Displays[a] = Disp[a]; }
        Displays[Tabs.length - 1] = Content;
        Tabs[Tabs.length - 1] = new NewTextView(Controller);
        Tabs[Tabs.length - 1].setText(Name);
        Tabs[Tabs.length - 1].setId(Id);
        Tabs[Tabs.length - 1].setBackgroundResource( R.drawable.tabs );
        Tabs[Tabs.length - 1].setPadding( padding, padding, padding, padding );
        Tabs[Tabs.length - 1].setFocusable( true );
        Tabs[Tabs.length - 1].setClickable( true );
        final Onglets thiss = this;
        Tabs[Tabs.length - 1].setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return thiss.onTouch(arg0, arg1); } });
        Layout.addView( Tabs[Tabs.length - 1], new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) );
        return this; }
    public Onglets removeOnglet(int i) { return rmvOnglet(i + 1000); }
    /**
     * The arrays are rebuilt one shorter, so at least one tab must exist. A matching tab's view is
     * removed from the strip and the other tabs keep their order.
     */
    private Onglets rmvOnglet(int Id) {
        Controller.clearFocus();
        boolean NotFound = true;
        NewTextView[] Temp = Tabs;
        LinearLayout[] Disp = Displays;
        Tabs = new NewTextView[Temp.length - 1];
        Displays = new LinearLayout[Temp.length - 1];
        for (int t = 0, a = 0; t < Temp.length; t++)
            if (Temp[ t ].getId() == Id) {
                Layout.removeView(Temp[t]);
                NotFound = false; }
            else {
                // When nothing has matched yet and the copy index reaches the shorter length, the
                // loop stops before writing out of bounds. The tab list is then restored below.
                if (a == Temp.length - 1) break;
                Tabs[ a ] = Temp[ t ];
                Displays[ a ] = Disp[ t ];
                a++; }
        if (NotFound) { Tabs = Temp; Displays = Disp; }
        return this; }

    private int Select;

    public Onglets setSelected(int i) { return setSlctd(i + 1000); }
    private Onglets setSlctd(int i) {
        Select = i;
        return refreshDisplay(); }

    /**
     * The padding is set again after every background change because a background drawable's own
     * padding can replace the view's padding. When Select matches no tab, all contents become
     * GONE.
     */
    public Onglets refreshDisplay() {
        int padding = Function.convertDp2Px(20);
        for (int i = 0; i < Tabs.length; i++) {
            if (Tabs[i].getId() == Select) {
                Tabs[ i ].setBackgroundResource( R.drawable.tabs_selected );
                Tabs[ i ].setPadding( padding, padding, padding, padding );
                Displays[ i ].setVisibility( View.VISIBLE ); }
            else {
                Tabs[ i ].setBackgroundResource( R.drawable.tabs );
                Tabs[ i ].setPadding( padding, padding, padding, padding );
                Displays[ i ].setVisibility( View.GONE ); } }
        return this; }

    public int getPositionById(int Id) { return getPosById(Id + 1000); }
    private int getPosById(int Id) {
        for (int i = 0; i < Tabs.length; i++)
            if (Tabs[i].getId() == Id) return i;
        return -1; }

    /**
     * Returning true consumes the whole gesture so that later events reach this listener.
     * Touch-down shows the hover look. Lifting selects the tab by its raw view id, already offset
     * by 1000, and a cancelled gesture redraws every tab from the current selection.
     */
    public boolean onTouch(View arg0, MotionEvent arg1) {
        switch (arg1.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int padding = Function.convertDp2Px(20);
                arg0.setBackgroundResource( R.drawable.tabs_hover );
                arg0.setPadding( padding, padding, padding, padding );
                break;
            case MotionEvent.ACTION_UP:
                setSlctd( arg0.getId() );
                break;
            case MotionEvent.ACTION_CANCEL:
                refreshDisplay();
                break;
            default: break; }
        return true; }

    /**
     * Id is the caller index without the 1000 offset, and getPositionById adds it. An unknown
     * index is ignored.
     */
    public void ChangeNom(int Id, String Nom) {
        int i = getPositionById(Id);
        if (i == -1) return;
        Tabs[i].setText(Nom); }

    /**
     * Both arguments are caller indexes. The tab keeps its array position and only gets NewId plus
     * 1000 as its view id.
     */
    public void ChangeId(int LastId, int NewId) {
        int i = getPositionById(LastId);
        if (i == -1) return;
        Tabs[i].setId(NewId + 1000); }

}
