/*
 * Runnable that RecordListFragment posts to switch its refresh view into the header-refreshing
 * state.
 */
package com.brivenor.courier.ui.contacts;

class DelayedRefreshTask
    implements Runnable
{
    final RecordListFragment	fragment;

    DelayedRefreshTask(RecordListFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run()
    {
        fragment.refreshView.setHeaderRefreshing();
    }
}
