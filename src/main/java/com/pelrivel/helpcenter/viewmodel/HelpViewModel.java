/*
 * Exposes the stored help sections as LiveData and forwards saves to a SectionRepository built
 * from the application. The LiveData is obtained once in the constructor, so every getAllSections
 * call returns that same instance.
 */
package com.pelrivel.helpcenter.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.pelrivel.helpcenter.database.SectionRepository;
import com.pelrivel.helpcenter.model.Section;

import java.util.List;

public class HelpViewModel extends AndroidViewModel {
    private SectionRepository repository;

    private LiveData<List<Section>> allSections;

    public HelpViewModel(@NonNull Application application) {
        super(application);
        repository = new SectionRepository(application);
        allSections = repository.getAllSections();
    }

    public void saveSection(Section section) {
        repository.insert(section);
    }
    public LiveData<List<Section>> getAllSections() {
        return allSections;
    }
}
