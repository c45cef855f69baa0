/*
 * Manages the schema of a SQLCipher database, named "edata" by default, at schema version 129. For
 * a new database, onCreate builds the tables and indexes at the current schema: older tables from
 * literal SQL, newer ones from column-definition enums through buildCreateTableSql. When the
 * stored version is lower, onUpgrade runs a chain of steps, each guarded by the old version, so a
 * database at any older version passes through every later step in order. It then marks cached
 * data stale. Most statements go through executeSql, which logs failures instead of throwing, so a
 * step whose change is already present does not stop the chain.
 */
package com.zenveria.android.database.cursor;

import android.content.ContentValues;
import android.content.Context;

import com.zenveria.android.Zenveria;
import com.zenveria.android.analytics.Logger;
import com.zenveria.android.database.column.ChannelDataColumn;
import com.zenveria.android.database.column.CollectionItemsColumn;
import com.zenveria.android.database.column.CollectionsColumn;
import com.zenveria.android.database.column.DeviceSettingsColumn;
import com.zenveria.android.database.column.DownloaderItemsColumn;
import com.zenveria.android.database.column.InteractiveDataColumn;
import com.zenveria.android.database.column.LoggedDataColumn;
import com.zenveria.android.database.column.LoggedOutColumn;
import com.zenveria.android.database.column.MmpmPageColumn;
import com.zenveria.android.database.column.SubscribedChannelsColumn;
import com.zenveria.android.pieces.MediaEntry.DownloadStatus;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * Package-private open helper whose onCreate and onUpgrade are invoked by SQLiteOpenHelper.
 * onCreate runs when the database file has no schema yet; onUpgrade runs when the stored version
 * is below the one passed to the superclass constructor.
 */
