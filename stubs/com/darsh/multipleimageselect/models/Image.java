// Stands in for MultipleImageSelect's image model: a picture's file path and whether it is
// selected, parcelled into the "images" result.
package com.darsh.multipleimageselect.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds only the path and the selection flag; the library's Image also carries an id and a name,
 * which this one neither has nor parcels.
 */
public class Image implements Parcelable {
    public String path;
    public boolean isSelected;

    public Image(String path) {
        this.path = path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeInt(isSelected ? 1 : 0);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel source) {
            Image image = new Image(source.readString());
            image.isSelected = source.readInt() == 1;
            return image;
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
