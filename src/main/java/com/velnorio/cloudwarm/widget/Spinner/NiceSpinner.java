package com.velnorio.cloudwarm.widget.Spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * Drop-down that shows the chosen item as its text. A click opens the other items in a popup
 * list under it (the adapter hides the chosen one); picking one makes it the chosen item.
 */
public class NiceSpinner extends TextView {
    private static final int LIST_TEXT_COLOR = 0xFF333333;
    private BaseSpinnerAdapter adapter;
    private int selectedIndex;

    public NiceSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showDropDown();
            }
        });
    }

    /**
     * Shows the items' toString() values, with the first item chosen.
     */
    public <T> void attachDataSource(List<T> items) {
        adapter = new SkipFirstArrayAdapter<T>(getContext(), items, LIST_TEXT_COLOR, android.R.color.white);
        if (!items.isEmpty()) {
            select(0);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private void select(int index) {
        selectedIndex = index;
        adapter.setHiddenPosition(index);
        adapter.notifyDataSetChanged();
        setText(adapter.getRawItem(index).toString());
    }

    private void showDropDown() {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        final ListPopupWindow popup = new ListPopupWindow(getContext());
        popup.setAnchorView(this);
        popup.setAdapter(adapter);
        popup.setModal(true);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions from the hidden item on stand one place further in the data.
                select(position >= selectedIndex ? position + 1 : position);
                popup.dismiss();
            }
        });
        popup.show();
    }
}
