/*
 * Mutable holder pairing a budget title with its id. The constructor stores name as title and gid
 * as id, and the setters can later replace either value.
 */
package com.welrotor.diamondcoming.isavemoneygo.budget;

import org.jetbrains.annotations.NotNull;

public final class RecentBudget {

    private String title;
    private String id;

    public RecentBudget(@NotNull String name, @NotNull String gid) {
        this.title = name;
        this.id = gid;
    }

    public final String getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setId(@NotNull String id) {
        this.id = id;
    }

    public final void setTitle(@NotNull String title) {
        this.title = title;
    }

}
