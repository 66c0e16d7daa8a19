/*
 * Describes a podcast by name, author, artwork and feed URL, and can be passed between Android
 * components as a Parcelable. The inherited id and ads flag are written first, then the four
 * strings. The Parcel constructor reads them back in that same order.
 */
package com.zensarel.radiofmapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zensarel.radiofmapp.ypylibs.model.AbstractModel;

public class PodCastModel extends AbstractModel implements Parcelable {

    private String name;
    private String author;
    private String artWork;
    private String feedUrl;

    public PodCastModel() {
    }

    public PodCastModel(boolean isAds) {
        super(isAds);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same spot in both methods, or every later value shifts into the wrong field.
     */
    protected PodCastModel(Parcel in) {
        id = in.readLong();
        isShowAds = in.readByte() != 0;
        name = in.readString();
        author = in.readString();
        artWork = in.readString();
        feedUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        // The flag travels as one byte, 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte((byte) (isShowAds ? 1 : 0));
        dest.writeString(name);
        dest.writeString(author);
        dest.writeString(artWork);
        dest.writeString(feedUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PodCastModel> CREATOR = new Creator<PodCastModel>() {
        @Override
        public PodCastModel createFromParcel(Parcel in) {
            return new PodCastModel(in);
        }

        @Override
        public PodCastModel[] newArray(int size) {
            return new PodCastModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getArtWork() {
        return artWork;
    }

    public void setArtWork(String artWork) {
        this.artWork = artWork;
    }

    public String getFeedUrl() {
        return feedUrl;
    }

    public void setFeedUrl(String feedUrl) {
        this.feedUrl = feedUrl;
    }
}
