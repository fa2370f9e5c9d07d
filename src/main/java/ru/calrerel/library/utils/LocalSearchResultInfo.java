/*
 * Parcelable carrier for a search hit inside one collection: the context string, the matched
 * word's index and a total context count. It is written as wordIndex, allContextCount, context and
 * read back in that same order by the Parcel constructor, with CREATOR rebuilding it.
 */
package ru.calrerel.library.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalSearchResultInfo implements Parcelable {
    private int wordIndex;
    private int allContextCount;
    private String context;

    public String getContext() {
        return context;
    }

    /**
     * The order here must mirror writeToParcel: int, int, then string.
     */
    protected LocalSearchResultInfo(Parcel in) {
        wordIndex = in.readInt();
        allContextCount = in.readInt();
        context = in.readString();
    }

    /**
     * The argument order differs from the field and parcel order: context first, then
     * allContextCount, then wordIndex.
     */
    public LocalSearchResultInfo(String context, int allContextCount, int wordIndex) {
        this.wordIndex = wordIndex;
        this.allContextCount = allContextCount;
        this.context = context;
    }

    public static final Creator<LocalSearchResultInfo> CREATOR = new Creator<LocalSearchResultInfo>() {
        @Override
        public LocalSearchResultInfo createFromParcel(Parcel in) {
            return new LocalSearchResultInfo(in);
        }

        @Override
        public LocalSearchResultInfo[] newArray(int size) {
            return new LocalSearchResultInfo[size];
        }
    };

    public int getWordIndex() {
        return wordIndex;
    }

    public int getAllContextCount() {
        return allContextCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(wordIndex);
        parcel.writeInt(allContextCount);
        parcel.writeString(context);
    }
}
