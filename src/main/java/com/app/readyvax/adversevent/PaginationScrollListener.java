/*
 * Starts the next page load for AdversEventVaccineActivity through the activity's isLoading,
 * isLoadingMore and nextPage fields. The activity's LoadVaccinesTask clears those flags when the
 * page arrives.
 */
package com.app.readyvax.adversevent;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import com.app.readyvax.FrontEngine;

/**
 * Loads the next page of vaccines when the list has been scrolled to its end.
 */
class PaginationScrollListener extends RecyclerView.OnScrollListener {
    AdversEventVaccineActivity activity;

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // isLoading is set before any check, so a second idle event cannot start another request.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !activity.isLoading) {
            activity.isLoading = true;
            // Once nextPage is -1, isLoading stays true and no more pages are requested.
            if (activity.nextPage != -1) {
                activity.firstVisiblePosition = activity.layoutManager.findFirstVisibleItemPosition();
                activity.totalItemCount = activity.layoutManager.getItemCount();
                activity.visibleItemCount = activity.layoutManager.getChildCount();

                // The last item is in view when first plus visible equals total, for example 7 + 3
                // = 10.
                if ((activity.firstVisiblePosition + activity.visibleItemCount) == activity.totalItemCount) {
                    if (activity.isLoadingMore == false) {
                        activity.isLoadingMore = true;
                        // The null entry is the placeholder that handleVaccinesResult removes.
                        activity.vaccines.add(null);
                        activity.adapter.notifyItemInserted(activity.vaccines.size() - 1);
                        activity.adapter.notifyDataSetChanged();
                        activity.recyclerView.scrollToPosition(activity.vaccines.size() - 1);
                        // The page number is appended as text, so nextPage 2 requests
                        // vaccineListUrl followed by "2".
                        activity.new LoadVaccinesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{FrontEngine.getInstance().vaccineListUrl + activity.nextPage});
                    }
                }else{
                    // Not at the end, so the guard is released.
                    activity.isLoading = false;
                }
            } else {
                activity.isLoading = true;
            }
        }
    }
}
