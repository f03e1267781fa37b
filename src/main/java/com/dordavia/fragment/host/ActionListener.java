package com.dordavia.fragment.host;

/**
 * Single no-argument callback for a user action.
 */
public interface ActionListener {
	void onAction();

	/** The same call as onAction. */
	default void onFinish() {
		onAction();
	}
}
