/*
 * Keeps two kinds of records in a local SQLite database: free-text logs and assessments that hold
 * a patient, a score name, content, a numeric total, a value, a color and a note. Each public data
 * method opens a handle through the SQLiteOpenHelper base, runs one insert, query, update or
 * delete, and closes the handle in a finally block, so callers need no open or close sequence of
 * their own. Inserts stamp the row with the device's current local time. The list reads return
 * highest id first and, on an empty table, one placeholder entry with id 0 whose text comes from
 * string resources.
 */
package grk.scorespediatria;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DatabaseHelper extends SQLiteOpenHelper {

    //variable version
    private static final int DATABASE_VERSION = 3;

    private static final String DATABASE_NAME = "pediatricDB";

    /**
     * Declaring id as INTEGER PRIMARY KEY makes SQLite assign it as the rowid on insert, which is
     * why the create methods never put an id value.
     */
    private static final String TABLE_LOGS = "logs";
    private static final String KEY_ID = "id";
    private static final String KEY_NOTE = "note";
    private static final String KEY_CREATED_AT = "created_at";

    // Table Create Statements
    private static final String CREATE_TABLE_LOGS = "CREATE TABLE "
            + TABLE_LOGS + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_NOTE + " TEXT,"
            + KEY_CREATED_AT + " DATETIME" + ")";

    /**
     * The assessment table reuses the KEY_ID, KEY_NOTE and KEY_CREATED_AT column names from the
     * logs table.
     */
    private static final String TABLE_ASSEST = "assessment";
    private static final String KEY_PATIENT = "patient";
    private static final String KEY_SCORE = "score";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_TOTAL = "total";
    private static final String KEY_VALOR = "valor";
    private static final String KEY_COLOR = "color";

    // Assessment table create statement
    private static final String CREATE_TABLE_ASSEST = "CREATE TABLE "
            + TABLE_ASSEST
            + "("
            + KEY_ID + " INTEGER PRIMARY KEY,"
            + KEY_PATIENT + " TEXT,"
            + KEY_SCORE + " TEXT,"
            + KEY_CONTENT + " TEXT,"
            + KEY_TOTAL + " DOUBLE,"
            + KEY_VALOR + " TEXT,"
            + KEY_COLOR + " INTEGER,"
            + KEY_NOTE + " TEXT,"
            + KEY_CREATED_AT + " DATETIME" + ")";

    /**
     * Used only to read the placeholder strings from resources when a list query finds no rows.
     */
    private Context context;

    public DatabaseHelper(Context context) {
        // Passing null as the cursor factory gives the default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // creamos la tabla
        db.execSQL(CREATE_TABLE_LOGS);

        //tabla asessment
        db.execSQL(CREATE_TABLE_ASSEST);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS);

        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ASSEST);

        // Create new table
        onCreate(db);
    }
    // ------------------------ "logs" table methods ----------------//

    /**
     * guarda un log nuevo
     * @param logs log a guardar
     * @return id de la fila insertada
     */
    public long createLogs(Logs logs) {
        // Only the note is taken from the Logs object; its id and created date are ignored. The
        // result is the new row id, or -1 if SQLiteDatabase.insert fails.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTE, logs.getNote());
            // Stored as text in the pattern yyyy-MM-dd HH:mm:ss, so sorting the text also sorts by
            // time.
            values.put(KEY_CREATED_AT, getDateTime());
            return db.insert(TABLE_LOGS, null, values);
        }finally {
            db.close();
        }
    }

    /**
     * get single Logs
     * si existe el logs
     * @param logs_id id del log
     * @return el log encontrado, o null si no existe
     */
    public Logs getLogs(long logs_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = null;
        try{
            // logs_id is a long, so concatenating it can only produce a numeric literal in the
            // WHERE clause.
            String selectQuery = "SELECT * FROM " + TABLE_LOGS + " WHERE "
                    + KEY_ID + " = " + logs_id;

            c = db.rawQuery(selectQuery, null);
            // When no row has that id, moveToFirst is false and null is returned; the finally
            // block still closes the cursor and the database.
            if (c == null || !c.moveToFirst())
                return null;

            Logs td = new Logs();
            td.setId(c.getLong(c.getColumnIndex(KEY_ID)));
            td.setNote((c.getString(c.getColumnIndex(KEY_NOTE))));
            td.setCreatedAt(c.getString(c.getColumnIndex(KEY_CREATED_AT)));

            return td;
        }finally{
            //cerrar cursor
            if (c != null)
                c.close();
            //cerrar base de datos
            db.close();
        }
    }

    /**
     * retornar todos los logs
     * @return lista de datos
     */
    public List<Logs> getAllLogs() {
        List<Logs> logs = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        try{
            // Sorting by id descending puts the row with the highest id first.
            String selectQuery = "SELECT * FROM " + TABLE_LOGS + " ORDER BY " +
                    KEY_ID + " DESC";
            Cursor c = db.rawQuery(selectQuery, null);

            // leer las tablas
            if (c.moveToFirst()) {
                do {
                    Logs td = new Logs();
                    td.setId(c.getLong(c.getColumnIndex(KEY_ID)));
                    td.setNote((c.getString(c.getColumnIndex(KEY_NOTE))));
                    td.setCreatedAt(c.getString(c.getColumnIndex(KEY_CREATED_AT)));

                    //agregar datos
                    logs.add(td);
                } while (c.moveToNext());
            }

            //mensaje de que no hay datos
            if(logs.size()==0){
                Logs td = new Logs();
                td.setId(0);
                td.setNote(context.getResources().getString(R.string.log_record));
                // A newline rather than an empty string fills the date field of the placeholder.
                td.setCreatedAt("\n");

                //agregar datos
                logs.add(td);
            }

            //cerrar cursor
            c.close();

            //retornar datos
            return logs;

        }finally{
            //cerrar conexion
            db.close();
        }
    }

    /**
     * Updating a Logs
     */
    public long updateLogs(Logs todo) {
        // Only the note is rewritten, so created_at keeps its original insert time. The result is
        // the number of rows changed, 0 when no row has that id.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_NOTE, todo.getNote());
            return db.update(TABLE_LOGS, values, KEY_ID + " = ?", new String[] { String.valueOf(todo.getId()) });
        }finally{
            //cerrar base de datos
            db.close();
        }
    }

    /**
     * Deleting a Logs
     */
    public void deleteLogs(long tido_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Deleting an id that does not exist changes nothing and raises no error.
            db.delete(TABLE_LOGS, KEY_ID + " = ?", new String[] { String.valueOf(tido_id) });
        }finally{
            //cerrar conexion
            db.close();
        }
    }

    /**
     * Deleting all Logs
     */
    public void deleteAllLogs() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // A null where clause removes every row in the table; the ids of new rows after this
            // are not guaranteed to restart from any particular number.
            db.delete(TABLE_LOGS, null , null);
        }finally{
            //cerrar conexion
            db.close();
        }
    }

    // ------------------------ "assessment" table methods ----------------//

    /**
     * Creating an Assessment
     */
    public long createAssessment(Assessment assessment) {
        // Every field except the id is copied from the object, and created_at is set to the
        // current time instead of the object's own value. The result is the new row id, or -1 if
        // the insert fails.
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PATIENT, assessment.getPatient());
            values.put(KEY_SCORE, assessment.getScore());
            values.put(KEY_CONTENT, assessment.getContent());
            values.put(KEY_TOTAL, assessment.getTotal());
            values.put(KEY_VALOR, assessment.getValor());
            values.put(KEY_COLOR, assessment.getColor());
            values.put(KEY_NOTE, assessment.getNote());
            values.put(KEY_CREATED_AT, getDateTime());

            return db.insert(TABLE_ASSEST, null, values);
        }finally {
            //cerrar conexion
            db.close();
        }
    }

    /**
     * obtener todos los assessment
     * @return lista de assessment
     */
    public List<Assessment> getAllAssessment() {
        List<Assessment> assets = new ArrayList<Assessment>();
        SQLiteDatabase db = this.getReadableDatabase();

        try {
            //selecionar query todas
            String selectQuery = "SELECT * FROM " + TABLE_ASSEST + " ORDER BY " +
                    KEY_ID + " DESC";

            // Each column below is looked up by name through getColumnIndex, so the read does not
            // depend on the column order of SELECT *.
            Cursor c = db.rawQuery(selectQuery, null);

            // leer las tablas
            if (c.moveToFirst()) {
                do {
                    Assessment td = new Assessment();
                    td.setId(c.getLong(c.getColumnIndex(KEY_ID)));
                    td.setPatient((c.getString(c.getColumnIndex(KEY_PATIENT))));
                    td.setScore(c.getString(c.getColumnIndex(KEY_SCORE)));
                    td.setContent(c.getString(c.getColumnIndex(KEY_CONTENT)));
                    // total comes back as a double and color as an int, matching the DOUBLE and
                    // INTEGER column types declared in the create statement.
                    td.setTotal(c.getDouble(c.getColumnIndex(KEY_TOTAL)));
                    td.setValor(c.getString(c.getColumnIndex(KEY_VALOR)));
                    td.setColor(c.getInt(c.getColumnIndex(KEY_COLOR)));
                    td.setNote(c.getString(c.getColumnIndex(KEY_NOTE)));
                    td.setCreatedAt(c.getString(c.getColumnIndex(KEY_CREATED_AT)));

                    // agregar a la lista
                    assets.add(td);
                } while (c.moveToNext());
            }

            //si no hay datos
            if(assets.size()==0){
                Assessment td = new Assessment();
                td.setId(0);
                td.setScore(context.getResources().getString(R.string.historial_record));
                td.setCreatedAt("");

                // agregar a la lista
                assets.add(td);
            }

            //cerrar cursor
            c.close();
        }finally{
            //cerrar conexion por favor
            db.close();
        }

        // Returned after the finally block has closed the database; the list is never empty
        // because of the placeholder.
        return assets;
    }

    /**
     * update assessment
     */
    public long updateAssets(Assessment assets) {
        // Every column except created_at is rewritten from the object, matched by its id. The
        // result is the number of rows changed, 0 when the id is not found.
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            ContentValues values = new ContentValues();
            values.put(KEY_PATIENT, assets.getPatient());
            values.put(KEY_SCORE, assets.getScore());
            values.put(KEY_CONTENT, assets.getContent());
            values.put(KEY_TOTAL, assets.getTotal());
            values.put(KEY_VALOR, assets.getValor());
            values.put(KEY_COLOR, assets.getColor());
            values.put(KEY_NOTE, assets.getNote());

            // update the rows
            return db.update(TABLE_ASSEST, values, KEY_ID + " = ?",new String[] { String.valueOf(assets.getId()) });
        }finally{
            //cerrar cneexion por favor
            db.close();
        }
    }

    /**
     * Deleting an assessment
     */
    public void deleteAssessment(long assets_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Removes at most one row, since id is the primary key.
            db.delete(TABLE_ASSEST, KEY_ID + " = ?", new String[] { String.valueOf(assets_id) });
        }finally{
            //colocar por favor fin a la conexion
            db.close();
        }
    }

    /**
     * Deleting all assessment
     */
    public void deleteAllAssessment() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Clears the whole assessment table; the logs table is left untouched.
            db.delete(TABLE_ASSEST, null , null);
        }finally{
            //cerrar conexion por favor
            db.close();
        }
    }

    // closing database
    @Override
    public void close() {
        // Fetches a handle through getReadableDatabase, which opens the database if it is not
        // already open, and closes that handle only when it is open.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * get datetime
     * */
    private String getDateTime() {
        // A new formatter is built on each call; it uses the default locale and the device's
        // current time zone, so stored times are local times.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

}
