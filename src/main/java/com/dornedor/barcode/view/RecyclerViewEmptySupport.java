/*
 * A RecyclerView that trades visibility with a separate empty view: when its adapter reports zero
 * items the empty view shows and the list goes GONE, otherwise the reverse. The check runs
 * whenever the adapter signals onChanged, and also right after setAdapter or setEmptyView, so they
 * can be called in either order.
 */
package com.dornedor.barcode.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class RecyclerViewEmptySupport extends RecyclerView {

    private View m_emptyView;

    private final AdapterDataObserver m_observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            Adapter<?> adapter =  getAdapter();

            // Does nothing until both an adapter and an empty view exist.
            if(adapter != null && m_emptyView != null) {
                if(adapter.getItemCount() == 0) {
                    m_emptyView.setVisibility(View.VISIBLE);
                    RecyclerViewEmptySupport.this.setVisibility(View.GONE);
                }
                else {
                    m_emptyView.setVisibility(View.GONE);
                    RecyclerViewEmptySupport.this.setVisibility(View.VISIBLE);
                }
            }

        }
    };

    public RecyclerViewEmptySupport(Context context) {
        super(context);
    }
    public RecyclerViewEmptySupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewEmptySupport(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);

        if(adapter != null) {
            adapter.registerAdapterDataObserver(m_observer);
        }

        // Registering does not report the current data, so the check is run once immediately.
        m_observer.onChanged();
    }

    public void setEmptyView(View emptyView) {
        m_emptyView = emptyView;
        m_observer.onChanged();
    }

}
