// Stand-in for SQLCipher (whose native library cannot load here), handing on to android.database.sqlite.
package net.sqlcipher;

/**
 * The cursor type the app's queries return; only android.database.Cursor methods are used on it.
 */
public interface Cursor extends android.database.Cursor {
}
