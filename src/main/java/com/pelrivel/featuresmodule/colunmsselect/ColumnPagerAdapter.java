/*
 * Supplies one ColumnFragment per file column to the ViewPager, using each position as the
 * fragment's zero-based column index. pageCount is fixed when the adapter is built, so a different
 * column count needs a new adapter.
 */
package com.pelrivel.featuresmodule.colunmsselect;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pelrivel.featuresmodule.importer.CsvParseUtils;

public class ColumnPagerAdapter extends FragmentStatePagerAdapter {

    int pageCount = 0;


    public ColumnPagerAdapter(FragmentManager fm, int behavior, int pageCount) {
        super(fm, behavior);
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        CsvParseUtils.log("LoadPage::: " + position);
        return ColumnFragment.newInstance(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "OBJECT " + (position + 1);
    }
}
