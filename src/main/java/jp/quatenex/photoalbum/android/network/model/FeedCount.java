/*
 * Holds feed and recommendation counters and the sequence values that go with them, and carries
 * them between components as a Parcel. writeToParcel writes a string and then three ints, and the
 * Parcel constructor reads them back in that same order. CREATOR is declared ahead of the fields,
 * which is fine because it is static and creates objects only when it is called.
 */
package jp.quatenex.photoalbum.android.network.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FeedCount implements Parcelable {
/**
 * The anonymous creator uses the raw Parcelable.Creator type and is assigned to a typed field,
 * which is what the unchecked suppression covers; its methods still return FeedCount.
 */
@SuppressWarnings("unchecked")
public static final Parcelable.Creator<FeedCount> CREATOR = new Parcelable.Creator() {

	
	public FeedCount createFromParcel(Parcel in) {
		return new FeedCount(in);
	}

	public FeedCount[] newArray(int size) {
		return new FeedCount[size];
	}
	
	};

	private String lastUserFeedSeq; // 최근변동된 FeedSeq
	private int feedCount; // 관련피드 카운트
	private int lastUserRecommendSeq; // 최근추천피드 FeedSeq
	private int recommendCount; // 추천피드 카운트
	
	
	
	
	public FeedCount() {
		super();
	}


	public String getLastUserFeedSeq() {
		return lastUserFeedSeq;
	}


	public void setLastUserFeedSeq(String lastUserFeedSeq) {
		this.lastUserFeedSeq = lastUserFeedSeq;
	}


	public int getFeedCount() {
		return feedCount;
	}


	public void setFeedCount(int feedCount) {
		this.feedCount = feedCount;
	}


	public int getLastUserRecommendSeq() {
		return lastUserRecommendSeq;
	}


	public void setLastUserRecommendSeq(int lastUserRecommendSeq) {
		this.lastUserRecommendSeq = lastUserRecommendSeq;
	}


	public int getRecommendCount() {
		return recommendCount;
	}


	public void setRecommendCount(int recommendCount) {
		this.recommendCount = recommendCount;
	}


	/**
	 * lastUserFeedSeq is a String while lastUserRecommendSeq is an int, so the first read is
	 * readString and the rest are readInt, mirroring writeToParcel.
	 */
	public FeedCount(Parcel in) {
		this.lastUserFeedSeq = in.readString();
		this.feedCount = in.readInt();
		this.lastUserRecommendSeq = in.readInt();
		this.recommendCount = in.readInt();
	}


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.lastUserFeedSeq);
		dest.writeInt(this.feedCount);
		dest.writeInt(this.lastUserRecommendSeq);
		dest.writeInt(this.recommendCount);
	}


	public static Parcelable.Creator<FeedCount> getCreator() {
		return CREATOR;
	}

	
	
	
	
}
