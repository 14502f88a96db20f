/*
 * Stand-in for SwipeMenuListView of the swipe-menu list library (com.baoyz.swipemenulistview),
 * which is not on Maven Central. Own code, written from the app's calls only: instead of sliding
 * a row aside, a long press on a row opens its menu as a list dialog.
 */
package com.baoyz.swipemenulistview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A plain ListView (item clicks and adapters work as usual) whose rows have a menu built by the
 * SwipeMenuCreator. A long press on a row shows that menu; choosing an entry calls
 * OnMenuItemClickListener.onMenuItemClick(row position, menu, entry index) and closes the menu.
 */
public class SwipeMenuListView extends ListView {
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return showMenu(position);
            }
        });
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    private boolean showMenu(final int position) {
        if (menuCreator == null) {
            return false;
        }
        final SwipeMenu menu = new SwipeMenu(getContext());
        menuCreator.create(menu);
        final List<SwipeMenuItem> items = menu.getMenuItems();
        if (items.isEmpty()) {
            return false;
        }
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle(i);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_list_item_1, titles) {
            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(index, convertView, parent);
                SwipeMenuItem item = items.get(index);
                if (item.getBackground() != 0) {
                    row.setBackgroundDrawable(getContext().getResources().getDrawable(item.getBackground()));
                }
                row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                return row;
            }
        };
        new AlertDialog.Builder(getContext())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onMenuItemClickListener != null) {
                            onMenuItemClickListener.onMenuItemClick(position, menu, which);
                        }
                    }
                })
                .show();
        return true;
    }

    public interface OnMenuItemClickListener {
        /**
         * The menu closes after a choice, whatever is returned.
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
