/*
 * Gives each bottom-navigation screen the same frame. onCreate inflates the layout the subclass
 * returns and listens to the view with id navigation. onStart marks the subclass's own item, and
 * tapping any other item starts that item's screen. Both ids come from the two abstract methods,
 * which onCreate and onStart call, so they must be ready before super.onCreate runs in a subclass.
 */
package com.aldatix.wasooli.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.view.MenuItem;

import com.aldatix.wasooli.R;

/**
 * A main screen with the bottom navigation: the subclass gives its layout and its own menu item,
 * which is marked; the other items open their screens.
 */
public abstract class BaseNavigationViewActivity extends BaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    protected BottomNavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentViewId());
        navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs in onStart, not onCreate, so a screen reached again through the back stack
        // marks its own item once more.
        navigationView.getMenu().findItem(getNavigationMenuItemId()).setChecked(true);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.navigation_dashboard:
                screen = DashboardActivity.class;
                break;
            case R.id.navigation_borrower_list:
                screen = BorrowerListActivity.class;
                break;
            case R.id.navigation_add_borrower:
                screen = AddBorrowerActivity.class;
                break;
            case R.id.navigation_import:
                screen = BorrowerImportActivity.class;
                break;
            // Any item id not matched above opens SettingsActivity.
            default:
                screen = SettingsActivity.class;
                break;
        }
        // Tapping the current screen's own item starts nothing, so the same screen is not stacked
        // on itself. True is returned either way, so the tapped item shows as selected.
        if (item.getItemId() != getNavigationMenuItemId()) {
            startActivity(new Intent(this, screen));
        }
        return true;
    }

    abstract int getContentViewId();

    abstract int getNavigationMenuItemId();
}
