package app.ui.decor;

import androidx.recyclerview.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    // The item at position 8 spans two columns.
    @Override
    public int getSpanSize(int position) {
        if (position == 8) return 2;
        return 1;
    }
}
