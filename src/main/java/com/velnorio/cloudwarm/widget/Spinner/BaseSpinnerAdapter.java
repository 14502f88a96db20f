/*
 * Supplies the shared row view for spinner adapters that hide one item. Subclasses provide the
 * count and a position-shifted getItem, while getRawItem gives unshifted access. hiddenPosition
 * starts at 0 and is read by subclasses to decide which underlying item to skip.
 */
package com.velnorio.cloudwarm.widget.Spinner;

import android.content.Context;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnorio.cloudwarm.R;

public abstract class BaseSpinnerAdapter<T> extends BaseAdapter {
    protected Context context;
    protected int textColor;
    protected int backgroundResId;
    protected int hiddenPosition;

    public BaseSpinnerAdapter(Context context, int textColor, int backgroundResId) {
        this.context = context;
        this.textColor = textColor;
        this.backgroundResId = backgroundResId;
    }

    public abstract T getRawItem(int position);

    public void setHiddenPosition(int position) {
        this.hiddenPosition = position;
    }

    @Override
    public abstract int getCount();

    @Override
    public abstract T getItem(int position);

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled through a ViewHolder tag, so the background drawable is applied only
        // when a row is first inflated, and only on API 16 and above, where setBackground exists.
        View v = convertView;
        final TextView textView;

        if (v == null) {
            v = View.inflate(context, R.layout.spinner_list_item, null);
            textView = (TextView) v.findViewById(R.id.tv_tinted_spinner);
            if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN) {
                textView.setBackground(ContextCompat.getDrawable(context, backgroundResId));
            }

            ViewHolder viewHolder = new ViewHolder(textView);
            v.setTag(viewHolder);
        } else {
            textView = ((ViewHolder) v.getTag()).textView;
        }

        // The label is getItem(position).toString(), so getItem must not return null for any shown
        // position.
        textView.setText(getItem(position).toString());
        textView.setTextColor(textColor);
        return v;
    }

    protected static class ViewHolder {
        public TextView textView;

        public ViewHolder(TextView textView) {
            this.textView = textView;
        }
    }
}
