/*
 * Declares one callback that hands an implementer the currently selected BaseFragment.
 */
package com.welrotor.diamondcoming.isavemoneygo.base;

public interface TransactionActivityInterface {
	void setSelectedFragment(BaseFragment selectedFragment);
}
