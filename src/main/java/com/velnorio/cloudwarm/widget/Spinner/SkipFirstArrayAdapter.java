/*
 * Hides one item of a list from a spinner. The count is one less than the list size, and positions
 * at or past hiddenPosition read the next item; for example, list A,B,C,D with hiddenPosition 1
 * shows A,C,D.
 */
package com.velnorio.cloudwarm.widget.Spinner;

import android.content.Context;

import java.util.List;

public class SkipFirstArrayAdapter<T> extends BaseSpinnerAdapter {
    private final List<T> items;

    public SkipFirstArrayAdapter(Context context, List<T> items, int textColor, int backgroundResId) {
        super(context, textColor, backgroundResId);
        this.items = items;
    }

    @Override
    public T getRawItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size() - 1;
    }

    @Override
    public T getItem(int position) {
        return position >= hiddenPosition ? items.get(position + 1) : items.get(position);
    }
}