class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Log entries are tagged with the superclass's simple name, not with this class's name.
     */
    private static final Logger LOG;
    /**
     * Set to true only during an upgrade whose old version is below 50, the step that adds
     * contentsource and user to episodemedia with the placeholder default '###'. It starts false,
     * and nothing in this class resets it after an upgrade.
     */
    boolean contentSourceMigrated;

    static {
        LOG = Logger.createNamed(SQLiteOpenHelper.class.getSimpleName());
    }

    /**
     * Opens the default database file "edata". The version comes from the delegated constructor.
     */
    DatabaseHelper(Context context) {
        this(context, "edata");
        this.contentSourceMigrated = false;
    }

    /**
     * Version 129 must match the highest guard in onUpgrade (oldVersion < 129). If it is raised
     * without adding a matching step, existing databases skip the new schema change. The null
     * argument selects the default cursor factory.
     */
    DatabaseHelper(Context context, String dbName) {
        super(context, dbName, null, 129);
        this.contentSourceMigrated = false;
    }

    /**
     * Builds one CREATE TABLE IF NOT EXISTS statement from an enum. Columns appear in the enum's
     * declaration order, each as its name followed by its definition. An optional UNIQUE clause
     * comes last. Example: for table t, constants A ("text") and B ("int"), and uniqueColumns {A,
     * B}, the result is "CREATE TABLE IF NOT EXISTS t (A text, B int, UNIQUE(A,B))". With null or
     * empty uniqueColumns, no UNIQUE clause is added.
     */
    private static <T extends ColumnDefinable> String buildCreateTableSql(String tableName, Class<T> columnDefinitionsEnum, T[] uniqueColumns) {
        int i = 0;
        // getEnumConstants returns null for a class that is not an enum, so callers must pass an
        // enum class even though the type bound does not require one.
        ColumnDefinable[] columns = columnDefinitionsEnum.getEnumConstants();
        StringBuilder sql = new StringBuilder(300).append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
        // Column separators are ", " here but "," inside UNIQUE(...). SQLite accepts both.
        for (int i2 = 0; i2 < columns.length; i2++) {
            if (i2 > 0) {
                sql.append(", ");
            }
            ColumnDefinable column = columns[i2];
            sql.append(column.column()).append(" ").append(column.getColumnDefinitions());
        }
        // Null and an empty array are treated alike: the table gets no composite unique
        // constraint.
        if (uniqueColumns != null && uniqueColumns.length > 0) {
            sql.append(", UNIQUE(");
            while (i < uniqueColumns.length) {
                if (i > 0) {
                    sql.append(',');
                }
                sql.append(uniqueColumns[i].column());
                i++;
            }
            sql.append(")");
        }
        // The closing parenthesis ends the column list opened after the table name.
        return sql.append(")").toString();
    }

    /**
     * Produces "ALTER TABLE <table> ADD COLUMN <name> <definitions>" for one enum constant. The
     * name comes through the ColumnNamed cast and the definitions through ColumnDefinable, so the
     * column is declared just as buildCreateTableSql would declare it in a fresh table.
     */
    private static <T extends Enum<T> & ColumnDefinable> String buildAddColumnSql(String tableName, T column) {
        return new StringBuilder(300).append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(((ColumnNamed) column).column()).append(" ").append(((ColumnDefinable) column).getColumnDefinitions()).toString();
    }

    /**
     * device_settings has no composite unique constraint.
     */
    private static void createDeviceSettingsTable(SQLiteDatabase db) {
        createTable(db, "device_settings", DeviceSettingsColumn.class, null);
    }

    /**
     * Runs a statement and logs any exception instead of throwing. This lets upgrade steps run
     * against a table that already has a column or lacks one. For example, an ALTER TABLE ADD
     * COLUMN on a table that onCreate already built at the current schema fails on the duplicate
     * column, is logged, and the chain continues.
     */
    private static void executeSql(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception ex) {
            LOG.logException(ex);
        }
    }

    /**
     * Passing null for the where clause updates every row in the table. Failures are logged rather
     * than thrown, as in executeSql.
     */
    private void updateRows(SQLiteDatabase db, String tableName, ContentValues values) {
        try {
            db.update(tableName, values, null, null);
        } catch (Exception ex) {
            LOG.logException(ex);
        }
    }

    /**
     * Shares executeSql's error handling, so a failed create is logged and the caller continues.
     */
    private static <T extends ColumnDefinable> void createTable(SQLiteDatabase db, String tableName, Class<T> columnDefinitionsEnum, T[] uniqueColumns) {
        executeSql(db, buildCreateTableSql(tableName, columnDefinitionsEnum, uniqueColumns));
    }

    /**
     * Issues one ALTER TABLE per column, each run separately. A column that already exists fails
     * on its own without stopping the others.
     */
    private static <T extends Enum<T> & ColumnDefinable> void addColumns(SQLiteDatabase db, String tableName, T... columns) {
        for (T column : columns) {
            executeSql(db, buildAddColumnSql(tableName, column));
        }
    }

    /**
     * The composite unique constraint comes from the ChannelDataColumn enum.
     */
    private static void createChannelDataTable(SQLiteDatabase db) {
        createTable(db, "channel_data", ChannelDataColumn.class, ChannelDataColumn.COMPOSITE_UNIQUE_CONSTRAINT);
    }

    /**
     * IF EXISTS makes this a no-op when the table is absent. Any other failure is logged, not
     * thrown.
     */
    private static void dropTable(SQLiteDatabase db, String tableName) {
        executeSql(db, "DROP TABLE IF EXISTS " + tableName);
    }

    private static void createSubscribedChannelsTable(SQLiteDatabase db) {
        createTable(db, "subscribed_channels", SubscribedChannelsColumn.class, SubscribedChannelsColumn.COMPOSITE_UNIQUE_CONSTRAINT);
    }

    private static void createLoggedDataTable(SQLiteDatabase db) {
        createTable(db, "logged_data", LoggedDataColumn.class, null);
    }

    private static void createCollectionsTable(SQLiteDatabase db) {
        createTable(db, "collections", CollectionsColumn.class, null);
    }

    private static void createCollectionItemsTable(SQLiteDatabase db) {
        createTable(db, "collectionItems", CollectionItemsColumn.class, null);
    }

    private static void createInteractiveDataTable(SQLiteDatabase db) {
        createTable(db, "interactivesData", InteractiveDataColumn.class, null);
    }

    private static void createDownloaderItemsTable(SQLiteDatabase db) {
        // downloaderItems allows only one row per combination of slug, content source and user.
        createTable(db, "downloaderItems", DownloaderItemsColumn.class, new DownloaderItemsColumn[]{DownloaderItemsColumn.SLUG, DownloaderItemsColumn.CONTENT_SOURCE, DownloaderItemsColumn.USER});
    }

    private static void createLoggedOutTable(SQLiteDatabase db) {
        // loggedOut allows only one row per combination of content source and user.
        createTable(db, "loggedOut", LoggedOutColumn.class, new LoggedOutColumn[]{LoggedOutColumn.CONTENT_SOURCE, LoggedOutColumn.USER});
    }

    /**
     * Builds the whole current schema in one pass, so a new install never goes through onUpgrade.
     * Tables come first and indexes after, because each index refers to a table. Unlike
     * executeSql, most execSQL calls here throw on failure, which aborts the creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // cse already includes every column that the upgrade steps add to it.
        db.execSQL("create table if not exists cse (_id integer primary key autoincrement,type integer not null,name text,slug text not null,contentsource text,parentslug text,description text,imageurl text,updatetime int,createdAt int not null default 0,user text,url text,duration int,userrating int,favoritetype text,ppvmodel text,ispurchased text,published text,doctype text,mimetype text,role int,sortorder int,count int,versionhash text,price text,currency text,purchaseUrl text,autoStart int DEFAULT 0,viewHint text DEFAULT 'channel',viewHintType text DEFAULT 'unknown',listViewHint text DEFAULT 'list', deliveryModel text,broadcastState text,statusLabel text,watermarkInfo text,webSiteUrl text,keywords text,canAccessAssetOffline int not null default 0,canShare int not null default 0,isNew int not null default 0 )");
        // episodemedia is created with contentsource and user as NOT NULL without defaults. Only
        // rows that existed before the version-50 upgrade carry the '###' placeholder.
        db.execSQL("CREATE TABLE if not exists episodemedia (_id integer primary key autoincrement, slug text not null, contentsource text not null, user text not null, bookmark int, url int, duration int, lastused int, downloadstatus int, downloadcompletestatus int, type int, docType int, retryCount int not null default 0,storeType int not null default 0, hasSecureContent int not null default 0, launched int not null default 0, filesize int)");
        db.execSQL("create table if not exists experienced (_id integer primary key autoincrement, slug text not null, contentsource text,user text,time int,length int,type text,action text,url text,referrerType int,referrerValue text,whentime text)");
        db.execSQL("create table if not exists impressions (_id integer primary key autoincrement, impression text not null)");
        db.execSQL("create table if not exists contentsources (_id integer primary key autoincrement, slug text not null, mcode text, title text,description text,provider text,imageurl text,requiresauth int,allowsunboundusers int,supportsuserbindings int,usernamerequired int,passwordrequired int,passwordencryptionrequired int,password_hash text,login text,encryptiontype text,encryptionkey text,encryptionkeytype text,isuserremovable int,issearchable int,requiresssl int,supportsratings int,supportsfavorites int,supportssubscriptions int,supportsexperiences int,contentcachingallowed int,manageAccountUrl text,lastupdated int)");
        db.execSQL("create table if not exists mediamodes (_id integer primary key autoincrement, contentsource text not null, user text not null, episodeslug text not null, bitrate int, framerate text,url text,streamingServer text,streamingResource text, contentType text,containerType text,audioCodec text,videoCodec text,height text,width text)");
        db.execSQL("create table if not exists bindingmethods (_id integer primary key autoincrement, contentsourceslug text not null, method text not null,data text)");
        db.execSQL("create table if not exists documentformats (_id integer primary key autoincrement, doctype text not null, documentslug int, url text)");
        db.execSQL("create table if not exists supportingitems (_id integer primary key autoincrement, episodeslug text not null, title text, url text,imageurl text,slug text not null, itemtype text not null)");
        // Only the boundusers and preloader creations are guarded. A SQLiteException there is
        // logged at verbose level, and creation continues with the next statement.
        try {
            db.execSQL("create table if not exists boundusers (_id integer primary key autoincrement, user text not null, displayName text, isdefault int, requiresAuthentication int, authenticationModel text, passwordHash text, pinHash text, services text, slug text not null,lastupdated int)");
        } catch (SQLiteException e) {
            LOG.logVerbose("onCreate: COULD NOT CREATE TABLE_BOUNDUSERS: " + e);
        }
        try {
            db.execSQL("create table if not exists preloader (_id integer primary key autoincrement, slug text not null, showname text, type text,user text,contentsource text)");
        } catch (SQLiteException e2) {
            LOG.logVerbose("onCreate: COULD NOT CREATE TABLE_PRELOADER: " + e2);
        }
        db.execSQL("CREATE INDEX IF NOT EXISTS index_cse_ucp on cse (user, contentsource, parentslug)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_us on cse (user, slug)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_p on cse (user, parentslug)");
        // Allows at most one cse row for each combination of slug, user, content source, parent
        // slug and type.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS unique_index_sucp on cse (slug, user, contentsource, parentslug, type)");
        // Allows at most one supporting item per episode slug, item slug and item type.
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS unique_index_supportingitems_esi on supportingitems (episodeslug, slug, itemtype)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_em_s on episodemedia (slug)");
        // Depends on the preloader table, whose creation is guarded above.
        db.execSQL("CREATE INDEX IF NOT EXISTS index_p_s on preloader (slug)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_em_ss on episodemedia (contentsource,slug)");
        db.execSQL("CREATE INDEX IF NOT EXISTS index_em_ssu on episodemedia (contentsource,slug,user)");
        // The tables from here on are defined by column enums rather than literal SQL. Their
        // definitions are reused by the upgrade steps that create or extend them.
        createDeviceSettingsTable(db);
        createChannelDataTable(db);
        createTable(db, "mmpm_pages", MmpmPageColumn.class, MmpmPageColumn.COMPOSITE_UNIQUE_CONSTRAINT);
        createSubscribedChannelsTable(db);
        createLoggedDataTable(db);
        createCollectionsTable(db);
        createCollectionItemsTable(db);
        createInteractiveDataTable(db);
        createDownloaderItemsTable(db);
        createLoggedOutTable(db);
    }

    /**
     * Runs every block whose threshold exceeds oldVersion, top to bottom. Example: with oldVersion
     * 126, only the steps for below 127, 128 and 129 run, followed by the cache reset. newVersion
     * is never read; the chain always ends at the highest guard. Blocks must stay in ascending
     * order, because later steps alter tables that earlier ones create or recreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Very old databases are wiped and rebuilt at the current schema. All later blocks still
        // run afterwards. Their CREATE ... IF NOT EXISTS statements do nothing, and their ALTER
        // TABLE statements fail on existing columns and are only logged.
        if (oldVersion < 9) {
            executeSql(db, "DROP TABLE IF EXISTS channels");
            executeSql(db, "DROP TABLE IF EXISTS episodes");
            executeSql(db, "DROP TABLE IF EXISTS shows");
            executeSql(db, "DROP TABLE IF EXISTS episodemedia");
            executeSql(db, "DROP TABLE IF EXISTS experienced");
            onCreate(db);
        }
        if (oldVersion < 10) {
            executeSql(db, "alter table boundusers add column isdefault int");
        }
        // The preloader table gets a showname column, filled from the matching shows row by slug.
        // Rows with no matching show get NULL.
        if (oldVersion < 12) {
            executeSql(db, "alter table preloader add column showname text");
            executeSql(db, "update preloader set showname=(select shows.name from shows where shows.slug=preloader.slug);");
        }
        if (oldVersion < 13) {
            executeSql(db, "update preloader set showname=(select shows.name from shows where shows.slug=preloader.slug);");
        }
        // Applies to every database still below version 15, including one rebuilt by the first
        // block.
        if (oldVersion < 15) {
            executeSql(db, "DROP TABLE IF EXISTS channels");
            executeSql(db, "DROP TABLE IF EXISTS episodes");
            executeSql(db, "DROP TABLE IF EXISTS shows");
        }
        if (oldVersion < 16) {
            executeSql(db, "create table if not exists mediamodes (_id integer primary key autoincrement, contentsource text not null, user text not null, episodeslug text not null, bitrate int, framerate text,url text,streamingServer text,streamingResource text, contentType text,containerType text,audioCodec text,videoCodec text,height text,width text)");
        }
        // Clearing contentsources leaves the table in place for its rows to be stored again.
        if (oldVersion < 18) {
            executeSql(db, "DELETE FROM contentsources");
        }
        if (oldVersion < 19) {
            executeSql(db, "create table if not exists bindingmethods (_id integer primary key autoincrement, contentsourceslug text not null, method text not null,data text)");
            executeSql(db, "DELETE FROM contentsources");
        }
        if (oldVersion < 23) {
            executeSql(db, "CREATE INDEX IF NOT EXISTS index_us on cse (user, slug)");
            executeSql(db, "CREATE INDEX IF NOT EXISTS index_cse_ucp on cse (user, contentsource, parentslug)");
            executeSql(db, "CREATE INDEX IF NOT EXISTS index_p on cse (user, parentslug)");
        }
        // mediamodes is dropped and recreated, which discards all of its rows.
        if (oldVersion < 24) {
            executeSql(db, "DROP TABLE IF EXISTS mediamodes");
            executeSql(db, "create table if not exists mediamodes (_id integer primary key autoincrement, contentsource text not null, user text not null, episodeslug text not null, bitrate int, framerate text,url text,streamingServer text,streamingResource text, contentType text,containerType text,audioCodec text,videoCodec text,height text,width text)");
        }
        if (oldVersion < 26) {
            executeSql(db, "alter table cse add column ppvmodel text");
            executeSql(db, "alter table cse add column ispurchased text");
        }
        // Every cse row is deleted, not only the rows of some content sources.
        if (oldVersion < 28) {
            executeSql(db, "delete from cse");
        }
        // The plain DROP TABLE has no IF EXISTS, so a missing preloader table only produces a
        // logged error before the table is created.
        if (oldVersion < 29) {
            executeSql(db, "drop table preloader");
            executeSql(db, "create table if not exists preloader (_id integer primary key autoincrement, slug text not null, showname text, type text,user text,contentsource text)");
        }
        if (oldVersion < 32) {
            executeSql(db, "create table if not exists supportingitems (_id integer primary key autoincrement, episodeslug text not null, title text, url text,imageurl text,slug text not null, itemtype text not null)");
            executeSql(db, "CREATE UNIQUE INDEX IF NOT EXISTS unique_index_supportingitems_esi on supportingitems (episodeslug, slug, itemtype)");
        }
        if (oldVersion < 34) {
            executeSql(db, "DROP TABLE IF EXISTS documentformats");
            executeSql(db, "create table if not exists documentformats (_id integer primary key autoincrement, doctype text not null, documentslug int, url text)");
        }
        // The older four-column unique index is replaced by one that also covers parentslug and
        // type.
        if (oldVersion < 35) {
            executeSql(db, "DROP INDEX IF EXISTS unique_index_suc");
            executeSql(db, "CREATE UNIQUE INDEX IF NOT EXISTS unique_index_sucp on cse (slug, user, contentsource, parentslug, type)");
        }
        if (oldVersion < 37) {
            executeSql(db, "CREATE INDEX IF NOT EXISTS index_em_s on episodemedia (slug)");
            executeSql(db, "CREATE INDEX IF NOT EXISTS index_p_s on preloader (slug)");
        }
        // Both statements change only rows whose contentsource is exactly 'defaultcs'.
        if (oldVersion < 38) {
            // Renames the content source value 'defaultcs' to '__zenveria__' in both cse and
            // preloader, so both tables keep agreeing.
            executeSql(db, "UPDATE cse SET contentsource='__zenveria__' WHERE contentsource='defaultcs'");
            executeSql(db, "UPDATE preloader SET contentsource='__zenveria__' WHERE contentsource='defaultcs'");
        }
        if (oldVersion < 41) {
            executeSql(db, "DROP TABLE IF EXISTS experienced");
            executeSql(db, "create table if not exists experienced (_id integer primary key autoincrement, slug text not null, contentsource text,user text,time int,length int,type text,action text,url text,referrerType int,referrerValue text,whentime text)");
        }
        if (oldVersion < 43) {
            executeSql(db, "DROP TABLE IF EXISTS boundusers");
            executeSql(db, "create table if not exists boundusers (_id integer primary key autoincrement, user text not null, displayName text, isdefault int, requiresAuthentication int, authenticationModel text, passwordHash text, pinHash text, services text, slug text not null,lastupdated int)");
        }
        if (oldVersion < 44) {
            executeSql(db, "DROP TABLE IF EXISTS contentsources");
            executeSql(db, "create table if not exists contentsources (_id integer primary key autoincrement, slug text not null, mcode text, title text,description text,provider text,imageurl text,requiresauth int,allowsunboundusers int,supportsuserbindings int,usernamerequired int,passwordrequired int,passwordencryptionrequired int,password_hash text,login text,encryptiontype text,encryptionkey text,encryptionkeytype text,isuserremovable int,issearchable int,requiresssl int,supportsratings int,supportsfavorites int,supportssubscriptions int,supportsexperiences int,contentcachingallowed int,manageAccountUrl text,lastupdated int)");
        }
        if (oldVersion < 45) {
            executeSql(db, "DROP TABLE IF EXISTS impressions");
            executeSql(db, "create table if not exists impressions (_id integer primary key autoincrement, impression text not null)");
        }
        // Rebuilding contentsources discards its rows. The cse unique index is dropped and created
        // again with the same definition.
        if (oldVersion < 49) {
            executeSql(db, "DROP TABLE IF EXISTS contentsources");
            executeSql(db, "create table if not exists contentsources (_id integer primary key autoincrement, slug text not null, mcode text, title text,description text,provider text,imageurl text,requiresauth int,allowsunboundusers int,supportsuserbindings int,usernamerequired int,passwordrequired int,passwordencryptionrequired int,password_hash text,login text,encryptiontype text,encryptionkey text,encryptionkeytype text,isuserremovable int,issearchable int,requiresssl int,supportsratings int,supportsfavorites int,supportssubscriptions int,supportsexperiences int,contentcachingallowed int,manageAccountUrl text,lastupdated int)");
            executeSql(db, "DROP INDEX IF EXISTS unique_index_sucp");
            executeSql(db, "CREATE UNIQUE INDEX IF NOT EXISTS unique_index_sucp on cse (slug, user, contentsource, parentslug, type)");
        }
        // SQLite refuses to add a NOT NULL column without a non-null default, so existing rows
        // receive '###' for both columns. The flag lets the rest of the program see that this
        // happened during this open.
        if (oldVersion < 50) {
            executeSql(db, "alter table episodemedia add column contentsource text not null DEFAULT '###'");
            executeSql(db, "alter table episodemedia add column user text not null DEFAULT '###'");
            executeSql(db, "CREATE INDEX IF NOT EXISTS index_em_ss on episodemedia (contentsource,slug)");
            executeSql(db, "CREATE INDEX IF NOT EXISTS index_em_ssu on episodemedia (contentsource,slug,user)");
            this.contentSourceMigrated = true;
        }
        // The DEFAULT clauses fill the new columns in existing cse rows. For example, every old
        // row gets viewHint 'channel'.
        if (oldVersion < 53) {
            executeSql(db, "alter table cse add column autoStart int DEFAULT 0");
            executeSql(db, "alter table cse add column viewHint text DEFAULT 'channel'");
            executeSql(db, "alter table cse add column viewHintType text DEFAULT 'unknown'");
            executeSql(db, "alter table cse add column listViewHint text DEFAULT 'list'");
        }
        if (oldVersion < 57) {
            executeSql(db, "DROP TABLE IF EXISTS RECENT_SEARCHES");
        }
        // Changes only episodemedia rows whose downloadcompletestatus is 4. Each gets the ERASED
        // download status code and a completion status of -1. This runs through db.update
        // directly, not executeSql, so an exception here leaves onUpgrade.
        if (oldVersion < 58) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("downloadstatus", Integer.valueOf(DownloadStatus.ERASED.code()));
            contentValues.put("downloadcompletestatus", Integer.valueOf(-1));
            db.update("episodemedia", contentValues, "downloadcompletestatus=4", null);
        }
        if (oldVersion < 62) {
            executeSql(db, "alter table episodemedia add column duration int");
        }
        if (oldVersion < 63) {
            executeSql(db, "alter table cse add column price text");
            executeSql(db, "alter table cse add column currency text");
            executeSql(db, "alter table cse add column purchaseUrl text");
        }
        if (oldVersion < 64) {
            executeSql(db, "alter table boundusers add column requiresAuthentication int");
            executeSql(db, "alter table boundusers add column authenticationModel text");
            executeSql(db, "alter table boundusers add column passwordHash text");
            executeSql(db, "alter table boundusers add column pinHash text");
        }
        // Adds the type column, then sets type to 2 on every existing episodemedia row through
        // updateRows.
        if (oldVersion < 66) {
            executeSql(db, "alter table episodemedia add column type int");
            ContentValues contentValues2 = new ContentValues();
            contentValues2.put("type", Integer.valueOf(2));
            updateRows(db, "episodemedia", contentValues2);
        }
        if (oldVersion < 67) {
            executeSql(db, "alter table contentsources add column password_hash text");
            executeSql(db, "alter table contentsources add column login text");
        }
        if (oldVersion < 71) {
            executeSql(db, "alter table mediamodes add column streamingServer text");
            executeSql(db, "alter table mediamodes add column streamingResource text");
            executeSql(db, "alter table mediamodes add column contentsource text");
            executeSql(db, "alter table mediamodes add column user text");
            executeSql(db, "alter table mediamodes add column contentType text");
            executeSql(db, "alter table mediamodes add column containerType text");
            executeSql(db, "alter table mediamodes add column audioCodec text");
            executeSql(db, "alter table mediamodes add column videoCodec text");
            executeSql(db, "alter table mediamodes add column height text");
            executeSql(db, "alter table mediamodes add column width text");
            executeSql(db, "alter table cse add column deliveryModel text");
            executeSql(db, "alter table cse add column broadcastState text");
        }
        if (oldVersion < 72) {
            executeSql(db, "alter table episodemedia add column url int");
        }
        if (oldVersion < 73) {
            executeSql(db, "alter table bindingmethods add column data text");
        }
        if (oldVersion < 74) {
            executeSql(db, "alter table contentsources add column requiresssl int");
        }
        if (oldVersion < 75) {
            executeSql(db, "alter table boundusers add column displayName text");
        }
        if (oldVersion < 76) {
            executeSql(db, "alter table experienced add column referrerType int");
            executeSql(db, "alter table experienced add column referrerValue text");
        }
        // A database below 77 gets device_settings built from the full enum, WATERMARK included.
        // Versions 77 through 89 already have the table and need only the WATERMARK column.
        // Versions 90 and up already have it.
        if (oldVersion < 77) {
            createDeviceSettingsTable(db);
        } else if (oldVersion < 90) {
            addColumns(db, "device_settings", DeviceSettingsColumn.WATERMARK);
        }
        if (oldVersion < 78) {
            executeSql(db, "DROP TABLE IF EXISTS IMAGE_TEXT_COLOR");
        }
        if (oldVersion < 79) {
            // This column name comes from the enum constant's string form, while addColumns uses
            // column(). The two match only if the enum's toString returns its column name.
            executeSql(db, "alter table device_settings add column " + DeviceSettingsColumn.STATUS_LABEL_COLORS + " text");
            executeSql(db, "alter table cse add column statusLabel text");
        }
        if (oldVersion < 80) {
            executeSql(db, "alter table episodemedia add column docType int");
        }
        if (oldVersion < 81) {
            executeSql(db, "alter table device_settings add column " + DeviceSettingsColumn.DEFAULT_BROWSE_MODEL + " int");
        }
        if (oldVersion < 83) {
            executeSql(db, "alter table boundusers add column services text");
        }
        // channel_data is dropped and rebuilt from the current enum. This discards its rows and
        // already includes the columns that later steps add.
        if (oldVersion < 84) {
            dropTable(db, "channel_data");
            createChannelDataTable(db);
        }
        if (oldVersion < 85) {
            addColumns(db, "channel_data", ChannelDataColumn.YOUTUBE_COUNT);
        }
        if (oldVersion < 86) {
            addColumns(db, "device_settings", DeviceSettingsColumn.SYNC_TIME);
        }
        // Two columns are added, each with its own ALTER TABLE statement.
        if (oldVersion < 87) {
            addColumns(db, "channel_data", ChannelDataColumn.COUNTS_BY_STATUS_LABEL, ChannelDataColumn.STATUS_LABEL_NAMES);
        }
        if (oldVersion < 88) {
            executeSql(db, "alter table episodemedia add column storeType int not null default 0");
        }
        if (oldVersion < 89) {
            executeSql(db, "alter table cse add column webSiteUrl text");
        }
        // Tables recreated above may already contain these columns
        if (oldVersion < 91) {
            executeSql(db, "alter table episodemedia add column hasSecureContent int not null default 0");
        }
        if (oldVersion < 92) {
            executeSql(db, "alter table contentsources add column manageAccountUrl text");
        }
        if (oldVersion < 93) {
            executeSql(db, "alter table episodemedia add column retryCount int not null default 0");
        }
        if (oldVersion < 94) {
            addColumns(db, "channel_data", ChannelDataColumn.INTERACTIVE_COUNT);
        }
        if (oldVersion < 95) {
            addColumns(db, "device_settings", DeviceSettingsColumn.TERMS_OF_USE_URL);
        }
        if (oldVersion < 96) {
            addColumns(db, "channel_data", ChannelDataColumn.MSWORD_COUNT);
            addColumns(db, "channel_data", ChannelDataColumn.MSPOWERPOINT_COUNT);
            addColumns(db, "channel_data", ChannelDataColumn.MSEXCEL_COUNT);
        }
        // The old mmpm_files table is dropped and mmpm_pages is created from its enum, with a
        // composite unique constraint.
        if (oldVersion < 97) {
            executeSql(db, "DROP TABLE IF EXISTS mmpm_files");
            createTable(db, "mmpm_pages", MmpmPageColumn.class, MmpmPageColumn.COMPOSITE_UNIQUE_CONSTRAINT);
        }
        if (oldVersion < 98) {
            executeSql(db, "alter table cse add column createdAt int not null default 0");
        }
        if (oldVersion < 99) {
            executeSql(db, "alter table episodemedia add column launched int not null default 0");
        }
        if (oldVersion < 100) {
            executeSql(db, "alter table cse add column watermarkInfo text");
        }
        if (oldVersion < 101) {
            addColumns(db, "device_settings", DeviceSettingsColumn.IMAGES_BASE_URL);
        }
        if (oldVersion < 102) {
            addColumns(db, "channel_data", ChannelDataColumn.UNKNOWN_COUNT);
        }
        if (oldVersion < 103) {
            addColumns(db, "channel_data", ChannelDataColumn.IBOOK_COUNT);
            addColumns(db, "channel_data", ChannelDataColumn.KEYNOTE_COUNT);
        }
        if (oldVersion < 104) {
            executeSql(db, "alter table cse add column canShare int not null default 0");
            executeSql(db, "alter table cse add column canAccessAssetOffline int not null default 0");
        }
        if (oldVersion < 105) {
            addColumns(db, "device_settings", DeviceSettingsColumn.SHOW_SYNC_STATUS);
        }
        if (oldVersion < 106) {
            addColumns(db, "device_settings", DeviceSettingsColumn.NOTIFICATION);
        }
        // Each enum-defined table here is created with IF NOT EXISTS. A database rebuilt by the
        // first block or by onCreate already has it, so the statement changes nothing there.
        if (oldVersion < 108) {
            createSubscribedChannelsTable(db);
        }
        if (oldVersion < 109) {
            createLoggedDataTable(db);
        }
        if (oldVersion < 110) {
            addColumns(db, "device_settings", DeviceSettingsColumn.SHOW_COLLECTIONS);
            createCollectionsTable(db);
        }
        if (oldVersion < 113) {
            createCollectionItemsTable(db);
        }
        if (oldVersion < 116) {
            createInteractiveDataTable(db);
        }
        if (oldVersion < 119) {
            createDownloaderItemsTable(db);
        }
        // Adds a content source column to two tables that older upgrade steps created without one.
        if (oldVersion < 120) {
            addColumns(db, "interactivesData", InteractiveDataColumn.CONTENTSOURCE);
            addColumns(db, "collections", CollectionsColumn.CONTENTSOURCE);
        }
        if (oldVersion < 122) {
            executeSql(db, "alter table cse add column keywords text");
        }
        if (oldVersion < 125) {
            addColumns(db, "device_settings", DeviceSettingsColumn.SHOW_NEW_BANNERS, DeviceSettingsColumn.NEW_BANNERS_ACTIVE_DAYS, DeviceSettingsColumn.NEW_BANNERS_BACKGROUND, DeviceSettingsColumn.NEW_BANNERS_TEXT, DeviceSettingsColumn.NEW_BANNERS_TEXT_COLOR);
        }
        if (oldVersion < 126) {
            executeSql(db, "alter table cse add column isNew int not null default 0");
        }
        if (oldVersion < 127) {
            addColumns(db, "device_settings", DeviceSettingsColumn.OFFLINE_EXPIRATION_MINUTES, DeviceSettingsColumn.OFFLINE_EXPIRATION_WIPE_DAYS);
        }
        if (oldVersion < 128) {
            createLoggedOutTable(db);
        }
        if (oldVersion < 129) {
            addColumns(db, "device_settings", DeviceSettingsColumn.ANDROID_NOTIFY_UPGRADE_IF_VERSION_LESS_THAN);
        }
        // Invalidate cached data so it is fetched again after any upgrade
        ContentValues lastUpdated = new ContentValues();
        // Marks every bound user as needing a refresh. These updates and deletes call the database
        // directly, so a failure here is thrown rather than logged.
        lastUpdated.put("lastupdated", Integer.valueOf(-1));
        db.update("boundusers", lastUpdated, null, null);
        // clear() empties the values, so lastupdated is put again before the contentsources
        // update.
        lastUpdated.clear();
        lastUpdated.put("lastupdated", Integer.valueOf(-1));
        db.update("contentsources", lastUpdated, null, null);
        // Every row of mediamodes and supportingitems is deleted, while both tables are kept.
        db.delete("mediamodes", null, null);
        db.delete("supportingitems", null, null);
        // Resets the application-wide full-update time held by the Zenveria singleton.
        Zenveria.getInstance().setLastFullUpdate(-1L);
    }
}
