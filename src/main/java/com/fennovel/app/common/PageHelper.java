/*
 * Keeps three pieces of paging state: the current page index, whether another page may exist, and
 * whether the last request failed. The caller drives the sequence by calling nextPage(), which
 * fires the listener, and must report each result back before asking for the next page.
 */
package com.fennovel.app.common;

/**
 * 分页：reset() 后 nextPage() 请求第一页；每页的结果用 pageDone(条数) 或 pageFail() 告知。
 * 页号从 firstPageIdx（默认 1）开始。失败后 nextPage() 重新请求同一页；
 * 一页的条数少于 pageSize 时没有下一页。
 */
public class PageHelper {

    public interface onPageHelperListener {
        /** 请求第 pageIdx 页，每页 pageSize 条 */
        void onNextPage(int pageIdx, int pageSize);
    }

    private final int mFirstPageIdx;
    private final int mPageSize;
    private int mCurPageIdx;
    private boolean mHasNextPage = true;
    private boolean mFailed;
    private onPageHelperListener mListener;

    public PageHelper() {
        this(1, C.invariant.PAGESIZE);
    }

    public PageHelper(int firstPageIdx, int pageSize) {
        mFirstPageIdx = firstPageIdx;
        mPageSize = pageSize;
        reset();
    }

    public void setOnPageHelperListener(onPageHelperListener listener) {
        mListener = listener;
    }

    /** 回到第一页之前 */
    public void reset() {
        mCurPageIdx = mFirstPageIdx - 1;
        mHasNextPage = true;
        mFailed = false;
    }

    /** 请求下一页（上一页失败时重新请求那一页） */
    public void nextPage() {
        // nextPage() does not check hasNextPage(); callers must. Example with first page 1:
        // nextPage requests page 1, pageFail follows, nextPage requests page 1 again, pageDone(20)
        // follows, and nextPage requests page 2.
        if (!mFailed) {
            mCurPageIdx++;
        }
        mFailed = false;
        if (mListener != null) {
            mListener.onNextPage(mCurPageIdx, mPageSize);
        }
    }

    /** 当前（最近请求的）页号 */
    public int getCurPageIdx() {
        return mCurPageIdx;
    }

    public boolean hasNextPage() {
        return mHasNextPage;
    }

    /** 这一页成功，收到 itemCount 条 */
    public void pageDone(int itemCount) {
        mFailed = false;
        // A full page counts as possibly followed by more. When the total is an exact multiple of
        // pageSize, one extra empty page is requested before this turns false.
        mHasNextPage = itemCount >= mPageSize;
    }

    /** 这一页失败，页号不变 */
    public void pageFail() {
        mFailed = true;
    }
}
