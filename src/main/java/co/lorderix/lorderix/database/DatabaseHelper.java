/*
 * Keeps the app's local SQLite data for image requests: a UserImageData table of user images with
 * a status, and question, answer-choice and result tables that point to an image only through a
 * shared request id string, with no foreign keys. SQLiteOpenHelper creates the four tables on
 * first open and drops and recreates them on an upgrade, so raising DATABASE_VERSION wipes every
 * local row. Each public method gets a connection from the helper, runs one query or write, and
 * maps cursor rows to the model objects. Many methods close the connection when they finish.
 * Deleting by request id is the only operation that touches all four tables at once.
 */
package co.lorderix.lorderix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import co.lorderix.lorderix.database.model.ImageData;
import co.lorderix.lorderix.database.model.QuestionChoiceData;
import co.lorderix.lorderix.database.model.QuestionsData;
import co.lorderix.lorderix.database.model.ResultDataModel;
import co.lorderix.lorderix.utility.Constant;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {
    // Database Name
    public static final String DATABASE_NAME = "lorderix_db";

    // Database Version
    public static final int DATABASE_VERSION = 29;
    public Context context;

    public DatabaseHelper(Context context) {
        // The null cursor factory means queries return the platform's default cursor. Passing
        // DATABASE_VERSION does not open anything here: the stored version is compared on the
        // first getWritableDatabase or getReadableDatabase call, which then runs onCreate or
        // onUpgrade.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    //method for deleting the image rows that have no first image
    public void deleteEmptyUserImage() {
        // Only rows whose firstimage equals the bound argument are removed. In SQL a NULL
        // firstimage never satisfies "=", so rows left with NULL there are kept.
        SQLiteDatabase db = getWritableDatabase();
        String table = "UserImageData";
        String whereClause = "firstimage = ?";
        String[] whereArgs = new String[]{""};
        db.delete(table, whereClause, whereArgs);
        // The helper hands out one cached connection, so this close ends the connection that other
        // methods share. The next getWritableDatabase or getReadableDatabase call reopens it.
        db.close();
    }

    //method for deleting the image row with the given id (not yet submitted: it has no questions or results; other tables number their own ids)
    public void deleteAllRecordUsingId(String str_id) {
        SQLiteDatabase db = getWritableDatabase();
        // Deletes at most one row, because id is the primary key. This method leaves the
        // connection open, unlike the delete above.
        db.delete("UserImageData", "id = ?", new String[]{str_id});
    }

    //method for deleting the records with the given request id from all tables
    public void deleteAllRecordUsingRequestId(String str_requestId) {
        SQLiteDatabase db = getWritableDatabase();
        // The tables are linked only by the request id text, so these four deletes can run in any
        // order. Each removes every row of that request in its own table, and the counts they
        // return are ignored.
        db.delete("UserImageData", "requestId = ?", new String[]{str_requestId});
        db.delete("QuestionChoiceData", "requestId = ?", new String[]{str_requestId});
        // This table names the column request_id, while the other three use requestId. The where
        // clause must follow each table's own name.
        db.delete("ImageQuestionData", "request_id = ?", new String[]{str_requestId});
        db.delete("ResultData", "requestId = ?", new String[]{str_requestId});
    }

    /**
     * Runs only when the database file has no tables yet, or from onUpgrade after the drops. Any
     * new column must be added here and also needs a version bump to reach existing installs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // create tables
        db.execSQL("CREATE TABLE UserImageData(id INTEGER PRIMARY KEY AUTOINCREMENT,firstimage TEXT,final_image TEXT,status TEXT,requestId TEXT,server_date TEXT,created_date DATETIME DEFAULT CURRENT_TIMESTAMP,cropped_image_900x900 TEXT,cropped_image_status_900x900 TEXT)");
        // answer_ids is plain text. getQuestionAnsweredDataList treats a row as answered when this
        // text is not the empty string.
        db.execSQL("CREATE TABLE ImageQuestionData(id INTEGER PRIMARY KEY AUTOINCREMENT,question_id TEXT,question TEXT,type TEXT,answer_ids TEXT,request_id TEXT)");
        // next_question is stored as text, and each row belongs to a question through question_id
        // plus requestId.
        db.execSQL("CREATE TABLE QuestionChoiceData(id INTEGER PRIMARY KEY AUTOINCREMENT,value TEXT,question_id TEXT,next_question TEXT,requestId TEXT)");
        // prob is declared DOUBLE, which SQLite stores with REAL affinity. getResultData sorts on
        // it. feedback_status starts at 0 unless insertResult supplies a value.
        db.execSQL("CREATE TABLE ResultData(id INTEGER PRIMARY KEY AUTOINCREMENT,location TEXT,label TEXT,description TEXT,prob DOUBLE,requestId TEXT,feedback_status INTEGER DEFAULT 0)");
    }

    /**
     * Any change in version, such as 28 to 29, throws away all tables and their rows instead of
     * migrating them. IF EXISTS lets the drops run even when a table is missing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS UserImageData");
        db.execSQL("DROP TABLE IF EXISTS ImageQuestionData");
        db.execSQL("DROP TABLE IF EXISTS QuestionChoiceData");
        db.execSQL("DROP TABLE IF EXISTS ResultData");

        // create new table
        onCreate(db);
    }
    //region User Image Data Methods

    // created_date is not stored; the column defaults to the current timestamp
    public long insertImage(String firstImage, String finalimage, String status, String created_date, String requestId, String server_date) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();
        // The cropped image columns are not set here and stay NULL until updateImageData writes
        // them. db.insert returns -1 instead of throwing when the insert fails, and that value is
        // passed back to the caller.
        ContentValues values = new ContentValues();
        values.put("firstimage", firstImage);
        values.put("final_image", finalimage);
        values.put("status", status);
        values.put("requestId", requestId);
        values.put("server_date", server_date);

        // insert row
        long id = db.insert("UserImageData", null, values);

        // close db connection
        db.close();

        // return newly inserted row id
        return id;
    }

    /**
     * Returns every image row, newest first, since AUTOINCREMENT ids only grow. An empty table
     * gives an empty list, never null. The cropped image columns are not copied into the result.
     */
    public List<ImageData> getAllImageData() {
        List<ImageData> imageDataList = new ArrayList<ImageData>();

        // Select All Query
        String selectQuery = "SELECT  * FROM UserImageData ORDER BY id DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            // The do-while runs only after moveToFirst has placed the cursor on a row, so an empty
            // result skips the loop entirely.
            do {
                ImageData data = new ImageData();
                // Columns are looked up by name because SELECT * returns them in table order. The
                // lookup finds each one, since every name here exists in the table.
                data.setId(c.getInt(c.getColumnIndex("id")));
                data.setFirstImage((c.getString(c.getColumnIndex("firstimage"))));
                data.setFinalimage(c.getString(c.getColumnIndex("final_image")));
                data.setStatus(c.getString(c.getColumnIndex("status")));
                // created_date comes back as the text SQLite wrote for CURRENT_TIMESTAMP, in UTC
                // as "YYYY-MM-DD HH:MM:SS".
                data.setCreatedDate(c.getString(c.getColumnIndex("created_date")));
                data.setrequestId(c.getString(c.getColumnIndex("requestId")));
                data.setServerDate(c.getString(c.getColumnIndex("server_date")));

                imageDataList.add(data);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return imageDataList;
    }

    /**
     * Returns the rows in any of three in-progress statuses, newest first. The status values are
     * placed straight into the SQL text instead of being bound as arguments.
     */
    public List<ImageData> getPendingImageData() {
        List<ImageData> imageDataList = new ArrayList<ImageData>();

        // Select All Query
        String selectQuery = "SELECT  * FROM UserImageData WHERE (status='" + Constant.PENDING_QUESTIONNAIRE + "') OR (status='" + Constant.PENDING_SUBMISSION + "') OR (status='" + Constant.ANYLIZING + "') ORDER BY id DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        // looping through all rows and adding to list
        try {
            Log.i("Query", selectQuery);
            // The loop and column reads sit inside the try, so a failing row read still reaches
            // the finally block below.
            if (c.moveToFirst()) {
                do {
                    ImageData data = new ImageData();
                    data.setId(c.getInt(c.getColumnIndex("id")));
                    data.setFirstImage((c.getString(c.getColumnIndex("firstimage"))));
                    data.setFinalimage(c.getString(c.getColumnIndex("final_image")));
                    data.setStatus(c.getString(c.getColumnIndex("status")));
                    data.setCreatedDate(c.getString(c.getColumnIndex("created_date")));
                    data.setrequestId(c.getString(c.getColumnIndex("requestId")));
                    data.setServerDate(c.getString(c.getColumnIndex("server_date")));

                    imageDataList.add(data);
                } while (c.moveToNext());
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes both the cursor and the connection on every path, including
            // after an exception.
            c.close();
            db.close();
        }
        return imageDataList;
    }

    /**
     * Returns the finished rows, with status completed or rejected, newest first. It maps rows the
     * same way as getAllImageData.
     */
    public List<ImageData> getCompletedImageData() {
        List<ImageData> imageDataList = new ArrayList<ImageData>();

        // Select All Query
        String selectQuery = "SELECT  * FROM UserImageData WHERE (status='" + Constant.COMPLETED + "') OR (status='" + Constant.REJECTED + "') ORDER BY id DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);
        Log.i("Query", selectQuery);
        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                ImageData data = new ImageData();
                data.setId(c.getInt(c.getColumnIndex("id")));
                data.setFirstImage((c.getString(c.getColumnIndex("firstimage"))));
                data.setFinalimage(c.getString(c.getColumnIndex("final_image")));
                data.setStatus(c.getString(c.getColumnIndex("status")));
                data.setCreatedDate(c.getString(c.getColumnIndex("created_date")));
                data.setrequestId(c.getString(c.getColumnIndex("requestId")));
                data.setServerDate(c.getString(c.getColumnIndex("server_date")));

                imageDataList.add(data);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return imageDataList;
    }

    /**
     * Sorting by id DESC with a limit of "1" returns the most recently inserted image. On an empty
     * table the caller gets an ImageData built by the no-argument constructor instead of null.
     */
    public ImageData getLastImageData() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("UserImageData",
                new String[]{"id", "firstimage", "final_image", "status", "created_date", "requestId", "server_date"}, null,
                null, null, null, "id DESC", "1");
        ImageData imageData = new ImageData();
        // The constructor's arguments must keep this order: id, firstimage, final_image, status,
        // created_date, requestId, server_date.
        if (cursor.moveToFirst())
            imageData = new ImageData(cursor.getInt(cursor.getColumnIndex("id")), (cursor.getString(cursor.getColumnIndex("firstimage"))), cursor.getString(cursor.getColumnIndex("final_image")), cursor.getString(cursor.getColumnIndex("status")), cursor.getString(cursor.getColumnIndex("created_date")), cursor.getString(cursor.getColumnIndex("requestId")), cursor.getString(cursor.getColumnIndex("server_date")));

        cursor.close();

        return imageData;
    }

    /**
     * Unlike the list readers, this one also reads cropped_image_900x900. If several rows share
     * the request id, only the first row the query yields is used.
     */
    public ImageData getDataByRequestId(String reqid) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("UserImageData",
                new String[]{"id", "firstimage", "final_image", "status", "created_date", "requestId", "server_date", "cropped_image_900x900"}, "requestId=?",
                new String[]{String.valueOf(reqid)}, null, null, null, null);
        if (cursor != null) {
            // A new cursor sits before the first row at position -1, so moveToNext is needed to
            // step onto the first match before the columns are read.
            cursor.moveToNext();
        }
        ImageData imageData;
        try {
            imageData = new ImageData(cursor.getInt(cursor.getColumnIndex("id")), (cursor.getString(cursor.getColumnIndex("firstimage"))), cursor.getString(cursor.getColumnIndex("final_image")), cursor.getString(cursor.getColumnIndex("status")), cursor.getString(cursor.getColumnIndex("created_date")), cursor.getString(cursor.getColumnIndex("requestId")), cursor.getString(cursor.getColumnIndex("server_date")));

            imageData.setCroppedImage(cursor.getString(cursor.getColumnIndex("cropped_image_900x900")));
        } finally {
            // The finally block closes the cursor even when building the ImageData throws.
            cursor.close();
        }

        return imageData;
    }

    /**
     * Partial update: only non-null fields go into ContentValues, so a null field keeps the stored
     * column value, and no column can be set back to NULL this way. If every field is null, the
     * values are empty and db.update throws IllegalArgumentException.
     */
    public int updateImageData(ImageData imageData) {
        SQLiteDatabase db = this.getWritableDatabase();

        /*putting value in columns*/
        ContentValues values = new ContentValues();

        if (imageData.getFirstImage() != null)
            values.put("firstimage", imageData.getFirstImage());
        if (imageData.getFinalimage() != null)
            values.put("final_image", imageData.getFinalimage());
        if (imageData.getStatus() != null)
            values.put("status", imageData.getStatus());
        if (imageData.getrequestId() != null)
            values.put("requestId", imageData.getrequestId());
        if (imageData.getServerDate() != null)
            values.put("server_date", imageData.getServerDate());
        if (imageData.getCroppedImage() != null)
            values.put("cropped_image_900x900", imageData.getCroppedImage());
        if (imageData.getCroppedImageStatus() != null)
            values.put("cropped_image_status_900x900", imageData.getCroppedImageStatus());

        // updating row
        if (imageData.getId() != 0) {
            // An id other than 0 targets exactly one row by primary key. With id 0, every row
            // carrying the request id is updated, for example 2 rows with the same requestId gives
            // a return value of 2. The result is the number of rows changed.
            int i = db.update("UserImageData", values, "id = ?",
                    new String[]{String.valueOf(imageData.getId())});
            db.close();
            return i;
        } else {
            int i = db.update("UserImageData", values, "requestId = ?",
                    new String[]{String.valueOf(imageData.getrequestId())});
            db.close();
            return i;
        }
    }
//endregion User Image Data Methods

    //region QuestionTable Methods

    //INSERT QUESTION TO DATABASE
    public long insertQuestion(QuestionsData questionsData) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        // Each call adds a new row, even when the same request and question id already exist. That
        // is why the readers below group or filter duplicates.
        ContentValues values = new ContentValues();
        values.put("question_id", questionsData.getQuestionID());
        values.put("question", questionsData.getQuestion());
        values.put("type", questionsData.getType());
        values.put("request_id", questionsData.getrequestId());
        values.put("answer_ids", questionsData.getAnswerIds());


        // insert row
        long id = db.insert("ImageQuestionData", null, values);

        // close db connection
        db.close();

        // return newly inserted row id
        return id;
    }

    //GET THE ANSWERED QUESTIONS OF A REQUEST, ONE ROW PER QUESTION ID

    public List<QuestionsData> getQuestionAnsweredDataList(String requestId) {
        // answer_ids != '' drops both empty and NULL answers, since a comparison with NULL is
        // never true. GROUP BY keeps one row per question_id, and the list is ordered by id.
        // Example: rows (3, q1, "5"), (7, q2, ""), (9, q1, "6") give one q1 entry and no q2 entry.
        List<QuestionsData> questionList = new ArrayList<QuestionsData>();

        // Select All Query
        String selectQuery = "SELECT  * FROM ImageQuestionData WHERE request_id=? AND answer_ids!='' GROUP BY(question_id) ORDER BY(id)";
        Log.i("QueRy", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(requestId)});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                QuestionsData questionsData = new QuestionsData(c.getInt(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("question_id")),
                        c.getString(c.getColumnIndex("question")),
                        c.getString(c.getColumnIndex("type")),
                        c.getString(c.getColumnIndex("request_id")),
                        c.getString(c.getColumnIndex("answer_ids")));

                questionList.add(questionsData);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return questionList;
    }

    //GET ALL THE QUESTION FROM DATABASE
    public List<QuestionsData> getQuestionDataList(String requestID) {
        // Returns every question row of the request, answered or not, duplicates included.
        // question_id is TEXT, so the sort is by text: "10" comes before "2".
        List<QuestionsData> questionList = new ArrayList<QuestionsData>();

        // Select All Query
        String selectQuery = "SELECT  * FROM ImageQuestionData WHERE request_id=? ORDER BY question_id";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(requestID)});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                QuestionsData questionsData = new QuestionsData(c.getInt(c.getColumnIndex("id")),
                        c.getString(c.getColumnIndex("question_id")),
                        c.getString(c.getColumnIndex("question")),
                        c.getString(c.getColumnIndex("type")),
                        c.getString(c.getColumnIndex("request_id")),
                        c.getString(c.getColumnIndex("answer_ids")));

                questionList.add(questionsData);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return questionList;
    }

    //GET QUESTION BY QUESTION ID
    public QuestionsData getQuestionData(long question_id) {
        // The long is turned into text and compared with the TEXT column, so 5 matches "5" but not
        // "05". The match is searched across all requests, the first row wins, and an empty
        // QuestionsData is returned when nothing matches.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("ImageQuestionData",
                new String[]{"id", "question_id", "question", "type", "request_id", "answer_ids"}, "question_id=?",
                new String[]{String.valueOf(question_id)}, null, null, null, null);
        QuestionsData questionsData = new QuestionsData();
        if (cursor.moveToFirst())
            questionsData = new QuestionsData(cursor.getInt(
                    cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("question_id")),
                    cursor.getString(cursor.getColumnIndex("question")),
                    cursor.getString(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("request_id")),
                    cursor.getString(cursor.getColumnIndex("answer_ids")));

        cursor.close();

        return questionsData;
    }

    //GET QUESTION BY LOCATION
    public QuestionsData getQuestionLocationData(String req_id) {
        // Looks up the row of one fixed question id within the request. When the request has no
        // such row, an empty QuestionsData is returned instead of null.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("ImageQuestionData",
                new String[]{"id", "question_id", "question", "type", "request_id", "answer_ids"}, "request_id=? AND question_id=?",
                new String[]{String.valueOf(req_id), "h"}, null, null, null, null);
        QuestionsData questionsData = new QuestionsData();
        if (cursor.moveToFirst()) {
            questionsData = new QuestionsData(cursor.getInt(
                    cursor.getColumnIndex("id")),
                    cursor.getString(cursor.getColumnIndex("question_id")),
                    cursor.getString(cursor.getColumnIndex("question")),
                    cursor.getString(cursor.getColumnIndex("type")),
                    cursor.getString(cursor.getColumnIndex("request_id")),
                    cursor.getString(cursor.getColumnIndex("answer_ids")));

        }

        cursor.close();

        return questionsData;
    }

    //UPDATE THE QUESTION
    public int updateQuestionData(QuestionsData questionsData) {
        // Rows are matched by request_id and question_id together, and every duplicate row for
        // that pair is updated. request_id is never written, so a row cannot move to another
        // request. Null fields keep their stored values.
        SQLiteDatabase db = this.getWritableDatabase();

        /*putting value in columns*/
        ContentValues values = new ContentValues();

        if (questionsData.getQuestionID() != null)
            values.put("question_id", questionsData.getQuestionID());
        if (questionsData.getQuestion() != null)
            values.put("question", questionsData.getQuestion());
        if (questionsData.getType() != null)
            values.put("type", questionsData.getType());
        if (questionsData.getAnswerIds() != null)
            values.put("answer_ids", questionsData.getAnswerIds());

        // updating row
        return db.update("ImageQuestionData", values, "request_id = ? AND question_id = ? ",
                new String[]{String.valueOf(questionsData.getrequestId()), questionsData.getQuestionID()});
    }

