/*
 * Shows recommended users like the friend array adapter, then colors each row's background by its
 * recommendation sequence.
 */
package jp.quatenex.photoalbum.android.friends.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import jp.quatenex.photoalbum.android.friends.activity.FindFriendsActivity;
import jp.quatenex.photoalbum.android.network.model.Recommend;

/**
 * Adapter for recommended friends; newer recommendations get a colored background.
 */
public class RecommendArrayAdapter extends FriendArrayAdapter<Recommend> {
	/**
	 * ARGB color int passed to setBackgroundColor for rows counted as new.
	 */
	private int newRecommendBgColor = -1055;
	
    public RecommendArrayAdapter(Context context, int resource, int textViewResourceId, int headerResID, boolean flg, int tabType){
        super(context, resource, textViewResourceId, headerResID, flg, tabType);
    }
    
	/**
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        // White when no threshold is set (-1), when the item's sequence is below
        // FindFriendsActivity's threshold, or while data is initializing; otherwise the tint. With
        // threshold 10, sequence 12 is tinted and 8 is white. Both branches set a color so a
        // recycled row drops an earlier tint.
        if(FindFriendsActivity.getMinRecommendSeqForColoredBg() == -1l
        		|| getItem(position).getUserRecommendSeq() < FindFriendsActivity.getMinRecommendSeqForColoredBg()
        		|| FindFriendsActivity.isNowDataInitializing()){
    		v.setBackgroundColor(Color.WHITE);
        }else{
        	v.setBackgroundColor(newRecommendBgColor);
        }
		return v;
	}
}
