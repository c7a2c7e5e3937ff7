/*
 * Holds one category's selected and dirty flags in memory and writes them to the SelectedCategory
 * table of a database the caller passes in. The setters change only the fields. save then writes
 * both flags, updating or inserting depending on whether ModelQueries.getCategories lists the id.
 * remove and clearDirty act directly on the db they are given.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.model.ModelQueries;

import java.util.List;

public class SelectedCategory extends PersonalDataModel{

	public static final String KEY_TABLE_NAME = "SelectedCategory";
	
	public static final String KEY_ID = "CategoryId";
	public static final String KEY_IS_DIRTY = "IsDirty";
	public static final String KEY_IS_SELECTED = "IsSelected";
	
	public static final SelectedSqlCreator CREATOR = new SelectedSqlCreator();
	
	private long categoryId;
	private boolean dirty;
	private boolean selected;
	
	/**
	 * The id stays 0 until setId is called.
	 */
	public SelectedCategory() {}
	
	public SelectedCategory(long categoryId) {
		this.categoryId = categoryId;
	}
	
	@Override
	public long getId() {
		return categoryId;
	}
	
	public void setId(long categoryId) {
		this.categoryId = categoryId;
	}
	
	public boolean isDirty() {
		return dirty;
	}
	
	public void setIsDirty(boolean isDirty) {
		this.dirty = isDirty;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setIsSelected(boolean isSelected) {
		this.selected = isSelected;
	}
	
	/**
	 * Both flags are written as 1 or 0; the id is added only on insert, because the update matches
	 * it in the WHERE clause.
	 */
	public void save(Database db) {
		ContentValues data = new ContentValues();
		data.put(KEY_IS_SELECTED, selected? 1 : 0);
        data.put(KEY_IS_DIRTY, dirty? 1 : 0);
        // Existence is checked against ModelQueries.getCategories, the ids that have a row in this
        // table on the given db.
        List<Long> categories = ModelQueries.getCategories(db);

        if (categories.contains(categoryId)) {
            db.update(KEY_TABLE_NAME, data,  KEY_ID + "=" + categoryId);
        } else {
        	data.put(KEY_ID, categoryId);
            db.insert(KEY_TABLE_NAME, data);
        }
	}
	
	public void remove(Database db) {
		// Only the row is deleted; the fields keep their values, so a later save inserts the row
		// again.
		db.delete(KEY_TABLE_NAME, KEY_ID + "=" + categoryId);
	}
	
	public void clearDirty(Database db) {
        // Writes IsDirty alone, without a save; if no row exists, only the field changes.
        this.dirty = false;
        ContentValues data = new ContentValues();
        data.put(KEY_IS_DIRTY, 0);
        db.update(KEY_TABLE_NAME, data, KEY_ID + "=" + categoryId);
    }
	
	public static class SelectedSqlCreator implements SqlCreator {

		@Override
		public String getSqlCreateString() {
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(");
			// CategoryId is the primary key, so each category has at most one row.
			sb.append(KEY_ID + " INTEGER PRIMARY KEY,");
			
			sb.append(KEY_IS_DIRTY + " INTEGER,");
			sb.append(KEY_IS_SELECTED + " INTEGER");
			
			sb.append(")");
			
			return sb.toString();
		}
		
	}
}
