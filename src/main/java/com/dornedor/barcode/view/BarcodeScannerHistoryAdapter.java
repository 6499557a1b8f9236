/*
 * Feeds a list of barcode scans to a RecyclerView, one row per scan, showing the barcode value,
 * its formatted creation time and a circular thumbnail. onCreateViewHolder inflates a row and
 * looks up its views once per holder. onBindViewHolder fills them through ViewHolder.bindData and
 * routes a row click to the optional listener. setNewData swaps in a whole new list and asks the
 * RecyclerView to rebind every row.
 */
package com.dornedor.barcode.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornedor.barcode.R;
import com.dornedor.barcode.model.data.BarcodeScan;
import com.dornedor.barcode.utils.BitmapUtils;
import com.dornedor.barcode.utils.DateFormatter;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.List;

public class BarcodeScannerHistoryAdapter extends RecyclerView.Adapter<BarcodeScannerHistoryAdapter.ViewHolder> {

    /**
     * Held by reference, not copied; getItemCount and onBindViewHolder read it directly, so it
     * must be non-null.
     */
    private List<BarcodeScan> m_scans;
    /**
     * May stay null, in which case row clicks do nothing.
     */
    private BarcodeItemClickListener m_barcodeClickListener;

    public BarcodeScannerHistoryAdapter(List<BarcodeScan> scans) {
        m_scans = scans;
    }

    public void setBarcodeItemClickListener(BarcodeItemClickListener barcodeClickListener) {
        m_barcodeClickListener = barcodeClickListener;
    }

    public void setNewData(List<BarcodeScan> scans) {
        m_scans = scans;
        // A full-data change notice; any registered observer, such as the one in
        // RecyclerViewEmptySupport, receives onChanged.
        notifyDataSetChanged();
    }

    @Override
    public BarcodeScannerHistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row gets proper layout params.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_barcode_scan_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final BarcodeScan scan = m_scans.get(position);
        holder.bindData(scan);
        // Each bind replaces the recycled holder's previous listener, so a click reports the scan
        // captured for this position rather than an earlier one.
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at click time, so a listener set after rows are bound still receives
                // clicks.
                if (m_barcodeClickListener != null) {
                    m_barcodeClickListener.onBarcodeItemClicked(scan, holder.getRootView());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return m_scans.size();
    }

    public interface BarcodeItemClickListener {
        void onBarcodeItemClicked(BarcodeScan barcodeScan, View rootView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final View m_rootView;
        private final TextView m_title;
        private final TextView m_subtitle;
        private final CircularImageView m_thumbnail;

        public ViewHolder(View view) {
            super(view);
            m_rootView = view;
            m_title = m_rootView.findViewById(R.id.title);
            m_subtitle = m_rootView.findViewById(R.id.subtitle);
            m_thumbnail = m_rootView.findViewById(R.id.thumbnail);
        }

        public void bindData(BarcodeScan scan) {
            // Line breaks are removed, so a value such as "AB\nCD" shows as "ABCD".
            m_title.setText(scan.getBarcodeValue().replace("\n", ""));
            m_subtitle.setText(DateFormatter.formatMillisecondsTime(scan.getCreateTime()) );
            byte[] thumbnail = scan.getThumbnail();
            // A null or empty array falls back to ic_nothing; setting it explicitly also stops a
            // recycled row from keeping the previous scan's image.
            if (thumbnail != null && thumbnail.length > 0) {
                Bitmap bitmap = BitmapUtils.createBitmapFromByteArray(thumbnail);
                m_thumbnail.setImageBitmap(bitmap);
            } else {
                Drawable nothingDrawable = ResourcesCompat.getDrawable(m_rootView.getContext().getResources(),
                        R.drawable.ic_nothing, null);
                m_thumbnail.setImageDrawable(nothingDrawable);
            }
        }

        public View getRootView() {
            return m_rootView;
        }
    }

}
