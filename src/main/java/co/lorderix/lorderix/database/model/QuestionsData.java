/*
 * Models one questionnaire question tied to an image request and defines the ImageQuestionData
 * table that stores it. The messaging service builds one per entry of the server's questions array
 * and sets questionID, question, type and requestId. Its choices live in separate
 * QuestionChoiceData rows that share the same question id and request id.
 */
package co.lorderix.lorderix.database.model;

public class QuestionsData {
    /**
     * The table name differs from the class name, so queries should use this constant.
     */
    public static final String TABLE_NAME = "ImageQuestionData";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_QUESTION_ID = "question_id";
    public static final String COLUMN_QUESTION = "question";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_ANSWER_IDS = "answer_ids";
    /**
     * Spelled request_id here, while the other tables in the document use requestId.
     */
    public static final String COLUMN_REQUEST_ID = "request_id";


    public int id;
    public String questionID;
    public String question;
    public String type;
    public String requestId;
    /**
     * The shown download code never sets this; choices are linked by question id instead.
     */
    public String answerIds;

    public QuestionsData(int id, String questionID, String question, String type, String requestId, String answerIds) {
        this.id = id;
        this.questionID = questionID;
        this.question = question;
        this.type = type;
        this.requestId = requestId;
        this.answerIds = answerIds;
    }

    public String getAnswerIds() {
        return answerIds;
    }

    public String getQuestion() {
        return question;
    }

    public String getQuestionID() {
        return questionID;
    }

    public String getType() {
        return type;
    }

    public String getrequestId() {
        return requestId;
    }

    public void setAnswerIds(String answerIds) {
        this.answerIds = answerIds;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setQuestionID(String questionID) {
        this.questionID = questionID;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setrequestId(String requestId) {
        this.requestId = requestId;
    }

    public QuestionsData() {
    }

    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_QUESTION_ID + " TEXT,"
                    + COLUMN_QUESTION + " TEXT,"
                    + COLUMN_TYPE + " TEXT,"
                    + COLUMN_ANSWER_IDS + " TEXT,"
                    + COLUMN_REQUEST_ID + " TEXT"
                    + ")";

    /**
     * Every column except the autoincrement id is nullable TEXT.
     */
    public static String getCreateTable() {
        return CREATE_TABLE;
    }
}
