/*
 * Contract a host activity must implement for BaseFragment screens. It covers navigation between
 * fragments by id or tag, back-stack pops, control of the title, drawer and option buttons, and
 * access to the shared application object and the accent colour.
 */
package com.welrotor.diamondcoming.isavemoneygo.base;

import android.os.Bundle;

import com.welrotor.diamondcoming.isavemoneygo.ISaveMoneyApplication;

public interface HostActivityInterface {
	void popBackStackToList();

	void gotoFragment(int id, Bundle bundle);

	void setTitleForFragment(String title, boolean withBudget);

	void setSelectedFragment(BaseFragment selectedFragment);

	void popBackStack();

	void gotoFragment(String tag, Bundle bundle);

	void setOptionButtons(int[] ids);

	ISaveMoneyApplication getGlobalContext();

	void addFragment(BaseFragment fragment, boolean withAnimation);

	void backToPrevious();

	void notifyDrawer();

	void setHostTitle(String text);

	void setDrawerState(boolean state);
	int getAccentColor();
}
