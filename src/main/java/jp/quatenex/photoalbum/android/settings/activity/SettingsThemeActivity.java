/*
 * Lets the user pick a theme from a horizontal pager of preview images, with one page and one
 * indicator dot per NpaTheme value. onCreate reads the stored index from ConfigUtil before
 * building views, because updateUI moves the pager to that index and marks it selected. Tapping
 * the centred page stores the choice immediately, and a finished scroll brightens the centred
 * preview, dims its neighbours and highlights the matching dot. On back, if the choice differs
 * from the one at start, the main tab screen is relaunched on its settings tab.
 */
package jp.quatenex.photoalbum.android.settings.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.quatenex.android.commons.nstat.EventCollector;
import jp.quatenex.android.commons.nstat.NstatFactory;
import jp.quatenex.photoalbum.android.BaseActivity;
import jp.quatenex.photoalbum.android.MainTabActivity;
import jp.quatenex.photoalbum.android.R;
import jp.quatenex.photoalbum.android.common.util.ActivityUtils;
import jp.quatenex.photoalbum.android.common.widget.HorizontalPager;
import jp.quatenex.photoalbum.android.settings.theme.NpaTheme;
import jp.quatenex.photoalbum.android.settings.util.ConfigUtil;

/**
 *
 * 테마 설정 페이지
 */
public class SettingsThemeActivity extends BaseActivity {

	/**
	 * Alpha for off-centre previews; ALPHA_FULL is used for the centred page.
	 */
	private static final int ALPHA_HALF = 127;
	private static final int ALPHA_FULL = 255;
	
	/**
	 * Index read at start; it is compared with selectedIndex on back to decide whether the main
	 * screen is relaunched.
	 */
	private int initialIndex;
	private int selectedIndex;
	
	private HorizontalPager pager;
	private LinearLayout dotLayout;
	
    @Override
    public void onCreate( Bundle savedInstanceState )  
    {
        super.onCreate( savedInstanceState );  
        setContentView(R.layout.npa_settings_theme_activity);
        
        loadData();
        initUI();
        updateUI();
    }

	private void loadData() {
		initialIndex = ConfigUtil.getSettingsTheme( this );
		selectedIndex = initialIndex;
	}

	private void saveData() {
		ConfigUtil.setSettingsTheme( this, selectedIndex );
	}

	private void initUI() {
		initPager();
		initController();
	}
	
	private void updateUI() {
		pager.setCurrentPage(selectedIndex);
		markSelectedItem(selectedIndex);
	}

