/*
 * Holds one row of the UserImageData SQLite table and supplies that table's column names and
 * CREATE TABLE statement. Column constants pair with fields by meaning, not by spelling:
 * COLUMN_IMAGE stores firstImage, COLUMN_FINAL_IMAGE stores finalimage, and the two 900x900
 * columns store croppedImage and croppedImageStatus. The status string decides what the messaging
 * service does next with a row: upload it or fetch its questions.
 */
package co.lorderix.lorderix.database.model;

public class ImageData {
    public static final String TABLE_NAME = "UserImageData";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_IMAGE = "firstimage";
    public static final String COLUMN_FINAL_IMAGE = "final_image";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_REQUEST_ID = "requestId";
    public static final String COLUMN_SERVER_DATE = "server_date";
    public static final String COLUMN_CREATED_DATE = "created_date";
    public static final String COLUMN_CROPPED_IMAGE = "cropped_image_900x900";
    public static final String COLUMN_CROPPED_IMAGE_UPLOAD_STATUS = "cropped_image_status_900x900";


    /**
     * Primary key; the messaging service casts the long id returned with a successful upload back
     * to this int to update the matching row.
     */
    public int id;
    public String firstImage;
    public String finalimage;
    public String status;
    public String requestId;
    /**
     * Kept as a String in the model even though the column is declared DATETIME.
     */
    public String createdDate;
    public String serverDate;
    public String croppedImage;
    public String croppedImageStatus;
    public ImageData() {
    }

    /**
     * Leaves croppedImage and croppedImageStatus null, so set them through their setters when a
     * crop exists. createdDate comes before requestId here, unlike the column order.
     */
    public ImageData(int id, String firstImage, String finalimage, String status,  String createdDate, String requestId, String serverDate) {
        this.id = id;
        this.firstImage = firstImage;
        this.finalimage = finalimage;
        this.status = status;
        this.createdDate = createdDate;
        this.requestId = requestId;
        this.serverDate = serverDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getCroppedImage() {
        return croppedImage;
    }

    public String getCroppedImageStatus() {
        return croppedImageStatus;
    }

    public String getFinalimage() {
        return finalimage;
    }

    public String getFirstImage() {
        return firstImage;
    }

    public int getId() {
        return id;
    }

    public String getServerDate() {
        return serverDate;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The lowercase 'r' is part of the accessor names, and the messaging service calls
     * getrequestId and setrequestId as spelled.
     */
    public String getrequestId() {
        return requestId;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setCroppedImage(String croppedImage) {
        this.croppedImage = croppedImage;
    }

    public void setCroppedImageStatus(String croppedImageStatus) {
        this.croppedImageStatus = croppedImageStatus;
    }

    public void setFinalimage(String finalimage) {
        this.finalimage = finalimage;
    }

    public void setFirstImage(String firstImage) {
        this.firstImage = firstImage;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setServerDate(String serverDate) {
        this.serverDate = serverDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setrequestId(String requestId) {
        this.requestId = requestId;
    }

    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_IMAGE + " TEXT,"
                    + COLUMN_FINAL_IMAGE + " TEXT,"
                    + COLUMN_STATUS + " TEXT,"
                    + COLUMN_REQUEST_ID + " TEXT,"
                    + COLUMN_SERVER_DATE + " TEXT,"
                    + COLUMN_CREATED_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP,"
                    + COLUMN_CROPPED_IMAGE + " TEXT,"
                    + COLUMN_CROPPED_IMAGE_UPLOAD_STATUS + " TEXT"
                    + ")";
    /**
     * Returns the DDL. id autoincrements, created_date falls back to SQLite's CURRENT_TIMESTAMP
     * when an insert omits it, and every other column is nullable TEXT.
     */
    public static String getCreateTable() {
        return CREATE_TABLE;
    }
}
