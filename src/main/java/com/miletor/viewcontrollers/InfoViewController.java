package com.miletor.viewcontrollers;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;

// PLACEHOLDER: to be written
public class InfoViewController extends AbstractViewController {

	public InfoViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.dialog_common);
	}
}
