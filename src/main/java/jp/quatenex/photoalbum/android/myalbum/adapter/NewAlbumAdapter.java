/*
 * Shows the friends chosen to share a new album as a grid of four cells per row, with the first
 * cell always an add button. friends holds a placeholder Friend at index 0 followed by the chosen
 * friends. initList resets it to just that placeholder, and addCheckedUsers refills it from a
 * given list. Tapping cell 0 starts SelectFriendsActivity with the current list. The delete icon
 * of any other cell reports its position through OnGridItemClickListener. getCheckedFriendHashList
 * joins the friends' hashes into one string.
 */
package jp.quatenex.photoalbum.android.myalbum.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.adapter.BaseGridListAdapter;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.nstate.NstateKeys;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.myalbum.activity.SelectFriendsActivity;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

public class NewAlbumAdapter extends BaseGridListAdapter implements NstateKeys {

    /**
     * Cells per grid row; matches the four ids in ITEM_LAYOUT_IDS that getUserHolder reads.
     */
    private static final int NUM_ROWS = 4;

    class UserHolder extends GridViewHolder {
        ImageView thumbnail;
        ImageView deleteShareBtn;
        TextView id;
    }

    private static final int[] ITEM_LAYOUT_IDS = { R.id.gridview_item_layout_0, R.id.gridview_item_layout_1,
            R.id.gridview_item_layout_2, R.id.gridview_item_layout_3 };

    public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();

    private ArrayList<Friend> friends;
    private Context owner;
    private int itemLayoutId;
    private LayoutInflater inflater;

    protected ImageDownloader imageDownloader;
    protected ImageDownloaderListenerImpl downloadListener;

    private OnGridItemClickListener onGridItemClickListener;

    /**
     * Shared by every delete icon; the position comes from the tag set in bindHolder, so each icon
     * reports the cell it was last bound to.
     */
    private View.OnClickListener onDeleteShareButtonClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();

