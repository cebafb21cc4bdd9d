package com.rentedex.cmp.lib_offlinecontact.db.entity;

import java.util.ArrayList;

/** A delete record: the keys of the rows to delete. */
public class OfflineDelelt {
    private ArrayList<OfflineDeleltItem> condition;

    public ArrayList<OfflineDeleltItem> getCondition() { return condition; }
    public void setCondition(ArrayList<OfflineDeleltItem> condition) { this.condition = condition; }
}
