/*
 * A cancel flag, volatile so that another thread polling it sees the change.
 */
package com.miletor.utils;

public class Canceller {

	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}

	public boolean isCanclled() {
		return cancelled;
	}
}
