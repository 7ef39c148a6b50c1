/*
 * Reads and writes the program, step and sound tables of DataBaseSound, mapping them to Program
 * and Sound objects. A program row owns its step rows through id_pr, and each step row owns its
 * sound rows through id_step. Every public method except insertDemo opens its own helper and
 * connection from the given Context, does its work in one transaction and closes the helper.
 * Program.getId() is stored in and matched against the id_android column, not the autoincrement
 * id, and getProgramsDB gives the id_android value back through setId.
 */
package com.weldenor.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.weldenor.R;
import com.weldenor.database.DataBaseSound.Sounds;
import com.weldenor.database.DataBaseSound.Step;
import com.weldenor.models.Program;
import com.weldenor.models.Sound;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * класс который реализует все методы работы с локальной базой
 */
public class MethodsDataBase
{
    private static final String TAG = MethodsDataBase.class.getSimpleName();

    /**
     * заполняет базу демонстрационными программами
     */
    public static void insertDemo(SQLiteDatabase db)
    {
        // One ContentValues is reused for every insert, so it is cleared after each one to keep
        // columns from leaking into the next row.
        ContentValues cv = new ContentValues();

        // Runs inside onCreate on a fresh database, so autoincrement gives programs ids 1 to 3 and
        // steps ids 1 to 6 in insert order. The literal ID_PR and ID_STEP values below depend on
        // that order.
        db.beginTransaction();

        cv.put(DataBaseSound.Program.NAME, "Run training (sax – 2 min go, siren – 2 min run)");
        cv.put(DataBaseSound.Program.STEPS, 2);
        // Total time is the sum of the step start values: 120000 + 120000 = 240000, matching two
        // 2-minute steps if these are milliseconds.
        cv.put(DataBaseSound.Program.ALL_TIME, 120000 + 120000);
        cv.put(DataBaseSound.Program.ID_ANDRIID, 123456789);
        cv.put(DataBaseSound.Program.REPEAT, 10);
        db.insert(DataBaseSound.Program.TABLE, null, cv);
        cv.clear();

        cv.put(Step.COUNT_STEPS, 1);
        // Points at the first program inserted above, which gets id 1.
        cv.put(Step.ID_PR, 1);
        cv.put(Step.START, 120000);
        cv.put(Step.STROB, 0);
        cv.put(Step.COUNT_MULTI, 0);
        db.insert(Step.TABLE, null, cv);
        cv.clear();

        cv.put(Step.COUNT_STEPS, 2);
        cv.put(Step.ID_PR, 1);
        cv.put(Step.START, 120000);
        cv.put(Step.STROB, 0);
        cv.put(Step.COUNT_MULTI, 0);
        db.insert(Step.TABLE, null, cv);
        cv.clear();

        cv.put(Sounds.VOL, 1);
        // Step id 1 is the first step row inserted above, so the sax plays in step 1 of program 1.
        cv.put(Sounds.ID_STEP, 1);
        // The raw resource id goes into id_android, and the resource name goes into name, which
        // getProgramsDB uses as the map key.
        cv.put(Sounds.ID_ANDRIID, R.raw.a10_sax);
        cv.put(Sounds.NAME, "a10_sax");
        db.insert(Sounds.TABLE, null, cv);
        cv.clear();

        cv.put(Sounds.VOL, 1);
        cv.put(Sounds.ID_STEP, 2);
        cv.put(Sounds.ID_ANDRIID, R.raw.a25_sirena);
        cv.put(Sounds.NAME, "a25_sirena");
        db.insert(Sounds.TABLE, null, cv);
        cv.clear();

        cv.put(DataBaseSound.Program.NAME, "Swim (siren and strobe – 10 min swim, sax and strobe – 3 min rest)");
        cv.put(DataBaseSound.Program.STEPS, 2);
        // 600000 + 180000 = 780000, the 10-minute swim step plus the 3-minute rest step.
        cv.put(DataBaseSound.Program.ALL_TIME, 600000 + 180000);
        cv.put(DataBaseSound.Program.ID_ANDRIID, 987654321);
        cv.put(DataBaseSound.Program.REPEAT, 10);
        db.insert(DataBaseSound.Program.TABLE, null, cv);
        cv.clear();

        cv.put(Step.COUNT_STEPS, 1);
        cv.put(Step.ID_PR, 2);
        cv.put(Step.START, 600000);
        cv.put(Step.STROB, 10);
        cv.put(Step.COUNT_MULTI, 0);
        db.insert(Step.TABLE, null, cv);
        cv.clear();

        cv.put(Step.COUNT_STEPS, 2);
        cv.put(Step.ID_PR, 2);
        cv.put(Step.START, 180000);
        cv.put(Step.STROB, 3);
        cv.put(Step.COUNT_MULTI, 0);
        db.insert(Step.TABLE, null, cv);
        cv.clear();

        cv.put(Sounds.VOL, 1);
        // Step ids 3 and 4 belong to program 2, because steps 1 and 2 were inserted for program 1.
        cv.put(Sounds.ID_STEP, 3);
        cv.put(Sounds.ID_ANDRIID, R.raw.a25_sirena);
        cv.put(Sounds.NAME, "a25_sirena");
        db.insert(Sounds.TABLE, null, cv);
        cv.clear();

        cv.put(Sounds.VOL, 1);
        cv.put(Sounds.ID_STEP, 4);
        cv.put(Sounds.ID_ANDRIID, R.raw.a10_sax);
        cv.put(Sounds.NAME, "a10_sax");
        db.insert(Sounds.TABLE, null, cv);
        cv.clear();

        cv.put(DataBaseSound.Program.NAME, "Box (siren– 2 min box, sax– 1 min rest)");
        cv.put(DataBaseSound.Program.STEPS, 2);
        cv.put(DataBaseSound.Program.ALL_TIME, 120000 + 60000);
        cv.put(DataBaseSound.Program.ID_ANDRIID, 781947);
        cv.put(DataBaseSound.Program.REPEAT, 10);
        db.insert(DataBaseSound.Program.TABLE, null, cv);
        cv.clear();

        cv.put(Step.COUNT_STEPS, 1);
        cv.put(Step.ID_PR, 3);
        cv.put(Step.START, 120000);
        cv.put(Step.STROB, 0);
        cv.put(Step.COUNT_MULTI, 0);
        db.insert(Step.TABLE, null, cv);
        cv.clear();

        cv.put(Step.COUNT_STEPS, 2);
        cv.put(Step.ID_PR, 3);
        cv.put(Step.START, 60000);
        cv.put(Step.STROB, 0);
        cv.put(Step.COUNT_MULTI, 0);
        db.insert(Step.TABLE, null, cv);
        cv.clear();

        cv.put(Sounds.VOL, 1);
        cv.put(Sounds.ID_STEP, 5);
        cv.put(Sounds.ID_ANDRIID, R.raw.a25_sirena);
        cv.put(Sounds.NAME, "a25_sirena");
        db.insert(Sounds.TABLE, null, cv);
        cv.clear();

        cv.put(Sounds.VOL, 1);
        cv.put(Sounds.ID_STEP, 6);
        cv.put(Sounds.ID_ANDRIID, R.raw.a10_sax);
        cv.put(Sounds.NAME, "a10_sax");
        db.insert(Sounds.TABLE, null, cv);
        cv.clear();

        // Marks the transaction successful before ending it; without this, endTransaction would
        // roll back every demo row.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * метод обновляет в базе имя и количество повторов программы
     * @param pr - программа
     * @param c - контекст
     */
    public static void updateDB(Program pr, Context c)
    {
        DataBaseSound dbHelper = new DataBaseSound(c);
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        db.beginTransaction();

        cv.put(DataBaseSound.Program.NAME, pr.getNameProgr());
        cv.put(DataBaseSound.Program.REPEAT, pr.getRepeat());
        // Matches on id_android, the value getProgramsDB gives back through setId. Only name and
        // repeat change; steps and sounds stay as they are, and when no row matches nothing is
        // updated.
        db.update(DataBaseSound.Program.TABLE, cv, DataBaseSound.Program.ID_ANDRIID + " = " + pr.getId() + ";", null);

        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.close();
    }

    /**
     * метод вставляет в базу новую программу вместе с шагами и звуками
     * @param pr - новая программа
     * @param c - контекст
     */
    public static void insertItemDB(Program pr, Context c)
    {
        DataBaseSound dbHelper = new DataBaseSound(c);
        ContentValues cv = new ContentValues();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // Requires pr.getSounds() to hold at least getSteps() entries, one Sound per step, indexed
        // from 0.
        int countSteps = pr.getSteps();

        db.beginTransaction();

        cv.put(DataBaseSound.Program.NAME, pr.getNameProgr());
        cv.put(DataBaseSound.Program.STEPS, pr.getSteps());
        cv.put(DataBaseSound.Program.ALL_TIME, pr.getAllTime());
        cv.put(DataBaseSound.Program.ID_ANDRIID, pr.getId());
        cv.put(DataBaseSound.Program.REPEAT, pr.getRepeat());
        // The new row id becomes id_pr of each step, tying the steps to this program.
        long rowID = db.insert(DataBaseSound.Program.TABLE, null, cv);
        cv.clear();

        for (int i = 0; i < countSteps ; i++)
        {
            Sound sd = pr.getSounds().get(i);

            // count_steps holds the 1-based position of the step, so the first Sound in the list
            // is stored as step 1.
            cv.put(Step.COUNT_STEPS, i + 1);
            cv.put(Step.ID_PR, rowID);
            cv.put(Step.START, sd.getTime());
            cv.put(Step.STROB, sd.getStrob());
            cv.put(Step.COUNT_MULTI, sd.getCountMultiSelection());
            pr.setSoundPointer(0);
            // Its row id becomes id_step for each sound row of this step.
            long rowIDstep = db.insert(Step.TABLE, null, cv);
            cv.clear();

            // Writes one sound row per entry of the step's id map, using the map key as the sound
            // name.
            for (Map.Entry<String, Integer> me : sd.getSoundId().entrySet())
            {
                // The volume map shares its keys with the id map, so each sound's volume is looked
                // up by the same name.
                cv.put(Sounds.VOL, sd.getSoundVol().get(me.getKey()));
                cv.put(Sounds.ID_STEP, rowIDstep);
                cv.put(Sounds.ID_ANDRIID, me.getValue());
                cv.put(Sounds.NAME, me.getKey());
                db.insert(Sounds.TABLE, null, cv);
                cv.clear();
            }

        }

        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.close();
    }

    /**
     * метод удаляет из базы выбранную программу, её шаги и звуки
     * @param pr - программа
     * @param c - контекст
     */
    public static void deleteItemDB(Program pr, Context c)
    {
        DataBaseSound dbHelper = new DataBaseSound(c);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String name = pr.getNameProgr();
        db.beginTransaction();

        String q = "SELECT * FROM " + DataBaseSound.Program.TABLE + " WHERE " + DataBaseSound.Program.TABLE + "." + DataBaseSound.Program.NAME + " = ?;";
        // Finds the program by name rather than by id.
        Cursor tabPr = db.rawQuery(q, new String[]{name});
        tabPr.moveToNext();
        // Expects at least one program with this name; the first matching row's column 0 (the
        // primary key) becomes the id used for steps.
        int idPr = tabPr.getInt(0);
        tabPr.close();

        String q2 = "SELECT * FROM " + Step.TABLE + " WHERE " + Step.TABLE + "." + Step.ID_PR + " = " + idPr + ";";
        Cursor tabStep = db.rawQuery(q2, null);
        // Step ids are collected before the step rows are deleted, since afterwards they can no
        // longer be queried to find their sounds.
        List<Integer> idStep = new ArrayList<>();
        while(tabStep.moveToNext())
        {
            idStep.add(tabStep.getInt(0));
        }
        tabStep.close();

        // Deletes the program first, then its steps by idPr, then each step's sounds, all in the
        // same transaction.
        db.delete(DataBaseSound.Program.TABLE, "program.name = ?", new String[]{name});
        db.delete(Step.TABLE, "step.id_pr = " + idPr, null);

        for (int i = 0; i < idStep.size(); i++)
        {
            db.delete(Sounds.TABLE, "sounds.id_step = " + String.valueOf(idStep.get(i)), null);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
        dbHelper.close();
    }

    /**
     * метод поднимает из базы данных и возвращает массив всех доступных программ
     * @param c - контекст
     * @return массив всех доступных программ
     */
    public static ArrayList<Program> getProgramsDB(Context c)
    {
        DataBaseSound dbHelper = new DataBaseSound(c);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ArrayList<Program> programs = new ArrayList<>();

        String q = "SELECT * FROM " + DataBaseSound.Program.TABLE + ";";
        // Builds one Program per program row, and queries steps and then sounds for each one.
        Cursor progTabl = db.rawQuery(q, null);

        while (progTabl.moveToNext())
        {
            Program prog = new Program();
            // The primary key is kept only to find this program's steps; the Program itself gets
            // id_android (column 3).
            int idPr = progTabl.getInt(0);

            prog.setId(progTabl.getInt(3));
            prog.setAllTime(progTabl.getInt(4));
            // Both the total time and the time before playing start at all_time (column 4).
            prog.setTimeBeforePlaying(progTabl.getInt(4));
            prog.setNameProgr(progTabl.getString(1));
            prog.setSoundPointer(0);
            prog.setRepeat(progTabl.getInt(5));

            String q2 = "SELECT * FROM " + Step.TABLE + " WHERE " + Step.TABLE + "." + Step.ID_PR + " = " + idPr + ";";
            Cursor stepTabl = db.rawQuery(q2, null);
            // The step count comes from the number of step rows found, not from the stored steps
            // column.
            prog.setSteps(stepTabl.getCount());

            // Each step row becomes one Sound holding strobe, start time and multi-selection
            // count, and setSounds is called once per step.
            while (stepTabl.moveToNext())
            {
                Sound s = new Sound();
                int idStep = stepTabl.getInt(0);

                s.setStrob(stepTabl.getInt(3));
                s.setTime(stepTabl.getLong(4));
                s.setCountMultiSelection(stepTabl.getInt(5));

                String q3 = "SELECT * FROM " + Sounds.TABLE + " WHERE " + Sounds.TABLE + "." + Sounds.ID_STEP + " = " + idStep + ";";
                Cursor soundTabl = db.rawQuery(q3, null);

                while (soundTabl.moveToNext())
                {
                    // Column 4 (name) is the key for both maps, pairing the resource id in column
                    // 3 with the volume in column 1, as insertItemDB wrote them.
                    s.addSoundId(soundTabl.getString(4), soundTabl.getInt(3));
                    s.addSoundVol(soundTabl.getString(4), soundTabl.getFloat(1));
                }
                soundTabl.close();

                prog.setSounds(s);
            }
            stepTabl.close();

            programs.add(prog);
        }
        progTabl.close();

        // Every cursor is closed before the helper, and the list is returned fully built, empty
        // when the program table has no rows.
        dbHelper.close();
        return programs;
    }

}
