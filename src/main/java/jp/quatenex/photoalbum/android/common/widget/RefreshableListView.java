/*
 * A ListView with a pull-down refresh header and a load-more footer added as its first and last
 * rows. Touch events and scroll callbacks together drive one state per side (PULL_PUSH_TO_REFRESH,
 * RELEASE_TO_REFRESH or REFRESHING), plus flags that arm a refresh for the next finger release. On
 * release, prepareFor…Refresh shows the loading layout and sets REFRESHING, and then the
 * registered listener is called. The caller must end each refresh with onHeaderRefreshComplete or
 * onFooterRefreshComplete, because that side cannot start again while it is REFRESHING. Scroll
 * events are forwarded to an outside OnScrollListener.
 */
package jp.quatenex.photoalbum.android.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.quatenex.photoalbum.android.R;

public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Finger travel in pixels past the point where the header was armed. Beyond it the header
     * switches from the down arrow (release cancels) to the up arrow (release refreshes).
     */
    private static final int REFRESH_UP_DOWN_SWITCH_GAP = 30;

    // refresh용 header/footer view의 측정된 height
    private int headerRefreshViewHeight;
    private int footerRefreshViewHeight;

    private LayoutInflater inflater;

    // headerRefreshView, footerRefreshView : list에 추가되는 header view, footer view
    // headerRefreshLoadingView, headerRefreshDownArrowView, headerRefreshUpArrowView : headerRefreshView 안의 loading, 아래 화살표, 위 화살표 layout
    // footerRefreshLoadingView, footerRefreshNextPageView : footerRefreshView 안의 loading, 다음 페이지 layout
    private LinearLayout headerRefreshView;
    private LinearLayout headerRefreshLoadingView;
    private LinearLayout headerRefreshDownArrowView;
    private LinearLayout headerRefreshUpArrowView;
    private LinearLayout footerRefreshView;
    private LinearLayout footerRefreshLoadingView;
    private LinearLayout footerRefreshNextPageView;
    
    // header의 각 layout 안의 문구
    private TextView headerRefreshDownArrowText;
    private TextView headerRefreshUpArrowText;
    private TextView headerRefreshProgreessText;

    // list의 갱신일시를 출력한다.
    private TextView headerRefreshDownArrowUpdateTime;
    private TextView headerRefreshUpArrowUpdateTime;
    private TextView headerRefreshProgressUpdateTime;

    private OnScrollListener scrollListener;

    /**
     * Each side holds one of the three constants below. REFRESHING blocks arming and all
     * scroll-driven changes until the matching complete method resets the state.
     */
    private int headerRefreshState;
    private int footerRefreshState;

    private static final int PULL_PUSH_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    /**
     * The last value from onScrollStateChanged. The scroll handlers use it to tell a finger drag
     * from a fling.
     */
    private int currentScrollState;

    // header refresh 시 호출되는 listener
    private OnHeaderRefreshListener onHeaderRefreshListener;
    // footer refresh 시 호출되는 listener
    private OnFooterRefreshListener onFooterRefreshListener;

    /**
     * Called only from setAdapter, when the new adapter is empty at that moment.
     */
    OnEmptyListListener onEmptyListListener;

    // touch up 시 header/footer refresh를 실행할지 여부
    private boolean isHeaderRefreshAtUpEvent = false;
    private boolean isFooterRefreshAtUpEvent = false;
    
    // header/footer refresh 사용 여부
    private boolean isHeaderViewShowing = true;
    /**
     * The footer starts disabled. Until showLoadingFooterView or setLoadingFooterView(true) is
     * called, setFooterViewVisibility keeps both footer layouts hidden and no footer refresh can
     * arm.
     */
    private boolean isFooterViewShowing = false;

    /**
     * The y position at which the header pull was armed. switchHeaderUpDownArrowView measures
     * travel from here.
     */
    private int lastMoveYPosForHeader = 0;
    /**
     * The y position of the last ACTION_DOWN. A header pull arms only after the finger has moved
     * at least 15 pixels below it.
     */
    private int lastDownYposForHeader = 0;
    
    private static final String FORMAT_DTTM = "MM/dd HH:mm";
    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own instance. The pattern gives
     * a two-digit month and day and a 24-hour time, in the default locale and time zone.
     */
    private static ThreadLocal<SimpleDateFormat> threadLocalSimpleDateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat(FORMAT_DTTM);
        }
    };
  
    public RefreshableListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        setHeaderAndFooter();

        updateTimeOfHeader();
        
        // This goes through super because this class's setOnScrollListener only stores the outside
        // listener. As a result, onScroll and onScrollStateChanged here always run first and then
        // forward.
        super.setOnScrollListener(this);
    }

    /**
     * Inflates both rows without a parent, finds their inner layouts and texts, hides everything,
     * and adds the rows so the header is list position 0 and the footer the last position. The two
     * heights are read from getMeasuredHeight only here and never updated.
     */
    private void setHeaderAndFooter() {
        headerRefreshView =
            (LinearLayout) inflater.inflate(R.layout.refresh_header_main, null);
        footerRefreshView =
            (LinearLayout) inflater.inflate(R.layout.refresh_footer_main, null);
        
        headerRefreshLoadingView =
            (LinearLayout) headerRefreshView.findViewById(R.id.refresh_header_loading_layout);
        headerRefreshDownArrowView =
            (LinearLayout) headerRefreshView.findViewById(R.id.refresh_header_down_layout);
        headerRefreshUpArrowView =
            (LinearLayout) headerRefreshView.findViewById(R.id.refresh_header_up_layout);
        // setHeaderViewVisibility uses all three header layouts found just above, so this call
        // must follow those lookups; the same holds for the footer call below.
        setHeaderViewVisibility(false, false, false);

        footerRefreshLoadingView =
            (LinearLayout) footerRefreshView.findViewById(R.id.refresh_footer_loading_layout);
        footerRefreshNextPageView =
            (LinearLayout) footerRefreshView.findViewById(R.id.refresh_next_page_layout);
        setFooterViewVisibility(false, false);

        headerRefreshDownArrowUpdateTime =
            (TextView) headerRefreshView.findViewById(R.id.refresh_down_update_time);
        headerRefreshUpArrowUpdateTime =
            (TextView) headerRefreshView.findViewById(R.id.refresh_up_update_time);
        headerRefreshProgressUpdateTime =
            (TextView) headerRefreshView.findViewById(R.id.refresh_progress_update_time);

        headerRefreshDownArrowText =
            (TextView) headerRefreshLoadingView.findViewById(R.id.refresh_text);
        headerRefreshUpArrowText =
            (TextView) headerRefreshDownArrowView.findViewById(R.id.refresh_text);
        headerRefreshProgreessText =
            (TextView) headerRefreshUpArrowView.findViewById(R.id.refresh_text);
      
        headerRefreshState = PULL_PUSH_TO_REFRESH;
        footerRefreshState = PULL_PUSH_TO_REFRESH;

        // The header takes position 0, so position 1 is the first adapter row. That is why
        // setSelection(1) elsewhere scrolls the header out of view.
        addHeaderView(headerRefreshView);
        addFooterView(footerRefreshView);

        headerRefreshViewHeight = headerRefreshView.getMeasuredHeight();
        footerRefreshViewHeight = footerRefreshView.getMeasuredHeight();
    }
    
    protected void onAttachedToWindow() {
        // super의 처리를 한다.
        super.onAttachedToWindow();
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The emptiness check happens only here, against the count at the moment of setting. Later
        // data changes never call the listener, so it must be registered before setAdapter.
        if (adapter != null && adapter.getCount() == 0
                && onEmptyListListener != null) {
            onEmptyListListener.onEmptyList();
        }
    }
    
    @Override
    public void setOnScrollListener(OnScrollListener scrollListener) {
        // Does not replace this view's own scroll handling. onScroll and onScrollStateChanged pass
        // events on to this listener after their own work, and null stops the forwarding.
        this.scrollListener = scrollListener;
    }
    
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener onHeaderRefreshListener) {
        this.onHeaderRefreshListener = onHeaderRefreshListener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener onFooterRefreshListener) {
        this.onFooterRefreshListener = onFooterRefreshListener;
    }

    public void setOnEmptyListListener(OnEmptyListListener onEmptyListListener) {
        this.onEmptyListListener = onEmptyListListener;
    }

    private void setHeaderViewVisibility(boolean headerLoadingVisible, boolean headerDownArrowVisible, boolean headerUpArrowVisible) {
        headerRefreshLoadingView.setVisibility(headerLoadingVisible ? View.VISIBLE : View.GONE);
        headerRefreshDownArrowView.setVisibility(headerDownArrowVisible ? View.VISIBLE : View.GONE);
        headerRefreshUpArrowView.setVisibility(headerUpArrowVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * The arguments matter only while the footer is enabled. When it is disabled, both layouts are
     * hidden whatever is passed.
     */
    private void setFooterViewVisibility(boolean footerLoadingVisible, boolean footerNextPageVisible) {
        if (isFooterViewShowing) {
            footerRefreshLoadingView.setVisibility(footerLoadingVisible ? View.VISIBLE : View.GONE);
            footerRefreshNextPageView.setVisibility(footerNextPageVisible ? View.VISIBLE : View.GONE);
        }
        else {
            footerRefreshLoadingView.setVisibility(View.GONE);
            footerRefreshNextPageView.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the three update-time lines and blanks the three header labels. updateTimeOfHeader
     * still writes the times, but they stay hidden.
     */
    public void setSpecalText() {
        headerRefreshProgressUpdateTime.setVisibility(View.GONE);

        headerRefreshDownArrowUpdateTime.setVisibility(View.GONE);
        headerRefreshUpArrowUpdateTime.setVisibility(View.GONE);

        headerRefreshProgreessText.setText("");
        headerRefreshDownArrowText.setText("");
        headerRefreshUpArrowText.setText("");
    }

    /**
     * Enables the footer but leaves both layouts hidden. The next-page layout appears on a later
     * scroll, through checkFooterViewVisibility, once the footer reaches the bottom edge.
     */
    public void showLoadingFooterView(){
        isFooterViewShowing = true;
        setFooterViewVisibility(false, false);
    }

    /**
     * Disables the footer: both layouts hide, and canArmFooterPull and the fling trigger in
     * onScrollForFooter stop firing.
     */
    public void hideLoadingFooterView(){
        isFooterViewShowing = false;
        setFooterViewVisibility(false, false);
    }

    public void setLoadingFooterView(boolean isFooterViewShowing){
        if(isFooterViewShowing){
            showLoadingFooterView();
        }
        else {
            hideLoadingFooterView();
        }        
    }

    /**
     * Only flips the flag checked by canArmHeaderPull. All header layouts stay hidden until a pull
     * shows them.
     */
    public void showLoadingHeaderView(){
        isHeaderViewShowing = true;
        setHeaderViewVisibility(false, false, false);
    }

    public void hideLoadingHeaderView(){
        isHeaderViewShowing = false;
        setHeaderViewVisibility(false, false, false);
    }

    public void setLoadingHeaderView(boolean isHeaderViewShowing){
        if(isHeaderViewShowing){
            showLoadingHeaderView();
        }
        else {
            hideLoadingHeaderView();
        }
    }
  
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only records positions and flags. The event always goes on to ListView, so normal
        // scrolling continues, and ListView's result is returned.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                onTouchEventForUp();
                break;
            case MotionEvent.ACTION_DOWN:
                lastDownYposForHeader = (int)event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchEventForMove(event);
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * On release, an armed header that still shows the down arrow cancels the pull and scrolls the
     * header away. Otherwise the up arrow is showing and the refresh starts. An armed footer
     * refreshes. A release while that side is already refreshing does nothing.
     */
    private void onTouchEventForUp() {
        if (isHeaderRefreshAtUpEvent && headerRefreshState != REFRESHING) {
            if (headerRefreshDownArrowView.getVisibility() == View.VISIBLE) {
                setHeaderViewVisibility(false, false, false);
                setSelection(1);
                isHeaderRefreshAtUpEvent = false;
            }
            else {
                prepareForHeaderRefresh();
                onHeaderRefresh();
            }
        }

        if (isFooterRefreshAtUpEvent && footerRefreshState != REFRESHING) {
            prepareForFooterRefresh();
            onFooterRefresh();
        }
    }

    /**
     * An armed header only updates its arrow here. Otherwise, at the top, the header may arm;
     * failing that, at the bottom, the footer may arm. Each arming clears the other side's flag,
     * so at most one side is armed at a time.
     */
    private void onTouchEventForMove(MotionEvent event) {
        if (!isVerticalScrollBarEnabled()) {
            setVerticalScrollBarEnabled(true);
        }
      
        if (isHeaderRefreshAtUpEvent) {
            switchHeaderUpDownArrowView(event.getY());
        }        

        if (canArmHeaderPull()) {
            onTouchEventForMoveSub(event);
        }
        else if (canArmFooterPull()) {
            // The footer arms only when its top edge is within the list's height and a drag scroll
            // has already set RELEASE_TO_REFRESH.
            if (footerRefreshView.getTop() <= getHeight()) {
                if (footerRefreshState == RELEASE_TO_REFRESH) {
                    isFooterRefreshAtUpEvent = true;
                    isHeaderRefreshAtUpEvent = false;
                }
            }
        }
    }

    /**
     * Arming needs three things: the header top at or below the list top, RELEASE_TO_REFRESH, and
     * at least 15 pixels of downward travel since ACTION_DOWN. Example: a touch down at 100 and a
     * move to 110 fails, so the header is reset and scrolled away. A move to 120 with the header
     * fully shown arms it and shows the down arrow.
     */
    private void onTouchEventForMoveSub(MotionEvent event) {
        if (headerRefreshView.getTop() >= 0
                && headerRefreshState == RELEASE_TO_REFRESH
                && (event.getY() - lastDownYposForHeader) >= 15) {
            isHeaderRefreshAtUpEvent = true;
            isFooterRefreshAtUpEvent = false;
            setHeaderViewVisibility(false, true, false);

            lastMoveYPosForHeader = (int)event.getY();
        }
        else {
            resetHeader();
            setSelection(1);
        }
    }

    /**
     * True when the last row (the footer) is visible, the first row is not, no footer refresh is
     * running, the footer is enabled and a listener exists.
     */
    private boolean canArmFooterPull(){
        return getLastVisiblePosition() == getCount() - 1
            && getFirstVisiblePosition() != 0
            && footerRefreshState != REFRESHING
            && isFooterViewShowing
            && onFooterRefreshListener != null;
    }

    /**
     * The !isHeaderRefreshAtUpEvent test means that once the header is armed, moves only switch
     * arrows. The header is neither re-armed nor reset until release.
     */
    private boolean canArmHeaderPull(){
        return getFirstVisiblePosition() == 0
            && headerRefreshState != REFRESHING 
            && onHeaderRefreshListener != null
            && !isHeaderRefreshAtUpEvent
            && isHeaderViewShowing;
    }

    /**
     * Example: armed at y 200, a move to 240 is 40 past, above 30, so the up arrow shows and
     * release refreshes. Back at 220 it is 20 past, so the down arrow returns and release cancels.
     */
    private void switchHeaderUpDownArrowView(float yPos) {
        if (yPos - lastMoveYPosForHeader > REFRESH_UP_DOWN_SWITCH_GAP) {
            setHeaderViewVisibility(false, false, true);
        }
        else{
            setHeaderViewVisibility(false, true, false);
        }        
    }

    /**
     * Returns to PULL_PUSH_TO_REFRESH and hides every header layout, including the loading one
     * during a refresh. When already in that state it does nothing.
     */
    private void resetHeader() {
        if (headerRefreshState != PULL_PUSH_TO_REFRESH) {
            headerRefreshState = PULL_PUSH_TO_REFRESH;
            setHeaderViewVisibility(false, false, false);
        }
    }

    private void resetFooter() {
        if (footerRefreshState != PULL_PUSH_TO_REFRESH) {
            footerRefreshState = PULL_PUSH_TO_REFRESH;
            setFooterViewVisibility(false, false);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        checkFooterViewVisibility();

        onScrollForHeader(firstVisibleItem);
        onScrollForFooter(firstVisibleItem, visibleItemCount, totalItemCount);

        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * During a drag, the footer state follows the footer's position. A fling that reaches the end
     * starts the footer refresh at once, without waiting for a release. It is also marked armed,
     * so checkFooterViewVisibility does not replace the loading layout with next-page.
     */
    private void onScrollForFooter(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (currentScrollState == SCROLL_STATE_TOUCH_SCROLL
                && footerRefreshState != REFRESHING) {
            onScrollForFooterSub(firstVisibleItem, visibleItemCount, totalItemCount);
        }
        else if (currentScrollState == SCROLL_STATE_FLING
                 && firstVisibleItem + visibleItemCount == totalItemCount
                 && footerRefreshState != REFRESHING
                 && isFooterViewShowing) {
            footerRefreshState = RELEASE_TO_REFRESH;
            isFooterRefreshAtUpEvent = true;
            prepareForFooterRefresh();
            onFooterRefresh();
        }
    }

    /**
     * The same position rule as onScrollForHeaderSub, applied to the footer row whenever the end
     * of the list is in view.
     */
    private void onScrollForFooterSub(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if ((footerRefreshView.getBottom() <= footerRefreshViewHeight + 20
                 && footerRefreshView.getTop() < 0)
                    || footerRefreshState == RELEASE_TO_REFRESH) {
                if (footerRefreshView.getBottom() < footerRefreshViewHeight + 20
                        && footerRefreshState != PULL_PUSH_TO_REFRESH) {
                    footerRefreshState = PULL_PUSH_TO_REFRESH;
                }
            }
            else {
                footerRefreshState = RELEASE_TO_REFRESH;        
            }
        }
    }

    /**
     * A fling that reaches the top is stopped at position 1, so a fling never shows the header;
     * only a drag can expose and arm it.
     */
    private void onScrollForHeader(int firstVisibleItem) {
        if (currentScrollState == SCROLL_STATE_TOUCH_SCROLL
                && headerRefreshState != REFRESHING) {
            onScrollForHeaderSub(firstVisibleItem);
        }
        else if (currentScrollState == SCROLL_STATE_FLING
                 && firstVisibleItem == 0
                 && headerRefreshState != REFRESHING) {
            setSelection(1);
        }
    }
    
    /**
     * With the header row in view, there are two outcomes. If its top is above the list top and
     * its bottom is at most 20 pixels past its measured height, or the state is already
     * RELEASE_TO_REFRESH, the state drops to PULL_PUSH_TO_REFRESH once the bottom is under height
     * + 20. Any other position sets RELEASE_TO_REFRESH. Example: with height 60, top 0 and bottom
     * 60 in the PULL state, the first test fails, giving RELEASE.
     */
    private void onScrollForHeaderSub(int firstVisibleItem) {        
        if (firstVisibleItem == 0) {
            if ((headerRefreshView.getBottom() <= headerRefreshViewHeight + 20
                 && headerRefreshView.getTop() < 0)
                    || headerRefreshState == RELEASE_TO_REFRESH) {
                if (headerRefreshView.getBottom() < headerRefreshViewHeight + 20
                    && headerRefreshState != PULL_PUSH_TO_REFRESH) {
                    headerRefreshState = PULL_PUSH_TO_REFRESH;
                }    
            }
            else {
                headerRefreshState = RELEASE_TO_REFRESH;
            }
        }
    }

    /**
     * Hides the footer layouts when the footer's bottom lies above the list's bottom edge or the
     * footer is disabled. Otherwise it shows next-page unless a footer refresh is armed. Example:
     * with a list height of 800, a footer bottom of 760 hides it and 820 shows it.
     */
    private void checkFooterViewVisibility() {
        int footerViewBottomYPos = footerRefreshView.getBottom();
        if ((getHeight() > footerViewBottomYPos) || !isFooterViewShowing) {
            setFooterViewVisibility(false, false);
        }
        else{
            if((getHeight() <= footerViewBottomYPos)
                && isFooterViewShowing 
                && !isFooterRefreshAtUpEvent){
                setFooterViewVisibility(false, true);
            }
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        currentScrollState = scrollState;
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Callers may use this to show the loading layout and enter REFRESHING without a pull. It does
     * not call the listener; onHeaderRefresh does that.
     */
    public void prepareForHeaderRefresh() {
        setHeaderViewVisibility(true, false, false);
        headerRefreshState = REFRESHING;
    }

    public void prepareForFooterRefresh() {
        setFooterViewVisibility(true, false);
        footerRefreshState = REFRESHING;
    }
    
    /**
     * Only calls the listener. State and layouts are set by prepareForHeaderRefresh, which the
     * touch path calls just before this.
     */
    public void onHeaderRefresh() {
        if (onHeaderRefreshListener != null) {
            onHeaderRefreshListener.onHeaderRefresh();
        }
    }

    public void onFooterRefresh() {
        if (onFooterRefreshListener != null) {
            onFooterRefreshListener.onFooterRefresh();
        }
    }

    /**
     * Must be called when the header refresh ends. Until then canArmHeaderPull stays false and no new
     * pull starts. If the list is still at the top, the header is scrolled away, then the update
     * time is stamped.
     */
    public void onHeaderRefreshComplete() {
        resetHeader();
        isHeaderRefreshAtUpEvent = false;
        invalidateViews();

        if (getFirstVisiblePosition() <= 0) {
            setSelection(1);
        }
        updateTimeOfHeader();
    }
    
    private static SimpleDateFormat getDttmFormatter() {
        return threadLocalSimpleDateFormat.get();
    }
    
    
    /**
     * Runs at construction and after each header refresh. It writes the string resource, a space
     * and the current time into all three update-time views.
     */
    private void updateTimeOfHeader() {
        String currentTime = String.format("%s %s"
                , getResources().getString(R.string.npa_feed_final_update)
                , getDttmFormatter().format(new Date()));
        headerRefreshDownArrowUpdateTime.setText(currentTime);
        headerRefreshUpArrowUpdateTime.setText(currentTime);
        headerRefreshProgressUpdateTime.setText(currentTime);
    }
    
    
    /**
     * Clears REFRESHING and the armed flag so the footer can arm again. Unlike the header version,
     * it does not scroll the list.
     */
    public void onFooterRefreshComplete() {
        resetFooter();
        isFooterRefreshAtUpEvent = false;
        invalidateViews();
    }

    /**
     * The same object serves both sides, replacing any listener that was set separately before.
     */
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        onFooterRefreshListener = onRefreshListener;
        onHeaderRefreshListener = onRefreshListener;
    }

    /**
     * Interface definition for a callback to be invoked when list reaches the
     * empty state.
     */
    public interface OnEmptyListListener {
        public void onEmptyList();
    }
    
    public interface OnHeaderRefreshListener {
        public void onHeaderRefresh();
    }

    public interface OnFooterRefreshListener {
        public void onFooterRefresh();
    }

    public interface OnRefreshListener extends OnHeaderRefreshListener, OnFooterRefreshListener{
    }
}
