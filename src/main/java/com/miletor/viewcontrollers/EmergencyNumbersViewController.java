/*
 * Shows the emergency numbers for one country. The constructor reads the country name, country
 * code, flag id and the medical, fire and police numbers from the JSONObject it is given, and
 * binds them to views in the inflated layout. The Wikipedia button opens the emergency number
 * article in a browser. onConfigurationChanged reapplies two layout weights from integer
 * resources, so the split between the containers follows the current configuration.
 */
package com.miletor.viewcontrollers;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;

import org.json.JSONObject;

public class EmergencyNumbersViewController extends AbstractViewController {
	
	private View mainView;
	private View mainViewContainer;
	private TextView titleTextView;	
	private TextView tvCountryCode;
	private TextView tvFire;
	private TextView tvPolice;
	private ImageView ivFlag;
	private float textSize3;
	private float textSize5;
	private float size;
	private TextView tvMedical;
	
	/**
	 * targetCountry is expected to hold the string keys country, country_code, flag_id, medical,
	 * fire and police. getString throws JSONException when a key is missing. The catch below then
	 * ends binding at that step, and later views keep their layout defaults.
	 */
	public EmergencyNumbersViewController(AbstractTabRootManager tabRootManager, JSONObject targetCountry ) {
		super(tabRootManager, R.layout.rd_emergency_numbers);

		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			
			// The factor scales the title only. For example, textSize3 of 40px with a factor of
			// 1.5 gives a 60px title.
			float factorForFont = getActivity().getOtherTextFontSizeFactor();
			
			size = textSize5 * factorForFont;
			
			
			/**
			 * Button wikipedia
			 */
			View buttonWikipedia = findViewById( R.id.button_wikipedia );
			// If no app can handle ACTION_VIEW, startActivity throws. The exception is caught and
			// printed, so the screen stays as it is.
			buttonWikipedia.setOnClickListener( new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					try {
						final Intent intent = new Intent( Intent.ACTION_VIEW, 
								Uri.parse( "https://en.wikipedia.org/wiki/Emergency_telephone_number" ) );
						getActivity().startActivity( intent );
						
					} catch ( Exception e ) {
						e.printStackTrace();
					}
					
				}
			} );
			
			
			
			mainView = findViewById( R.id.main_view );
			mainViewContainer = findViewById( R.id.main_view_container );
			titleTextView = ( TextView ) findViewById( R.id.title_text_view );
			titleTextView.setTextSize( TypedValue.COMPLEX_UNIT_PX, factorForFont * textSize3 );
			titleTextView.setText( targetCountry.getString( "country" ) );
			
			
			tvCountryCode = ( TextView ) findViewById( R.id.tv_country_code );
			tvMedical = ( TextView ) findViewById( R.id.tv_medical );
			tvFire = ( TextView ) findViewById( R.id.tv_fire );
			tvPolice = ( TextView ) findViewById( R.id.tv_police );
			ivFlag = ( ImageView ) findViewById( R.id.iv_flag );
						
			tvCountryCode.setText( targetCountry.getString( "country_code" ) );

			/**
			 * Set countryFlag.
			 */
			ivFlag.setImageBitmap( getBitmapFromResourceID( getResourceID( targetCountry.getString( "flag_id" ) ) ) );		
			
			setNumberText( tvMedical, targetCountry.getString( "medical" ) );
			setNumberText( tvFire, targetCountry.getString( "fire" ) );
			setNumberText( tvPolice, targetCountry.getString( "police" ) );
			
			
			
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
	}

	
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {

		try {
			// The casts assume both views sit in a LinearLayout. setLayoutParams is called again
			// so that the changed weight causes a relayout.
			LinearLayout.LayoutParams layoutParams = ( LinearLayout.LayoutParams ) mainViewContainer.getLayoutParams();
			layoutParams.weight = getResources().getInteger( R.integer.list_hori );
			mainViewContainer.setLayoutParams( layoutParams );

			layoutParams = ( LinearLayout.LayoutParams ) mainView.getLayoutParams();
			layoutParams.weight = getResources().getInteger( R.integer.list_verti );			
			mainView.setLayoutParams( layoutParams );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Wraps each setText in its own try, so a failure on one number is printed and the remaining
	 * numbers are still set.
	 */
	private void setNumberText( final TextView view, final String text ) {
		try {
			view.setText( text );
		} catch ( Exception e ) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * A null bitmap here leaves the flag ImageView without an image instead of failing the
	 * constructor.
	 */
	private Bitmap getBitmapFromResourceID( final int resourceID ) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeResource( getActivity().getResources(), resourceID );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return bitmap;
	}

	
	/**
	 * Builds the resource name as "f" plus flag_id, so "de" looks up raw resource "fde" in the
	 * activity class's package. getIdentifier returns 0 when there is no match.
	 */
	@SuppressWarnings("rawtypes")
	private int getResourceID( final String resourceName ) {
		final Class activityClass = getActivity().getClass();
		return getActivity().getResources().getIdentifier( "f" + resourceName, "raw", activityClass.getPackage()
				.getName() );
	}
		

}