//endregion QuestionTable Methods

    //region QuestionChoiceTable Methods

    //INSERT QUESTION CHOICES TO DATABASE
    public long insertQuestionValues(QuestionChoiceData questionChoiceData) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        // As with questions, repeated calls store repeated choice rows. getQuestionValueData
        // removes the duplicates when reading.
        ContentValues values = new ContentValues();
        values.put("question_id", questionChoiceData.getQuestionId());
        values.put("value", questionChoiceData.getValue());
        values.put("next_question", questionChoiceData.getNextQuestion());
        values.put("requestId", questionChoiceData.getRequestId());

        // insert row
        long id = db.insert("QuestionChoiceData", null, values);

        // close db connection
        db.close();

        // return newly inserted row id
        return id;
    }

    //GET ALL THE QUESTION CHOICES FROM DATABASE
    public List<QuestionChoiceData> getQuestionValueData(String req_id, String questionID) {
        // GROUP BY(value) collapses choices that have the same text into one entry, so a choice
        // inserted twice shows once. ORDER BY(id) keeps them in insertion order.
        List<QuestionChoiceData> questionsList = new ArrayList<QuestionChoiceData>();

        // Select All Query
        String selectQuery = "SELECT  * FROM QuestionChoiceData WHERE requestId=? AND question_id=? GROUP BY(value) ORDER BY(id)";
        Log.i("OrderByChoice", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(req_id), String.valueOf(questionID)});

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                QuestionChoiceData questionChoiceData = new QuestionChoiceData();
                questionChoiceData.setId(c.getInt(c.getColumnIndex("id")));
                questionChoiceData.setQuestionId((c.getString(c.getColumnIndex("question_id"))));
                questionChoiceData.setValue(c.getString(c.getColumnIndex("value")));
                questionChoiceData.setNextQuestion(c.getString(c.getColumnIndex("next_question")));
                questionChoiceData.setRequestId(c.getString(c.getColumnIndex("requestId")));


                questionsList.add(questionChoiceData);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return questionsList;
    }

    //GET THE QUESTION LAST ANSWERED BY ID
    public QuestionChoiceData getQuestionValueDataLastAnswered(String req_id, String questionID, String str_lastAnswer) {
        // id is the primary key, so at most one row can match. It must also belong to the given
        // request and question. The loop fills one shared object, and callers get an empty
        // QuestionChoiceData when no row matches.
        List<QuestionChoiceData> questionsList = new ArrayList<QuestionChoiceData>();

        // Select All Query
        String selectQuery = "SELECT  * FROM QuestionChoiceData WHERE requestId=? AND question_id=? AND id=?";


        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(req_id), String.valueOf(questionID), String.valueOf(str_lastAnswer)});

        // looping through all rows and keeping the last one
        QuestionChoiceData questionChoiceData = new QuestionChoiceData();
        if (c.moveToFirst()) {
            do {
                questionChoiceData.setId(c.getInt(c.getColumnIndex("id")));
                questionChoiceData.setQuestionId((c.getString(c.getColumnIndex("question_id"))));
                questionChoiceData.setValue(c.getString(c.getColumnIndex("value")));
                questionChoiceData.setNextQuestion(c.getString(c.getColumnIndex("next_question")));
                questionChoiceData.setRequestId(c.getString(c.getColumnIndex("requestId")));

            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return questionChoiceData;
    }

    //FILTER QUESTION VALUES FROM ANSWER IDS
    public List<QuestionChoiceData> getQuestionChoidData(String ids) {
        // Turns a comma-separated id string into one bound placeholder per non-empty id. Example:
        // " 4, ,7" builds "IN (?,?)" with the arguments "4" and "7". A null or blank string builds
        // "IN ()", which SQLite accepts and which matches no rows.
        List<QuestionChoiceData> questionsList = new ArrayList<QuestionChoiceData>();

        // Select All Query
        List<String> idArgs = new ArrayList<String>();
        StringBuilder placeholders = new StringBuilder();
        if (ids != null) {
            for (String part : ids.split(",")) {
                String id = part.trim();
                if (id.isEmpty())
                    continue;
                if (placeholders.length() > 0)
                    placeholders.append(",");
                placeholders.append("?");
                idArgs.add(id);
            }
        }
        // There is no ORDER BY, so the rows come back in SQLite's order, not in the order the ids
        // appear in the string.
        String selectQuery = "SELECT  * FROM QuestionChoiceData WHERE id IN (" + placeholders + ")";
        Log.i("ResultQuery", selectQuery);

        SQLiteDatabase db = this.getWritableDatabase();
        // The ids are bound as text, but id has INTEGER affinity, so "4" is compared as the number
        // 4 and matches row 4.
        Cursor c = db.rawQuery(selectQuery, idArgs.toArray(new String[0]));

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                QuestionChoiceData questionChoiceData = new QuestionChoiceData();
                questionChoiceData.setId(c.getInt(c.getColumnIndex("id")));
                questionChoiceData.setQuestionId((c.getString(c.getColumnIndex("question_id"))));
                questionChoiceData.setValue(c.getString(c.getColumnIndex("value")));
                questionChoiceData.setNextQuestion(c.getString(c.getColumnIndex("next_question")));
                questionChoiceData.setRequestId(c.getString(c.getColumnIndex("requestId")));


                questionsList.add(questionChoiceData);
            } while (c.moveToNext());
        }

        c.close();
        db.close();
        return questionsList;
    }

