package com.miletor.viewcontrollers;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;

// PLACEHOLDER: to be written
public class ScoreViewController extends AbstractViewController {

	public ScoreViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.dialog_common);
	}
}
