/*
 * A help section with an id, a title and a list of Subsection entries, and the row type that
 * SectionDaoImpl stores and reads back.
 */
package com.pelrivel.helpcenter.model;

import java.util.ArrayList;

public class Section {

    private String sectionId;
    private String title;
    /**
     * Starts out empty, but setSubsections can replace it with null.
     */
    private ArrayList<Subsection> subsections = new ArrayList<>();

    /**
     * Recreates the list when it is null, so adding a subsection after setSubsections(null) still
     * works.
     */
    public void addSubsection(Subsection subsection) {
        if (subsections == null) {
            subsections = new ArrayList<>();
        }
        subsections.add(subsection);
    }

    public String getSectionId() {
        return sectionId;
    }

    public ArrayList<Subsection> getSubsections() {
        return subsections;
    }

    public String getTitle() {
        return title;
    }

    public void setSectionId(String sectionId) {
        this.sectionId = sectionId;
    }

    public void setSubsections(ArrayList<Subsection> subsections) {
        this.subsections = subsections;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "Section{" +
                "sectionId='" + sectionId + '\'' +
                ", title='" + title + '\'' +
                ", subsectionsArrayList=" + subsections.toString() +
                '}';
    }
}
