/*
 * Plain holder of six public boolean flags set together by the constructor: before or after,
 * insert, update or delete, and a committed flag; nothing here checks how they combine.
 */
package com.zentario.core.trigger;

public class TriggerTime {
    public boolean isBefore = false;
    public boolean isAfter = false;
    public boolean isInsert = false;
    public boolean isUpdate = false;
    public boolean isDelete = false;
    public boolean isCommited = false;

    public TriggerTime(boolean isBefore, boolean isAfter, boolean insert, boolean update, boolean delete, boolean isCommited) {
        this.isBefore = isBefore;
        this.isAfter = isAfter;
        this.isInsert = insert;
        this.isUpdate = update;
        this.isDelete = delete;
        this.isCommited = isCommited;
    }
}
