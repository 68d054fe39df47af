package com.dravalin.vbookz_pdf.ui.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One search hit: the text around it, its zero-based page, the index of its first character on
 * that page and the length of the searched text. Parcelable so SearchDialog can save its results.
 */
public class SearchResult implements Parcelable {

    public String searchText;
    public int page;
    public int posFirstChar;
    public int textlen;

    public SearchResult(String searchText, int page, int posFirstChar, int textlen) {
        this.searchText = searchText;
        this.page = page;
        this.posFirstChar = posFirstChar;
        this.textlen = textlen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(searchText);
        dest.writeInt(page);
        dest.writeInt(posFirstChar);
        dest.writeInt(textlen);
    }

    public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in.readString(), in.readInt(), in.readInt(), in.readInt());
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };
}
