/*
 * Response holding the announcement list and a count of new announcements kept as a string, and
 * parcelable so it can be handed between Android components.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class DDAnnouncementsResponse extends DDBaseResponseBean implements Parcelable {


    public String newNewsCount;

    public ArrayList<DDAnnouncementBean> data;

    public static final Creator<DDAnnouncementsResponse> CREATOR = new Creator<DDAnnouncementsResponse>() {
        @Override
        public DDAnnouncementsResponse createFromParcel(Parcel in) {
            return new DDAnnouncementsResponse(in);
        }

        @Override
        public DDAnnouncementsResponse[] newArray(int size) {
            return new DDAnnouncementsResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newNewsCount);
        // writeList tags each element with its class, so readArrayList below needs the bean's
        // class loader to rebuild the elements.
        dest.writeList(data);
    }

    protected DDAnnouncementsResponse(Parcel in) {
        newNewsCount = in.readString();
        data = in.readArrayList(DDAnnouncementBean.class.getClassLoader());
    }
}
