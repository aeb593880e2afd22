/*
 * Carries a pending download's link, file name, MIME type and target folder between screens as a
 * Parcelable.
 */
package com.qihoo.browser.browser.download;

import android.os.Parcel;
import android.os.Parcelable;

/** A download about to start (link, file name, folder), handed between the edit and picker screens. */
public class DownloadRequest implements Parcelable {
    public String url;
    public String fileName;
    public String mimeType;
    public String dir;

    public DownloadRequest(String url, String fileName, String mimeType) {
        this.url = url;
        this.fileName = fileName;
        this.mimeType = mimeType;
    }

    /**
     * Fields are read in the exact order writeToParcel writes them; changing one side without the
     * other mixes up the strings.
     */
    protected DownloadRequest(Parcel in) {
        url = in.readString();
        fileName = in.readString();
        mimeType = in.readString();
        // The public constructor never sets dir, so it arrives null unless it was assigned before
        // parceling.
        dir = in.readString();
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(fileName);
        dest.writeString(mimeType);
        dest.writeString(dir);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DownloadRequest> CREATOR = new Creator<DownloadRequest>() {
        @Override
        public DownloadRequest createFromParcel(Parcel in) {
            return new DownloadRequest(in);
        }

        @Override
        public DownloadRequest[] newArray(int size) {
            return new DownloadRequest[size];
        }
    };
}
