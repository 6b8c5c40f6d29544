package jp.quatenex.android.common.image;

import android.widget.ImageView;

/**
 * 리스트를 스크롤하며 화면에 보이는 이미지를 백그라운드로 가져오는 기능을 수행함. 즉 getView() 상에서 화면에 보이는 객체에 대해 download() 를 호출하면 됨.
 * 
 */
public interface ImageDownloader {
	/**
	 * 이미지를 다운로드 받아서 설정함.
	 */
	public void download(String imageUrl, ImageView imageView);
	
	public void download(String imageUrl, ImageView imageView,
			OnLoadCompletedListener onLoadCompleteListener);

	/**
	 * 현재 실행 중인 task를 모두 cancel 한다. 
	 */
	public void clearTasks();

	public void suspendTaskHandling();
	
	public void resumeTaskHandling();

	/**
	 * cancelDownload - 주어진 imageView에 해당하는 비동기 download를 중단한다. 
	 */
	void cancelDownload(ImageView imageView);

	/**
	 * 이미지 다운로드가 예약되기 전에 호출되는 이벤트 리스너.
	 */
    interface OnPreReservedListener {
        public void onPreReserved(ImageView imageView, String imageUrl);
    }
    
    /**
	 * ImageDownloader가 이미지 다운로드를 시작할 때 호출하는 이벤트 리스너.
	 * 
	 * 따라서, 이 리스너 호출 시점에서는 아직 ImageView에 이미지가 설정되기 전이다.
	 */
    interface OnPreExecuteListener {
        public void onPreExecute(ImageView imageView);
    }
    
    /**
	 * 이미지 로드가 완료되었을 때 호출되는 리스너.
	 * 즉 ImageView에 보여질 이미지가 SafeBitmap으로 매핑된 정보를 알아야 하는 리스너.
	 */
	public interface OnLoadCompletedListener {
		public void onLoadCompleted(ImageView imageView, boolean success,
				SafeBitmap bitmap);
	}
	
	/**
	 * One object that receives both reservation and completion events.
	 */
	public void setOnLoadListener(OnLoadListener onLoadListener);
    public void setOnLoadCompletedListener(OnLoadCompletedListener onLoadCompleteListener);
    public void setOnPreExecuteListener(OnPreExecuteListener onPreExecuteListener);
    public void setOnPreReservedListener(OnPreReservedListener onPreReservedListener);
    
	
	
	/**
	 * OnLoadCompletedListener와 OnPreReservedListener를 함께 구현하는 리스너
	 */
	public interface OnLoadListener extends OnLoadCompletedListener, OnPreReservedListener
	{
	}
	
}
