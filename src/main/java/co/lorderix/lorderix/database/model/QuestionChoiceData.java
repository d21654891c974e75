/*
 * Models one answer choice of a questionnaire question and defines the QuestionChoiceData table
 * that stores it. Each choice links to its question through questionId and to the image request
 * through requestId, and it names the question to show next when it is picked. The messaging
 * service builds these from the server's questions response, one per listed value, and the table
 * has no index beyond the autoincrement id.
 */
package co.lorderix.lorderix.database.model;

public class QuestionChoiceData {


    /**
     * Using TABLE_NAME before its declaration is fine because these static strings are
     * compile-time constants.
     */
    public static String getTableName() {
        return TABLE_NAME;
    }

    public static final String TABLE_NAME = "QuestionChoiceData";

    public static String getColumnId() {
        return COLUMN_ID;
    }

    public static String getColumnQuestionId() {
        return COLUMN_QUESTION_ID;
    }

    public static String getColumnValue() {
        return COLUMN_VALUE;
    }

    public static final String COLUMN_ID = "id";

    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_QUESTION_ID = "question_id";
    public static final String COLUMN_NEXT_QUESTION = "next_question";
    public static final String COLUMN_REQUEST_ID = "requestId";

    public int id;
    public String value;
    public String questionId;
    public String requestId;

    /**
     * Question id to show after this choice. It is filled from the response's nextQuestions
     * object, using the '*' entry when present and otherwise the entry keyed by this value.
     */
    public String nextQuestion;
    /**
     * In-memory selection flag only: no column stores it, and the no-arg constructor leaves it
     * false.
     */
    public boolean selected;

    public QuestionChoiceData(int id, String value, String questionId,String nextQuestion, String requestId) {
        this.id = id;
        this.value = value;
        this.questionId = questionId;
        this.nextQuestion=nextQuestion;
        this.requestId = requestId;
    }

    public int getId() {
        return id;
    }

    public String getNextQuestion() {
        return nextQuestion;
    }

    public String getQuestionId() {
        return questionId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getValue() {
        return value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNextQuestion(String nextQuestion) {
        this.nextQuestion = nextQuestion;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public QuestionChoiceData() {
    }


    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_VALUE + " TEXT,"
                    + COLUMN_QUESTION_ID + " TEXT,"
                    + COLUMN_NEXT_QUESTION + " TEXT,"
                    + COLUMN_REQUEST_ID + " TEXT"
                    +")";
}
