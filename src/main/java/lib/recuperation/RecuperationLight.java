/*
 * Carries the alveoles of one Masque onto a Masque of another Support, mirroring each X across the
 * target's width. Both methods first grow the target's BlocX and BlocY to the larger of the two
 * masks, then append to a longer copy of the target's array. recuperationFromSupport moves only
 * alveoles whose detail lists at most one linked alveole, and hands their AlveoleDetail over with
 * the span between supports as length. duplicateFromSupport deep-copies every alveole with its
 * cables and tubes under new random ids and zero lengths, leaving the source intact.
 */
package lib.recuperation;

import lib.database.Alveole;
import lib.database.AlveoleDetail;
import lib.database.CableAlveole;
import lib.database.CableTube;
import lib.database.Masque;
import lib.database.Support;
import lib.database.Tube;
import lib.database.sqlite.SQLiteHelper;
import lib.masque.MasqueGraphique;

public class RecuperationLight {

	public static Support recuperationFromSupport(Support _supportFrom,
			int _indicFrom, Support _supportTo, int _indicTo) {
		Masque mf = _supportFrom.getMasques()[_indicFrom], mt = _supportTo
				.getMasques()[_indicTo];

		// We check if we got a max X and Y
		if (mf.BlocX > mt.BlocX) {
			mt.BlocX = mf.BlocX;
		}
		if (mf.BlocY > mt.BlocY) {
			mt.BlocY = mf.BlocY;
		}

		Alveole[] alvFrom = mf.getAlveoles();
		Alveole[] alvTo = mt.getAlveoles();

		mf.support = _supportFrom;
		mf.alveoles = new Alveole[] {};

		int j = 0;
		for (int i = 0; i < alvFrom.length; i++) {
			// The copy loop below repeats this test; the count sizes the new array exactly, e.g. 2
			// existing target alveoles plus 3 eligible ones gives 5.
			if (alvFrom[i].getAlveoleDetail().getAveolesLiees().length <= 1)
				j++;
		}

		if (j == 0)
			return _supportTo;

		mt.alveoles = new Alveole[alvTo.length + j];

		System.arraycopy(alvTo, 0, mt.alveoles, 0, alvTo.length);

		Alveole alvf, alvt;
		AlveoleDetail adf;
		double dist;
		// The length counts the ground span plus the heights of both supports.
		dist = _supportTo.getDistance(_supportFrom)
				+ _supportFrom.computeHeight() + _supportTo.computeHeight();
		j = alvTo.length;
		for (int i = 0; i < alvFrom.length; i++) {
			alvf = alvFrom[i];
			if (alvf.getAlveoleDetail().getAveolesLiees().length <= 1) {
				adf = alvf.getAlveoleDetail();

				alvf.masque = mf;
				alvf.alveoleDetail = null;

				// X is mirrored: an alveole whose left edge is at 0 and whose frame is Cadre wide
				// ends with its right edge on the far side, at BlocX * REPERE.
				alvt = new Alveole(-1, alvf.Numero, mt.BlocX * MasqueGraphique.REPERE
						- (alvf.X + adf.getDiametre().Cadre), alvf.Y);

				// The detail now lists only the source alveole, while the new target alveole also
				// points to it.
				adf.alveoles = new Alveole[] { alvf };
				adf.Longueur = dist;
				adf.LongueurSaved = dist;

				alvt.alveoleDetail = adf;

				mt.alveoles[j] = alvt;
				j++;
			}
		}

		return _supportTo;
	}

	public static Support duplicateFromSupport(Support _supportFrom,
			int _indicFrom, Support _supportTo, int _indicTo) {
		Masque mf = _supportFrom.getMasques()[_indicFrom], mt = _supportTo
				.getMasques()[_indicTo];

		// We check if we got a max X and Y
		if (mf.BlocX > mt.BlocX) {
			mt.BlocX = mf.BlocX;
		}
		if (mf.BlocY > mt.BlocY) {
			mt.BlocY = mf.BlocY;
		}

		Alveole[] alvFrom = mf.getAlveoles();
		Alveole[] alvTo = mt.getAlveoles();

		// Every source alveole is copied here, so only an empty source leaves the target's
		// alveoles as they were.
		if (alvFrom.length == 0)
			return _supportTo;

		mt.alveoles = new Alveole[alvTo.length + alvFrom.length];

		System.arraycopy(alvTo, 0, mt.alveoles, 0, alvTo.length);

		Alveole alvf, alvt;
		AlveoleDetail adf;
		int j = alvTo.length;
		for (int i = 0; i < alvFrom.length; i++) {
			alvf = alvFrom[i];
			adf = alvf.alveoleDetail;

			alvt = new Alveole(SQLiteHelper.getRandomId(), alvf.Numero,
					mt.BlocX * MasqueGraphique.REPERE - (alvf.X + adf.getDiametre().Cadre), alvf.Y);
			alvt.alveoleDetail = new AlveoleDetail(SQLiteHelper.getRandomId(),
					adf.diametre, adf.Aiguille, adf.Mauvais, adf.Enterre,
					adf.Sature, adf.Casse, adf.Liaison, 0.0, 0.0);

			alvt.alveoleDetail.cables = new CableAlveole[adf.cables.length];
			CableAlveole cna, cnt;
			for (int k = 0; k < adf.cables.length; k++) {
				cna = adf.cables[k];
				cnt = new CableAlveole(SQLiteHelper.getRandomId(),
						cna.diametre, cna.typeCable, cna.a0, cna.operateur);
				alvt.alveoleDetail.cables[k] = cnt;
			}

			alvt.alveoleDetail.tubes = new Tube[adf.tubes.length];
			Tube tbf, tbt;
			for (int k = 0; k < adf.tubes.length; k++) {
				tbf = adf.tubes[k];
				tbt = new Tube(SQLiteHelper.getRandomId(), tbf.Numero,
						tbf.diametre, tbf.Aiguille, tbf.Mauvais, tbf.Souple,
						tbf.Sature);
				alvt.alveoleDetail.tubes[k] = tbt;

				tbt.cables = new CableTube[tbf.cables.length];
				CableTube cbft, cbtt;
				for (int l = 0; l < tbf.cables.length; l++) {
					cbft = tbf.cables[l];
					cbtt = new CableTube(SQLiteHelper.getRandomId(),
							cbft.diametre, cbft.typeCable, cbft.a0,
							cbft.operateur);

					// tbt is the same object as tubes[k], so this fills the new tube's cables.
					alvt.alveoleDetail.tubes[k].cables[l] = cbtt;
				}
			}
						
			mt.alveoles[j] = alvt;
			j++;
		}

		return _supportTo;
	}

}
