/*
 * Builds the header and footer once in init and adds them as rows that cannot be selected.
 * onTouchEvent turns vertical finger movement at the top of the list into header height by
 * changing the header container's layout height; on release it either starts a refresh or closes
 * the header. Loading more starts on a footer tap or when scrolling stops with the footer row in
 * view. Each action sets a busy flag that blocks a second start until the owner calls stopRefresh
 * or stopLoadMore.
 */
package com.telrerex.telrerex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telrerex.telrerex.R;

/**
 * ListView with a pull-to-refresh header row (always at position 0) and a load-more footer row.
 * Pulling down at the top opens the header; released past its full height it starts a refresh.
 * The footer loads more when tapped or when the list is scrolled to its end.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Finger travel per pixel of header opened. */
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * May be null, and then refresh and load-more still change the header and footer state.
     */
    private IXListViewListener mListener;

    private View mHeaderView;
    private LinearLayout mHeaderContainer;
    private View mHeaderContent;
    private View mHeaderProgress;
    private TextView mHeaderHint;
    /**
     * The content's layout height, read from its layout params rather than measured; it is the
     * threshold past which a release starts a refresh and the height kept while refreshing.
     */
    private int mHeaderHeight;

    private View mFooterContent;
    private View mFooterProgress;
    private TextView mFooterHint;

    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;
    private boolean mEnablePullLoad = true;
    private boolean mPullLoading = false;

    /**
     * -1 means no reference point is stored; it is set again after each release.
     */
    private float mLastY = -1;

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContainer = (LinearLayout) mHeaderView.findViewById(R.id.xlistview_header_container);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        // Read straight after inflating, before any layout pass.
        mHeaderHeight = mHeaderContent.getLayoutParams().height;
        // Not selectable, so a tap on the header row never reaches the item click listener.
        addHeaderView(mHeaderView, null, false);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer, null, false);
        // Registers this view as its own scroll listener for the end-of-list check.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // Only the header's content is hidden; the flag also stops onTouchEvent from opening the
        // header.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /** A disabled footer is hidden and takes no height. */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (enable) {
            // Enabling again clears any load in progress and puts the footer back to its normal
            // hint.
            mPullLoading = false;
            setFooterLoading(false);
            mFooterContent.setVisibility(View.VISIBLE);
        } else {
            mFooterContent.setVisibility(View.GONE);
        }
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // Setting the height to 0 also resets the hint and hides the progress bar.
            setHeaderHeight(0);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            setFooterLoading(false);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When no reference is stored, the current point becomes the reference, so the first delta
        // of a gesture is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses raw screen coordinates, which do not move with the list's own contents.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header grows only while the list is at its top and either is already open or
                // the finger moves down; an upward move shrinks an open header. With OFFSET_RADIO
                // at 1.8, 90 px of finger travel opens 50 px.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (getHeaderHeight() + deltaY / OFFSET_RADIO));
                    mHeaderHint.setText(getHeaderHeight() > mHeaderHeight
                            ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
                    // Keeps the list pinned at its top so the growing header row stays in view.
                    setSelection(0);
                }
                break;
            default:
                // Any other action, such as a release or a cancel, clears the reference point.
                mLastY = -1;
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && getHeaderHeight() > 0) {
                    // For example, with a full height of 60, a release at 70 starts a refresh and
                    // a release at 40 closes the header.
                    if (getHeaderHeight() > mHeaderHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Always passes the event on, so the ListView still scrolls as usual.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Needs at least one real row, so a list holding only the header and footer never loads;
        // position getCount() - 1 is the footer row.
        if (scrollState == SCROLL_STATE_IDLE && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    private void startRefresh() {
        mPullRefreshing = true;
        // The header stays at full height while refreshing, until stopRefresh closes it.
        setHeaderHeight(mHeaderHeight);
        mHeaderHint.setText(R.string.xlistview_header_hint_loading);
        mHeaderProgress.setVisibility(View.VISIBLE);
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Stops a second start while a load is running or when loading is disabled.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        setFooterLoading(true);
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // Negative heights are clamped to 0, and the reset below tests the unclamped value, so any
        // height of 0 or less counts as closed.
        lp.height = Math.max(height, 0);
        mHeaderContainer.setLayoutParams(lp);
        if (height <= 0) {
            mHeaderHint.setText(R.string.xlistview_header_hint_normal);
            mHeaderProgress.setVisibility(View.GONE);
        }
    }

    private void setFooterLoading(boolean loading) {
        mFooterHint.setText(loading ? R.string.xlistview_footer_hint_loading : R.string.xlistview_footer_hint_normal);
        // The progress bar is shown only while loading and takes no space otherwise.
        mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }
}