            if (onGridItemClickListener != null) {
                onGridItemClickListener.onDeleteIconClick(v, position);
            }
        }
    };

    /**
     * owner must be an Activity, because the add cell casts it to start SelectFriendsActivity;
     * itemLayoutId is the row layout that newView inflates.
     */
    public NewAlbumAdapter(Context context, int selectFriendLayoutId, ImageDownloaderListenerImpl downloadListener) {
        this.owner = context;
        this.itemLayoutId = selectFriendLayoutId;
        initList();
        inflater = LayoutInflater.from(owner);

        BeanContainer container = BeanContainerImpl.instance();
        imageDownloader = container.getBean(ImageDownloader.class);

        this.downloadListener = downloadListener;
        setNumRows(NUM_ROWS);
    }

    /**
     * Index 0 is a blank Friend that stands for the add button; every list rebuild starts from it.
     */
    private void initList() {
        friends = new ArrayList<Friend>();
        friends.add(new Friend());
    }

    /**
     * Rebuilds from the placeholder, so friends missing from checkedUsers are dropped; duplicates
     * are skipped by List.contains, which uses Friend's equals, and an addfriend click event is
     * logged on each call.
     */
    public void addCheckedUsers(ArrayList<Friend> checkedUsers) {
        initList();
        Iterator<Friend> iterator = checkedUsers.iterator();
        // nstat - 친구 추가시
        EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "addfriend"));
        while (iterator.hasNext()) {
            Friend info = iterator.next();
            if (!friends.contains(info))
                friends.add(info);
        }
        notifyDataSetChanged();
    }

    /**
     * Position 0, the add cell, and positions past the end are ignored; the grid is not notified
     * here.
     */
    public void removeUser(int position) {
        if (position != 0)
            if (friends != null && friends.size() > position) {
                friends.remove(position);
            }
    }

    /**
     * friends always holds at least the placeholder after construction, so this returns at least
     * 1.
     */
    @Override
    public int getItemCount() {
        return (friends != null && friends.size() > 0) ? friends.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View newView(Context context, ViewGroup parent) {

        // Inflates the row layout with no parent and attaches the per-cell holders as its tag.
        View view = inflater.inflate(itemLayoutId, null);
        UserHolder[] holders = getUserHolder(view);
        view.setTag(holders);
        return view;
    }

    @Override
    public void bindHolder(final int position, GridViewHolder gridViewHolder) {
        UserHolder holder = (UserHolder) gridViewHolder;

        Friend friend = friends.get(position);
        String userNick = friend.getUserNick();
        String thumbnail = friend.getImagePath();
        holder.id.setText(userNick);
        // Cell 0 is the add button: fixed icon, no delete icon, and a click that opens the friend
        // picker.
        if (position == 0) {
            holder.thumbnail.setImageDrawable(owner.getResources().getDrawable(R.drawable.npa_profile_add));
            holder.deleteShareBtn.setVisibility(View.INVISIBLE);
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 친구 추가하는 액티비티를 수행
                    Intent intent = new Intent(owner, SelectFriendsActivity.class);
                    // Sends the list, placeholder included, under CheckedUsers; the result returns
                    // to the Activity with request code 0.
                    intent.putParcelableArrayListExtra("CheckedUsers", friends);
                    ((Activity) owner).startActivityForResult(intent, 0);

                    // nstat - 친구 검색 버튼
                    EventCollector.click(NstatFactory.getSession(), NstatFactory.newEvent("nab", "search"));
                }
            });
        } else {

            // Friends with a thumbnail path get a 120x120 proxied download and are tracked in
            // imageViewSet; the others show the default profile image.
            if (StringUtils.isNotNull(thumbnail)) {
                imageViewSet.add(holder.thumbnail);
                imageDownloader.download(
                        ImageProxyURLUtils.makeURL(thumbnail,
                                ImageProxyURLUtils.ThumbnalType.Crop._120x120), holder.thumbnail,
                        downloadListener);
            } else
                holder.thumbnail.setImageDrawable(owner.getResources().getDrawable(R.drawable.npa_default_profile_5));

            // The tag tells the shared delete listener the position; clearing the thumbnail
            // listener removes any listener that a recycled cell still carries from position 0.
            holder.deleteShareBtn.setVisibility(View.VISIBLE);
            holder.deleteShareBtn.setTag(position);
            holder.thumbnail.setOnClickListener(null);
            holder.deleteShareBtn.setOnClickListener(onDeleteShareButtonClick);

        }
    }

    /**
     * Appends each hash that passes StringUtils.isNotNull followed by '|', so hashes a and b give
     * a|b| with a trailing separator, and no hashes give an empty string.
     */
    public String getCheckedFriendHashList() {

        StringBuffer result = new StringBuffer("");
        for (Friend hash : friends) {
            if (StringUtils.isNotNull(hash.getUserHash())) {
                result.append(hash.getUserHash() + "|");
            }
        }
        return result.toString();
    }

    /**
     * Builds one holder per cell from ITEM_LAYOUT_IDS, so getNumRows() must stay at most four.
     */
    private UserHolder[] getUserHolder(View base) {
        UserHolder[] holders = new UserHolder[getNumRows()];
        for (int i = 0; i < getNumRows(); i++) {
            holders[i] = new UserHolder();
            holders[i].layout = (RelativeLayout) base.findViewById(ITEM_LAYOUT_IDS[i]);
            holders[i].thumbnail = (ImageView) holders[i].layout.findViewById(R.id.npa_myalbum_profile_view);
            holders[i].deleteShareBtn = (ImageView) holders[i].layout.findViewById(R.id.npa_myalbum_profile_delete_view);
            holders[i].id = (TextView) holders[i].layout.findViewById(R.id.npa_myalbum_profile_textview);
        }

        return holders;
    }

    public void setOnCustomGridItemClickListener(OnGridItemClickListener onCustomGridItemClickListener) {
        this.onGridItemClickListener = onCustomGridItemClickListener;
    }

    /**
     * onDeleteIconClick receives the position read from the delete icon's tag.
     */
    public interface OnGridItemClickListener {
        void onItemClick(View view, int rowPosition);

        void onDeleteIconClick(View v, int rowPosition);
    }

}
