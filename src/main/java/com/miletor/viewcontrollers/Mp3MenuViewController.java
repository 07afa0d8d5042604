package com.miletor.viewcontrollers;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;

// PLACEHOLDER: to be written
public class Mp3MenuViewController extends AbstractViewController {

	public Mp3MenuViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.dialog_common);
	}
}
