package lib.localisation;

/*
	Coordonnée au Format Lambda,Phi,He
*/
public class LambdaPhiHe
{
	/**
	 * Radians, as used by GeoConverter.
	 */
	public double lambda	= 0;
	public double phi		= 0;
	/**
	 * Metres.
	 */
	public double he		= 0;	//hauteur ellipsoidale

	public LambdaPhiHe( double l, double p, double e )
	{
		lambda 	= l;
		phi 	= p;
		he		= e;
	}
}
