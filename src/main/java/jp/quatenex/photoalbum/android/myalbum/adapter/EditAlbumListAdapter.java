/*
 * Supplies rows for a list of albums; each row shows a drag icon, a 140x140 proxied thumbnail and
 * the album name. Albums are kept in albumList. Every list passed to setData or appendData first
 * has its thumbnail URLs queued with the background downloader before it joins or replaces
 * albumList. reorderList moves one album to a new index. getView downloads each visible row's
 * thumbnail into its image view and records the view in imageViewSet.
 */
package jp.quatenex.photoalbum.android.myalbum.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import jp.quatenex.android.common.container.BeanContainer;
import jp.quatenex.android.common.container.BeanContainerImpl;
import jp.quatenex.android.common.image.BackgroundImageDownloader;
import jp.quatenex.android.common.image.ImageDownloader;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.helper.ImageDownloaderListenerImpl;
import jp.quatenex.photoalbum.android.common.util.ImageProxyURLUtils;
import jp.quatenex.photoalbum.android.network.model.Album;

public class EditAlbumListAdapter extends BaseAdapter {

	/**
	 * Row views cached in the row's tag so that recycled rows skip the findViewById lookups.
	 */
	class ViewHolder {
		ImageView draggerView;
		ImageView photoView;
		TextView albumNameView;
	}
	/**
	 * Album order shown by the list; setData replaces this reference with the caller's list
	 * instead of copying it.
	 */
	private LinkedList<Album> albumList = new LinkedList<Album>();
    public HashSet<ImageView> imageViewSet = new HashSet<ImageView>();
	
	private ImageDownloader imageDownloader;
	private ImageDownloaderListenerImpl downloadListener;
    private BackgroundImageDownloader backgroundImageDownloader;
	
	/**
	 * initImageDownloader must run first, because setData queues downloads through
	 * backgroundImageDownloader.
	 */
	public EditAlbumListAdapter(final Context context, final LinkedList<Album> dataList) {
		initImageDownloader(context);
		setData(dataList);
	}
	
	public EditAlbumListAdapter(final Context context) {
        this(context, new LinkedList<Album>());
    }
	
	public void setData(LinkedList<Album> dataList) {
        reserveDownloadBackground(dataList);
        albumList = dataList;
    }
	
	public LinkedList<Album> getData() {
        return albumList;
    }

	public void appendData(List<Album> albumList) {
        reserveDownloadBackground(albumList);
        this.albumList.addAll(albumList);
    }

	/**
	 * Removes at from, then inserts at to in the shortened list; with [A, B, C], reorderList(0, 2)
	 * gives [B, C, A]. The same list object is returned.
	 */
	public LinkedList<Album> reorderList(int from, int to) {
        Album item = albumList.remove(from);
        albumList.add(to, item);
        return albumList;
    }
	
    public int getCount() {
        return albumList.size();
    }

    public Object getItem(int position) {
        return albumList.get(position);
    }

    /**
     * The position doubles as the id, so ids change when reorderList moves items.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	final ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.npa_edit_album_list_item, null);
            holder = new ViewHolder();
            holder.draggerView = (ImageView) convertView.findViewById(R.id.npa_edit_album_list_dragger);
            holder.photoView = (ImageView) convertView.findViewById(R.id.npa_edit_album_list_photo);
            holder.albumNameView = (TextView) convertView.findViewById(R.id.npa_edit_album_list_album_name);
            convertView.setTag(holder);
        }

        // Uses the same proxy URL form as reserveDownloadBackground, so the row requests the URL
        // already queued for it.
        String imagePath = getProxyImageUrl(albumList.get(position).getImagePath());

        imageDownloader.download(imagePath, holder.photoView, downloadListener);
        imageViewSet.add(holder.photoView);
        holder.albumNameView.setText(albumList.get(position).getAlbumName());
        holder.draggerView.setImageResource(R.drawable.npa_edit_icon);
        return convertView;
    }
    
	/**
	 * Fetches the shared downloader, download listener and background downloader from the bean
	 * container.
	 */
	private void initImageDownloader(final Context context) {
        BeanContainer container = BeanContainerImpl.instance();
        imageDownloader = container.getBean(ImageDownloader.class);
        downloadListener = container.getBean(ImageDownloaderListenerImpl.class);
        backgroundImageDownloader = container.getBean(BackgroundImageDownloader.class);
    }

    private void reserveDownloadBackground(List<Album> albumList) {
        for (Album album : albumList) {
            String url = getProxyImageUrl(album.getImagePath());
            backgroundImageDownloader.reserveDownload(url);
        }
    }
    
    /**
     * Builds a 140x140 crop URL through the image proxy; both queued and on-screen downloads use
     * it, so their URLs match.
     */
    private String getProxyImageUrl(String rawPath) {
        return ImageProxyURLUtils.makeURL(rawPath, ImageProxyURLUtils.ThumbnalType.Crop._140x140);
    }


}
