package com.miletor.viewcontrollers;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;

// PLACEHOLDER: to be written
public class VocabularyTestListViewController extends AbstractViewController {

	public VocabularyTestListViewController(AbstractTabRootManager tabRootManager, android.os.Bundle args) {
		super(tabRootManager, R.layout.dialog_common);
	}
}
