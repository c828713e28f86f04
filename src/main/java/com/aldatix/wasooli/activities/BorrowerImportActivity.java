/*
 * Lets the signed-in user write a sample borrower CSV, or import borrowers from the CSV file, list
 * them and save each one. Both buttons share one click handler that checks storage permission
 * first. The import branch passes importList to FileUtils.importWasooli and refreshes the adapter
 * that shows that same list. It then writes every entry in the list under the user's id.
 */
package com.aldatix.wasooli.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.adapters.BorrowerImportListAdapter;
import com.aldatix.wasooli.csv.FileUtils;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the sample CSV (Downloads/WASOOLI.csv) and imports that file's borrowers for the
 * signed-in user.
 */
public class BorrowerImportActivity extends BaseNavigationViewActivity implements View.OnClickListener {

    private static final int RECORD_REQUEST_CODE = 111;
    /**
     * The adapter shares this list, so entries added to it appear once notifyDataSetChanged runs.
     * Nothing in this class clears it, so entries from an earlier import stay in it.
     */
    private final List<BorrowerCompleteDetails> importList = new ArrayList<>();
    private BorrowerImportListAdapter borrowerImportListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Import Borrowers");
        mDatabase = getmDatabase();
        findViewById(R.id.btn_sample).setOnClickListener(this);
        findViewById(R.id.btn_import).setOnClickListener(this);
        borrowerImportListAdapter = new BorrowerImportListAdapter(importList, this);
        RecyclerView recyclerView = findViewById(R.id.rv_importList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(borrowerImportListAdapter);
    }

    @Override
    int getContentViewId() {
        return R.layout.activity_borrower_import;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_import;
    }

    @Override
    public void onClick(View view) {
        // Only write permission is checked, but read and write are requested together. Returning
        // here means the tapped button does nothing until it is tapped again after the grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, RECORD_REQUEST_CODE);
            return;
        }
        File file = new File(FileUtils.WASOOLI_FILE_NAME_CSV);
        if (view.getId() == R.id.btn_sample) {
            if (FileUtils.exportBorrowerSample()) {
                Toast.makeText(this, getString(R.string.export_succeeded) + FileUtils.getCsvFileNames(), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.export_failed, Toast.LENGTH_SHORT).show();
            }
        } else {
            // The fresh empty list is the fourth argument. importList is the list the adapter
            // shows and the loop below saves.
            FileUtils.importWasooli(this, file, importList, new ArrayList<BorrowerCompleteDetails>());
            borrowerImportListAdapter.notifyDataSetChanged();
            String userId = getUid();
            // Saved as a new borrower is: the profile and the totals under the first number.
            for (BorrowerCompleteDetails person : importList) {
                String borrowerId = person.getBorrowerDetails().getBorrowerId();
                // setValue replaces whatever is stored at the borrower's key, so importing the
                // same number twice overwrites the earlier profile instead of adding a second one.
                // The totals on the next line behave the same way.
                mDatabase.child("users").child(userId).child("borrowers").child(borrowerId).setValue(person.getBorrowerDetails());
                mDatabase.child("users").child(userId).child("borrower_total_wasooli").child(borrowerId).setValue(person.getWasooliDetails());
            }
        }
    }
}
