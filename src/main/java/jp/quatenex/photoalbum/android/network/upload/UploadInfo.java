/*
 * Progress record of completed count, total count and status. The completed and total methods set
 * status to COMPLETE themselves when the counts become equal; other status changes come only
 * through update.
 */
package jp.quatenex.photoalbum.android.network.upload;

public class UploadInfo {

    private int completedItemCount;

    private int totalItemCount;

    private UploadStatus status;


    /**
     * Starts as READY with both counts at 0.
     */
    UploadInfo() {
        status = UploadStatus.READY;
    }

    UploadInfo(UploadStatus status) {
        this.status = status;
    }

    UploadInfo(int completedItemCount, int totalItemCount) {
        this();
        this.completedItemCount = completedItemCount;
        this.totalItemCount = totalItemCount;
    }

    UploadInfo(UploadInfo info) {
        completedItemCount = info.completedItemCount;
        totalItemCount = info.totalItemCount;
        status = info.status;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(100);
        sb.append(UploadInfo.class.getSimpleName());
        sb.append("{completedItemCount=").append(completedItemCount);
        sb.append(", totalItemCount=").append(totalItemCount);
        sb.append(", status=").append(status);
        sb.append('}');
        return sb.toString();
    }

    UploadInfo cloneThis() {
        return new UploadInfo(this);
    }

    /**
     * With 2 of 3 done, adding 1 makes 3 == 3 and sets COMPLETE. If the counts pass each other
     * without being equal, the status stays unchanged.
     */
    void addToCompletedItemCount(int addCount) {
        completedItemCount += addCount;
        if (completedItemCount == totalItemCount) {
            status = UploadStatus.COMPLETE;
        }
    }

    void addTotalItemCount(int add) {
        totalItemCount += add;
    }

    void increaseCompletedItemCount() {
        addToCompletedItemCount(1);
    }

    /**
     * Lowers both counts by the same amount, keeping their difference, and never changes the
     * status.
     */
    void minusCompletedItemCount(int minusCount) {
        completedItemCount -= minusCount;
        totalItemCount -= minusCount;
    }

    /**
     * With 2 completed of 3, removing 1 gives 2 == 2, so the status becomes COMPLETE even though
     * nothing new finished.
     */
    void minusTotalItemCount(int minusCount) {
        totalItemCount -= minusCount;
        if (completedItemCount == totalItemCount) {
            status = UploadStatus.COMPLETE;
        }
    }

    void update(UploadStatus status) {
        this.status = status;
    }

    /**
     * Overwrites all three fields without the equality check, so the caller decides the status.
     */
    void update(int completedItemCount, int totalItemCount, UploadStatus status) {
        this.completedItemCount = completedItemCount;
        this.totalItemCount = totalItemCount;
        this.status = status;
    }

    public int getCompletedItemCount() {
        return completedItemCount;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public UploadStatus getStatus() {
        return status;
    }

}
