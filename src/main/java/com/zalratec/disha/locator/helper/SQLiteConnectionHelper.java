/*
 * Keeps a local SQLite database with two tables: areas (id, name, type, parent) and tcinfo
 * (training centres with coordinates and state, district and tehsil codes). It offers insert,
 * lookup, update, delete and count methods on them. The constructor runs onCreate against the
 * writable database, so both tables are created even when the database file already exists. The
 * bulk inserts each run in one transaction. The reads walk the cursor row by row and turn an
 * exception into an empty result: an empty list, 0 or a blank Area. Several methods close the
 * database after use, and the next getReadableDatabase or getWritableDatabase call reopens it.
 */
package com.zalratec.disha.locator.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalratec.disha.locator.model.Area;
import com.zalratec.disha.locator.model.TCInfo;

import java.util.ArrayList;
import java.util.List;

public class SQLiteConnectionHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes onUpgrade drop and recreate both tables, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "dishaTCLocator";
    private static final String TABLE_AREAS = "areas";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PARENT = "parent";

    public SQLiteConnectionHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // SQLiteOpenHelper calls onCreate only for a new file; calling it here again is harmless
        // because both statements use IF NOT EXISTS.
        this.onCreate(this.getWritableDatabase());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is a key, so nothing stops duplicate ids. Numbers are stored as text by the
        // insert methods, and SQLite's INTEGER affinity converts numeric text back to integers.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_AREAS + "(" + KEY_ID + " INTEGER," + KEY_NAME + " TEXT," + KEY_TYPE + " INTEGER," + KEY_PARENT + " INTEGER)";
        db.execSQL(CREATE_TABLE);

        String CREATE_TCINFO_TABLE = "CREATE TABLE IF NOT EXISTS tcinfo (id INTEGER, name TEXT, address TEXT, latitude REAL, longitude REAL, " +
                "state INTEGER, district INTEGER, tehsil INTEGER)";
        db.execSQL(CREATE_TCINFO_TABLE);
    }

    private void dropTable(SQLiteDatabase db, String tabName) {
        String DROP_TABLE = "DROP TABLE IF EXISTS " + tabName;
        db.execSQL(DROP_TABLE);
    }
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration: both tables lose their data and are rebuilt empty.
        dropTable(db, TABLE_AREAS);
        dropTable(db, "tcinfo");

        onCreate(db);
    }

    /**
     * All rows are inserted in a single transaction, or none when one fails. A null list does
     * nothing. Ids are not checked for duplicates.
     */
    public void addArea(List<Area> areas) {
        if (areas == null) {
            return;
        }
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // A null id, type or parent makes toString throw. The loop stops, the catch prints the
            // trace, and endTransaction rolls back the whole batch.
            for (Area area : areas) {
                ContentValues values = new ContentValues();
                values.put(KEY_ID, area.getId().toString());
                values.put(KEY_NAME, area.getName());
                values.put(KEY_TYPE, area.getType().toString());
                values.put(KEY_PARENT, area.getParent().toString());

                db.insert(TABLE_AREAS, null, values);
            }
            // This is reached only when the loop finishes. db.insert reports a rejected row by
            // returning -1 rather than throwing, so such a row does not roll back the batch.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * There are three outcomes: null for an id of 0 or less, with no query made; a blank Area when
     * no row matches or parsing fails, because getString on the empty cursor throws; otherwise the
     * parsed Area.
     */
    public Area getArea(int id) {
        if (id <= 0) {
            return null;
        }
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = this.getReadableDatabase();
            String query = "select distinct id, name, type, parent from areas where id = ?";
            cursor = db.rawQuery(query, new String[]{ String.valueOf(id) });

            if(cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor == null) {
                return new Area();
            }
            try {
                // A NULL parent column becomes a null Integer; the id and type are parsed from
                // their text form.
                Area area = new Area(Integer.parseInt(cursor.getString(0)),
                        cursor.getString(1),
                        Integer.parseInt(cursor.getString(2)),
                        cursor.isNull(3) ? null : Integer.parseInt(cursor.getString(3)));
                cursor.close();
                // Closing here means the next method call reopens the database.
                db.close();
                return area;
            } catch (Exception e) {
                cursor.close();
                return new Area();
            }
        } catch (Exception e) {
            return new Area();
        }

    }


    /**
     * An empty table makes moveToFirst fail, so the first getString throws and the catch returns
     * an empty list.
     */
    public  List<Area> getAllAreas() {
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = this.getReadableDatabase();
            String query = "select distinct id,name,type,parent from areas";
            cursor = db.rawQuery(query, new String[0]);
            if(cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor == null) {
                return new ArrayList<Area>();
            }
            List<Area> areas = new ArrayList<>();
            try {
                boolean isLast;
                do {
                    // isLast is read before the row is consumed, so the final row is still added.
                    // With 3 rows the flags run false, false, true, and the loop adds all 3.
                    isLast = cursor.isLast();
                    areas.add(new Area(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            Integer.parseInt(cursor.getString(2)),
                            cursor.isNull(3) ? null : Integer.parseInt(cursor.getString(3))));
                    if (!isLast) {
                        cursor.moveToNext();
                    }
                } while (!isLast);

                cursor.close();
                db.close();
                // return cursor result

                return areas;

            } catch (Exception e) {
                cursor.close();
                return new ArrayList<Area>();
            }
        } catch (Exception e) {
            return new ArrayList<Area>();
        }
    }

    /**
     * Counts distinct ids, so rows that share an id count once; any failure yields 0.
     */
    public  Integer getAreasCount() {
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = this.getReadableDatabase();
            String query = "select count(distinct(id)) from areas";
            cursor = db.rawQuery(query, new String[0]);

            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();

            try {
                Integer count = Integer.parseInt(cursor.getString(0));
                cursor.close();
                db.close();
                // return cursor result
                return count;
            } catch (Exception e) {
                return 0;
            }

        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns true whenever the statement runs, even if no row has that id. Every row sharing the
     * id is updated, and a null parent is written as SQL NULL.
     */
    public boolean updateArea(Area area) {
        if (area == null) {
            return false;
        }
        SQLiteDatabase db;
        try {
            // getReadableDatabase normally returns the same writable database, which the update
            // needs.
            db = this.getReadableDatabase();
            String query = "update areas set name = ?, type = ?, parent = ? where id = ?";
            // execSQL runs the statement right away; a cursor that is never read would not
            db.execSQL(query, new Object[] {
                    area.getName(),
                    area.getType().toString(),
                    area.getParent() == null ? null : area.getParent().toString(),
                    area.getId().toString()
            });
            db.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes every row carrying that id; failures are swallowed.
     */
    public  void deleteArea(Area area) {
        if (area == null) {
            return;
        }
        SQLiteDatabase db;
        try {
            db = this.getReadableDatabase();
            String query = "delete from areas where id = ?";
            db.execSQL(query, new Object[]{area.getId().toString()});
            db.close();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * type must be non-null, otherwise toString throws and an empty list is returned. Example:
     * type 2 with parent 5 builds "type = ? and parent = ?" with arguments ["2","5"], while a null
     * parent uses "parent is null" with ["2"] only.
     */
    public  List<Area> getAllAreasForParentAndType(Integer type, Integer parent) {
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = this.getReadableDatabase();
            // No parent is stored as SQL NULL, which "= ?" never matches.
            String query = "select distinct id,name,type,parent from areas where type = ? and "
                    + (parent == null ? "parent is null" : "parent = ?");
            cursor = db.rawQuery(query, parent == null ? new String[]{type.toString()} : new String[]{type.toString(), parent.toString()});
            if (cursor == null) {
                return new ArrayList<Area>();
            }
            List<Area> areas = new ArrayList<Area>();
            //Move to first row
            cursor.moveToFirst();
            try {
                boolean isLast;
                do {
                    isLast = cursor.isLast();

                    areas.add(new Area(Integer.parseInt(cursor.getString(0)),
                            cursor.getString(1),
                            Integer.parseInt(cursor.getString(2)),
                            cursor.isNull(3) ? null : Integer.parseInt(cursor.getString(3))));
                    if(!isLast) {
                        cursor.moveToNext();
                    }


                } while (!isLast);
                cursor.close();
                db.close();
                // return cursor result
                return areas;
            } catch (Exception e) {
                cursor.close();
                return new ArrayList<Area>();
            }
        } catch (Exception e) {
            return new ArrayList<Area>();
        }
    }

    /**
     * Empties the table by dropping and recreating it. The schema here is written out again, so it
     * has to be kept in step with onCreate.
     */
    public  void deleteAllAreas(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            dropTable(db, TABLE_AREAS);
            String createTable = "CREATE TABLE IF NOT EXISTS areas(id INTEGER,name TEXT,type INTEGER,parent INTEGER)";
            db.execSQL(createTable);
            db.close();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Same drop-and-recreate approach as deleteAllAreas, repeating the tcinfo schema from
     * onCreate.
     */
    public  void deleteAllTCInfos(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            dropTable(db, "tcinfo");
            String CREATE_TCINFO_TABLE = "CREATE TABLE IF NOT EXISTS tcinfo (id INTEGER, name TEXT, address TEXT, latitude REAL, longitude REAL, " +
                    "state INTEGER, district INTEGER, tehsil INTEGER)";
            db.execSQL(CREATE_TCINFO_TABLE);
            db.close();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * New ids continue from the number of distinct ids already stored. With 5 distinct ids stored,
     * the next rows get 6, 7 and so on. Incoming TCInfo ids are ignored. When one row fails, none
     * is stored.
     */
    public void addTCInfo(List<TCInfo> tcInfos) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.beginTransaction();
        try {
            // The count is taken inside the transaction that the inserts use, so it sees the table
            // as it stands for this batch.
            Cursor cursor = db.rawQuery("select count(distinct id) from tcinfo", new String[0]);
            cursor.moveToFirst();
            Integer nextId = cursor.getInt(0);
            cursor.close();
            // A null list throws here; the catch prints the trace and nothing is inserted.
            for(TCInfo tcInfo : tcInfos) {
                ContentValues values = new ContentValues();
                // Incrementing before the put makes the first new id count + 1.
                nextId++;
                values.put("id", nextId.toString());
                values.put("name", tcInfo.getName());
                values.put("address", tcInfo.getAddress());
                values.put("latitude", tcInfo.getLatitude().toString());
                values.put("longitude", tcInfo.getLongitude().toString());
                values.put("state", tcInfo.getState().toString());
                values.put("district", tcInfo.getDistrict().toString());
                values.put("tehsil", tcInfo.getTehsil().toString());
                db.insert("tcinfo", null, values);
            }
            db.setTransactionSuccessful();

        }
        catch(Exception e){
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * state is concatenated into the SQL. A null state becomes "state=null", which matches no row,
     * so the empty cursor leads to an empty list. The id is read last to match the argument order
     * of the TCInfo constructor.
     */
    public List<TCInfo> getTCInfoByState(Integer state) {
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = this.getReadableDatabase();
            String query = "select distinct name,address,latitude,longitude,state,district,tehsil,id from tcinfo where state="+state;
            cursor = db.rawQuery(query, new String[0]);

            if(cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor == null) {
                return new ArrayList<TCInfo>();
            }
            List<TCInfo> tcInfos = new ArrayList<>();
            try {
                boolean isLast;
                do {
                    isLast = cursor.isLast();
                    tcInfos.add(new TCInfo(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getDouble(2),
                            cursor.getDouble(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7)));
                    if(!isLast) {
                        cursor.moveToNext();
                    }


                } while (!isLast);

                cursor.close();
                db.close();
                // return cursor result

                return tcInfos;

            } catch (Exception e) {
                cursor.close();
                return new ArrayList<TCInfo>();
            }
        } catch (Exception e) {
            return new ArrayList<TCInfo>();
        }
    }

    /**
     * -1 means "not chosen", and the most specific chosen level wins: tehsil, then district, then
     * state. Example: (3, 12, -1) filters by " district=12" alone. A null argument throws on
     * unboxing, and the outer catch returns an empty list.
     */
    public List<TCInfo> getTCInfoByArea(Integer state, Integer district, Integer tehsil) {
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = this.getReadableDatabase();
            StringBuilder query = new StringBuilder("select distinct name,address,latitude,longitude,state,district,tehsil,id from tcinfo where ");
            if (tehsil != -1) {
                query.append(" tehsil="+tehsil);
            } else if (district != -1) {
                query.append(" district=" + district);
            } else if (state != -1) {
                query.append(" state="+state);
            } else {
                // Nothing chosen: every centre.
                query.append(" 1=1");
            }

            cursor = db.rawQuery(query.toString(), new String[0]);

            if(cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor == null) {
                return new ArrayList<TCInfo>();
            }
            List<TCInfo> tcInfos = new ArrayList<>();
            try {
                boolean isLast;
                do {
                    isLast = cursor.isLast();
                    tcInfos.add(new TCInfo(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getDouble(2),
                            cursor.getDouble(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7)));
                    if(!isLast) {
                        cursor.moveToNext();
                    }


                } while (!isLast);

                cursor.close();
                db.close();
                // return cursor result

                return tcInfos;

            } catch (Exception e) {
                cursor.close();
                return new ArrayList<TCInfo>();
            }
        } catch (Exception e) {
            return new ArrayList<TCInfo>();
        }
    }

    /**
     * Returns every stored centre, in whatever order SQLite yields them, or an empty list for an
     * empty table or a failed read.
     */
    public  List<TCInfo> getAllTCInfos() {
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = this.getReadableDatabase();
            String query = "select distinct name,address,latitude,longitude,state,district,tehsil,id from tcinfo";
            cursor = db.rawQuery(query, new String[0]);
            if(cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor == null) {
                return new ArrayList<TCInfo>();
            }
            List<TCInfo> tcInfos = new ArrayList<>();
            try {
                boolean isLast;
                do {
                    isLast = cursor.isLast();
                    tcInfos.add(new TCInfo(cursor.getString(0),
                            cursor.getString(1),
                            cursor.getDouble(2),
                            cursor.getDouble(3),
                            cursor.getInt(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getInt(7)));
                    if(!isLast) {
                        cursor.moveToNext();
                    }
                } while (!isLast);

                cursor.close();
                db.close();
                // return cursor result

                return tcInfos;

            } catch (Exception e) {
                cursor.close();
                return new ArrayList<TCInfo>();
            }
        } catch (Exception e) {
            return new ArrayList<TCInfo>();
        }
    }

    /**
     * Counts distinct centre ids, the same figure addTCInfo starts its numbering from; any failure
     * yields 0.
     */
    public  Integer getTCCount() {
        SQLiteDatabase db;
        Cursor cursor;
        try {
            db = this.getReadableDatabase();
            String query = "select count(distinct(id)) from tcinfo";
            cursor = db.rawQuery(query, new String[0]);
            if (cursor == null) {
                return 0;
            }
            cursor.moveToFirst();

            try {
                Integer count = Integer.parseInt(cursor.getString(0));
                cursor.close();
                db.close();
                // return cursor result
                return count;
            } catch (Exception e) {
                return 0;
            }

        } catch (Exception e) {
            return 0;
        }
    }
}
