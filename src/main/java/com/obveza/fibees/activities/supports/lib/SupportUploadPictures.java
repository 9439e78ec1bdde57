/*
 * Sends a support's photos, and those of its masques, aeriens and equipements, through the
 * inherited upload as four index-aligned arrays. For each slot, start fills the owning object, its
 * field name, the base64 photo and an optional base64 drawing. Slots are laid out as the 21
 * support fields first, then one per masque, then one per aerien that has nappes, then twelve per
 * equipement. refreshId hands the server's JSON reply to the support so it can update its ids.
 */
package com.obveza.fibees.activities.supports.lib;

import com.obveza.fibees.ControllerActivity;

import lib.database.Aerien;
import lib.database.Database;
import lib.database.Equipement;
import lib.database.Masque;
import lib.database.Support;
import lib.database.utils.IPhotosToJson;

import org.json.JSONObject;

import utils.sync.events.AbstractOnCompleteSync;
import utils.sync.pictures.AbstractUploadPictures;

public class SupportUploadPictures extends AbstractUploadPictures {
    private Support support;

    /**
     * Order is fixed because start fills photos64[0..20] by hard-coded index, so entry i here must
     * name the same photo as photos64[i]; chambre fields sit at 0–7 and poteau fields at 8–20.
     */
    private static String[] fieldsSupport = new String[]{
            "chambre_photo_implantation", // [0]
            "chambre_photo_dessus", // [1]
            "chambre_photo_1", // [2]
            "chambre_photo_2",
            "chambre_photo_3",
            "chambre_photo_4",
            "chambre_photo_5",
            "chambre_photo_6",
            "poteau_photo_1", // [8]
            "poteau_photo_2", // [9]
            "poteau_photo_3",
            "poteau_photo_4",
            "poteau_photo_5",
            "poteau_photo_6",
            "poteau_photo_7",
            "poteau_photo_8",
            "poteau_photo_9",
            "poteau_photo_10",
            "poteau_photo_11",
            "poteau_photo_12",
            "poteau_photo_13",
    };

    /**
     * Twelve names, matching the twelve photos64 assignments made per equipement in start; the two
     * lists must keep the same length and order or slots pair the wrong photo with a field.
     */
    private static String[] fieldsEquipement = new String[]{
            "photo_pb_ferme",
            "photo_pb_ouvert",
            "photo_1",
            "photo_2",
            "photo_3",
            "photo_4",
            "photo_5",
            "photo_6",
            "photo_7",
            "photo_8",
            "photo_9",
            "photo_10"
    };

    public SupportUploadPictures(ControllerActivity controller, Database db, Support support) {
        super(controller, db);
        this.support = support;
    }

    @Override
    public SupportUploadPictures refreshId(JSONObject response) {
        // The JSON reply is converted by Database into a map and handed to the support for its
        // ids; returning this lets calls chain.
        support.refreshId(Database.refreshIdJSONObjectToArrayMap(response));
        return this;
    }

    @Override
    public SupportUploadPictures start(AbstractOnCompleteSync onCompleteSync) {
        int j = 0;
        // Size example: 2 masques, 1 aerien and 1 equipement give 21 + 2 + 1 + 12 = 36 slots, with
        // the masques at 21–22, the aerien at 23 and the equipement at 24–35.
        IPhotosToJson[] photosToJson = new IPhotosToJson[
                fieldsSupport.length +
                        support.masques.length +
                        support.aeriens.length +
                        support.equipements.length * fieldsEquipement.length
                ];
        String[] fieldsPhoto = new String[photosToJson.length];
        String[] photos64 = new String[photosToJson.length];
        String[] dessins64 = new String[photosToJson.length];

        // Only the owner and field name are filled here; j ends at 21, where the masque slots
        // begin.
        for (int i = 0; i < fieldsSupport.length; ++i, ++j) {
            photosToJson[j] = support;
            fieldsPhoto[j] = fieldsSupport[i];
        }

        photos64[0] = support.ChambrePhotoImplantation64;
        photos64[1] = support.ChambrePhotoDessus64;
        photos64[2] = support.ChambrePhoto164;
        photos64[3] = support.ChambrePhoto264;
        photos64[4] = support.ChambrePhoto364;
        photos64[5] = support.ChambrePhoto464;
        photos64[6] = support.ChambrePhoto564;
        photos64[7] = support.ChambrePhoto664;
        photos64[8] = support.PoteauPhoto164;
        photos64[9] = support.PoteauPhoto264;
        photos64[10] = support.PoteauPhoto364;
        photos64[11] = support.PoteauPhoto464;
        photos64[12] = support.PoteauPhoto564;
        photos64[13] = support.PoteauPhoto664;
        photos64[14] = support.PoteauPhoto764;
        photos64[15] = support.PoteauPhoto864;
        photos64[16] = support.PoteauPhoto964;
        photos64[17] = support.PoteauPhoto1064;
        photos64[18] = support.PoteauPhoto1164;
        photos64[19] = support.PoteauPhoto1264;
        photos64[20] = support.PoteauPhoto1364;

        // dessins64 stays null in every slot except 8 and 9, the first two poteau photos, which
        // also carry a drawing.
        dessins64[8] = support.PoteauPhoto1Dessin64;
        dessins64[9] = support.PoteauPhoto2Dessin64;

        for (Masque masque : support.masques) {
            photosToJson[j] = masque;
            fieldsPhoto[j] = "vue";
            photos64[j] = masque.vue64;

            ++j;
        }

        for (Aerien aerien : support.aeriens) {
            // An aerien without nappes takes no slot and j does not advance; otherwise its photo
            // comes from the first nappe's detail.
            if (aerien.nappes.length > 0) {
                photosToJson[j] = aerien.nappes[0].nappeDetail;
                fieldsPhoto[j] = "photo_fleches";
                photos64[j] = aerien.nappes[0].nappeDetail.PhotoFleches64;

                ++j;
            }
        }

        for (Equipement equipement : support.equipements) {
            // Owner and field name are written at j..j+11 without moving j; the twelve photos64
            // lines below then advance j by exactly twelve, ending on the next equipement's first
            // slot.
            for (int k = 0; k < fieldsEquipement.length; ++k) {
                photosToJson[j + k] = equipement;
                fieldsPhoto[j + k] = fieldsEquipement[k];
            }
            photos64[j++] = equipement.photoPBFerme64;
            photos64[j++] = equipement.photoPBOuvert64;
            photos64[j++] = equipement.photo164;
            photos64[j++] = equipement.photo264;
            photos64[j++] = equipement.photo364;
            photos64[j++] = equipement.photo464;
            photos64[j++] = equipement.photo564;
            photos64[j++] = equipement.photo664;
            photos64[j++] = equipement.photo764;
            photos64[j++] = equipement.photo864;
            photos64[j++] = equipement.photo964;
            photos64[j++] = equipement.photo1064;
        }

        // Entry i of each of the four arrays describes the same picture.
        return (SupportUploadPictures) upload(onCompleteSync, photosToJson, fieldsPhoto, photos64, dessins64, 0);
    }
}
