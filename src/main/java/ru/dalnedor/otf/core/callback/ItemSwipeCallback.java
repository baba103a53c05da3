package ru.dalnedor.otf.core.callback;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/** A left or right swipe on a list row; subclasses decide what it removes. */
public abstract class ItemSwipeCallback extends ItemTouchHelper.SimpleCallback {
    protected final Context context;

    public ItemSwipeCallback(Context context) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.context = context;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }
}
