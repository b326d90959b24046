/*
 * Loads the next page of SideEffectActivity's list when scrolling stops with the last item on
 * screen, using the activity's shared flags so that only one load is started at a time.
 */
package com.app.readyvax.adversevent;

import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;

import com.app.readyvax.FrontEngine;

class SideEffectScrollListener extends RecyclerView.OnScrollListener {

	SideEffectActivity activity;

	@Override
	public void onScrollStateChanged(RecyclerView recyclerview, int scrollState) {
		super.onScrollStateChanged(recyclerview, scrollState);

		// isFetching is taken first as a lock; it is released here when the end is not reached and
		// by onPostExecute after a load, and it stays set for good once pageNo is -1.
		if(scrollState == RecyclerView.SCROLL_STATE_IDLE && !activity.isFetching){
			activity.isFetching = true;
			if(activity.pageNo!=-1){
				activity.firstVisibleItem = activity.layoutManager.findFirstVisibleItemPosition();
				activity.totalItemCount = activity.layoutManager.getItemCount();
				activity.visibleItemCount = activity.layoutManager.getChildCount();

				// only load the next page once the end of the list is reached
				if((activity.firstVisibleItem + activity.visibleItemCount) != activity.totalItemCount){
					activity.isFetching = false;
					return;
				}
				if(!activity.isLoadScrolling){
					activity.isLoadScrolling=true;
					// The null entry is the placeholder row that onPostExecute removes before
					// appending the page.
					activity.sideEffectList.add(null);
					activity.adapter.notifyItemInserted(activity.sideEffectList.size()-1);
					activity.adapter.notifyDataSetChanged();
					activity.recyclerView.scrollToPosition(activity.sideEffectList.size()-1);

					activity.new SideEffectLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,FrontEngine.getInstance().sideEffectListUrl+activity.pageNo);
				}
			} else {
				activity.isFetching=true;
			}
		}
	}

}
