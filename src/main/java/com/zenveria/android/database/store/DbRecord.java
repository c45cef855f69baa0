/*
 * Describes a row that GenericDao can upsert: the table, the column values, and the where clause
 * and arguments that locate an existing row.
 */
package com.zenveria.android.database.store;

import android.content.ContentValues;

public interface DbRecord<T> {

	String getTableName();
	
	ContentValues getContentValues();
	
	String getWhereClause();
	
	String[] getWhereArgs();
}
