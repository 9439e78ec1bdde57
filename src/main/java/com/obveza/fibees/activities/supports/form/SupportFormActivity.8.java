package com.obveza.fibees.activities.supports.form;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.obveza.fibees.ControllerActivity;
import com.obveza.fibees.R;
import com.obveza.fibees.activities.supports.lib.OnCompleteSyncSupport;
import com.obveza.fibees.activities.supports.lib.SupportUploadPictures;

import lib.aerien.AerienForm;
import lib.bal.Adductions;
import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Aerien;
import lib.database.Database;
import lib.database.Masque;
import lib.database.MasqueNom;
import lib.database.SupportLight;
import lib.database.sqlite.SQLiteHelper;
import lib.form.ImgView;
import lib.form.ListingView;
import lib.form.NewCheckBox;
import lib.form.NewEditText;
import lib.form.NewSpinner;
import lib.form.Onglets;
import lib.masque.MasqueForm;
import lib.rosace.Rosace;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

/**
 * Support form screen: syncs the support to the server, handles masque and
 * aerien entries (add, delete, spinner selection) and manages the photo list.
 */
public class SupportFormActivity extends MyActivity {

    public LinearLayout MasqueLinearLayout;
    public AerienForm[] AerienForm;
    public MasqueForm[] MasqueForm;
    public ImgView[] Photos;
    public Adductions Adductions;
    public Rosace Rosace;
    public Onglets Onglets;
    private NewSpinner Masque1Spinner;
    private NewSpinner Masque2Spinner;
    private NewSpinner Masque3Spinner;
    private NewSpinner Masque4Spinner;
    private NewSpinner Masque5Spinner;
    private NewSpinner Masque6Spinner;
    private NewSpinner Masque7Spinner;
    private NewSpinner Masque8Spinner;
    private NewSpinner Masque9Spinner;
    private NewSpinner Masque10Spinner;
    private NewSpinner Masque11Spinner;
    private NewSpinner Masque12Spinner;
    private NewSpinner Masque13Spinner;
    private NewSpinner Masque14Spinner;
    private NewCheckBox PoteauLiaisonCheckbox;
    private NewEditText PoteauLiaisonSouterraine;

    /*===== Upload =====*/
    public void UploadResult(JSONObject result, final OnCompleteSyncSupport listener) {

        try {

            // auth_error is checked before status. "1" and "2" each show their own dialog, notify
            // the listener and stop. A missing key throws and lands in the catch.
            if (result.get("auth_error").toString().equalsIgnoreCase("1")) {
                Controller.expireDialog();
                if (listener != null) {
                    listener.onError();
                }
                return;
            } else if (result.get("auth_error").toString().equalsIgnoreCase("2")) {
                Controller.alreadyConnectedDialog();
                if (listener != null) {
                    listener.onError();
                }
                return;
            }

            // Only status "1" or "2" goes on to the picture upload. Any other status, or a JSON
            // error, reaches the error dialog at the end.
            if (result.get("status").toString().equalsIgnoreCase("1") ||
                    result.get("status").toString().equalsIgnoreCase("2")) {

                JSONArray cut_links = result.getJSONArray("cut_links");
                final int[][] idsLines = new int[cut_links.length()][];

                for (int i = 0; i < cut_links.length(); i++) {
                    JSONArray json = cut_links.getJSONArray(i);
                    // Only the first two ints of each cut_links entry are read. For example [[12,
                    // 40]] becomes {{12, 40}}.
                    idsLines[i] = new int[] {json.getInt(0), json.getInt(1)};
                }

                uploadPictures(result.getJSONObject("ids"), idsLines, listener);
                return;
            }

        } catch (JSONException e) {
            if (listener != null) {
                listener.onError();
            }
            ControllerActivity.createLogFileStatically("SupportFormActivity", e);
            e.printStackTrace();
        }

        Controller.createErrorDialog("Erreur", "Une erreur est survenue lors de la synchronisation des données. Veuillez réessayer.");
    }

