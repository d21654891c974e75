/*
 * Parcelable creator that rebuilds a ResultDataModel through its Parcel constructor and makes
 * typed arrays of it.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import co.lorderix.lorderix.database.model.ResultDataModel;

public class ResultDataModelCreator implements Parcelable.Creator<ResultDataModel> {
    @Override
    public ResultDataModel createFromParcel(Parcel in) {
        return new ResultDataModel(in);
    }

    @Override
    public ResultDataModel[] newArray(int size) {
        return new ResultDataModel[size];
    }
}
