/*
 * IOException subtype with no added state or message, which callers can tell apart by type alone.
 */
package com.zenveria.android.errors;

import java.io.IOException;

public class TransferIOException extends IOException {

}
