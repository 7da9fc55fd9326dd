package com.calrerel.model.sort;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One book category (JSON sortid, name, image). sortid 0 with the name "热推人气" or another name
 * stands for the city page's two "more" lists. Parcelable for the "sortModel" extra.
 */
public class SortModel implements Parcelable {

    private int sortid;
    private String name;
    private String image;

    public SortModel() {
    }

    protected SortModel(Parcel in) {
        sortid = in.readInt();
        name = in.readString();
        image = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sortid);
        dest.writeString(name);
        dest.writeString(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SortModel> CREATOR = new Creator<SortModel>() {
        @Override
        public SortModel createFromParcel(Parcel in) {
            return new SortModel(in);
        }

        @Override
        public SortModel[] newArray(int size) {
            return new SortModel[size];
        }
    };

    public int getSortid() {
        return sortid;
    }

    public void setSortid(int sortid) {
        this.sortid = sortid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }
}
