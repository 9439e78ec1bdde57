package lib.localisation;

/**
 * Geo Converter
 *
 * Convertie des Coordonnées GPS
 */
public class GeoConverter
{
	/**
	 * Projection parameter layout, as read by WGS84ToLambert and LambertToWGS84: [0] semi-major
	 * axis a (m), [1] eccentricity e, [2] n, [3] C, [4] Xs, [5] Ys, [6] lambda0 in degrees, [7..9]
	 * geocentric translation (m). Keep this index order in every array.
	 */
	private static final double[] WGS84				= { 6378137.0, 0.081819190842621 };
	private static final double[] LAMBERT_I			= { 6378249.2, 0.08248325676, 0.7604059656, 11603796.98, 600000, 5657616.674, 2.337229167, -168, -60, 320 };
	private static final double[] LAMBERT_II		= { 6378249.2, 0.08248325676, 0.7289686274, 11745793.39, 600000, 6199695.768, 2.337229167, -168, -60, 320 };
	private static final double[] LAMBERT_III		= { 6378249.2, 0.08248325676, 0.6959127966, 11947992.52, 600000, 6791905.085, 2.337229167, -168, -60, 320 };
	private static final double[] LAMBERT_IV		= { 6378249.2, 0.08248325676, 0.6712679322, 12136281.99, 234.358, 7239161.542, 2.337229167, -168, -60, 320 };
	private static final double[] LAMBERT_II_ETENDU	= { 6378249.2, 0.08248325676, 0.7289686274, 11745793.39, 600000, 8199695.768, 2.337229167, -168, -60, 320 };
	/**
	 * All three translation terms are zero here, so both conversions skip the geocentric shift for
	 * this projection.
	 */
	private static final double[] LAMBERT_93		= { 6378137.0, 0.081819190842621, 0.725607765, 11754255.426, 700000, 12655612.05, 3.000000000, 0.000, 0.000, 0.000 };

	/*
		Distance between two points
		Result in metres, rounded to the centimetre
	*/
	public static double getDistance(LatLng from, LatLng to)
	{
		double a, c, d;
		double fromLat = from.lat * Math.PI / 180;
		double fromLng = from.lng * Math.PI / 180;
		double toLat = to.lat * Math.PI / 180;
		double toLng = to.lng * Math.PI / 180;

		// Haversine formula on a sphere whose radius is the WGS84 semi-major axis, not on the
		// ellipsoid.
		a = Math.pow(Math.sin((toLat - fromLat) / 2), 2) + (Math.cos(fromLat) * Math.cos(toLat) * Math.pow(Math.sin((toLng - fromLng) / 2), 2));
		c = Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		// Rounds to the centimetre: c = 1e-6 rad gives 2 * 6378137 * 1e-6 = 12.756274 m, returned
		// as 12.76.
		d = Math.round(6378137.0 * 2 * 100 * c) / 100.0;

		return d;
	}

	//Converti des coordonnées gps décimal en DMS : 34.5438654 => 34° 32' 37.915" N
		private static String toDMS(double number, String[] st)
		{
			String res;
			double double_d;
			double double_m;
			double double_s, double_ds;
			double var;
			int int_d;
			int int_m;

			var = Math.abs(number);
			double_d = Math.floor(var);
			int_d = (int) double_d;
			// The seconds are taken from the whole fraction so minutes and seconds share one
			// source. For 34.5438654, 0.5438654 * 3600 = 1957.91544 s, which gives 32 min and
			// 37.91544 s.
			double_s = ( var - int_d ) * 3600;
			double_m = double_s / 60;
			int_m = (int) Math.floor(double_m);
			double_ds = double_s - int_m * 60;

			// Seconds are printed with full double precision, not rounded.
			res = String.valueOf(int_d) + "° " + String.valueOf(int_m) + "\' " + String.valueOf(double_ds) + "\" ";

			// The sign of a negative input selects st[0]. For 0, 0/0 is NaN, the test is false,
			// and st[1] (N or E) is used.
			if ((number / var) < 0)
				res += st[0];
			else
				res += st[1];

			return res;
		}

	/** Converti une coordonnée 34.5438654 en DMS : 34° 32' 37.915" N */
	public static DMSLatLng WGS84ToDMS(LatLng loc)
	{
		// Suffix arrays are ordered {negative, positive}, as toDMS expects.
		return new DMSLatLng ( toDMS( loc.lat, new String[]{ "S", "N" } ),
								toDMS( loc.lng, new String[]{ "W", "E" } ) );
	}

