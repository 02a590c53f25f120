/*
 * Turns titled groups of items into one flat list of rows for a RecyclerView, so a row position
 * maps straight to either a section title or an item. Each row's view type is found by checking
 * whether it is a Section. Holder creation and binding are then sent to the subclass's section or
 * item methods. Sections can only be appended, and each call to addSection refreshes the whole
 * list.
 */
package app.ui.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists titled sections of items: each section takes one row for its title followed by one row
 * per item.
 */
public abstract class SectionAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These are the view types passed through to the subclass factories.
     */
    private static final int TYPE_SECTION = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * Flattened rows: a Section for each title row, followed by that section's items.
     */
    private final List<Object> rows = new ArrayList<>();

    /**
     * Only the type of this object marks a title row, and it is an inner class, so each instance
     * belongs to one adapter.
     */
    public class Section {
        private final String title;

        Section(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Titles are not checked for duplicates, and an empty item list adds just the title row. For
     * example, "A" with two items and then "B" with one item give rows A, a1, a2, B, b1, so the
     * count is 5.
     */
    public void addSection(String title, List<T> items) {
        rows.add(new Section(title));
        rows.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof SectionAdapter.Section ? TYPE_SECTION : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on unchanged, so the factory sees the same constant.
        if (viewType == TYPE_SECTION)
            return onCreateSectionViewHolder(parent, viewType);
        return onCreateItemViewHolder(parent, viewType);
    }

    /**
     * The cast holds because addSection is the only writer of rows, adding Section titles and T
     * items.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        if (getItemViewType(position) == TYPE_SECTION)
            onBindSection(holder, (Section) row);
        else
            onBindItem(holder, (T) row);
    }

    public abstract RecyclerView.ViewHolder onCreateSectionViewHolder(ViewGroup parent, int viewType);

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindSection(RecyclerView.ViewHolder holder, Section section);

    public abstract void onBindItem(RecyclerView.ViewHolder holder, T item);
}
