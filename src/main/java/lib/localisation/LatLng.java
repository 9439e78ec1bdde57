package lib.localisation;

/*
	Coordonées en degrés décimaux
	[Latitude/Longitude]
*/
public class LatLng
{
	/**
	 * Decimal degrees, with negative values south and west.
	 */
	public double lat = 0;
	public double lng = 0;

	public LatLng( double lat, double lng )
	{
		this.lat = lat;
		this.lng = lng;
	}
}
