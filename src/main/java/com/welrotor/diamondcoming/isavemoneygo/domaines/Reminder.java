/*
 * Holds one reminder: its title and body text, the moment it should fire, a type with a related
 * type id, a token and bookkeeping dates. These are exposed through public fields plus getter and
 * setter pairs.
 */
package com.welrotor.diamondcoming.isavemoneygo.domaines;

public class Reminder {

    public long id;
    public String title;
    public String body;
    /**
     * Kept as a long, unlike the int insert_date and last_update, so it can hold values beyond the
     * int range.
     */
    public long reminder_date_time;
    public int type;
    public int type_id;
    /**
     * token has no getter or setter, so it is read and written only through the public field.
     */
    public String token;
    /**
     * A new reminder starts as active (1) until setActive changes it.
     */
    public int active=1;
    public int insert_date;
    public int last_update;

    public int getActive() {
        return active;
    }

    public String getBody() {
        return body;
    }

    public long getId() {
        return id;
    }

    public int getInsert_date() {
        return insert_date;
    }

    public int getLast_update() {
        return last_update;
    }

    public long getReminder_date_time() {
        return reminder_date_time;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public int getType_id() {
        return type_id;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInsert_date(int insert_date) {
        this.insert_date = insert_date;
    }

    public void setLast_update(int last_update) {
        this.last_update = last_update;
    }

    public void setReminder_date_time(long reminder_date_time) {
        this.reminder_date_time = reminder_date_time;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }
}
