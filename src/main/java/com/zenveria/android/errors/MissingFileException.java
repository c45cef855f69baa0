/*
 * FileNotFoundException subtype with no added state, created without a message.
 */
package com.zenveria.android.errors;

import java.io.FileNotFoundException;

public class MissingFileException extends FileNotFoundException {

}
