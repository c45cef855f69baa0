/*
 * Fills in the contentsource and user columns of every episodemedia row by guessing them from
 * type-2 rows in cse. The content source defaults to the current show and is replaced when cse
 * names exactly one source for the slug; the user is then looked up for that source and slug. Each
 * row is updated only with the values that could be guessed.
 */
package com.zenveria.android.database.cursor;

import android.content.ContentValues;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

class EpisodeMediaMigration {

	private static final Logger logger = Logger.createNamed(EpisodeMediaMigration.class.getSimpleName());

	private EpisodeMediaMigration() {
	}

	static void convertEpisodeMedia(SQLiteDatabase database) {
		final Cursor cursor = database.query("episodemedia", null, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			int slugIdx = cursor.getColumnIndex("slug");
			logger.logTrace("EPISODEMEDIA " + cursor.getCount() + " to convert");

			ContentValues values = new ContentValues();
			do {
				String slug = cursor.getString(slugIdx);

				String contentSource = null;
				String user = null;

				// This is the default guess; it is overridden below only when cse holds exactly
				// one content source for the slug, so zero or several matches keep the current
				// show.
				contentSource = Zenveria.contentSources.getCurrentShow().slug;

				String[] contentSources = findContentSources(database, slug);
				if (contentSources != null) {
					if (contentSources.length == 1) {
						contentSource = contentSources[0];
					}
				}

				if (contentSource != null) {
					// A null result falls back to the system context user, while more than one
					// user leaves user unset so only the content source is written.
					String[] usr = findUsers(database, contentSource, slug);
					if (usr == null) {
						user = "app_context_system";
					} else if (usr.length == 1) {
						user = usr[0];
					}
				}

				// values is reused for every row, so clearing it stops one row's guesses from
				// carrying into the next.
				values.clear();
				logger.logTrace("EPISODEMEDIA " + slug + " guess  [cs=" + contentSource + ",usr=" + user + "]");
				if (contentSource != null) {
					values.put("contentsource", contentSource);
				}

				if (user != null) {
					values.put("user", user);
				}

				if (contentSource != null || user != null) {
					int count = database.update("episodemedia", values, "slug=?",
							CursorReader.arrayOf(slug));
					logger.logTrace("EPISODEMEDIA " + slug + " updated " + count + " [cs=" + contentSource + ",usr=" + user + "]");
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
	}

	static String[] findContentSources(SQLiteDatabase database, String slug) {
		final Cursor cursor = database.query("cse", CursorReader.arrayOf("contentsource"), "slug=? and type=2",
				CursorReader.arrayOf(slug), null, null, null);
		String[] contentSources = CursorReader.readColumn(cursor, "contentsource");
		cursor.close();
		return contentSources;
	}

	static String[] findUsers(SQLiteDatabase database, String contentSource, String slug) {
		final Cursor cursor = database.query("cse", CursorReader.arrayOf("user"), "slug=? AND contentsource=? and type=2",
				CursorReader.arrayOf(slug, contentSource), null, null, null);
		String[] users = CursorReader.readColumn(cursor, "user");
		cursor.close();
		return users;
	}
}
