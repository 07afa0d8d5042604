/*
 * Lists the continents from the continents string array, each with the SOS icon; a tap pushes the
 * countries screen with that row's index and label.
 */
package com.miletor.viewcontrollers;

import com.custom.tab.AbstractTabRootManager;
import com.miletor.es.R;

/**
 * The continents of json/EmergencyNumbers.json, in its order; a tap opens the continent's
 * countries.
 */
public class EmergencyNumbersContinentsViewController extends AbstractListMenuViewController {

	public EmergencyNumbersContinentsViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_emergency_numbers_continents, R.id.list_view);
		try {
			for (String continent : getResources().getStringArray(R.array.continents)) {
				addRow(R.drawable.sos, continent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onListItemClick(int index) {
		// The row index is passed on as the continent index, so the array order must match the
		// order the countries screen reads.
		pushViewController(new EmergencyNumbersCountriesViewController(getTabRootManager(), index, getLabel(index)));
	}
}