	/**************************************************************
	 * Transformations de coordonnees
	 */

	/*
		Calcul de la latitude isométrique

		Retourne la latitude isométrique correspondant à
		la latitude 'phi' de l'ellipsoïde de paramètres 'e'. Si 'e' est nul, on est
		sur une sphère et cette fonction vaut donc directement un logarithme
		népérien.

		Entrée = 'e' : Excentricité de la projection
				'phi' : Latitude de la coordonnée à convertir
		Sortie = Latitude isométrique
	*/
	private static double IGN_ALG001( double phi, double e )
	{
		// phi must be in radians. With e = 0 this reduces to ln(tan(pi/4 + phi/2)).
		return Math.log( Math.tan(( phi / 2 ) + (Math.PI / 4)) * Math.pow(( 1 - Math.sin( phi ) * e ) / ( 1 + Math.sin( phi ) * e ), e / 2 ));
	}


	/*
		Calcul de Phi

		Entrée = 'e' : Excentricité de la projection
				'psi' : latitude isométrique
		Sortie = Latitude de la coordonnée
	*/
	private static double IGN_ALG002( double psi, double e )
	{
		double temp, phi, psi_n, exp_psi;

		exp_psi = Math.exp( psi );

		temp = e / 2.0;
		// The spherical inverse is the starting guess. The loop then refines it for eccentricity
		// until successive latitudes differ by at most 1e-11 rad.
		phi = 2.0 * Math.atan( exp_psi ) - ( Math.PI / 2.0 );
		psi_n = Math.atan( Math.pow(( 1 + Math.sin( phi ) * e ) / ( 1 - Math.sin( phi ) * e ), temp ) * exp_psi );

		while(Math.abs(( 2.0 * psi_n - ( Math.PI / 2.0 )) - phi) > 1.0E-11 )
		{
			phi = 2.0 * psi_n - ( Math.PI / 2.0 );
			psi_n = Math.atan( Math.pow(( 1 + Math.sin( phi ) * e ) / ( 1 - Math.sin( phi ) * e ), temp ) * exp_psi );
		}

		phi = 2.0 * psi_n - ( Math.PI / 2.0 );

		return phi;
	}


	/*
		Passage des coordonnees geographiques en Lambert sur l'ellipsoide

		Retourne les coordonnees planes (Lambert) correspondant aux
		coordonnees geographiques (longitude Lambda par rapport
		au méridien origine, latitude phi, et éventuellement hauteur ellipsoidale He)
		fournies sur l'ellipsoide.
		Entree
			n
			C
			Xs , Ys
			Lambda 			: Longitude par rapport au meridien origine
			Lambda0 		: Longitude du meridien origine par rapport au méridien de Greenwich
			Phi 			: Latitude de la coordonnée à convertir
			He 				: Hauteur ellisoidale du point (m)

		Sortie
			X				: Coordonnee X en Lambda (m)
			Y				: Coordonnee Y en Lambda (m)
	*/
	private static XYZ IGN_ALG003( double e, double n, double C, double Xs, double Ys, double lambda0, LambdaPhiHe coord )
	{
		double R, V, X, Y;

		//Latitude isométrique
		R = IGN_ALG001( coord.phi, e );

		// Lambert conformal conic: the radius V shrinks as isometric latitude grows, and the angle
		// is n times the longitude offset. lambda and lambda0 are both in radians.
		V = C * Math.exp(-1 * n * R);
		X = Xs + V * Math.sin(n * (coord.lambda - lambda0));
		Y = Ys - V * Math.cos(n * (coord.lambda - lambda0));

		// Ellipsoidal height is not used; the result has only X and Y.
		return new XYZ(X, Y);
	}

