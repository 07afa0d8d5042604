package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.Utils;

import org.json.JSONArray;

public class EmergencyNumbersCountriesViewController extends AbstractViewController {

	private JSONArray targetContinent;
	private float textSize3;
	private float textSize5;
	private float size;
	
	private EfficientAdapter adap;
	
	private View v;
	private ListView listView;
	private TextView titleTextView;
	
	
	public EmergencyNumbersCountriesViewController(
			AbstractTabRootManager tabRootManager, int continentSelector, 
			String continent) {
		super(tabRootManager, R.layout.rd_emergency_numbers_countries);

		// The asset is an array of continents, each an array of country objects. An out-of-range
		// continentSelector or an unreadable file throws here, which skips all the view setup
		// below and leaves the list without an adapter.
		try {
			/**
			 * Read from json file
			 */
			targetContinent = new JSONArray( 
					new String( 
							Utils.getAssetsFileData( this.getActivity(), 
									"json/EmergencyNumbers.json" ) ) ).
										getJSONArray( continentSelector );

			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float factorForFont = getActivity().getOtherTextFontSizeFactor();
			// Row text size is the base size scaled by the user's font factor, e.g. 20 px * 1.5 =
			// 30 px. onSharedPreferenceChanged repeats this formula, so change both together.
			size = textSize5 * factorForFont;
			
			
			v = getView();
			
			View buttonWikipedia = v.findViewById( R.id.button_wikipedia );
			buttonWikipedia.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					try {
						Intent i = new Intent( Intent.ACTION_VIEW, Uri.parse( 
								"https://en.wikipedia.org/wiki/Emergency_telephone_number" ) );
						getActivity().startActivity( i );
						
					} catch ( Exception e ) {
						e.printStackTrace();
					}
					
				}
			} );


			listView = ( ListView ) v.findViewById( R.id.list_view );
			titleTextView = ( TextView ) v.findViewById( R.id.title_text_view );
			// The sizes are applied as raw pixels, so the font factor is the only scaling added
			// here.
			titleTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, factorForFont * textSize3 );
			titleTextView.setText( continent );
			
			adap = new EfficientAdapter( getActivity() );
			listView.setAdapter( adap );

		} catch ( Exception e ) {
			e.printStackTrace();
		}
		

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		try {
			// A fresh adapter makes the list rebuild every row for the new configuration.
			adap = new EfficientAdapter( getActivity() );
			listView.setAdapter( adap );
	
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}

	
	protected void onListItemClick( final int position ) {
		
		try {
			EmergencyNumbersViewController controller = new EmergencyNumbersViewController( 
					getTabRootManager(), targetContinent.getJSONObject( position ) );
			pushViewController( controller );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}


	class ListItem {
		int imageId;
		String lable;
		public ListItem ( int imageId, String lable ) {
			this.imageId = imageId;
			this.lable = lable;
		}
	}

	public class EfficientAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter( Context context ) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from( context );
			this.context = context;
		}

		/**
		 * The number of items in the list is determined by the number of countries
		 * in the selected continent.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {

			return targetContinent.length();

		}

		/**
		 * Returns the country entry at the given position, or null if it
		 * cannot be read.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem( int position ) {
			Object obj = null;
			try {
				obj = targetContinent.get( position );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			return obj;
		}

		/**
		 * Every item uses the same id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId( int position ) {
			// Ids are not used to tell rows apart; taps are handled by each row's clickableView
			// listener.
			return 0;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView( final int position, View convertView, ViewGroup parent ) {
			// A ViewHolder keeps references to children views to avoid unneccessary
			// calls
			// to findViewById() on each row.
			ViewHolder holder = null;
			try {
				// When convertView is not null, we can reuse it directly, there is
				// no need
				// to re-inflate it. We only inflate a new View when the
				// convertViewis null.
				if( convertView == null ) {
					convertView = mInflater.inflate( R.layout.rd_listview_content, null );

					// Creates a ViewHolder and store references to the child
					// views
					// we want to bind data to.
					holder = new ViewHolder();
					holder.imageView = ( ImageView ) convertView.findViewById( R.id.list_image );
					holder.listLable = ( TextView ) convertView.findViewById( R.id.list_label );
					holder.clickableView = convertView.findViewById( R.id.clickable_view );

					convertView.setTag( holder );
				} else {
					// Get the ViewHolder back to get fast access to the TextView
					// and the ImageView.
					holder = ( ViewHolder ) convertView.getTag();
				}

				// Bind the data efficiently with the holder.
				holder.imageView.setImageBitmap( getBitmapFromResourceID( 
						getResourceID( targetContinent.getJSONObject( position ).getString( "flag_id" ) ) ) );
				
				holder.listLable.setText( targetContinent.getJSONObject( position ).getString( "country" ) );
				

				/**
				 * Set onClick callback for of list item.
				 */
				OnClickListener listItemOnClickListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						onListItemClick( position );
					}
				};
				holder.clickableView.setOnClickListener( listItemOnClickListener );

				// The size is set again on each bind, so notifyDataSetChanged is enough to apply a
				// new font factor.
				holder.listLable.setTextSize( TypedValue.COMPLEX_UNIT_PX, size );

				// This clears any listener on the row root, leaving clickableView as the part that
				// responds to taps.
				convertView.setOnClickListener( null );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			View clickableView;
		}
	}
	
	

	private Bitmap getBitmapFromResourceID( int resourceID ) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource( getActivity().getResources(), resourceID );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return bitmap;
	}

	
	@SuppressWarnings("rawtypes")
	private int getResourceID( String resourceName ) {
		Class activityClass = getActivity().getClass();
		// Flags are looked up in the raw folder as "f" plus flag_id, e.g. flag_id "12" gives
		// "f12". getIdentifier returns 0 when no such resource exists.
		return getActivity().getResources().getIdentifier( "f" + resourceName, "raw", activityClass.getPackage()
				.getName() );
	}
	

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key ) {
		
		try {
			// The key must match the string used when the font factor is saved, or the change is
			// never picked up.
			if ( "KEY_FONT_FACTOR_OTHETRS".equals( key ) ) {
				float factorForFont = getActivity().getOtherTextFontSizeFactor();				
				titleTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, factorForFont * textSize3 );
				size = textSize5 * factorForFont;
				// This rebinds the visible rows, and getView applies the new size to them.
				adap.notifyDataSetChanged();
			}
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
	}
		

}
