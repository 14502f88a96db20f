/*
 * Wraps another ListAdapter and hides its item at hiddenPosition by reporting one fewer item and
 * shifting later positions up by one; with the default hiddenPosition of 0, position 0 shows the
 * wrapped item 1.
 */
package com.velnorio.cloudwarm.widget.Spinner;

import android.content.Context;
import android.widget.ListAdapter;

public class SkipFirstListAdapter extends BaseSpinnerAdapter {
    private final ListAdapter adapter;

    public SkipFirstListAdapter(Context context, ListAdapter adapter, int textColor, int backgroundResId) {
        super(context, textColor, backgroundResId);
        this.adapter = adapter;
    }

    @Override
    public Object getRawItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public int getCount() {
        return adapter.getCount() - 1;
    }

    @Override
    public Object getItem(int position) {
        return position >= hiddenPosition ? adapter.getItem(position + 1) : adapter.getItem(position);
    }
}
