/*
 * Base for GUI models: each holds the event aggregator given at construction and must implement
 * refresh.
 */
package com.solrero.finance.gui.common;

import com.solrero.finance.gui.common.events.ModelEventAggregator;

public abstract class Model {
	protected ModelEventAggregator eventAggregator = null;

	public Model(ModelEventAggregator eventAggregator) {
		this.eventAggregator = eventAggregator;
	}

	public abstract void refresh();

}