	/*
		Passage de Lambert en Geograpique sur l'ellipssoide

		Retourne les coordˆnnees lon, lat et he correspondant aux
		coordonnees planes (Lambert) fournies sur l'ellipsoide.
		Entree
			Xs , Ys
			n
			C
			Xo , Yo : Coordonnee de la longitude 0 (m)
			lambda0 : Longitude du meridien origine par rapport au meridien de grenwich en radian
			x , y : Coordonnee x,y en lambda
			e : Excentricité de la projection

		Sortie
			Lambda : Longitude du point (Rad)
			Phi : Latitude du point (Rad)
	*/
	private static LambdaPhiHe IGN_ALG004( XYZ lambdaCoord, double n, double C, XYZ s, double lambda0, double e )
	{
		double R, gamma, psi;

		R = Math.hypot(lambdaCoord.x - s.x, lambdaCoord.y - s.y);
		gamma = Math.atan(( lambdaCoord.x - s.x ) / ( s.y - lambdaCoord.y ));
		psi = -1 / n * Math.log(Math.abs(R / C));

		// Height is set to 0, so the geocentric coordinates rebuilt from this lie on the ellipsoid
		// surface.
		return new LambdaPhiHe(gamma / n + lambda0, IGN_ALG002( psi, e), 0);
	}

	/*
		Passage des coordonnees geographiques en coordonnees cartesiennes geocentriques

		Entree
			'coord'	: Lambda, Phi (radians) et He du point
			'a'		: demi-grand-axe de l'ellipsoide
			'e'		: excentricite de l'ellipsoide

		Sortie
			Coordonnees X, Y, Z du point
	*/
	private static XYZ IGN_ALG009( LambdaPhiHe coord, double a, double e )
	{
		double N, r;

		N = IGN_ALG021( coord.phi, a, e );
		// coord.he is added to the normal before projecting, so height shifts the point along the
		// ellipsoid normal.
		r = ( N + coord.he ) * Math.cos( coord.phi );

		return new XYZ(	r * Math.cos( coord.lambda ),
						r * Math.sin( coord.lambda ),
						( N * ( 1 - e * e ) + coord.he ) * Math.sin( coord.phi ));
	}

	/*
		Calcul de la grande normale (N)

		Retourne la grande normale au point de latitude 'Phi'
		issue du demi-grand-axe 'A' de l'ellipsoide et de son excentricite 'e'.
	*/
	private static double IGN_ALG021( double phi, double a, double e )
	{
		return a / IGN_ALG012_Subex01(e, phi);
	}

	private static double IGN_ALG012_Subex01(double e, double phi)
	{
		return Math.sqrt(1-Math.pow(e*Math.sin(phi),2));
	}

	/*
		Calcul de Phi par iterations

		Entree
			'A' : demi-grand-axe de l'ellipsoide
			'e' : excentricite de l'ellipsoide
			'xyz' : Coordonnée du point XYZ

		Sortie
			'phi'		: [-Pi/2 , +Pi/2]
			'lambda'	: [-Pi , +Pi]
			'He'	: 		Hauteur ellipsoidale
	*/
	private static LambdaPhiHe IGN_ALG012( double a, double e, XYZ xyz )
	{
		double p = Math.hypot(xyz.x, xyz.y);
		double r = Math.hypot(p, xyz.z);

		//Recherche de la latitude et de He
		double phi 			= Math.atan(xyz.z / (p * (1 - a * e * e / r)));
		// Fixed-point iteration on latitude from the first guess, stopping when the change is at
		// most 1e-11 rad.
		double phi_tmp 		= Math.atan(xyz.z / p / (1 - Math.cos(phi) * (a * e * e) / (IGN_ALG012_Subex01(e, phi) * p)));

		while(Math.abs(phi_tmp - phi) > 1.0E-11)
		{
			phi 	= phi_tmp;
			phi_tmp = Math.atan(xyz.z / p / ( 1 - Math.cos( phi ) * (a * e * e) / ( IGN_ALG012_Subex01(e, phi) * p ) ));
		}

		// On a la latitude stockee dans phi_tmp !
		phi 		= phi_tmp;
		// Height is computed from the final latitude only, after the loop ends.
		double He 	= ( p / Math.cos(phi) ) - ( a / IGN_ALG012_Subex01(e, phi) );
		double lambda 	= Math.atan(xyz.y / xyz.x);

		return new LambdaPhiHe(lambda, phi, He);
	}

