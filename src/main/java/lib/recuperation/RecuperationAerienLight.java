/*
 * Attaches the cable layers of one Aerien to an Aerien of another Support. linkTwoAeriens hands
 * each layer's NappeDetail to a new target layer, sets its lengths to the span between the
 * supports, then refreshes the target's angle and orientation. duplicateAerien leaves the source
 * alone and builds fresh details and cables with new random ids and zeroed values. Both replace
 * the target's whole layer list and return the target support.
 */
package lib.recuperation;

import lib.database.Aerien;
import lib.database.CableNappe;
import lib.database.Nappe;
import lib.database.NappeDetail;
import lib.database.Support;
import lib.database.sqlite.SQLiteHelper;

public class RecuperationAerienLight {

	public static Support linkTwoAeriens(Support _supportFrom, int _indicFrom,
			Support _supportTo, int _indicTo) {
		double distance = _supportTo.getDistance(_supportFrom);
		
		Aerien aerFrom = _supportFrom.getAeriens()[_indicFrom];
		Nappe[] nappesFrom = aerFrom.getNappes();

        aerFrom.support = _supportFrom;
		// The source keeps no layers, though each old Nappe still points back to it through its
		// aerien field.
		aerFrom.nappes = new Nappe[] {};

		Nappe nepFrom, nepTo;
		NappeDetail ndFrom;
		Nappe[] nappesTo = new Nappe[nappesFrom.length];
		for (int i = 0; i < nappesFrom.length; i++) {
			nepFrom = nappesFrom[i];
			ndFrom = nepFrom.getNappeDetail();

			nepFrom.aerien = aerFrom;
			// ndFrom was read first, so the detail survives clearing this link and passes to the
			// new target layer.
			nepFrom.nappeDetail = null;

			ndFrom.nappes = new Nappe[] { nepFrom };
			ndFrom.Longueur = distance;
			ndFrom.LongueurSaved = distance;

			nepTo = new Nappe(SQLiteHelper.getRandomId(), ndFrom,
					nepFrom.armement);
			nappesTo[i] = nepTo;
		}

		Aerien aer = _supportTo.aeriens[_indicTo];
		
		aer.nappes = nappesTo;
		
		aer.changeAngle(_supportTo);
		
		_supportTo.updateOrientation();
		
		return _supportTo;
	}

	public static Support duplicateAerien(Support _supportFrom, int _indicFrom,
			Support _supportTo, int _indicTo) {
		Aerien af = _supportFrom.getAeriens()[_indicFrom];

		Nappe[] nappesFrom = af.getNappes();

		Nappe nppFrom, nppTo;
		NappeDetail ndFrom, ndTo;
		CableNappe cnFrom, cnTo;
		CableNappe[] cnsFrom;
		Nappe[] nappesTo = new Nappe[nappesFrom.length];
		int idNd;
		for (int i = 0; i < nappesFrom.length; i++) {
			nppFrom = nappesFrom[i];
			ndFrom = nppFrom.getNappeDetail();
			cnsFrom = ndFrom.getCables();

			idNd = SQLiteHelper.getRandomId();

			ndTo = new NappeDetail(idNd, ndFrom.getNappeNom(), "", 0, 0.0, 0.0,
					0, 0, "");
			ndTo.cables = new CableNappe[cnsFrom.length];
			for (int j = 0; j < cnsFrom.length; j++) {
				cnFrom = cnsFrom[j];
				cnTo = new CableNappe(SQLiteHelper.getRandomId(),
						cnFrom.getTypeCable(), cnFrom.getOperateur(), 0.0, 0.0);
				ndTo.cables[j] = cnTo;
			}

			// The layer reuses the new detail's id rather than drawing another one.
			nppTo = new Nappe(idNd, ndTo, nppFrom.armement);
			nappesTo[i] = nppTo;
		}

		Aerien at = _supportTo.aeriens[_indicTo];

		at.nappes = nappesTo;

		return _supportTo;
	}
	
}
