/*
 * Represents one classification result for an image request, both as a Parcelable passed between
 * Android components and as a row of the ResultData table. writeToParcel and the Parcel
 * constructor must handle fields in one fixed sequence (label, description, prob, requestId, id,
 * feedbackStatus, location) because a Parcel is read positionally. The table constants and
 * CREATE_TABLE describe the stored form, where feedback_status defaults to 0.
 */
package co.lorderix.lorderix.database.model;

import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ResultDataModelCreator;

public class ResultDataModel implements Parcelable {
    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /**
     * The spelling "descritpion" belongs to the public accessor names; the backing field is
     * description.
     */
    public String getDescritpion() {
        return description;
    }

    public double getProb() {
        return prob;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDescritpion(String descritpion) {
        this.description = descritpion;
    }

    public void setProb(double prob) {
        this.prob = prob;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getFeedbackStatus() {
        return feedbackStatus;
    }

    public void setFeedbackStatus(int feedbackStatus) {
        this.feedbackStatus = feedbackStatus;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A new field must be added at the same
     * position in both methods, or every later value is read from the wrong offset.
     */
    public ResultDataModel(Parcel in) {
        label = in.readString();
        description = in.readString();
        prob = in.readDouble();
        requestId=in.readString();
        id = in.readInt();
        feedbackStatus = in.readInt();
        location = in.readString();
    }

    /**
     * Parcelable requires a public static CREATOR, and here construction is delegated to
     * ResultDataModelCreator.
     */
    public static final Creator<ResultDataModel> CREATOR = new ResultDataModelCreator();

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(label);
        parcel.writeString(description);
        parcel.writeDouble(prob);
        parcel.writeString(requestId);
        parcel.writeInt(id);
        parcel.writeInt(feedbackStatus);
        parcel.writeString(location);
    }

    public static final String TABLE_NAME = "ResultData";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_PROB = "prob";
    public static final String COLUMN_REQUEST_ID = "requestId";
    public static final String COLUMN_FEEDBACK = "feedback_status";
    public static final String COLUMN_LOCATION = "location";


    public int id;
    public String label;
    public String description;
    public double prob;
    public String requestId;
    public int feedbackStatus;
    public String location;

    public ResultDataModel() {
    }

    /**
     * The parameter order (id, requestId, location, label, ...) differs from both the parcel order
     * and the column order, so match arguments by name.
     */
    public ResultDataModel(int id, String requestId, String location, String label, String description, double prob, int feedbackStatus) {
        this.id = id;
        this.requestId = requestId;
        this.label = label;
        this.description = description;
        this.prob = prob;
        this.feedbackStatus=feedbackStatus;
        this.location=location;
    }


    // Create table SQL query
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_LOCATION + " TEXT,"
                    + COLUMN_LABEL + " TEXT,"
                    + COLUMN_DESCRIPTION + " TEXT,"
                    + COLUMN_PROB + " DOUBLE,"
                    + COLUMN_REQUEST_ID + " TEXT,"
                    + COLUMN_FEEDBACK + " INTEGER DEFAULT 0"
                    + ")";
    /**
     * prob is stored as DOUBLE and feedback_status as INTEGER defaulting to 0, so a row inserted
     * without feedback reads back 0.
     */
    public static String getCreateTable() {
        return CREATE_TABLE;
    }
}