    public void uploadSync(final OnCompleteSyncSupport listener) {

        Database DB = Database.getInstance();

        /**
         * PROJET HQ
         */
        if (DB.projet == null || !DB.projet.isOffline) {

            try {
                JSONObject params = new JSONObject();

                params.put("projet", DB.projet.toJson());
                params.put("support", DB.support.toJson());

                // UploadResult runs when the request finishes, not before execute returns.
                new HttpClientAsync(Controller).execute(
                        new HttpClientAsyncParam(DB, HttpUrl.syncSupport(), params, new HttpClientOnFinishProcess() {
                            @Override
                            public void OnFinishProcess(JSONObject result) {
                                UploadResult(result, listener);
                            }
                        })
                );

            } catch (Exception e) {
                if (listener != null) {
                    listener.onError();
                }
                ControllerActivity.createLogFileStatically("SupportFormActivity", e);
                e.printStackTrace();
            }

            /**
             * PROJET OFFLINE
             */
        } else {

            // Offline projects save locally. saveToDb supplies the link pairs the server returns
            // as cut_links, and the support keeps its current id.
            int[][] idsLines = DB.support.saveToDb();

            Controller.createSuccessDialog("Félicitation !", "La sauvegarde a été effectuée avec succès. Les données ont été stockées sur la mémoire du smartphone/tablette.");
            supportRefresh(DB.support.id, idsLines, listener);

        }
    }

