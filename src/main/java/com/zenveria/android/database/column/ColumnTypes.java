/*
 * Holds bare SQL type names shared by the column enums' definitions.
 */
package com.zenveria.android.database.column;

final class ColumnTypes {
	static String textType = "text";
	static String intType = "int";
}
