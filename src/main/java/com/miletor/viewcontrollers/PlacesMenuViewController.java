/*
 * Lists the place categories from a string array. A tap asks any app that handles geo URIs to
 * search for that category near the user's current location.
 */
package com.miletor.viewcontrollers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.es.R;

/**
 * Place categories; a tap asks the maps app for such places nearby.
 */
public class PlacesMenuViewController extends AbstractListMenuViewController {

	public PlacesMenuViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		super(tabRootManager, R.layout.rd_places_menu, R.id.list_view);
		try {
			for (String category : getResources().getStringArray(R.array.place_categories)) {
				addRow(R.drawable.places_of_interest, category);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onListItemClick(int position) {
		try {
			// The label is URI-encoded, so a label like "Bus stops" becomes geo:0,0?q=Bus%20stops.
			// If no app handles the intent, the exception is caught and logged.
			getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(getLabel(position)))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
