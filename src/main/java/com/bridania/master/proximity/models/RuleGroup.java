package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.DatabaseFactory;

/**
 * The links between proximity rules and the groups that hold them (table rule_group). A link is
 * stored once, however often its group is read.
 */
public class RuleGroup {

    public static String getSqlCreateString() {
        return "CREATE TABLE IF NOT EXISTS rule_group(group_id INTEGER, rule_id INTEGER, PRIMARY KEY (group_id, rule_id))";
    }

    public static void storeRuleGroup(long groupId, long ruleId) {
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("rule_id", ruleId);
        DatabaseFactory.getProximityDatabase().insertWithOnConflict("rule_group", values, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
