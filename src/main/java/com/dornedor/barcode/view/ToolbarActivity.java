/*
 * Base activity that turns the layout's toolbar into the action bar as soon as the content view is
 * set, and makes its up arrow act as the back key. Subclasses choose whether the arrow appears.
 */
package com.dornedor.barcode.view;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.dornedor.barcode.R;

/**
 * Base of the app's screens. The layout's toolbar becomes the action bar, so titles set with
 * setTitle show on it, and it carries a back arrow unless the screen turns it off.
 */
public abstract class ToolbarActivity extends AppCompatActivity {

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after inflation because the toolbar is looked up in the new layout, so every
        // subclass layout needs a view with the toolbar id.
        setupToolbar();
    }

    /**
     * Whether the toolbar shows the back arrow. Root screens return false.
     *
     * @return true to show the back arrow
     */
    protected boolean shouldEnableToolbarBackButton() {
        return true;
    }

    /**
     * The back arrow goes back as the back key does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Called from inside setContentView, so an override can't rely on fields assigned
            // later in onCreate.
            actionBar.setDisplayHomeAsUpEnabled(shouldEnableToolbarBackButton());
        }
    }
}
