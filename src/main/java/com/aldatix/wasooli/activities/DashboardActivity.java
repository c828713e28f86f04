/*
 * Shows a signed-in user's lending summary: a pie chart and label built from running totals of
 * every record under the user's borrower_total_wasooli node, and a horizontal list of borrowers
 * whose due date passes Utility.todayDate and whose loan is not fully paid. A child listener
 * attached in getData adds each record's loan, interest and paid amounts into shared int fields
 * and redraws through setView. For a record that passes the date test it chains getBorrowerData,
 * which reads the borrower profile once, then getLoanData, which reads that borrower's totals once
 * more before adding a row. The child listener is removed in onDestroy.
 */
package com.aldatix.wasooli.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.adapters.TodayDueAdapter;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.aldatix.wasooli.shared_preferences.UserData;
import com.aldatix.wasooli.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class DashboardActivity extends BaseNavigationViewActivity implements OnChartValueSelectedListener {

    private static final String TAG = "DashboardActivity";
    TextView outstanding_loan, today_due;
    private PieChart pieChart;
    private UserData appData;
    /**
     * Currency symbol stored at login under APP_INFO; when none was stored it is an empty string
     * and the label shows two spaces before the amount.
     */
    private String default_currency_symbol;
    private DatabaseReference mDatabase;
    private String userId;
    /**
     * Running sums over every record handed to the child listener. Changes and removals of records
     * are not handled, so the sums only grow. setView reads them, so they must be updated before
     * each redraw.
     */
    private int totalLoanAmount, totalInterestAmount, totalPaidAmount;
    /**
     * Kept in a field so onDestroy can detach this same listener instance from the same path.
     */
    private ChildEventListener childEventListener;

    private RecyclerView recyclerView;
    private TodayDueAdapter todayDueAdapter;
    /**
     * Rows for the today-due list. Only getLoanData adds to it and only getBorrowerData removes
     * from it, and each change is followed by notifyDataSetChanged.
     */
    private List<BorrowerCompleteDetails> borrowerList;
    private AdView mAdView;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * never exits.
     */
    private long back_pressed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdView = findViewById(R.id.dashboardAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mDatabase = getmDatabase();
        appData = UserData.getInstance(this, "APP_INFO");
        default_currency_symbol = appData.getString("default_currency_symbol", "");
        userId = getUid();

        // Only attaches the listener. Its callbacks arrive later and call setView, which needs the
        // chart and label that init looks up.
        getData();

        setTitle("Wasooli");

        init();

        borrowerList = new ArrayList<>();
        recyclerView = findViewById(R.id.recyclerview1);
        todayDueAdapter = new TodayDueAdapter(borrowerList, getApplicationContext());
        // Horizontal and not reversed, so today-due rows scroll sideways in the order they were
        // added.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(DashboardActivity.this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(todayDueAdapter);

        Button appDemoBtn = findViewById(R.id.appDemoBtn);
        appDemoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an external video link in whichever installed app handles ACTION_VIEW for
                // it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/h39x6evFx4M"));
                startActivity(intent);
            }
        });

        Button wasooliProBtn = findViewById(R.id.wasooliPro);
        wasooliProBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern for a second external link.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://promo-app.example/link"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Redraws the chart from the current totals, so returning to this screen shows amounts
        // gathered while it was paused. Before any record arrives the totals are 0 and both slices
        // are zero.
        setView();

        mAdView = findViewById(R.id.dashboardAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * onCreate looks up views right after super.onCreate without calling setContentView, so this
     * layout must hold every id used here: the ad view, chart, both labels, the list and both
     * buttons.
     */
    @Override
    int getContentViewId() {
        return R.layout.activity_dashboard;
    }

    @Override
    int getNavigationMenuItemId() {
        return R.id.navigation_dashboard;
    }

    public void init() {

        outstanding_loan = findViewById(R.id.outstanding_loan);
        today_due = findViewById(R.id.today_due);

        pieChart = findViewById(R.id.piechart);
        // Slices show raw amounts, not percentages. The selection listener is registered, but both
        // of its callbacks below are empty.
        pieChart.setUsePercentValues(false);
        pieChart.setDrawHoleEnabled(false);
        pieChart.setOnChartValueSelectedListener(this);
        today_due.setText(getResources().getString(R.string.today_due));
    }

    public void setView() {
        // The label shows principal minus paid, the same amount as the first pie slice.
        outstanding_loan.setText(getResources().getString(R.string.outstanding_loan) + " " + default_currency_symbol + " " + (totalLoanAmount - totalPaidAmount));

        // Entry takes the value, then the x index, which pairs each slice with the label at the
        // same index in xVals. Example: loan 10000, interest 1500 and paid 4000 give slices of
        // 6000 (Loan) and 1500 (Interest).
        List<Entry> value = new ArrayList<>();
        value.add(new Entry(totalLoanAmount - totalPaidAmount, 0));
        value.add(new Entry(totalInterestAmount, 1));

        PieDataSet set1 = new PieDataSet(value, "");

        ArrayList<String> xVals = new ArrayList<>();
        xVals.add("Loan " + default_currency_symbol);
        xVals.add("Interest " + default_currency_symbol);

        PieData data = new PieData(xVals, set1);
        // Zero decimal places, so whole amounts are printed on the slices.
        data.setValueFormatter(new DefaultValueFormatter(0));
        pieChart.setData(data);
        pieChart.setDescription("");

        set1.setColors(ColorTemplate.COLORFUL_COLORS);
        data.setValueTextSize(15);
        data.setValueTextColor(Color.WHITE);
        pieChart.setTransparentCircleRadius(25f);
        pieChart.getLegend().setEnabled(false);
        // Each call replays a 1.4 second animation on both axes, so every added record animates
        // the chart again.
        pieChart.animateXY(1400, 1400);
    }

    private void getData() {
        // Starts the loan and paid sums from zero before the listener delivers the existing
        // records.
        totalLoanAmount = 0;
        totalPaidAmount = 0;
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                try {
                    Log.d("BorrowerList", "onChildAdded: " + dataSnapshot.getKey());

                    if (dataSnapshot.exists()) {
                        BorrowerTotalWasooliDetails borrowerTotalWasooliDetails = dataSnapshot.getValue(BorrowerTotalWasooliDetails.class);
                        if (borrowerTotalWasooliDetails != null) {

                            // onChildAdded fires once for each record already present and again
                            // for each later addition, so the totals build up one record at a time
                            // and setView redraws after each one.
                            totalLoanAmount += borrowerTotalWasooliDetails.getLoanAmount();
                            totalInterestAmount += borrowerTotalWasooliDetails.getInterestAmount();
                            totalPaidAmount += borrowerTotalWasooliDetails.getTotalPaid();
                            setView();

                            // When Utility.todayDate accepts the record's due date, the borrower
                            // is fetched for the today-due list. Other records only feed the
                            // totals.
                            if (Utility.todayDate(borrowerTotalWasooliDetails.getDueDate())) {
                                getBorrowerData(borrowerTotalWasooliDetails.getBorrowerId());
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown while handling a record is only logged, so that record
                    // is skipped from that point on.
                    Log.d("BorrowerList", "onChildAdded: " + e);
                }
            }

            // Edits, removals and moves of records are ignored, so the totals and the list reflect
            // only additions.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
        // Path users/<uid>/borrower_total_wasooli. onDestroy removes the listener from this same
        // path.
        mDatabase.child("users").child(userId).child("borrower_total_wasooli").addChildEventListener(childEventListener);
    }

    /**
     * Removes any existing row for this borrower, then starts a one-time read of its profile at
     * users/<uid>/borrowers/<borrowerId>. getLoanData adds the row back later, and only if the
     * loan is still unpaid.
     */
    private void getBorrowerData(final String borrowerId) {

        //dropping this borrower's old entry to refresh its data; other due borrowers stay listed
        for (int i = borrowerList.size() - 1; i >= 0; i--) {
            // The loop runs from the end, so each removal only shifts items already checked. Every
            // entry with this id is removed, not just the first.
            if (borrowerList.get(i).getBorrowerDetails().getBorrowerId().equals(borrowerId)) {
                borrowerList.remove(i);
            }
        }
        todayDueAdapter.notifyDataSetChanged();

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Log.d("BorrowerList", "onChildAdded: " + dataSnapshot.getKey());

                    if (dataSnapshot.exists()) {
                        BorrowerDetails borrowerDetails = dataSnapshot.getValue(BorrowerDetails.class);
                        if (borrowerDetails != null) {
                            // A missing profile node, or one that maps to null, adds nothing.
                            getLoanData(borrowerDetails);
                        }
                    }
                } catch (Exception e) {
                    Log.d("BorrowerList", "onChildAdded: " + e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        };
        // A single-value listener fires once and then detaches, so onDestroy has nothing to remove
        // for it.
        mDatabase.child("users").child(userId).child("borrowers").child(borrowerId).addListenerForSingleValueEvent(postListener);
    }

    /**
     * Reads users/<uid>/borrower_total_wasooli/<borrowerId> once and pairs it with the profile, so
     * the row gets a fresh copy of the totals record.
     */
    private void getLoanData(final BorrowerDetails borrowerDetails) {

        ValueEventListener postListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Log.d("BorrowerList", "onChildAdded: " + dataSnapshot.getKey());

                    if (dataSnapshot.exists()) {
                        BorrowerTotalWasooliDetails borrowerTotalWasooliDetails = dataSnapshot.getValue(BorrowerTotalWasooliDetails.class);
                        if (borrowerTotalWasooliDetails != null) {
                            // only loans that are not fully paid are listed as due
                            if (borrowerTotalWasooliDetails.getTotalPaid() < borrowerTotalWasooliDetails.getLoanAmount()) {
                                // Loan 5000 with 3000 paid is listed; loan 5000 with 5000 or more
                                // paid is not. Interest owed plays no part in this test.
                                BorrowerCompleteDetails borrowerCompleteDetails = new BorrowerCompleteDetails(borrowerDetails, borrowerTotalWasooliDetails);
                                // Rows are appended, so their order is the order in which these
                                // reads finish.
                                borrowerList.add(borrowerCompleteDetails);
                                todayDueAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.d("BorrowerList", "onChildAdded: " + e);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.w(TAG, "loadPost:onCancelled", databaseError.toException());
            }
        };
        mDatabase.child("users").child(userId).child("borrower_total_wasooli").child(borrowerDetails.getBorrowerId()).addListenerForSingleValueEvent(postListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the same listener instance attached in getData, so no further records are added
        // into the totals after the screen is gone.
        mDatabase.child("users").child(userId).child("borrower_total_wasooli").removeEventListener(childEventListener);
    }

    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    @Override
    public void onBackPressed() {
        // Exiting needs two presses within 2000 ms. Example: a press at 10000 stores that time. A
        // second press at 11500 passes because 12000 > 11500, and the screen exits. A press at
        // 12500 fails, shows the toast again and restarts the window.
        if (back_pressed + 2000 > System.currentTimeMillis())
            super.onBackPressed();
        else {
            Toast.makeText(getBaseContext(), "Press once again to exit", Toast.LENGTH_SHORT).show();
            back_pressed = System.currentTimeMillis();
        }
    }

}
