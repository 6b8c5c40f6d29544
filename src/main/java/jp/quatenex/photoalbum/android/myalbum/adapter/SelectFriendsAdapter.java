/*
 * Backs a friend-picker list in which each row shows a friend's nickname and thumbnail with a
 * checkbox. Checking a box or tapping a row adds the friend to a selection list capped at
 * MAX_SHARED_FRIEND_COUNT. Friends arrive in batches through addFriends, which appends to both the
 * displayed list and the master origList. The filter from getFilter matches nicknames against
 * origList and swaps the result in as the displayed list. Row colours and the thumbnail frame
 * follow the checkbox state, each change is logged as a click event, and the Context must be a
 * SelectFriendsActivity because the constructor casts it.
 */
package jp.quatenex.photoalbum.android.myalbum.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.myalbum.activity.SelectFriendsActivity;
import jp.quatenex.photoalbum.android.myalbum.util.MyAlbumConstFields;
import jp.quatenex.photoalbum.android.network.model.Friend;
import jp.quatenex.photoalbum.android.network.util.StringUtils;

public class SelectFriendsAdapter extends ArrayAdapter<Friend> {
    private LayoutInflater inflater;
    /**
     * Rows currently displayed; getView and getCount read this rather than ArrayAdapter's own
     * storage. After any filtering it is a separate instance from origList.
     */
    private ArrayList<Friend> list;
    /**
     * Every friend ever added, unfiltered. It is guarded by the adapter's monitor because the
     * filter reads it on a worker thread.
     */
    private ArrayList<Friend> origList;
    /**
     * Friends currently checked, in the order they were checked. Membership, tested with contains,
     * decides each row's checkbox state.
     */
    private ArrayList<Friend> selectFriendList;
    private int itemLayoutId;
    private SelectFriendsActivity owner;
    /**
     * Thumbnail views that had a download started, so their bitmaps can be released later; getView
     * adds to it and nothing here removes from it.
     */
    public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();

    protected ImageDownloader imageDownloader;

    protected ImageDownloaderListenerImpl downloadListener;

    public SelectFriendsAdapter(Context context, int itemLayoutId, int projectItemLayoutId,
            ArrayList<Friend> selectFriendList, ImageDownloaderListenerImpl downloadListener) {
        super(context, itemLayoutId, projectItemLayoutId);
        this.itemLayoutId = itemLayoutId;
        owner = (SelectFriendsActivity)context;

        inflater = LayoutInflater.from(context);

        list = new ArrayList<Friend>();
        origList = new ArrayList<Friend>();
        this.selectFriendList = new ArrayList<Friend>();
        // The caller's preselection is copied, so later checks and unchecks do not alter the list
        // that was passed in.
        if (selectFriendList != null && selectFriendList.size() > 0) {
            this.selectFriendList.addAll(selectFriendList);
        }

        BeanContainer container = BeanContainerImpl.instance();
        imageDownloader = container.getBean(ImageDownloader.class);

        this.downloadListener = downloadListener;
    }

    /**
     * Appends a batch. Only origList is taken under the lock because only origList is read by the
     * filter thread. Nothing here calls notifyDataSetChanged, so the caller must refresh the view
     * afterwards.
     */
    public void addFriends(ArrayList<Friend> fList) {
        list.addAll(fList);
        synchronized (this) {
            origList.addAll(fList);
        }
    }

    /**
     * Returns the live list, not a copy. selectAll replaces the instance, so a reference taken
     * before selectAll stops reflecting the selection.
     */
    public ArrayList<Friend> getSelectedFriendList() {
        return this.selectFriendList;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : origList.size();
    }

