/*
 * Data-access contract for help sections: observe all of them, insert one, or clear them all.
 */
package com.pelrivel.helpcenter.dao;

import androidx.lifecycle.LiveData;

import com.pelrivel.helpcenter.model.Section;

import java.util.List;

public interface SectionDao {

    LiveData<List<Section>> getAllSections();

    void insert(Section topic);

    void deleteAll();


}
