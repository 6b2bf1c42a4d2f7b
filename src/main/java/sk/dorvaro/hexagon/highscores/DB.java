/*
 * Stores per-level best scores and cumulative play stats in a local SQLite database, split into a
 * highscores table and a stats table, both keyed by level and level pack. Every method opens the
 * database, runs its SQL and closes the handle in a finally block, so no connection is held
 * between calls. Any exception is logged and swallowed, and the method falls back to its default
 * result: 0, an empty map or an all-zero HighScore. The highscores table is created only by
 * saveScore and the stats table only by saveStats, so reads made before any save hit a missing
 * table and return those defaults.
 */
package sk.dorvaro.hexagon.highscores;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.HashMap;

/**
 * Used to store all the highscores locally.
 */
public class DB {

	/** name of the database */
	private static final String dbName = "hexagon";
	/** name of the table containing the highscores */
	private static final String tableHighscores = "highscores";
	/**
	 * Table of per-level running totals of play time and bubbles fired; saveStats creates it.
	 */
	private static final String tableStats = "stats";
	/*
	 * columns of the table containing the highscores
	 */
	private static final String columnId = "id";
	private static final String columnLevel = "level";
	private static final String columnScore = "score";
	private static final String columnTime = "time";
	private static final String columnBubbles = "bubbles";
	/**
	 * Level pack number. Together with the level column it identifies a row in both tables, but
	 * neither CREATE statement makes that pair unique.
	 */
	private static final String columnLevelPack = "level_pack";

