/*
 * Builds a modal menu. addItem appends a clickable row with an icon and text to a vertical list,
 * and show places that list under a coloured title in a new Dialog and displays it. Each row
 * closes the dialog when the finger is lifted and then runs its own click listener. setTitleColor
 * and addItem return the instance so that calls can be chained. dismiss needs show to have run
 * first, because the Dialog is created only there.
 */
package lib.form;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;

import utils.Function;

public class ListingView {
    /**
     * Title colour codes that show maps to background drawables. Any other value leaves the title
     * without a background.
     */
    public static final int COLOR_CLASSIC = 0;
    public static final int COLOR_SUCCESS = 1;
    public static final int COLOR_ERROR = 2;
    /**
     * Lets the row touch listener reach dismiss on this instance.
     */
    public final ListingView thiss = this;
    private ControllerActivity Controller;
    /**
     * The vertical list of rows. show reuses it, so each call displays every row added so far.
     */
    private LinearLayout Layout;
    private Dialog Dialog;
    private int titleColor = COLOR_CLASSIC;

    /**
     * Constructeur de la classe
     *
     * @param parent
     */
    public ListingView(ControllerActivity parent) {
        Controller = parent;
        Layout = new LinearLayout(Controller);
        Layout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * Change la couleur du titre
     *
     * @param Color
     */
    public ListingView setTitleColor(int Color) {
        titleColor = Color;
        return this;
    }

    /**
     * Ajouter un element
     *
     * @param content
     * @return
     */
    public ListingView addItem(String content, int drawable, View.OnClickListener toOpen) {
        int padding = Function.convertDp2Px(20);
        int buttonSize = Function.convertDp2Px(70);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        /* Drawable */
        NewTextView Content = new NewTextView(Controller);
        Content.setText(content);
        Content.setPadding(padding, padding, padding, padding);
        /* Icon */

        ImageView imgView = new ImageView(Controller);
        imgView.setImageResource(drawable);
        imgView.setPadding(padding, padding, padding, padding);
        /* Layout */
        NewLinearLayout Layout = new NewLinearLayout(Controller);
        Layout.setOrientation(LinearLayout.HORIZONTAL);
        Layout.addView(imgView, buttonSize, buttonSize);
        Layout.addView(Content, paramsText);
        Layout.setBackgroundResource(R.drawable.list_view);
        Layout.setClickable(true);
        Layout.setFocusable(true);
        // Returning true consumes every touch event, so the usual click detection never fires.
        // Down highlights the row, up dismisses and clicks, and both up and cancel restore the
        // background.
        Layout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getActionMasked();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        // Changer de couleur
                        v.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor_3));
                        break;
                    }

                    case MotionEvent.ACTION_UP: {
                        // Dismissing before the click means a dialog or screen opened by the
                        // listener appears after the menu has closed.
                        thiss.dismiss();
                        v.performClick();
                    }
                    // fall through: restore the background
                    case MotionEvent.ACTION_CANCEL: {
                        v.setBackgroundResource(R.drawable.list_view);
                        break;
                    }

                    default: {
                        break;
                    }
                }
                return true;
            }
        });
        Layout.setOnClickListener(toOpen);
        this.Layout.addView(Layout, params);
        return this;
    }

    /**
     * @param title
     * @return
     */
    public ListingView show(String title) {
        int padding = Function.convertDp2Px(20);
        NewTextView Titre = new NewTextView(Controller);
        Titre.setText(title);
        Titre.setTextColor(Controller.getResources().getColor(R.color.white));
        switch (titleColor) {
            case COLOR_CLASSIC:
                Titre.setBackgroundResource(R.drawable.title_background);
                break;
            case COLOR_SUCCESS:
                Titre.setBackgroundResource(R.drawable.title_background_success);
                break;
            case COLOR_ERROR:
                Titre.setBackgroundResource(R.drawable.title_background_error);
                break;
        }
        Titre.setPadding(padding, padding, padding, padding);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);


        LinearLayout Container = new LinearLayout(Controller);
        Container.setOrientation(LinearLayout.VERTICAL);
        Container.setBackgroundColor(Controller.getResources().getColor(R.color.bgColor));
        Container.setFocusable(true);
        Container.setFocusableInTouchMode(true);
        Container.addView(Titre, params);
        // Detaching the list from a previous container lets show be called again on the same
        // instance; without it, adding the list to a second parent would throw.
        if (Layout.getParent() != null) ((ViewGroup) Layout.getParent()).removeView(Layout);
        Container.addView(Layout, params);
        Dialog = new Dialog(Controller);
        Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Dialog.setContentView(Container);
        Dialog.show();
        return this;
    }

    /**
     * Fermer la boite de dialogue
     *
     * @return Listing
     */
    public ListingView dismiss() {
        Dialog.dismiss();
        return this;
    }
}
