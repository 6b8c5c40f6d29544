/*
 * Plain holder for an update count and an update time string; unlike the similar update classes it
 * does not implement Parcelable.
 */
package jp.quatenex.photoalbum.android.network.model;

public class PhotoDel {

	private int updateCount;
	private String updateDttm;

	public PhotoDel() {
		super();
	}

	
	
	public int getUpdateCount() {
		return updateCount;
	}

	public void setUpdateCount(int updateCount) {
		this.updateCount = updateCount;
	}

	public String getUpdateDttm() {
		return updateDttm;
	}

	public void setUpdateDttm(String updateDttm) {
		this.updateDttm = updateDttm;
	}

	

};