	/** Saves a highscore for a given level. */
	public static void saveScore(Context context, int level, int pack, long score) {
		SQLiteDatabase database = null;
		try {
			// Mode 0 opens the database private to the app, and the null factory gives default
			// cursors.
			database = context.openOrCreateDatabase(dbName, 0, null);

			// create table
			String qc = "CREATE TABLE IF NOT EXISTS " + tableHighscores + " (" + columnId + " INTEGER PRIMARY KEY, " + columnLevel + " INT, " + columnLevelPack + " INT, " + columnScore + " INT);";
			database.execSQL(qc);
			// try to find their score first
			String qf = "SELECT * FROM " + tableHighscores + " WHERE " + columnLevel + " = '" + level + "' AND " + columnLevelPack + " = '" + pack + "'";
			// The cursor is used only for its row count, which decides between insert and update.
			Cursor dbResults = database.rawQuery(qf, null);

			// insert their score
			if (dbResults.getCount() == 0) {
				// insert a new row
				ContentValues values = new ContentValues();
				values.put(columnLevel, level);
				values.put(columnLevelPack, pack);
				values.put(columnScore, score);
				database.insert(tableHighscores, null, values);
			} else { // update the existing row
				ContentValues values = new ContentValues();
				// Only the score column is written. The WHERE clause below adds score < new, so an
				// equal or lower score leaves the row unchanged: with 750 stored, saving 720
				// changes nothing, while saving 800 replaces it.
				values.put(columnScore, score);
				// only replaces the stored score when the new one is higher
				database.update(tableHighscores, values,
						columnLevel + " = '" + level + "'  AND " + columnLevelPack + " = '" + pack + "'  AND " +
						columnScore + " < " + score, null);
			}

			dbResults.close();
		} catch (Exception e) {
			// Failures are only logged, so the caller can't tell whether the score was stored.
			Log.w("DB", "DB Error", e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

	/** @return a map of level to highscore */
	public static HashMap loadScores(Context context, int pack) {
		SQLiteDatabase database = null;
		// Raw map from Integer level to Long best score. It stays empty when the pack has no rows
		// or the query throws.
		HashMap scoresRanks = new HashMap();
		try {
			database = context.openOrCreateDatabase(dbName, 0, null);

			Cursor dbResults = database.rawQuery("SELECT * FROM " + tableHighscores + " WHERE " + columnLevelPack + " = '" + pack + "' ORDER BY " + columnLevel +" ASC", null);
			final int scorePos = dbResults.getColumnIndex(columnScore);
			final int levelPos = dbResults.getColumnIndex(columnLevel); //TODO maybe not the best approach?
			// moveToFirst runs before the count check. On an empty result it returns false, and
			// the count test then skips the loop.
			dbResults.moveToFirst();
			if (dbResults != null && dbResults.getCount() > 0) {
				do { // TODO there is transition "1" to "new Integer(1)" carried out - look for something faster
					// Level and score are boxed to fit the raw map. A later row for the same level
					// would overwrite the earlier entry.
					scoresRanks.put(new Integer(dbResults.getInt(levelPos)), new Long(dbResults.getLong(scorePos)));
				} while (dbResults.moveToNext());
			}

			//clean
			dbResults.close();

		} catch (Exception e) {
			Log.w("DB", "DB Error", e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return scoresRanks;
	}

	/** @return level score */
	public static long getLevelScore(Context context, int level, int pack) {
		SQLiteDatabase database = null;
		long hs = 0;
		try {
			database = context.openOrCreateDatabase(dbName, 0, null);

			// With LIMIT 1 the loop below reads at most one row, so the result is that row's
			// score, or 0 when the level has none.
			Cursor dbResults = database.rawQuery("SELECT * FROM " + tableHighscores + " WHERE " + columnLevel + " = " + level + " AND " + columnLevelPack + " = " + pack + " LIMIT 1", null);

			final int scorePos = dbResults.getColumnIndex(columnScore);

			dbResults.moveToFirst();
			if (dbResults != null && dbResults.getCount() > 0) {
				do {
					hs += dbResults.getLong(scorePos);
				} while (dbResults.moveToNext());
			}

			dbResults.close();
		} catch (Exception e) {
			Log.w("DB", "DB Error", e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return hs;
	}

	/** @return total score for level pack */
	public static long getLevelPackScore(Context context, int pack) {
		SQLiteDatabase database = null;
		long hs = 0;
		try {
			database = context.openOrCreateDatabase(dbName, 0, null);

			// An aggregate without GROUP BY yields exactly one row, which the loop reads once; it
			// holds the sum of the best scores of the pack's levels.
			Cursor dbResults = database.rawQuery("SELECT sum(" + columnScore + ") AS " + columnScore + "  FROM " + tableHighscores + " WHERE " + columnLevelPack + " = " + pack, null);

			final int scorePos = dbResults.getColumnIndex(columnScore);

			dbResults.moveToFirst();
			if (dbResults != null && dbResults.getCount() > 0) {
				do {
					hs += dbResults.getLong(scorePos);
				} while (dbResults.moveToNext());
			}

			dbResults.close();
		} catch (Exception e) {
			Log.w("DB", "DB Error", e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return hs;
	}

    /** Delete all level pack data */
    public static void deleteLevelPack(Context context, int pack) {
        SQLiteDatabase database = null;
        try {
            database = context.openOrCreateDatabase(dbName, 0, null);

            // Both deletes share one open handle. If the first throws, for example because the
            // highscores table was never created, the stats delete does not run.
            database.delete(tableHighscores, columnLevelPack + " = " + pack, null);
            database.delete(tableStats, columnLevelPack + " = " + pack, null);
        } catch (Exception e) {
            Log.w("DB", "DB Error", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

	/** Deletes score */
	public static void deleteScore(Context context, int level, int pack) {
		SQLiteDatabase database = null;
		try {
			database = context.openOrCreateDatabase(dbName, 0, null);

			// Removes every highscores row for this level and pack and leaves the level's stats
			// row untouched.
			database.delete(tableHighscores, columnLevel + " = " + level + " AND " + columnLevelPack + " = " + pack, null);
   		} catch (Exception e) {
			Log.w("DB", "DB Error", e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
	}

    /** Saves a stats for a given level. */
    public static void saveStats(Context context, int level, int pack, HighScore hs) {
        SQLiteDatabase database = null;
        try {
            database = context.openOrCreateDatabase(dbName, 0, null);

            // create table
            final String qc = "CREATE TABLE IF NOT EXISTS " + tableStats + " (" + columnId + " INTEGER PRIMARY KEY, " + columnLevel + " INT, " + columnLevelPack + " INT, " + columnTime + " INT, " + columnBubbles + " INT);";
            database.execSQL(qc);

            // try to find their score first
            final String qf = "SELECT * FROM " + tableStats + " WHERE " + columnLevel + " = '" + level + "' AND " + columnLevelPack + " = '" + pack + "'";
            // Decides, as in saveScore, whether this level already has a stats row.
            Cursor dbResults = database.rawQuery(qf, null);

            // insert their score
            if (dbResults.getCount() == 0) {
                // insert a new row
                ContentValues values = new ContentValues();
                values.put(columnLevel, level);
                values.put(columnLevelPack, pack);
                // A new row starts from this round's time and bubble count as reported by hs.
                values.put(columnTime, hs.getTimePlayed());
                values.put(columnBubbles, hs.getBubblesFired());
                database.insert(tableStats, null, values);
            } else { // update the existing row

                long prevTime = 0;
                int prevBubbles = 0;
                final int timePos = dbResults.getColumnIndex(columnTime);
                final int bubblesPos = dbResults.getColumnIndex(columnBubbles);

                // Sums over every matching row; with one row per level this is just the stored
                // values.
                dbResults.moveToFirst();
                do {
                    prevTime += dbResults.getLong(timePos);
                    prevBubbles += dbResults.getInt(bubblesPos);
                } while ( dbResults.moveToNext() ) ; // TODO Why?

                ContentValues values = new ContentValues();
                // Stats accumulate rather than keep a best: stored values of 60 time and 12
                // bubbles plus a round of 30 and 5 become 90 and 17.
                values.put(columnTime, prevTime + hs.getTimePlayed());
                values.put(columnBubbles, prevBubbles + hs.getBubblesFired());
                // add the new stats to the stored ones
                database.update(tableStats, values,
                        columnLevel + " = '" + level + "'  AND " + columnLevelPack + " = '" + pack + "' " ,
                        null);
            }

            dbResults.close();
        } catch (Exception e) {
            Log.w("DB", "DB Error", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
    }

    /**
     * Sums time and bubbles over all levels of the pack in one aggregate row. The result is
     * returned as a HighScore with 0 first, bubbles second and time third, and is all zeros on
     * failure or when the stats table is missing.
     */
    public static HighScore getLevelPackStats(Context context, int pack) {
        SQLiteDatabase database = null;
        long time = 0;
        int bubbles = 0;
        try {
            database = context.openOrCreateDatabase(dbName, 0, null);

            Cursor dbResults = database.rawQuery("SELECT" +
                    "  sum(" + columnTime + ") AS " + columnTime + "," +
                    "  sum(" + columnBubbles + ") AS " + columnBubbles +
                    "  FROM " + tableStats + " WHERE " + columnLevelPack + " = " + pack, null);

            final int timePos = dbResults.getColumnIndex(columnTime);
            final int bubblesPos = dbResults.getColumnIndex(columnBubbles);

            dbResults.moveToFirst();
            if (dbResults != null && dbResults.getCount() > 0) {
                do {
                    time += dbResults.getLong(timePos);
                    bubbles += dbResults.getInt(bubblesPos);
                } while (dbResults.moveToNext());
            }

            dbResults.close();
        } catch (Exception e) {
            Log.w("DB", "DB Error", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return new HighScore(0, bubbles, time);
    }

    /**
     * Reads one level's stored time and bubbles into a HighScore, in the same argument order as
     * getLevelPackStats. The zero HighScore built below is returned when no row exists or the
     * query throws.
     */
    public static HighScore getLevelStats(Context context, int level, int pack) {
        SQLiteDatabase database = null;
        HighScore entry = new HighScore(0, 0, 0);
        try {
            database = context.openOrCreateDatabase(dbName, 0, null);

            final Cursor dbResults = database.rawQuery("SELECT * FROM " + tableStats +
                    " WHERE " + columnLevel + " = " + level +
                    " AND " + columnLevelPack + " = " + pack + " LIMIT 1", null
            );

            final int timePos = dbResults.getColumnIndex(columnTime);
            final int bubblesPos = dbResults.getColumnIndex(columnBubbles);

            dbResults.moveToFirst();
            if (dbResults != null && dbResults.getCount() > 0) {
                do {
                    // Because of LIMIT 1 this body runs at most once.
                    entry = new HighScore(0, dbResults.getInt(bubblesPos), dbResults.getLong(timePos));
                } while (dbResults.moveToNext());
            }

            dbResults.close();
        } catch (Exception e) {
            Log.w("DB", "DB Error", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }
        return entry;
    }

	/** @return number of stored highscores */
	public static int countHighscores(Context context) {
		SQLiteDatabase database = null;
		int hs = 0;
		try {
			database = context.openOrCreateDatabase(dbName, 0, null);

			// The count is aliased to the time column name only so getColumnIndex can find it. It
			// counts rows across all packs.
			Cursor dbResults = database.rawQuery("SELECT count(*) as " + columnTime + " FROM " + tableHighscores, null);
			final int timePos = dbResults.getColumnIndex(columnTime);

			dbResults.moveToFirst();
			if (dbResults != null && dbResults.getCount() > 0) {
				do {
					hs += dbResults.getInt(timePos);
				} while (dbResults.moveToNext());
			}

			dbResults.close();
		} catch (Exception e) {
			Log.w("DB", "DB Error", e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return hs;
	}

	/** @return total score for all level packs */
	public static long getTotalScore(Context context) {
		SQLiteDatabase database = null;
		long hs = 0;
		try {
			database = context.openOrCreateDatabase(dbName, 0, null);

			// Same aggregate as getLevelPackScore but without the pack filter, so it adds up the
			// best scores of every pack.
			Cursor dbResults = database.rawQuery("SELECT sum(" + columnScore + ") AS " + columnScore + "  FROM " + tableHighscores, null);
			final int scorePos = dbResults.getColumnIndex(columnScore);

			dbResults.moveToFirst();
			if (dbResults != null && dbResults.getCount() > 0) {
				do {
					hs += dbResults.getLong(scorePos);
				} while (dbResults.moveToNext());
			}

			dbResults.close();
		} catch (Exception e) {
			Log.w("DB", "DB Error", e);
		} finally {
			if (database != null) {
				database.close();
			}
		}
		return hs;
	}

}
