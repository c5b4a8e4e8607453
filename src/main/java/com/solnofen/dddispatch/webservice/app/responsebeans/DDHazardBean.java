/*
 * Holds one hazard entry of four Strings and flattens them into a Parcel in a fixed order. The
 * protected constructor reads them back in that same order, and CREATOR gives Android the entry
 * point to rebuild the object.
 */
package com.solnofen.dddispatch.webservice.app.responsebeans;

import android.os.Parcel;
import android.os.Parcelable;

public class DDHazardBean implements Parcelable {
	public String addedat;
	public String plan;
	public String hazard;
	public String hazardanalid;

	/**
	 * Getters cover three of the fields. hazardanalid has no getter but is still parcelled, so it
	 * is reachable only as a public field.
	 */
	public String getHazard(){ return hazard;}
	public String getPlan(){return plan;	}
	public String getAddedAt(){return addedat;	}

	public DDHazardBean() {
	}

	@Override public int describeContents() {return 0;	}
	@Override public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.addedat);
		dest.writeString(this.plan);
		dest.writeString(this.hazard);
		dest.writeString(this.hazardanalid);
	}
	protected DDHazardBean(Parcel in) {
		this.addedat = in.readString();
		this.plan = in.readString();
		this.hazard = in.readString();
		this.hazardanalid = in.readString();
	}
	public static final Parcelable.Creator<DDHazardBean> CREATOR = new Parcelable.Creator<DDHazardBean>() {
		@Override public DDHazardBean createFromParcel(Parcel source) {	return new DDHazardBean(source);	}
		@Override
		public DDHazardBean[] newArray(int size) {
			return new DDHazardBean[size];
		}
	};
}
