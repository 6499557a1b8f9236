/*
 * Lists the barcode scans returned by BarcodeDatabase.getAllBarcodeScans and opens them or a new
 * scan. The adapter is built once in onCreate and reloaded from the database in each onResume, so
 * records created or updated on the result screen show up on return. A floating button starts
 * BarcodeScannerActivity. Clicking a row opens BarcodeResultActivity for that record, with a
 * shared-element transition from the clicked view.
 */
package com.dornedor.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.dornedor.barcode.model.data.BarcodeDatabase;
import com.dornedor.barcode.model.data.BarcodeScan;
import com.dornedor.barcode.view.BarcodeScannerHistoryAdapter;
import com.dornedor.barcode.view.RecyclerViewEmptySupport;
import com.dornedor.barcode.view.ToolbarActivity;

import java.util.List;

public class BarcodeScannerHistoryActivity extends ToolbarActivity implements BarcodeScannerHistoryAdapter.BarcodeItemClickListener {

    private BarcodeScannerHistoryAdapter m_adapter;

    /**
     * Initialization method.
     *
     * @param icicle
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_barcode_scanner_history);

        setupRecyclerView();
        setupFloatingActionButton();
        setTitle(R.string.scanner_history_title);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs right after onCreate, so the first start queries the database twice;
        // later resumes pick up scans that were added or changed in the meantime.
        refreshRecyclerView();
    }

    @Override
    protected boolean shouldEnableToolbarBackButton() {
        return false;
    }

    @Override
    public void onBarcodeItemClicked(BarcodeScan barcodeScan, View view) {
        startScannerResultActivity(barcodeScan, view);
    }

    /**
     * Prepare recycler view with adapter
     * and empty view.
     */
    private void setupRecyclerView() {
        List<BarcodeScan> allBarcodeScans = BarcodeDatabase.getAllBarcodeScans();

        m_adapter = new BarcodeScannerHistoryAdapter(allBarcodeScans);
        m_adapter.setBarcodeItemClickListener(this);

        RecyclerViewEmptySupport recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setAdapter(m_adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Registers the placeholder view that RecyclerViewEmptySupport is given for an empty list.
        recyclerView.setEmptyView(findViewById(R.id.recycler_empty_view));
    }

    private void refreshRecyclerView() {
        List<BarcodeScan> allBarcodeScans = BarcodeDatabase.getAllBarcodeScans();
        m_adapter.setNewData(allBarcodeScans);
    }

    /**
     * Setup scanner start button.
     */
    private void setupFloatingActionButton() {
        FloatingActionButton startScannerFab = findViewById(R.id.fab);
        startScannerFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScannerActivity();
            }
        });
    }

    /**
     * Start new scanner to scan more barcode data.
     */
    private void startScannerActivity() {
        startActivity(new Intent(BarcodeScannerHistoryActivity.this, BarcodeScannerActivity.class));
    }

    /**
     * Start activity that present scan value and image from google search.
     * Rendered with material design transit anim.
     *
     * @param view
     */
    private void startScannerResultActivity(BarcodeScan barcodeScan, View view) {
        // The clicked row's view is the shared element, matched to the target screen by the
        // barcode_value_transition_name string.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                this,
                view,   // The view which starts the transition
                getString(R.string.barcode_value_transition_name)    // The transitionName of the view we’re transitioning to
        );
        Intent barcodeResultIntent = new Intent(BarcodeScannerHistoryActivity.this, BarcodeResultActivity.class);
        barcodeResultIntent.putExtra(BarcodeResultActivity.BARCODE_VALUE_KEY, barcodeScan.getBarcodeValue());
        // Passing the id makes BarcodeResultActivity load this existing record with its saved
        // image link instead of creating a new one; the value extra is also sent, but that path
        // does not read it.
        barcodeResultIntent.putExtra(BarcodeResultActivity.BARCODE_ID_KEY, barcodeScan.getId());
        startActivity(barcodeResultIntent, options.toBundle());
    }


}
