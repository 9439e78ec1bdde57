/*
 * Offers two map layers in a spinner and applies the chosen one to a GoogleMap: position 0 sets
 * the normal map type and position 1 sets hybrid. The map is attached afterwards through setMap,
 * and the selection listener reads that shared field on each choice.
 */
package lib.localisation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.android.gms.maps.GoogleMap;
import com.obveza.fibees.R;

import lib.form.NewSpinner;

public class SpinnerLayerMap extends NewSpinner
{
	/**
	 * Stays null until setMap is called, so any choice made before then changes no map and is not
	 * replayed later.
	 */
	private GoogleMap Maps;
	private Context Context;

	public SpinnerLayerMap(Context context)
	{
		super(context);
		Context = context;
		Construct();
	}

	public SpinnerLayerMap(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		Context = context;
		Construct();
	}

	public SpinnerLayerMap(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		Context = context;
		Construct();
	}

	/**
	 * Each constructor stores Context first because the adapter is built from that field here.
	 */
	private void Construct()
	{
		String[] layers = {"Carte", "Vue Satellite"};
		setAdapter(new ArrayAdapter<String>(Context, R.layout.form_spinner_option, R.id.form_spinner_option_text, layers) );

		setOnItemSelectedListener
		(
			new AdapterView.OnItemSelectedListener()
			{
				public void
				onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
				{
					//Si la map est défini
					if ( Maps != null )
					{
						// Positions follow the layers array order. Any other position leaves the
						// map type unchanged.
						switch ( i )
						{
							//Carte
							case 0:
								Maps.setMapType( GoogleMap.MAP_TYPE_NORMAL );
								break;

							//Satellite
							case 1:
								Maps.setMapType( GoogleMap.MAP_TYPE_HYBRID );
								break;
						}
					}
				}
				public void onNothingSelected(AdapterView adapterView){}
			}
		);
	}

	public SpinnerLayerMap setMap( GoogleMap m )
	{
		Maps = m;
		return this;
	}

	public int getSelectedLayer()
	{
		return getSelectedItemPosition();
	}

	/**
	 * Uses setSelection, so the listener applies the matching map type if a map is set.
	 */
	public SpinnerLayerMap setSelectedLayer( int pos )
	{
		setSelection(pos);
		return this;
	}
}