	private void initPager() {
		pager = (HorizontalPager) findViewById(R.id.npa_setting_theme_horizontal_pager);
		// Pages and dots are both built from NpaTheme.values(), so page i, dot i and theme i share
		// one index.
		pager.removeAllViews();
		
		for (int i = 0; i < NpaTheme.values().length; i++) {
			final int itemIndex = i;
			View item = createItemView( NpaTheme.getPreviewImage(i) );
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the page currently centred reacts to a tap; tapping a partly visible
					// neighbour does nothing.
					if ( isItemSelectable(itemIndex) ) {
						
						sendNStatCode( itemIndex );
						selectItem( itemIndex );
					}
				}
			});
			pager.addView(item);
		}
		
		pager.addOnScrollListener(new HorizontalPager.OnScrollListener() {
			
			@Override
			public void onViewScrollFinished(int curPage) {
				setVisibleImages(curPage);
				markDisplayingItem( curPage );
			}
			
			@Override
			public void onScroll(int scrollX) {
				
			}
		});
	}

	private boolean isItemSelectable(int itemIndex) {
		return pager.getCurrentPage() == itemIndex;
	}
	
	private void initController() {
		
		int margin = getResources().getDimensionPixelSize( R.dimen.npa_setting_theme_dot_margin_half );
		dotLayout = (LinearLayout) findViewById(R.id.npa_setting_theme_dot_layout);
		dotLayout.removeAllViews();
		
		for (int i = 0; i < NpaTheme.values().length; i++) {
			ImageView dot = new ImageView(this);
			dot.setImageResource(R.drawable.npa_paging);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, 0, margin, 0);
			dotLayout.addView(dot, params);
		}		
		
		Button left = (Button) findViewById(R.id.npa_setting_theme_btn_left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pager.scrollLeft();
			}
		});
		
		Button right = (Button) findViewById(R.id.npa_setting_theme_btn_right);
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				pager.scrollRight();
			}
		});
	}
	
	/**
	 * Every page starts dimmed; setVisibleImages brightens the centred one once a scroll finishes.
	 */
	private View createItemView(int imgResId) {
		View v = View.inflate(this, R.layout.npa_setting_theme_item_layout, null);
		ImageView iv = (ImageView) v.findViewById(R.id.npa_setting_theme_item_image);
		iv.setImageResource( imgResId );
		iv.setAlpha( ALPHA_HALF );
		return v;
	}

	/**
	 * Only the centred page and its two neighbours are updated; page 0 has no previous page and
	 * the last page has no next one, so those sides are skipped.
	 */
	private void setVisibleImages(int currentPage) {
		final int prev = currentPage - 1;
		final int next = currentPage + 1;
		
		if ( prev >= 0 ) {
			getImageViewFromPager(prev).setAlpha( ALPHA_HALF );
			getImageViewFromPager(prev).setImageResource( NpaTheme.getPreviewImage(prev) );
		}
		if ( next < NpaTheme.values().length ) {
			getImageViewFromPager(next).setAlpha( ALPHA_HALF );
			getImageViewFromPager(next).setImageResource( NpaTheme.getPreviewImage(next) );
		}
		
		getImageViewFromPager(currentPage).setAlpha( ALPHA_FULL );
		getImageViewFromPager(currentPage).setImageResource( NpaTheme.getPreviewImage(currentPage) );
	}

	/**
	 * Expects each page root to be a RelativeLayout whose first child is the preview ImageView;
	 * any other layout makes the casts fail.
	 */
	private ImageView getImageViewFromPager(int index) {
		return ( ImageView ) ( (RelativeLayout) pager.getChildAt(index) ).getChildAt(0);
	}

	/**
	 * The choice is written to ConfigUtil at once, not when the screen is left.
	 */
	private void selectItem(int index) {
		selectedIndex = index;
		saveData();
		markSelectedItem( index );
	}

	/**
	 * Shows the selected marker on the page at index and hides it on every other page.
	 */
	private void markSelectedItem(int index) {
		for ( int i = 0; i < pager.getChildCount(); i++ ) {
			View selected = pager.getChildAt( i ).findViewById( R.id.npa_setting_theme_item_selected );
			if ( index == i ) {
				selected.setVisibility( View.VISIBLE );
			}
			else {
				selected.setVisibility( View.GONE );
			}
		}
	}
	
	private void markDisplayingItem(int curPage) {
		
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			ImageView dot = (ImageView) dotLayout.getChildAt(i);
			if (curPage == i) {
				dot.setImageResource(R.drawable.npa_paging_focus);
			} else {
				dot.setImageResource(R.drawable.npa_paging);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// super.onBackPressed runs first; the relaunch follows only when the theme changed.
		if ( initialIndex != selectedIndex ) {
			// 설정 탭으로 메인 화면을 다시 띄움
			ActivityUtils.relaunchMainTabActivityWithTabId(this, MainTabActivity.MENUID_SETTINGS);
		}
	}
	private void sendNStatCode(final int index) {
		String category = "set";
		String code = "";
		
		// Maps the theme to its click-log code; a value with no case returns without logging.
		switch ( NpaTheme.values()[index] ) {
			case RED: 		code = "designselectdef"; 		break;
			case LWOOD: 	code = "designselectlwood"; 	break;
			case PINK: 		code = "designselectpink"; 		break;
			case SIMPLE: 	code = "designselectsimple"; 	break;
			case WOOD: 		code = "designselectwood"; 		break;
			default :		return;
		}
		EventCollector.click( NstatFactory.getSession(), NstatFactory.newEvent( category, code ) );
	}
}