//endregion QuestionChoiceTable Methods

    //region ResultTable Methods

    //INSERT RESULT DATA
    public long insertResult(ResultDataModel resultDataModel) {
        // get writable database as we want to write data
        SQLiteDatabase db = this.getWritableDatabase();

        // feedback_status is always written here, so the table's default of 0 applies only to rows
        // inserted by other means.
        ContentValues values = new ContentValues();
        values.put("label", resultDataModel.getLabel());
        values.put("description", resultDataModel.getDescritpion());
        values.put("prob", resultDataModel.getProb());
        values.put("requestId", resultDataModel.getRequestId());
        values.put("feedback_status", resultDataModel.getFeedbackStatus());
        values.put("location", resultDataModel.getLocation());

        // insert row
        long id = db.insert("ResultData", null, values);

        // close db connection
        db.close();

        // return newly inserted row id
        return id;
    }

    //GET RESULT BY REQUEST ID
    public List<ResultDataModel> getResultData(String req_id) {
        // Sorting by prob DESC puts the most likely result first, for example 0.9 before 0.4. An
        // unknown request id gives an empty list.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("ResultData",
                new String[]{"id", "label", "description", "prob", "requestId", "location", "feedback_status"}, "requestId=?",
                new String[]{String.valueOf(req_id)}, null, null, "prob DESC", null);
        if (cursor != null)
            cursor.moveToFirst();

        List<ResultDataModel> resultDataModels = new ArrayList<ResultDataModel>();
        if (cursor.moveToFirst()) {
            do {

                // The constructor takes its arguments in a different order from the column list:
                // id, requestId, location, label, description, prob, feedback_status.
                ResultDataModel resultDataModel = new ResultDataModel(cursor.getInt(
                        cursor.getColumnIndex("id")),
                        cursor.getString(cursor.getColumnIndex("requestId")),
                        cursor.getString(cursor.getColumnIndex("location")),
                        cursor.getString(cursor.getColumnIndex("label")),
                        cursor.getString(cursor.getColumnIndex("description")),
                        cursor.getDouble(cursor.getColumnIndex("prob")),
                        cursor.getInt(cursor.getColumnIndex("feedback_status")));

                resultDataModels.add(resultDataModel);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return resultDataModels;
    }

    /**
     * Rows are matched only by requestId, so every result of the request gets the same label,
     * description or status. With 3 results the method returns 3. A feedback status of 0 counts as
     * not set, so this method cannot reset the column to 0.
     */
    public int updateResultData(ResultDataModel resultDataModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        /*putting value in columns*/
        ContentValues values = new ContentValues();

        if (resultDataModel.getLabel() != null)
            values.put("label", resultDataModel.getLabel());
        if (resultDataModel.getDescritpion() != null)
            values.put("description", resultDataModel.getDescritpion());
        if (resultDataModel.getFeedbackStatus() != 0)
            values.put("feedback_status", resultDataModel.getFeedbackStatus());


        // updating row
        return db.update("ResultData", values, "requestId = ? ",
                new String[]{String.valueOf(resultDataModel.getRequestId())});
    }

    /**
     * Counts requests that have at least one result row. COUNT(DISTINCT) ignores NULL request ids,
     * and the aggregate always returns one row, so an empty table reads as 0.
     */
    public int getResultCount() {
        int resultCount = 0;
        String calCount = "select count( DISTINCT requestId) from ResultData";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(calCount, null);
        cursor.moveToFirst();
        resultCount = cursor.getInt(0);
        cursor.close();
        if (resultCount != 0)
            return resultCount;
        else
            return 0;
    }


    //endregion ResultTable Methods

}
