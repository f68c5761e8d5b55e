package com.ats.fnb.pos.ats_bill.Model;

/**
 * A name with its id; used for item groups and for tax types.
 */
public class ItemGroup {
    String groupName;
    int groupId;

    public ItemGroup(String groupName, int groupId) {
        this.groupName = groupName;
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getGroupId() {
        return groupId;
    }
}
