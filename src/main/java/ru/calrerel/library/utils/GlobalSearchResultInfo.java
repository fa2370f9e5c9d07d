/*
 * Parcelable carrier for one search hit, a context string and a word index, so it can pass through
 * Intents or Bundles. writeToParcel writes context and then wordIndex, and the Parcel constructor
 * reads them back in that order; CREATOR is what Android calls to rebuild single instances and
 * arrays.
 */
package ru.calrerel.library.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class GlobalSearchResultInfo implements Parcelable {
    private String context;
    private int wordIndex;

    /**
     * Reads must follow writeToParcel's order exactly; swapping them misreads the parcel.
     */
    protected GlobalSearchResultInfo(Parcel in) {
        context = in.readString();
        wordIndex = in.readInt();
    }

    public GlobalSearchResultInfo(String context, int wordIndex) {
        this.context = context;
        this.wordIndex = wordIndex;
    }

    public String getContext() {
        return context;
    }

    public int getWordIndex() {
        return wordIndex;
    }

    public static final Creator<GlobalSearchResultInfo> CREATOR = new Creator<GlobalSearchResultInfo>() {
        @Override
        public GlobalSearchResultInfo createFromParcel(Parcel in) {
            return new GlobalSearchResultInfo(in);
        }

        @Override
        public GlobalSearchResultInfo[] newArray(int size) {
            return new GlobalSearchResultInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(context);
        parcel.writeInt(wordIndex);
    }
}
