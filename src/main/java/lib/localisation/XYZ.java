package lib.localisation;

/*
	Coordonnée au Format X,Y,Z
	(plane Lambert X,Y en mètres, ou géocentrique X,Y,Z)
*/
public class XYZ
{
	public double x	= 0;
	public double y	= 0;
	public double z	= 0;

	public XYZ( double x, double y )
	{
		this.x = x;
		this.y = y;
	}

	public XYZ( double x, double y, double z )
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
