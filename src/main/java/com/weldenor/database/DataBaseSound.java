/*
 * Defines the local SQLite schema for sound programs: a program table, a step table whose id_pr
 * points at a program id, and a sounds table whose id_step points at a step id. The nested
 * interfaces hold the table and column names that MethodsDataBase uses to build its queries. On
 * first open the helper creates the three tables, then seeds them through
 * MethodsDataBase.insertDemo on the same connection.
 */
package com.weldenor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DataBaseSound extends SQLiteOpenHelper {

    private static final String TAG = DataBaseSound.class.getSimpleName();

    public interface Sounds
    {
        String TABLE = "sounds",
               ID = "id",
               ID_ANDRIID = "id_android",
               VOL = "vol",
               ID_STEP = "id_step",
               NAME = "name";
    }

    public interface Program
    {
        String TABLE = "program",
               ID = "id",
               ID_ANDRIID = "id_android",
               NAME = "name",
               STEPS = "steps",
               ALL_TIME = "all_time",
               REPEAT = "repeat";
    }

    public interface Step
    {
        String TABLE = "step",
               ID = "id",
               ID_PR = "id_pr",
               COUNT_STEPS = "count_steps",
               START = "start",
               STROB = "strob",
               COUNT_MULTI = "count_multi";
    }

    public DataBaseSound(Context context)
    {
        // Database file "DataBaseSound" at schema version 1; onUpgrade runs only when this number
        // is raised.
        super(context, "DataBaseSound", null, 1);
    }

    public void onCreate(SQLiteDatabase db)
    {
        Log.v(TAG, "--- onCreate database ---");

        // Column order here fixes the positional indexes MethodsDataBase.getProgramsDB reads for
        // steps: id 0, count_steps 1, id_pr 2, strob 3, start 4, count_multi 5. Reordering columns
        // breaks that reader.
        db.execSQL("create table " + Step.TABLE +
                   "(" + Step.ID + " integer primary key autoincrement," +
                   Step.COUNT_STEPS + " integer," +
                   Step.ID_PR + " integer," +
                   Step.STROB + " integer," +
                   Step.START + " integer," +
                   Step.COUNT_MULTI + " integer" +
                   ",FOREIGN KEY(" + Step.ID_PR + ") REFERENCES " + Program.TABLE + "(" + Program.ID + ") ON DELETE CASCADE)");

        // Positional indexes used by the reader: id 0, vol 1, id_step 2, id_android 3, name 4.
        db.execSQL("create table " + Sounds.TABLE +
                   "(" + Sounds.ID + " integer primary key autoincrement," +
                   Sounds.VOL + " real," +
                   Sounds.ID_STEP + " integer," +
                   Sounds.ID_ANDRIID + " integer," +
                   Sounds.NAME + " text" +
                   ",FOREIGN KEY(" + Sounds.ID_STEP + ") REFERENCES " + Step.TABLE + "(" + Step.ID + ") ON DELETE CASCADE)");

        // Positional indexes used by the reader: id 0, name 1, steps 2, id_android 3, all_time 4,
        // repeat 5.
        db.execSQL("create table " + Program.TABLE +
                   "(" + Program.ID + " integer primary key autoincrement," +
                   Program.NAME + " text," +
                   Program.STEPS + " integer," +
                   Program.ID_ANDRIID + " integer," +
                   Program.ALL_TIME + " integer," +
                   Program.REPEAT + " integer" +
                   ");");

        // Demo rows go in while the tables are still empty, and the hard-coded ids in insertDemo
        // rely on that.
        MethodsDataBase.insertDemo(db);
    }

    public void onUpgrade(SQLiteDatabase db, int oldV, int newV)
    {

    }
}