	/*
		Calcul des coordonnees dans le nouveau systeme

		Calcul des coordonnees geocentriques dans un autre systeme
		a partir des coordonnees geocentriques d'un point dans un autre systeme.
		On donne les parametres de passage (RX,RY,RZ,DS) servant a transformer
		les axes, ainsi que les parametres du nouvel ellipsoide.

		Entree
			'x0' 	,'y0','z0' 	: coord cartesiennes geocentriques dans le premier systeme.
			'coord'				: parametres de la transformation geocentrique entre les 2 systemes
			'RX' ,'RY',' RZ' 	: en radians
			'axe' 				: parametres de la transformation geocentrique (en radians)

		Sortie
			'x1' 'y1' 'z1' : coord cartesiennes geocentriques dans le nouveau repere
	*/
	private static XYZ IGN_ALG013( XYZ coord, double deltaScale, XYZ rxyz, XYZ axe )
	{
		double m = deltaScale + 1;

		// With zero scale and rotation, which both callers pass, this is plain vector addition:
		// coord + axe.
		return new XYZ(	coord.x + axe.x * m + axe.z * rxyz.y - axe.y * rxyz.z,
						coord.y + axe.y * m + axe.x * rxyz.z - axe.z * rxyz.x,
						coord.z + axe.z * m + axe.y * rxyz.x - axe.x * rxyz.y);
	}

	/*
		Calcul des coordonnees dans le nouveau systeme

		Calcul des coordonnees geocentriques dans un autre systeme
		general a partir des coordonnées géocentriques d'un point dans un autre systeme.

		On donne les parametres de passage (RX,RY,RZ,DS) servant à transformer
		les axes, la variation du rayon, ainsi que les parametres de l'origine
		dans le nouveau système : (XO,YO,ZO).

		Entrée
			x1, y1, z1 	: coord cartesiennes geocentriques dans le premier systeme.
			DS 				: Variation de rayon (DS = (R(nouveau systeme) - R(ancien systeme)/R(ancien systeme)
			AX , AY , AZ	: parametres de la transformation geocentrique (en radians)
			RX , RY , RZ 	: (en radians)

		Sortie
			x0, y0, z0 : coord cartesiennes geocentriques dans le nouveau repere
	*/
	private static XYZ IGN_ALG063( XYZ coord, double deltaScale, XYZ rxyz, XYZ axe)
	{
		double deno, D1, D2, D3, D5, D6, I11, I21, I31;
		XYZ meridianOrigin = new XYZ(axe.x - coord.x, axe.y - coord.y, axe.z - coord.z);

		//Calculs preliminaires
		double m = 1 + deltaScale, mm = m * m;
		// With zero scale and rotation, m = 1 and deno = 1, and the result is axe - coord. This
		// undoes IGN_ALG013's addition.
		deno = m * ( mm + rxyz.x * rxyz.x + rxyz.y * rxyz.y + rxyz.z * rxyz.z );

		D1 = mm + rxyz.x * rxyz.x;
		D2 = mm + rxyz.y * rxyz.y;
		D3 = mm + rxyz.z * rxyz.z;
		D5 = rxyz.x * rxyz.y;
		D6 = rxyz.y * rxyz.z;

		//Calcul de la matrice inverse
		I11 = D1 * meridianOrigin.x + (D5 + m * rxyz.z) * meridianOrigin.y + (rxyz.z * rxyz.x - m * rxyz.y) * meridianOrigin.z;
		I21 = (D5 - m * rxyz.z) * meridianOrigin.x + D2 * meridianOrigin.y + (D6 + m * rxyz.x) * meridianOrigin.z;
		I31 = ((rxyz.x * rxyz.z + m * rxyz.y) * meridianOrigin.x + (rxyz.y * rxyz.z - m * rxyz.x) * meridianOrigin.y + D3 * meridianOrigin.z);


		//On renvoie les resultats
		return new XYZ(I11 / deno, I21 / deno, I31 / deno);
	}


	/**************************************************************
	 * Projection Lambert sur Ellipsoide
	 */

	/**
		WGS84 (Lambda, Phi) -> Lambert (X,Y)
		Pour toutes les projection
	*/
	private static XYZ WGS84ToLambert( LatLng deg, double[] projec )
	{
		XYZ xyz1, xyz2;
		LambdaPhiHe lambdaPhi;
		XYZ finalXYZ;
		LambdaPhiHe res;

		//1) Passage des degres en radians
		lambdaPhi = new LambdaPhiHe(( deg.lng * Math.PI ) / 180, ( deg.lat * Math.PI ) / 180, 0);

		xyz1 = IGN_ALG009( lambdaPhi, WGS84[0], WGS84[1] );

		// Passage de coordonnees zero-centriques à coordonnees saint-francoises
		if ( projec[7] != 0 || projec[8] != 0 || projec[9] != 0 )
		{
			// Subtracts the translation in projec[7..9] from the WGS84 geocentric point.
			// LambertToWGS84 adds the same vector back.
			xyz2 = IGN_ALG063( new XYZ( projec[7], projec[8], projec[9] ),
											0 , new XYZ( 0, 0, 0), xyz1 );
		}
		else
		{
			xyz2 = xyz1;
		}

		//Calcul de la lattitude et de la longitude
		res = IGN_ALG012(projec[0], projec[1], xyz2);

		//On retourne les resultats
		finalXYZ = IGN_ALG003(projec[1], projec[2], projec[3], projec[4], projec[5], (projec[6] * Math.PI) / 180, res);

		return finalXYZ;
	}

