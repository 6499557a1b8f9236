/*
 * Shows a scanned barcode value and an image found for it by an online image search, and saves the
 * outcome in the local barcode database. onCreate resolves one BarcodeScan: restored by id after
 * recreation, loaded by the id extra, or newly created from the value extra. tryStartRequest then
 * either runs GoogleImageSearchRequest, whose success callback stores the link and hands off to
 * Picasso, or goes straight to Picasso when a link is already stored. The loaded bitmap is
 * displayed and a thumbnail of it is saved to the record. onStop cancels both requests, and
 * onRestart resumes them if loading was still showing.
 */
package com.dornedor.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dornedor.barcode.model.CallWrapper;
import com.dornedor.barcode.model.GoogleImageSearchRequest;
import com.dornedor.barcode.model.ImageNotFoundException;
import com.dornedor.barcode.model.data.BarcodeDatabase;
import com.dornedor.barcode.model.data.BarcodeScan;
import com.dornedor.barcode.utils.AnimationUtils;
import com.dornedor.barcode.utils.BitmapUtils;
import com.dornedor.barcode.utils.NetworkUtils;
import com.dornedor.barcode.view.ToolbarActivity;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import rx.Subscription;

/**
 * Listens to the image search through CallWrapper.CallListener<String>, which receives the found
 * image URL as a String, and handles clicks on the try-again button.
 */
public class BarcodeResultActivity extends ToolbarActivity implements CallWrapper.CallListener<String>, View.OnClickListener {

    /**
     * Intent extra holding the raw barcode text; onSaveInstanceState also reuses this key to store
     * the record's int id in the saved state.
     */
    public static final String BARCODE_VALUE_KEY = "barcode_value_key";
    /**
     * Intent extra holding a database id; when it is present, the existing record is loaded
     * instead of a new one being created.
     */
    public static final String BARCODE_ID_KEY = "barcode_id_key";

    /**
     * Activity that present loading of image search
     * for given query param.
     */

    private ImageView m_resultImageView;
    private TextView m_errorTextView;
    private ProgressBar m_progressBar;
    private View m_resultImageContainer;
    private View m_errorContainer;

    /**
     * Set when a search starts and cleared in onStop after unsubscribing.
     */
    private Subscription m_googleSearchSubscription;
    /**
     * The record this screen reads from and writes the image link and thumbnail into; it must be
     * non-null before setupViews and tryStartRequest run.
     */
    private BarcodeScan m_barcodeScan;

    /**
     * Initialization method.
     *
     * @param icicle
     */
    @Override
    protected void onCreate(@Nullable final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_barcode_result);

        // After recreation the saved id is read back under BARCODE_VALUE_KEY, matching how
        // onSaveInstanceState writes it; if that lookup yields null, the intent is consulted
        // instead.
        if (icicle != null) {
            m_barcodeScan = BarcodeDatabase.getScanById(icicle.getInt(BARCODE_VALUE_KEY));
        }
        if (m_barcodeScan == null) {
            m_barcodeScan = createOrGetBarcodeScanData();
        }

