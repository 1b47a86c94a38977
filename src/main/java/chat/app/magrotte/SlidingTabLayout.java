package chat.app.magrotte;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dorlarix.AndroidUtilities;

import streetview.chat_2;

/**
 * Scrollable strip of tabs above the chat screen's ViewPager (fragment_pager, sliding_tabs).
 * setViewPagerchat builds one tab per page from the layout given to setCustomTabView. The chat
 * pages have icons, not titles: the pager adapter's getPageTitle reads a null array, so it is
 * never called, and each tab's first TextView shows the page's icon from chat_2.Titles above an
 * empty text. The second TextView keeps what the tab layout gives it. The tab of the current
 * page is selected and underlined in the colorizer's colour, the underline follows the pager
 * while it scrolls, and a tap on a tab shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the underline colour of the tab at a position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip mTabStrip;
    private int mTitleOffset;
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    private boolean mDistributeEvenly;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The strip fills the whole width when the tabs are narrower than the view.
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTitleOffset = AndroidUtilities.dp(24);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * When true, the tabs share the width equally. Takes effect at the next setViewPagerchat.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.setCustomTabColorizer(tabColorizer);
    }

    /**
     * Sets the layout inflated for each tab and the id of its TextView that shows the page icon.
     * secondTextViewId names the tab's other TextView, which the strip leaves as the layout has
     * it.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int secondTextViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * Builds the tabs of the pager's pages and follows the pager from now on.
     */
    public void setViewPagerchat(ViewPager viewPager) {
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = mViewPager.getAdapter();
        final View.OnClickListener tabClickListener = new TabClickListener();

        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
            TextView tabTitleView = tabView.findViewById(mTabViewTextViewId);

            if (mDistributeEvenly) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
                lp.width = 0;
                lp.weight = 1;
            }

            tabTitleView.setText("");
            tabTitleView.setCompoundDrawablesWithIntrinsicBounds(0, chat_2.Titles[i], 0, 0);

            tabView.setOnClickListener(tabClickListener);
            mTabStrip.addView(tabView);
            if (i == mViewPager.getCurrentItem()) {
                tabView.setSelected(true);
            }
        }
        mTabStrip.onViewPagerPageChanged(mViewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls so the tab, moved by positionOffset pixels, sits mTitleOffset from the left edge;
     * the first tab stays at the edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        final int tabStripChildCount = mTabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffset;
            if (tabIndex > 0 || positionOffset > 0) {
                targetScrollX -= mTitleOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if (tabStripChildCount == 0 || position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);

            View selectedTitle = mTabStrip.getChildAt(position);
            int extraOffset = (selectedTitle != null) ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A page set without scrolling (setCurrentItem with no animation) moves the underline
            // here; while scrolling, onPageScrolled does it.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    /**
     * Row of the tabs; draws the underline below the selected tab, sliding towards the next one
     * by the pager's scroll offset.
     */
    private static class TabStrip extends LinearLayout {
        private final int mIndicatorThickness;
        private final Paint mIndicatorPaint = new Paint();
        private int mSelectedPosition;
        private float mSelectionOffset;
        private TabColorizer mTabColorizer;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
            mIndicatorThickness = AndroidUtilities.dp(3);
        }

        void setCustomTabColorizer(TabColorizer tabColorizer) {
            mTabColorizer = tabColorizer;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            mSelectedPosition = position;
            mSelectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            final int height = getHeight();
            final int childCount = getChildCount();
            if (childCount == 0 || mTabColorizer == null || mSelectedPosition >= childCount) {
                return;
            }
            View selectedTitle = getChildAt(mSelectedPosition);
            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();
            int color = mTabColorizer.getIndicatorColor(mSelectedPosition);

            if (mSelectionOffset > 0f && mSelectedPosition < (childCount - 1)) {
                View nextTitle = getChildAt(mSelectedPosition + 1);
                left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
                right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
            }

            mIndicatorPaint.setColor(color);
            canvas.drawRect(left, height - mIndicatorThickness, right, height, mIndicatorPaint);
        }
    }
}