    public void uploadPictures(final JSONObject result, final int[][] idsLines, final OnCompleteSyncSupport listener) {

        Database DB = Database.getInstance();

        SupportUploadPictures uploadPicture = new SupportUploadPictures(Controller, DB, DB.support);

        // refreshId takes the server's ids before the pictures are sent.
        uploadPicture.refreshId(result).start(new OnCompleteSyncSupport() {
            @Override
            public void onSuccess() {

                try {

                    Controller.createSuccessDialog("Félicitation !", "La synchronisation a été effectuée avec succès. Les données ont été transférées sur le serveur web.");
                    // The id the page reloads with is read from ids.Support[0].new.
                    supportRefresh(result.getJSONArray("Support").getJSONObject(0).getInt("new"), idsLines, listener);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError() {
                // A failed picture upload is handled like a success, so the success dialog and the
                // refresh still run.
                onSuccess();
            }
        });

    }

    public void supportRefresh(int newSupportId, int[][] updatesChambre, OnCompleteSyncSupport listener) {

        // Linked supports are deleted before the support is updated to its new id.
        SupportLight.deleteSupportsLies(updatesChambre);
        SupportLight.update(newSupportId);

        /*===== On recharge la page du nouveau support ! =====*/
        if (Controller.History[Controller.History.length - 1].Classe.equals("supports.form.SupportForm")) {
            Controller.loadPage(new Parameter("supports.form.SupportForm", "default", new String[]{String.valueOf(newSupportId)}, "", false));
        }

        if (listener != null) {
            listener.onSuccess();
        }

    }

    public void MasqueSelectedItemSpinner(int sPos, int mPos) {

        Database DB = Database.getInstance();
        MasqueNom newMasqueNom = null;

        // mPos indexes DB.masqueNoms, and -1 means no name was chosen.
        if (mPos != -1) {
            newMasqueNom = DB.masqueNoms[mPos];
        }

        for (int i = 0; i < DB.support.getMasques().length; i++) {
            // A slot holds at most one masque. Choosing the empty entry (mPos -1) on an occupied
            // slot puts the spinner back on the masque's current name instead of removing it.
            if (DB.support.getMasques()[i].Position == sPos) {

                if (newMasqueNom == null) {
                    SpinnerMasqueNomSetSelection(DB.support.getMasques()[i]);
                } else {
                    // MasqueForm[i] is paired with DB.support.getMasques()[i]; every add and
                    // delete keeps the two arrays the same length and in the same order.
                    MasqueForm[i].ChangeNom(newMasqueNom);
                }

                return;
            }
        }

        // An empty choice on a free slot creates nothing.
        if (newMasqueNom == null) {
            return;
        }

        /*===== Nouvelle Masque =====*/
        MasqueForm[] masqueFormTmp = MasqueForm;
        Masque[] masqueTmp = DB.support.getMasques();

        // Je mets à jour le tableau
        MasqueForm = new MasqueForm[masqueFormTmp.length + 1];
        // Both new arrays are sized from the form array, which is correct only while the two
        // arrays have the same length.
        DB.support.masques = new Masque[masqueFormTmp.length + 1];

        for (int i = 0; i < masqueFormTmp.length; i++) {
            DB.support.masques[i] = masqueTmp[i];
            MasqueForm[i] = masqueFormTmp[i];
        }

        // J'ajoute un nouveau masque
        DB.support.masques[masqueFormTmp.length] = new Masque(
                SQLiteHelper.getRandomId(),
                0,
                newMasqueNom,
                "",
                12,
                10,
                "",
                sPos,
                DB.User
        );

        // The form gets the index where the new masque was just stored.
        MasqueForm[masqueFormTmp.length] = new MasqueForm(this, masqueFormTmp.length);

        Onglets.setSelected(2);
    }

    public void addAerien(int pos) {

        Database DB = Database.getInstance();

        // Nouveau AerienForm Nouveau aerien
        AerienForm[] aerienFormTmp = AerienForm;
        Aerien[] aerienTmp = DB.support.getAeriens();

        AerienForm = new AerienForm[aerienFormTmp.length + 1];
        DB.support.aeriens = new Aerien[aerienFormTmp.length + 1];

        for (int i = 0; i < aerienFormTmp.length; i++) {
            DB.support.aeriens[i] = aerienTmp[i];
            AerienForm[i] = aerienFormTmp[i];
        }

        DB.support.aeriens[aerienFormTmp.length] = new Aerien(
                SQLiteHelper.getRandomId(),
                aerienFormTmp.length + 1,
                "",
                pos,
                pos,
                DB.User
        );

        AerienForm[aerienFormTmp.length] = new AerienForm(this, aerienFormTmp.length);

        // In addAerien, pos serves as both Aerien values and as the arrow for the rosace.
        Rosace.NewArrowDegres(pos, true);

        refreshSpinnerAerien();

        /*===== Refresh Table Adductions =====*/
        if (Adductions != null) {
            // With the adductions table present, tab 2 is selected. Otherwise tab 1 is selected.
            Adductions.refreshTable();
            Onglets.setSelected(2);
        } else {
            Onglets.setSelected(1);
        }
    }

    /*===== Suppression Masque =====*/
    public void DeleteMasque(int pos) {

        Database DB = Database.getInstance();
        // Focus is cleared before the form views are removed.
        Controller.clearFocus();

        MasqueForm[] MasqueFormTmp = MasqueForm;
        Masque[] MasqueTmp = DB.support.getMasques();

        MasqueForm = new MasqueForm[MasqueFormTmp.length - 1];
        DB.support.masques = new Masque[MasqueFormTmp.length - 1];

        int j = 0;
        for (int i = 0; i < MasqueFormTmp.length; i++) {

            if (i == pos) {
                // Masque tabs are keyed by slot Position + 50 and aerien tabs by Numero + 100, so
                // the two ranges stay apart.
                Onglets.removeOnglet(MasqueTmp[i].Position + 50);
                MasqueLinearLayout.removeView(MasqueFormTmp[i].Layout);

                // Clearing the matching input depends on the support type. Types 2 and 4 reset the
                // liaison flag and checkbox, type 1 sets the slot's spinner back to its first
                // entry, and type 3 writes 0 into the liaison field.
                switch (DB.support.getSupportType().id) {
                    case 4:
                    case 2:
                        DB.support.PoteauLiaisonSouterraine = 0;
                        PoteauLiaisonCheckbox.setChecked(false);
                        break;
                    case 1:
                        switch (MasqueTmp[i].Position) {

                            case 1:
                                Masque1Spinner.setSelection(0);
                                break;
                            case 2:
                                Masque2Spinner.setSelection(0);
                                break;
                            case 3:
                                Masque3Spinner.setSelection(0);
                                break;
                            case 4:
                                Masque4Spinner.setSelection(0);
                                break;
                            case 5:
                                Masque5Spinner.setSelection(0);
                                break;
                            case 6:
                                Masque6Spinner.setSelection(0);
                                break;
                            case 7:
                                Masque7Spinner.setSelection(0);
                                break;
                            case 8:
                                Masque8Spinner.setSelection(0);
                                break;
                            case 9:
                                Masque9Spinner.setSelection(0);
                                break;
                            case 10:
                                Masque10Spinner.setSelection(0);
                                break;
                            case 11:
                                Masque11Spinner.setSelection(0);
                                break;
                            case 12:
                                Masque12Spinner.setSelection(0);
                                break;
                            case 13:
                                Masque13Spinner.setSelection(0);
                                break;
                            case 14:
                                Masque14Spinner.setSelection(0);
                                break;

                        }
                        break;
                    case 3:
                        DB.support.PoteauLiaisonSouterraine = 0;
                        PoteauLiaisonSouterraine.setText("0");
                        break;
                }

            } else {
                DB.support.masques[j] = MasqueTmp[i];
                MasqueForm[j] = MasqueFormTmp[i];
                // MasqueForm.Position is the form's array index, not the masque's slot, so it is
                // reassigned after the shift. The Masque keeps its slot Position.
                MasqueForm[j].Position = j;
                j++;
            }
        }

        Onglets.setSelected(1);

        /*===== Refresh Table Adductions =====*/
        if (Adductions != null) {
            Adductions.refreshTable();
        }
    }

    /*===== Suppression d'un aérien =====*/
    public void DeleteAerien(int pos) {

        Database DB = Database.getInstance();
        Controller.clearFocus();

        // The tab, arrow and layout are removed while pos still points at the old entry, before
        // the arrays are rebuilt.
        Onglets.removeOnglet(DB.support.getAeriens()[pos].Numero + 100);
        Rosace.DeleteArrowByPos(pos);
        MasqueLinearLayout.removeView(AerienForm[pos].Layout);

        Aerien[] aerientTmp = new Aerien[DB.support.getAeriens().length - 1];
        AerienForm[] aerientFormTmp = new AerienForm[DB.support.getAeriens().length - 1];

        int j = 0;
        for (int i = 0; i < DB.support.getAeriens().length; i++) {
            if (i != pos) {

                aerientTmp[j] = DB.support.getAeriens()[i];
                aerientFormTmp[j] = AerienForm[i];

                // ++j renumbers the remaining forms from 1 in their new order, so deleting index 1
                // of three aeriens leaves two forms named 1 and 2.
                aerientFormTmp[j].ChangeNom(++j);
            }
        }

        DB.support.aeriens = aerientTmp;
        AerienForm = aerientFormTmp;

        refreshSpinnerAerien();

        Onglets.setSelected(1);

        /*===== Refresh Table Adductions =====*/
        if (Adductions != null) {
            Adductions.refreshTable();
        }
    }

    public void SpinnerMasqueNomSetSelection(Masque masque) {

        // Only slots 1 to 14 have a spinner, and any other Position changes nothing.
        switch (masque.Position) {
            case 1:
                Masque1Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 2:
                Masque2Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 3:
                Masque3Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 4:
                Masque4Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 5:
                Masque5Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 6:
                Masque6Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 7:
                Masque7Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 8:
                Masque8Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 9:
                Masque9Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 10:
                Masque10Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 11:
                Masque11Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 12:
                Masque12Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 13:
                Masque13Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
            case 14:
                Masque14Spinner.setSelectionByIdMasqueNom(Controller, masque.getMasqueNom().id);
                break;
        }

    }

    // Gère le bouton retour Back
    @Override
    public boolean onKeyDownBack(KeyEvent event) {

        new ListingView(Controller)
                .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
                    public void onClick(View v) {
                        Controller.historyBack();
                    }
                })
                .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
                    public void onClick(View v) {
                    }
                })
                .show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");

        // Returns at once without going back. Navigation happens only when OUI is tapped.
        return false;
    }

    public int getImgPositionById(int id) {
        for (int i = 0; i < Photos.length; i++) {
            // Returns the first photo with this id, or -1 if none matches.
            if (Photos[i].id == id) {
                return i;
            }
        }
        return -1;
    }

    public String getImgBase64ById(int id) {

        int imgPosition = getImgPositionById(id);

        // A photo that cannot be found yields an empty string.
        if (imgPosition != -1) {
            return Photos[imgPosition].getBase64();
        }

        return "";
    }

    public String getDessinBase64ById(int id) {

        int imgPosition = getImgPositionById(id);

        if (imgPosition != -1) {
            return Photos[imgPosition].getDessinBase64();
        }

        return "";
    }

    public int countImgToUpload() {

        // With no photo list, nothing needs uploading.
        if (Photos == null) {
            return 0;
        }

        int count = 0;
        for (int i = 0; i < Photos.length; i++) {
            // Only photos flagged Updated are counted as needing upload.
            if (Photos[i].Updated) {
                count++;
            }
        }
        return count;
    }

    /*===== Menu Options =====*/
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Database DB = Database.getInstance();

        // With no project, the offline menu, or the online menu, is chosen in that order.
        if (DB.projet == null) {
            Controller.getMenuInflater().inflate(R.menu.menu_chambre_sansprojet, menu);
        } else if (DB.projet.isOffline) {
            Controller.getMenuInflater().inflate(R.menu.menu_chambre_offline, menu);
        } else {
            Controller.getMenuInflater().inflate(R.menu.menu_chambre, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.actionbar_parameters:
                Controller.editParameters();
                break;
            case R.id.actionbar_chambre:

                new ListingView(Controller)
                        .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
                            public void onClick(View v) {
                                // Goes back to the most recent support search page whose class
                                // matches this pattern.
                                Controller.HistoryBackToSearch("supports.search.([a-z]+).SupportSearch([a-zA-Z]+)");
                            }
                        })
                        .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
                            public void onClick(View v) {
                            }
                        })
                        .show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");

                break;
            case R.id.actionbar_projet:

                new ListingView(Controller)
                        .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
                            public void onClick(View v) {
                                // If there is no project search page in history to go back to, a
                                // new one is opened.
                                if (!Controller.HistoryBackToSearch("Projet")) {
                                    Controller.loadPage(new Parameter("Projet", "default", new String[]{}, "Rechercher un projet", true));
                                }
                            }
                        })
                        .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
                            public void onClick(View v) {
                            }
                        })
                        .show("Les modifications non synchronisées de ce support seront perdues ! Voulez-vous continuer ?");

                break;
            case R.id.actionbar_synchroniser:

                // Above 7 modified photos, the user must confirm first. Exactly 7 syncs straight
                // away.
                if (this.countImgToUpload() > 7) {
                    new ListingView(Controller)
                            .addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
                                public void onClick(View v) {
                                    SyncJsonUpload();
                                }
                            })
                            .addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
                                public void onClick(View v) {
                                }
                            })
                            .show("Attention vous allez synchroniser plus de 7 photos. Il peut en résulter un crash de l'application. Etes vous sur de vouloir continuer ?");
                } else {
                    SyncJsonUpload();
                }

                break;
            case R.id.actionbar_deconnexion:
                Controller.exit();
                break;
            case R.id.actionbar_propos:
                Controller.Propos();
                break;
        }

        // Returns true for every item, including ids not handled here.
        return true;
    }

}
