/*
 * Records a new loan or a repayment for one borrower and writes it to the Firebase Realtime
 * Database under the signed-in user. onCreate loads the ads and then runs getData, init and
 * setView in that order, because setView needs both the borrower read from the intent and the
 * views bound in init. The radio group sets amountType and a default comment, and the two date
 * pickers replace the dueDate and currentDate strings. On save, submitWasooli validates the input,
 * adjusts the running totals, pushes one transaction entry, overwrites the borrower's total record
 * and then calls updateReminder to recompute the reminder date.
 */
package com.aldatix.wasooli.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.aldatix.wasooli.GlideApp;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.aldatix.wasooli.models.WasooliDetails;
import com.aldatix.wasooli.utils.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TransactionActivity extends BaseActivity implements View.OnClickListener {

    private static final String REQUIRED = "Required";
    private static final String TAG = "TransactionActivity";
    Button save, reset;
    TextView name;
    TextView trans_date;
    TextView due_date, pending_amt, no_of_days, due_date_text;
    ImageView profile_image;
    String dueDate;
    String dayName;
    /**
     * Shared by both date pickers as the initial date; each picker resets them to today before
     * opening.
     */
    private int mYear, mMonth, mDay;
    EditText et_amount, et_comment;
    /**
     * Running totals loaded from the intent and changed in place by submitWasooli before they are
     * saved.
     */
    private double totalLoan, totalPaid;
    private String loanDate;
    private String interestRate;
    BorrowerCompleteDetails person;
    /**
     * Set once in setView as totalLoan minus totalPaid; a recovered amount larger than this is
     * rejected.
     */
    private double pendingAmount;
    /**
     * Default matches the radio button that setView checks; the values "loan" and "recovered" are
     * the lowercased radio labels that both switches compare against.
     */
    private String amountType = "recovered";
    // database
    public DatabaseReference mDatabase;
    /**
     * currentDate is the transaction date in dd/MM/yyyy form. It defaults to today and the
     * transaction-date picker replaces it.
     */
    private String currentDate, userId;
    private RadioGroup rg_transactionType;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction);
        // Formats today in the same pattern the pickers and the stored dates use.
        SimpleDateFormat dateformat = new SimpleDateFormat("dd/MM/yyyy");
        currentDate = dateformat.format(new Date());

        mAdView = findViewById(R.id.dashboardAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        mDatabase = getmDatabase();
        userId = getUid();
        getData();
        init();
        setView();

    }

    private void getData() {
        // Every loan figure and date below comes from the WasooliDetails inside this serialized
        // borrower.
        person = (BorrowerCompleteDetails) getIntent().getSerializableExtra("borrower_complete_details");
        totalLoan = person.getWasooliDetails().getLoanAmount();
        interestRate = person.getWasooliDetails().getInterestPer();
        totalPaid = person.getWasooliDetails().getTotalPaid();
        loanDate = person.getWasooliDetails().getLoanDate();
        dueDate = person.getWasooliDetails().getDueDate();
    }

    public void init() {

        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        save = (Button) findViewById(R.id.save);
        save.setOnClickListener(this);

        reset = (Button) findViewById(R.id.reset);
        reset.setOnClickListener(this);

        profile_image = findViewById(R.id.profile_image);
        rg_transactionType = (RadioGroup) findViewById(R.id.rg_transactionType);

        // on radio group selection change listener
        rg_transactionType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                RadioButton radioButton = radioGroup.findViewById(checkedId);
                // A checkedId of -1 means the selection was cleared, so nothing changes in that
                // case.
                if (null != radioButton && checkedId > -1) {
                    // The label text decides the type; any label other than the two cases leaves
                    // the comment as it is.
                    amountType = radioButton.getText().toString().toLowerCase();
                    switch (amountType) {
                        case "loan":
                            et_comment.setText(getString(R.string.new_loan));
                            break;
                        case "recovered":
                            et_comment.setText(getString(R.string.recovered));
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        name = (TextView) findViewById(R.id.name);

        pending_amt = (TextView) findViewById(R.id.pending_amt);

        no_of_days = (TextView) findViewById(R.id.no_of_days);

        due_date_text = (TextView) findViewById(R.id.due_date_text);

        due_date = (TextView) findViewById(R.id.due_date);
        due_date.setOnClickListener(this);

        trans_date = (TextView) findViewById(R.id.trans_date);
        trans_date.setOnClickListener(this);

        et_amount = (EditText) findViewById(R.id.et_amount);

        et_comment= (EditText) findViewById(R.id.comment);


    }

    // set view
    public void setView() {

        name.setText(person.getBorrowerDetails().getBorrowerName());
        // The listener is already registered in init, so this call also sets amountType and fills
        // in the "recovered" comment.
        rg_transactionType.check(R.id.rb_recovered);
        et_amount.requestFocus();

        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM,yyyy");
        GlideApp.with(this)
                .load(person.getBorrowerDetails().borrowerProfileImage)
                .override(200, 200).placeholder(R.drawable.avatar_icon).error(R.drawable.avatar_icon).circleCrop().into(profile_image);


        String dueDateText;

        try {
            // Reformats the stored dd/MM/yyyy string as "dd MMM,yyyy" for display; a string that
            // will not parse leaves the field blank.
            dueDateText = formatter.format(new SimpleDateFormat("dd/MM/yyyy").parse(dueDate));
        } catch (ParseException e) {
            e.printStackTrace();
            dueDateText = "";
        }

        // due date
        due_date.setText(dueDateText);

        Date strDate = Calendar.getInstance().getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM,yyyy");

        trans_date.setText(sdf.format(strDate));

        //pending loan amount
        pendingAmount = totalLoan - totalPaid;
        // For example, a loan of 10000 with 4000 paid shows 6000.
        pending_amt.setText(getResources().getString(R.string.pending_loan) + " : " + (pendingAmount));

        // no of days left or overdue
        String daysLeft = Utility.dateDiff(dueDate) + "";
        // A true result gives the counter a green border and text; otherwise it turns red.
        if (Utility.beforeDate(dueDate)) {

            no_of_days.setTextColor(Color.GREEN);
            no_of_days.setBackground(getResources().getDrawable(R.drawable.round_border_green));
        } else {
            no_of_days.setTextColor(Color.RED);
            no_of_days.setBackground(getResources().getDrawable(R.drawable.round_border));
        }

        // Only exactly 1 takes the singular form.
        if (Integer.valueOf(daysLeft) == 1) {
            no_of_days.setText(daysLeft + " day");
        } else {
            no_of_days.setText(daysLeft + " days");
        }

        due_date_text.setText(getResources().getString(R.string.due_date_));
        save.setText(getResources().getString(R.string.save));
        reset.setText(getResources().getString(R.string.reset));

    }

    //date selection for due date
    private void selectDate() {

        // date time picker current date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // format the selected date
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM,yyyy");
                // The picker's month is zero-based, hence the +1. The parts are not zero-padded
                // (day 7 of the third month gives "7/3/…"), which the dd/MM parse below still
                // accepts.
                dueDate = (dayOfMonth) + "/" + (month + 1) + "/" + year;

                // person keeps the stored due date, so updateReminder can tell that it changed.
                String dueDateText;
                try {
                    dueDateText = formatter.format(new SimpleDateFormat("dd/MM/yyyy").parse(dueDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                    dueDateText = "";
                }
                due_date.setText(dueDateText);

            }
        }, mYear, mMonth, mDay);

        Calendar calendar = Calendar.getInstance();
        // The earliest selectable due date is this time tomorrow, so a due date cannot be set to
        // today or any earlier day.
        calendar.add(Calendar.DATE, 1);

        long mindate = calendar.getTimeInMillis();

        datePickerDialog.getDatePicker().setMinDate(mindate);

        datePickerDialog.show();

    }

    //date selection for transaction date
    private void selectTransDate() {

        // date time picker current date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // format the selected date
                SimpleDateFormat formatter = new SimpleDateFormat("dd MMM,yyyy");
                currentDate = (dayOfMonth) + "/" + (month + 1) + "/" + year;
                String transDateText;
                try {
                    transDateText = formatter.format(new SimpleDateFormat("dd/MM/yyyy").parse(currentDate));
                } catch (ParseException e) {
                    e.printStackTrace();
                    transDateText = "";
                }
                trans_date.setText(transDateText);

            }
        }, mYear, mMonth, mDay);

        Calendar calendar = Calendar.getInstance();
        // The upper limit is one day from now. The lower limit is the fixed span in the comment
        // below, subtracted from that same moment.
        calendar.add(Calendar.DATE, 1);

        long maxdate = calendar.getTimeInMillis();
        long mindate = calendar.getTimeInMillis() - 157784760000L; // for 5 years

        datePickerDialog.getDatePicker().setMaxDate(maxdate);
        datePickerDialog.getDatePicker().setMinDate(mindate);

        datePickerDialog.show();

    }


    // submit values to store in firebase
    private void submitWasooli() {

        final String amount = et_amount.getText().toString().trim();
        final String comment = et_comment.getText().toString().trim();

        // Rejects blank input and the exact text "0"; other forms such as "00" pass this check.
        if (TextUtils.isEmpty(amount) || amount.equalsIgnoreCase("0")) {
            et_amount.setError(REQUIRED);
            et_amount.requestFocus();
        } else {

            // validate the comment before the totals are changed
            if (TextUtils.isEmpty(comment)) {
                et_comment.setError(REQUIRED);
                et_comment.requestFocus();
                return;
            }

            switch (amountType){
                case "loan":{
                    totalLoan = totalLoan +Integer.valueOf(amount);
                    break;
                }
                case "recovered":{

                    // For example, with 6000 pending, 7000 shows a toast and stops, leaving totals
                    // and the database untouched, while 6000 raises totalPaid by 6000.
                    if(Integer.valueOf(amount)<=pendingAmount){
                        totalPaid = totalPaid + Integer.valueOf(amount);
                    }
                    else {
                        Toast.makeText(this, getString(R.string.amount_cannot_be_more), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    break;
                }
                // An empty type stops with a prompt to choose one before anything is written.
                case "":{
                    Toast.makeText(this, getString(R.string.transaction_type), Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            // store values in database
            String key = mDatabase.child("users").child(userId).child("wasooli").child(person.getBorrowerDetails().getBorrowerId()).push().getKey();
            // Stores the single amount just entered, not the totals, together with the borrower's
            // existing interest values, the chosen due date and the transaction date.
            WasooliDetails wasooliDetails = new WasooliDetails(key, Integer.valueOf(amount), person.getWasooliDetails().getInterestPer(),person.getWasooliDetails().getInterestAmount() , dueDate, comment,currentDate);

            // The completion callback is empty, so the success dialog below appears without
            // waiting for this write.
            mDatabase.child("users").child(userId).child("wasooli").child(person.getBorrowerDetails().getBorrowerId()).child(key).setValue(wasooliDetails, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                }
            });


            // Replaces the whole total record, carrying the updated totals, the new due date and
            // the comment, while keeping the original loan date and interest date.
            BorrowerTotalWasooliDetails borrowerTotalWasooliDetails = new BorrowerTotalWasooliDetails(
                    person.getBorrowerDetails().getBorrowerId(), totalLoan,
                    totalPaid, person.getWasooliDetails().getInterestPer(), person.getWasooliDetails().getInterestAmount(), person.getWasooliDetails().getInterestDate(), dueDate, comment, loanDate);

            mDatabase.child("users").child(userId).child("borrower_total_wasooli").child(person.getBorrowerDetails().getBorrowerId()).setValue(borrowerTotalWasooliDetails, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                }
            });

            // Runs after both writes are queued; it needs dueDate as chosen on this screen.
            updateReminder();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.transactions_successful));
            builder.setIcon(R.drawable.ic_logo);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Pressing OK closes the screen; it does not reload this borrower.
                    finish();
                }
            });
            builder.show();

        }
    }


    // on click
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.due_date:
                selectDate();
                break;
            case R.id.trans_date:
                selectTransDate();
                break;
            case R.id.save:
                // Tries the interstitial first; the save goes ahead whether or not an ad was
                // loaded.
                showVideoAd();
                submitWasooli();
                break;
            case R.id.reset:
                reset();
                break;
        }

    }

    private void showVideoAd(){
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            // Logs under the literal tag "TAG", not this class's TAG constant.
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    @Override
    public void onBackPressed() {
        // Behaves exactly like the default back handling.
        super.onBackPressed();
    }

    // update the reminder date for the borrower
    private void updateReminder(){

        // The due date being saved; stays null if it does not parse as dd/MM/yyyy.
        Date dueDateValue=null;


        try {
            dueDateValue = new SimpleDateFormat("dd/MM/yyyy").parse(dueDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Debug log of the borrower's reminder order before it is matched below.
        Log.d(TAG, "updateReminder: "+person.getBorrowerDetails().getBorrowerReminderOrder());

        String reminder_date=null;

        // Only "After" or "Before" (any case) produce a reminder date, "Before" counting back from
        // the due date; any other order stores an empty string.
        if(person.getBorrowerDetails().getBorrowerReminderOrder().equalsIgnoreCase("After")){
            reminder_date = new SimpleDateFormat("dd/MM/yyyy").format(Utility.getDate(dueDateValue,person.getBorrowerDetails().getBorrowerReminderDays()));
        }
        else if(person.getBorrowerDetails().getBorrowerReminderOrder().equalsIgnoreCase("Before")){
             reminder_date = new SimpleDateFormat("dd/MM/yyyy").format(Utility.getDate(dueDateValue,-person.getBorrowerDetails().getBorrowerReminderDays()));
        }else {
            reminder_date="";
        }
        // Updates the in-memory borrower first, so the write below reads the value just computed.
        person.getBorrowerDetails().setBorrowerReminderDate(reminder_date);




        // Writes only the borrowerReminderDate child, leaving the rest of the borrower node
        // unchanged.
        mDatabase.child("users").child(userId).child("borrowers").child(person.getBorrowerDetails().getBorrowerId())
                .child("borrowerReminderDate").setValue(person.getBorrowerDetails().getBorrowerReminderDate());


        // A due date picked on this screen differs from the stored one and re-arms the SMS reminder.
        if(!dueDate.equalsIgnoreCase(person.getWasooliDetails().getDueDate())){
            mDatabase.child("users").child(userId).child("borrowers").child(person.getBorrowerDetails().getBorrowerId())
                    .child("borrowerSmsSendStatus").setValue(true);
        }



    }
}
