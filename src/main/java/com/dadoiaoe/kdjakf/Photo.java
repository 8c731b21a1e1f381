package com.dadoiaoe.kdjakf;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of one capture or document, carried under the "photos" extra: the image paths, the
 * category label (type), the title (label), the card type, the tree level and the time stamp,
 * which also serves as the document node's id.
 */
public class Photo implements Parcelable {
    private List<String> paths;
    private String type;
    private String label;
    private String cardType;
    private int level;
    private long timestamp;

    public Photo(List<String> paths) {
        this(paths, "", "", "", 0, System.currentTimeMillis());
    }

    public Photo(List<String> paths, String type, String label, String cardType, int level, long timestamp) {
        this.paths = paths;
        this.type = type;
        this.label = label;
        this.cardType = cardType;
        this.level = level;
        this.timestamp = timestamp;
    }

    protected Photo(Parcel in) {
        paths = in.createStringArrayList();
        type = in.readString();
        label = in.readString();
        cardType = in.readString();
        level = in.readInt();
        timestamp = in.readLong();
    }

    public List<String> getPaths() { return paths; }
    public List<String> getImages() { return paths; }
    public void setImages(List<String> images) { this.paths = images; }
    public String getType() { return type; }
    public String getLabel() { return label; }
    public String getTitle() { return label; }
    public void setTitle(String title) { this.label = title; }
    public String getPath() { return label; }
    public String getCardType() { return cardType; }
    public int getLevel() { return level; }
    public long getTimestamp() { return timestamp; }
    public int getId() { return (int) timestamp; }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(paths == null ? new ArrayList<String>() : paths);
        dest.writeString(type);
        dest.writeString(label);
        dest.writeString(cardType);
        dest.writeInt(level);
        dest.writeLong(timestamp);
    }

    @Override
    public int describeContents() { return 0; }

    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) { return new Photo(in); }

        @Override
        public Photo[] newArray(int size) { return new Photo[size]; }
    };
}