        setTitle(R.string.scanner_result_title);
        // Order matters: the scan must be resolved before setupViews reads its value and before
        // tryStartRequest checks its image link.
        setupViews();
        tryStartRequest();
    }

    /**
     * Unsubscribe from google image search and cancel picasso request if
     * activity is no more visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Cancels by the same Target instance that was passed to into(), so the field object must
        // be the one used in both places.
        Picasso.with(this).cancelRequest(m_picassoTarget);
        if (m_googleSearchSubscription != null) {
            m_googleSearchSubscription.unsubscribe();
            m_googleSearchSubscription = null;
        }
    }

    /**
     * Start again the search or image load that onStop cancelled while it was loading.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // A visible progress bar means onStop interrupted a load before success or failure, so the
        // request is restarted; error and image states are left as they are.
        if (m_progressBar.getVisibility() == View.VISIBLE) {
            tryStartRequest();
        }
    }

    /**
     * Default back press behavior.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Inform callee about loading image and store result link.
     */
    @Override
    public void onSuccessRequestAction(final String imageUrl) {
        // The link is persisted before loading, so a later tryStartRequest, for example after a
        // restart, skips the search and goes straight to Picasso.
        BarcodeDatabase.updateRecord(m_barcodeScan, new BarcodeDatabase.TransactionAction() {
            @Override
            public void call(BarcodeScan model) {
                model.setImageLink(imageUrl);
            }
        });
        startPicassoImageRequest();
    }

    /**
     * Inform user about error that has occurred and show them.
     */
    @Override
    public void onErrorDuringAction(Throwable error) {
        // ImageNotFoundException means the search returned no image; any other throwable is
        // reported as a network error.
        if (error instanceof ImageNotFoundException) {
            showErrorState(R.string.no_image_data);
        } else {
            showErrorState(R.string.network_error);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the record id is saved; the image link and thumbnail are kept on the database
        // record and come back when it is looked up by id.
        outState.putInt(BARCODE_VALUE_KEY, m_barcodeScan.getId());
    }

    /**
    * Start google image search again when user clicks try-again-button
    *
    * @param view
    */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.try_again_button) {
            tryStartRequest();
        }
    }

    /**
     * Start google search request or load image if
     * we already have image link.
     */
    private void tryStartRequest() {
        // Checked before any view change, so an offline start goes straight to the error state;
        // the try-again button calls this method again.
        if (!NetworkUtils.isNetworkAvailable()) {
            showErrorState(R.string.no_internet);
            return;
        }

        showLoadingState();
        // A stored link means an earlier search succeeded, as with a record reopened from history,
        // so only the image download is repeated.
        if (m_barcodeScan.getImageLink() == null) {
            startGoogleSearchRequest();
        } else {
            startPicassoImageRequest();
        }
    }

    /**
     * Get barcode scan model object from database
     * and setup factory returned value.
     *
     * @return
     */
    private BarcodeScan createOrGetBarcodeScanData() {
        Intent intent = getIntent();
        // History launches pass BARCODE_ID_KEY and reopen an existing record; the scanner passes
        // only BARCODE_VALUE_KEY, so each fresh scan creates a new record holding just the value.
        if (intent.hasExtra(BARCODE_ID_KEY)) {
            return BarcodeDatabase.getScanById(intent.getExtras().getInt(BARCODE_ID_KEY));
        } else {
            final String barcodeValue = intent.getExtras().getString(BARCODE_VALUE_KEY);
            return BarcodeDatabase.createNewScan(new BarcodeDatabase.TransactionAction() {
                @Override
                public void call(BarcodeScan model) {
                    model.setBarcodeValue(barcodeValue);
                }
            });
        }
    }

    /**
     * Setup views from layout
     */
    private void setupViews() {
        m_resultImageView = findViewById(R.id.google_image_search_view);
        m_progressBar = findViewById(R.id.progress_bar);
        m_errorTextView = findViewById(R.id.error_message);
        m_errorContainer = findViewById(R.id.error_container);
        m_resultImageContainer = findViewById(R.id.google_image_search_view_container);

        Button tryAgainButton = findViewById(R.id.try_again_button);
        tryAgainButton.setOnClickListener(this);

        TextView barcodeTextView = findViewById(R.id.barcode_text_value);
        barcodeTextView.setText(m_barcodeScan.getBarcodeValue());
    }

    /**
     * Set image to view and transformed
     * into byte array thumbnail save it to model.
     *
     * @param bitmap
     */
    private void onImageBitmapObtained(final Bitmap bitmap) {
        showObtainedImageState(bitmap);

        // The thumbnail is derived from the full downloaded bitmap and stored as bytes on the
        // record, after the image is already on screen.
        BarcodeDatabase.updateRecord(m_barcodeScan, new BarcodeDatabase.TransactionAction() {
            @Override
            public void call(BarcodeScan model) {
                model.setThumbnail(BitmapUtils.createByteArrayThumbnail(bitmap));
            }
        });
    }

    /**
     * Start search query for barcode value
     */
    private void startGoogleSearchRequest() {
        // The returned subscription is kept so onStop can unsubscribe; results come back through
        // onSuccessRequestAction or onErrorDuringAction on this activity.
        m_googleSearchSubscription =
                GoogleImageSearchRequest
                        .forQuery(m_barcodeScan.getBarcodeValue())
                        .setOnCallListener(this)
                        .execute();
    }

    /**
     * Start loading image from processed link.
     */
    private void startPicassoImageRequest() {
        // Uses the link stored on the record, so onSuccessRequestAction must write it before
        // calling this.
        Picasso.with(this)
                .load(m_barcodeScan.getImageLink())
                .into(m_picassoTarget);
    }

    /***************** STATES *****************/

    private void showErrorState(int errorMessage) {
        // Each show method hides the other two states first, so after any of them runs only the
        // progress bar, error container or image container is visible.
        hideLoadingState();
        hideObtainedImageState();

        m_errorContainer.setVisibility(View.VISIBLE);
        m_errorTextView.setText(errorMessage);
    }

    private void hideErrorState() {
        // INVISIBLE rather than GONE keeps the view's layout space reserved.
        m_errorContainer.setVisibility(View.INVISIBLE);
    }

    private void showLoadingState() {
        hideErrorState();
        hideObtainedImageState();
        m_progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoadingState() {
        m_progressBar.setVisibility(View.INVISIBLE);
    }

    private void showObtainedImageState(Bitmap bitmap) {
        hideLoadingState();
        hideErrorState();

        m_resultImageContainer.setVisibility(View.VISIBLE);
        m_resultImageView.setImageBitmap(bitmap);
        // The fade-in starts after the bitmap is set, so the new image is what animates.
        AnimationUtils.materialDesignAnimationFadeIn(m_resultImageView);
    }

    private void hideObtainedImageState() {
        m_resultImageContainer.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Share sends only the barcode text, as plain text, through a system chooser; other items
        // fall through to the superclass.
        if (id == R.id.share) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            String shareString = "Scan code: " + m_barcodeScan.getBarcodeValue();

            shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "New Barcode");
            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareString);
            startActivity(Intent.createChooser(shareIntent, "Shearing Option"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Picasso listener to handle bitmap obtains from url
     * and error that has occurred.
     */
    private final Target m_picassoTarget = new Target() {

        // Picasso calls back here on success; the bitmap is used both for display and for
        // thumbnail storage.
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            onImageBitmapObtained(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            // A failed download shows the same network error text as a failed search.
            showErrorState(R.string.network_error);
        }

        // No placeholder is set; the progress bar already covers the loading state.
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {

        }
    };
}