	/**
		Lambert (X,Y) -> WGS84 (Lambda, Phi)
		Pour toutes les projection
	*/
	private static LatLng LambertToWGS84( XYZ lambert, double[] projec )
	{
		XYZ lbt1, lbt2;
	    LambdaPhiHe lambdaPhi;
	    LatLng res;

	    //On retrouve les coordonnees dans le systeme saint-francois
	    lbt1 = IGN_ALG009( IGN_ALG004( lambert, projec[2], projec[3], new XYZ( projec[4], projec[5]),
	     		( projec[6] * Math.PI ) / 180, projec[1] ), projec[0], projec[1] );

	    //Puis les coordonnees saint-francoises en coordonnees zero-centriques
		if ( projec[7] != 0 || projec[8] != 0 || projec[9] != 0 )
		{
			// Adds the translation back, mirroring the subtraction in WGS84ToLambert.
			lbt2 = IGN_ALG013( new XYZ( projec[7], projec[8], projec[9] ),
									0 , new XYZ( 0, 0, 0), lbt1 );
		}
		else
		{
			lbt2 = lbt1;
		}

	    //Calcul de la lattitude et de la longitude
	    lambdaPhi = IGN_ALG012( WGS84[0], WGS84[1], lbt2 );

	    // Output is in degrees, with latitude first as LatLng expects.
	    res = new LatLng( ( lambdaPhi.phi * 180 ) / Math.PI, ( lambdaPhi.lambda * 180 ) / Math.PI );

	    return res;
	}

	/*
		Différente Trannsformation proposées
	*/
	/*
		Lambert I
	*/
	public static LatLng lambertIToWGS84( XYZ lambert )
	{
		return LambertToWGS84( lambert, LAMBERT_I );
	}

	public static XYZ WGS84ToLambertI( LatLng deg )
	{
		return WGS84ToLambert( deg, LAMBERT_I );
	}

	/*
		Lambert II
	*/
	public static LatLng lambertIIToWGS84( XYZ lambert )
	{
		return LambertToWGS84( lambert, LAMBERT_II );
	}

	public static XYZ WGS84ToLambertII( LatLng deg )
	{
		return WGS84ToLambert( deg, LAMBERT_II );
	}


	/*
		Lambert III
	*/
	public static LatLng lambertIIIToWGS84( XYZ lambert )
	{
		return LambertToWGS84( lambert, LAMBERT_III );
	}

	public static XYZ WGS84ToLambertIII( LatLng deg )
	{
		return WGS84ToLambert( deg, LAMBERT_III );
	}

	/*
		Lambert IV
	*/
	public static LatLng lambertIVToWGS84( XYZ lambert )
	{
		return LambertToWGS84( lambert, LAMBERT_IV );
	}

	public static XYZ WGS84ToLambertIV( LatLng deg )
	{
		return WGS84ToLambert( deg, LAMBERT_IV );
	}

	/*
		Lambert II etendu
	*/
	public static LatLng lambertIIEtenduToWGS84( XYZ lambert )
	{
		return LambertToWGS84( lambert, LAMBERT_II_ETENDU );
	}

	public static XYZ WGS84ToLambertIIEtendu( LatLng deg )
	{
		return WGS84ToLambert( deg, LAMBERT_II_ETENDU );
	}

	/*
		Lambert 93
	*/
	public static LatLng lambert93ToWGS84( XYZ lambert )
	{
		return LambertToWGS84( lambert, LAMBERT_93 );
	}

	public static XYZ WGS84ToLambert93( LatLng deg )
	{
		return WGS84ToLambert( deg, LAMBERT_93 );
	}
}
