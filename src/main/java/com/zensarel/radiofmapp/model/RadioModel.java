/*
 * A playable station or podcast episode: name, tags, artwork, a stream or file path and an
 * optional local media path, plus favourite, uploaded and podcast flags. It is Parcelable, and
 * Serializable through its base class. The path decides how it is treated. A path with an http or
 * https scheme is online. Any other non-null path, or a non-empty media path, counts as offline.
 * Only podcast episodes with a web path can be downloaded. Equality and hashing use id and path
 * together.
 */
package com.zensarel.radiofmapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.zensarel.radiofmapp.ypylibs.music.model.YPYMusicModel;

import java.util.Objects;

public class RadioModel extends YPYMusicModel implements Parcelable {

    private String name;
    private String tags;
    private String metaData;
    private String artWork;
    private String path;
    private String mediaPath;
    private boolean isFavorite;
    private boolean isUploaded;
    private boolean isPodCast;

    public RadioModel() {
    }

    public RadioModel(boolean isAds) {
        super(isAds);
    }

    /**
     * Must mirror writeToParcel field for field, starting with the inherited id, ads flag and
     * duration. A mismatch corrupts every field read after it.
     */
    protected RadioModel(Parcel in) {
        id = in.readLong();
        isShowAds = in.readByte() != 0;
        duration = in.readLong();
        name = in.readString();
        tags = in.readString();
        metaData = in.readString();
        artWork = in.readString();
        path = in.readString();
        mediaPath = in.readString();
        isFavorite = in.readByte() != 0;
        isUploaded = in.readByte() != 0;
        isPodCast = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeByte((byte) (isShowAds ? 1 : 0));
        dest.writeLong(duration);
        dest.writeString(name);
        dest.writeString(tags);
        dest.writeString(metaData);
        dest.writeString(artWork);
        dest.writeString(path);
        dest.writeString(mediaPath);
        dest.writeByte((byte) (isFavorite ? 1 : 0));
        dest.writeByte((byte) (isUploaded ? 1 : 0));
        dest.writeByte((byte) (isPodCast ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RadioModel> CREATOR = new Creator<RadioModel>() {
        @Override
        public RadioModel createFromParcel(Parcel in) {
            return new RadioModel(in);
        }

        @Override
        public RadioModel[] newArray(int size) {
            return new RadioModel[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public String getArtWork() {
        return artWork;
    }

    public void setArtWork(String artWork) {
        this.artWork = artWork;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public boolean isUploaded() {
        return isUploaded;
    }

    public void setUploaded(boolean uploaded) {
        isUploaded = uploaded;
    }

    public boolean isPodCast() {
        return isPodCast;
    }

    public void setPodCast(boolean podCast) {
        isPodCast = podCast;
    }

    private boolean isWebPath() {
        return path != null && (path.regionMatches(true, 0, "http://", 0, 7) || path.regionMatches(true, 0, "https://", 0, 8));
    }

    @Override
    public boolean isOfflineModel() {
        // True when a local media file is set, or when the path exists and lacks a web scheme.
        // With a null path and no media path it returns false.
        return isOfflineFile() || path != null && !isWebPath();
    }

    public boolean isOfflineFile() {
        // An empty string counts as no file, the same as null.
        return mediaPath != null && !mediaPath.isEmpty();
    }

    public boolean canDownload() {
        return isPodCast && isWebPath();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RadioModel)) return false;
        RadioModel other = (RadioModel) o;
        // Equal only when both id and path match, so the same id with a different path is a
        // different model. hashCode uses the same two fields, so equal models hash alike.
        return id == other.id && Objects.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, path);
    }
}