    @Override
    public Friend getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(itemLayoutId, null);
            holder = getUserHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserHolder)convertView.getTag();
        }
        final Friend friend = list.get(position);
        final String userNick = friend.getUserNick();
        String thumbnail = friend.getImagePath();
        final View view = convertView;
        final UserHolder holder1 = holder;
        // Tapping anywhere on the row flips the checkbox based on the friend's current membership.
        // The checkbox listener below does the actual add or remove.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                holder1.checkBox.setChecked(!selectFriendList.contains(friend));
            }
        });

        // A fresh listener is bound on every call so that a recycled row acts on the friend now
        // shown. It must be set before the setChecked at the end of this method, or that call
        // would fire the previous friend's listener.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectFriendList.contains(friend)) {
                        // At the cap the box is unchecked again. That setChecked(false) re-enters
                        // this listener through the else branch, which removes nothing, clears the
                        // row colours and logs an unselect event.
                        if (selectFriendList.size() >= MyAlbumConstFields.MAX_SHARED_FRIEND_COUNT) {
                            owner.showAlertDialog(R.string.alert_over_max_share, false);
                            buttonView.setChecked(false);
                            return;
                        }
                        selectFriendList.add(friend);
                    }
                    view.setBackgroundColor(owner.getResources().getColor(R.color.bright_blue));
                    holder1.thumbnailFrame
                            .setBackgroundResource(R.drawable.npa_profile_frame_selected);

                    EventCollector.click(NstatFactory.getSession(),
                            NstatFactory.newEvent("nab", "selectfriend"));
                } else {
                    if (selectFriendList != null) {
                        selectFriendList.remove(friend);
                    }
                    view.setBackgroundColor(Color.TRANSPARENT);
                    holder1.thumbnailFrame.setBackgroundResource(R.drawable.npa_profile_frame);

                    EventCollector.click(NstatFactory.getSession(),
                            NstatFactory.newEvent("nab", "unselectfriend"));
                }
            }
        });

        holder.id.setText(userNick);
        if (StringUtils.isNotNull(thumbnail)) {
            // Only views given a download are recorded; the default-drawable branch has nothing to
            // release.
            imageViewSet.add(holder.thumbnail);
            imageDownloader.download(ImageProxyURLUtils.makeURL(thumbnail,
                    ImageProxyURLUtils.ThumbnalType.Crop._95x95), holder.thumbnail,
                    downloadListener);
        } else {
            holder.thumbnail.setImageDrawable(owner.getResources().getDrawable(
                    R.drawable.npa_default_profile_4));
        }
        // Setting the state last fires the listener only when it differs from the recycled row's
        // state. For example, a checked row reused for an unselected friend triggers the uncheck
        // branch and resets the colours. When the states are equal, the colours left from the
        // previous bind already match.
        holder.checkBox.setChecked(selectFriendList.contains(friend));

        return convertView;
    }

    private UserHolder getUserHolder(View base) {
        UserHolder holder = new UserHolder();
        holder.thumbnail = (ImageView)base.findViewById(R.id.npa_myalbum_profile_view);
        holder.thumbnailFrame = (TextView)base.findViewById(R.id.npa_myalbum_profile_frame_view);
        holder.id = (TextView)base.findViewById(R.id.npa_myalbum_profile_text);
        holder.checkBox = (CheckBox)base.findViewById(R.id.npa_myalbum_profile_checkbox);
        return holder;
    }

    class UserHolder {
        ImageView thumbnail;

        TextView thumbnailFrame;

        TextView id;

        CheckBox checkBox;
    }

    /**
     * Selecting all copies the currently displayed list, so with an active filter only the
     * matching friends are selected. Either way, a new list instance replaces the selection and
     * the rows are redrawn.
     */
    public void selectAll(boolean selectAll) {

        if (selectAll == true) {
            selectFriendList = new ArrayList<Friend>(list);
        } else {
            selectFriendList = new ArrayList<Friend>();
        }
        SelectFriendsAdapter.this.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {

        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the nickname: the query "Ta"
                // becomes "ta" and matches a nick such as "Kenta".
                String filterSeq = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (filterSeq != null && filterSeq.toString().length() > 0) {
                    ArrayList<Friend> filter = new ArrayList<Friend>();
                    ArrayList<Friend> lItems = new ArrayList<Friend>();
                    // performFiltering runs on a worker thread, so origList is copied under the
                    // same lock addFriends uses and then iterated outside it.
                    synchronized (SelectFriendsAdapter.this) {
                        lItems.addAll(origList);
                    }
                    for (int i = 0, l = lItems.size(); i < l; i++) {
                        Friend m = lItems.get(i);
                        if (m.getUserNick().toLowerCase().contains(filterSeq))
                            filter.add(m);
                    }
                    result.count = filter.size();
                    result.values = filter;
                } else {
                    synchronized (SelectFriendsAdapter.this) {
                        // An empty query publishes a copy of origList: were list and origList the
                        // same instance, addFriends would add each later page twice.
                        result.values = new ArrayList<Friend>(origList);
                        result.count = origList.size();
                    }
                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // publishResults runs on the UI thread. clear() empties ArrayAdapter's own
                // storage, which this adapter never fills, and with the default notify-on-change
                // it triggers the redraw that picks up the new list.
                list = (ArrayList<Friend>)results.values;
                SelectFriendsAdapter.this.clear();
            }
        };
    }

}
