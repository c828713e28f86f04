/*
 * Lets the user edit a borrower record passed in through the intent and writes it back to the
 * Firebase Realtime Database. onCreate reads the record, binds the views and fills the form. Up to
 * two extra contact rows are shown or hidden in place, and all clicks go through one onClick
 * switch. Tapping the avatar checks storage and camera permissions before handing off to
 * SelectImage, and the camera or gallery result returns through onActivityResult into imagepath.
 * submitPost checks the form top to bottom, stops at the first failure, overwrites the borrower
 * node under the current user, then offers a way back to the dashboard.
 */
package com.aldatix.wasooli.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.aldatix.wasooli.GlideApp;
import com.aldatix.wasooli.R;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.utils.SelectImage;
import com.aldatix.wasooli.utils.Utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProfileEditActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AddBorrowerActivity";
    private static final String REQUIRED = "Required";

    /**
     * Filled from the form at the start of each submitPost call.
     */
    private String contactNo, emailId, borrowerAddress;
    private String userId, borrowerName;
    public DatabaseReference mDatabase;

    private EditText  borrower_name, contact_no, contact_no1, contact_no2, email_id, address;
    ImageView iv_addMoreContact, iv_closeContact1, iv_closeContact2;
    RelativeLayout rl_contact_layout1, rl_contact_layout2;

    private ImageView profile_image;
    private Button bt_update;
    private TextView personal_details_update;

    private SelectImage selectImage;
    public static final int REQUEST_CODE_CAMERA = 101;
    public static final int RECORD_REQUEST_CODE = 111;
    /**
     * Gallery paths whose trimmed length is at most this many characters are rejected in
     * onActivityResult.
     */
    public static final int IMG_LENTH_CHECK = 10;
    private static final int REQUEST_CAMERA = 0;
    private static final int SELECT_FILE = 1010;
    private static final int RESULT_PICK_CONTACT=1;
    File fileImage=null;
    /**
     * Stays empty until an image is picked. submitPost treats a non-empty value as the new profile
     * image and otherwise keeps the stored one.
     */
    private String imagepath = "";
    private static final int PERMISSION_REQUEST_CONTACT = 1 ;

    /**
     * Rebuilt on every submit, in the order primary, first extra, then second extra contact.
     */
    private ArrayList<String> contactList;
    /**
     * Record being edited. setView reads it, and submitPost takes the id, name and reminder
     * settings from it.
     */
    private BorrowerCompleteDetails person;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_edit);
        mDatabase = getmDatabase();
        userId = getUid();
        setTitle("Borrower Profile Edit");
        // getData must run before setView, which dereferences person, and init must run before
        // both so the view fields are bound.
        getData();
        init();
        // Set here as well, so a camera or gallery result that reaches a recreated screen finds it.
        selectImage = new SelectImage(this, this, profile_image);
        setView();
    }

    public void init() {
        // Keeps the keyboard closed when the screen opens, even though the form starts filled.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        bt_update = findViewById(R.id.update);
        bt_update.setOnClickListener(this);
        profile_image = findViewById(R.id.profile_image);
        profile_image.setOnClickListener(this);
        personal_details_update = findViewById(R.id.personal_details_update);

        borrower_name = findViewById(R.id.borrower_name);
        contact_no = findViewById(R.id.contact_no);
        iv_addMoreContact = findViewById(R.id.iv_addMoreContact);
        iv_addMoreContact.setOnClickListener(this);
        contact_no1 = findViewById(R.id.contact_no1);
        iv_closeContact1 = findViewById(R.id.iv_closeContact1);
        iv_closeContact1.setOnClickListener(this);
        rl_contact_layout1 = findViewById(R.id.rl_contact_layout1);
        // Both extra contact rows start hidden, and setView reveals them according to how many
        // contacts are stored.
        rl_contact_layout1.setVisibility(View.GONE);

        contact_no2 = findViewById(R.id.contact_no2);
        iv_closeContact2 = findViewById(R.id.iv_closeContact2);
        iv_closeContact2.setOnClickListener(this);
        rl_contact_layout2 = findViewById(R.id.rl_contact_layout2);
        rl_contact_layout2.setVisibility(View.GONE);
        email_id = findViewById(R.id.email_id);
        address = findViewById(R.id.address);

    }

    private void getData(){
        Intent intent = getIntent();
        // Null if the extra is absent, so any caller must supply the record under this key.
        person = (BorrowerCompleteDetails)intent.getSerializableExtra("borrower_complete_details");
    }

    public void setView(){
        personal_details_update.setText(getResources().getString(R.string.personal_detail_update));
        bt_update.setText(getResources().getString(R.string.update));
        borrower_name.setText(person.getBorrowerDetails().getBorrowerName());
        // This assumes the borrower has at least one contact. An empty list throws
        // IndexOutOfBoundsException.
        contact_no.setText(person.getBorrowerDetails().getBorrowerContact().get(0));
        email_id.setText(person.getBorrowerDetails().getBorrowerEmail());
        address.setText(person.getBorrowerDetails().getBorrowerAddress());

        // Shows the stored profile image as a 200x200 circle, with the add-avatar icon while
        // loading or if the load fails.
        GlideApp.with(this)
                .load(person.getBorrowerDetails().borrowerProfileImage)
                .override(200, 200)
                .placeholder(R.drawable.add_avatar_icon)
                .error(R.drawable.add_avatar_icon)
                .circleCrop()
                .into(profile_image);

        // With three stored contacts both rows are shown, holding indices 1 and 2. With one
        // contact both rows stay hidden.
        if(person.getBorrowerDetails().getBorrowerContact().size()>=2){
            rl_contact_layout1.setVisibility(View.VISIBLE);
            contact_no1.setText(person.getBorrowerDetails().getBorrowerContact().get(1));
        }
        if(person.getBorrowerDetails().getBorrowerContact().size()>=3){
            rl_contact_layout2.setVisibility(View.VISIBLE);
            contact_no2.setText(person.getBorrowerDetails().getBorrowerContact().get(2));
        }
    }

    public void addView() {

        // Reveals the first hidden row in order. Once both rows are visible a tap does nothing, so
        // at most three contacts can be entered.
        if (rl_contact_layout1.getVisibility() != View.VISIBLE) {
            rl_contact_layout1.setVisibility(View.VISIBLE);
        } else if (rl_contact_layout2.getVisibility() != View.VISIBLE) {
            rl_contact_layout2.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_addMoreContact:
                addView();
                break;
            case R.id.iv_closeContact1:
                // Closing the first row while the second is shown moves the second number up and
                // hides the second row. For example, rows holding A, B and C become A and C.
                if (rl_contact_layout2.getVisibility() == View.VISIBLE) {
                    if (!TextUtils.isEmpty(contact_no2.getText())) {
                        contact_no1.setText(contact_no2.getText().toString());
                        contact_no2.setText("");
                    } else {
                        contact_no1.setText("");
                    }
                    rl_contact_layout2.setVisibility(View.GONE);

                } else {
                    rl_contact_layout1.setVisibility(View.GONE);
                    contact_no1.setText("");

                }
                break;
            case R.id.iv_closeContact2:
                rl_contact_layout2.setVisibility(View.GONE);
                contact_no2.setText("");

                break;
            case R.id.update:
                submitPost();
                break;
            case R.id.profile_image:
                checkforpermission();
                break;
        }
    }

    /**
     * Adds any permission that is not granted to the list. Returns false only when it is missing
     * and no rationale should be shown; granted permissions return true.
     */
    private boolean addPermission(List<String> permissionsGrantedList, String permission) {


        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsGrantedList.add(permission);

            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    void checkforpermission() {

        List<String> permissionDeniedList = new ArrayList<>();
        final List<String> permissionsList = new ArrayList<>();

        // permissionDeniedList gets a readable name for each permission that made addPermission
        // return false, for use in the prompt.
        if (!addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            permissionDeniedList.add("READ_EXTERNAL_STORAGE");
        }
        if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissionDeniedList.add("WRITE_EXTERNAL_STORAGE");
        }
        if (!addPermission(permissionsList, Manifest.permission.CAMERA)) {
            permissionDeniedList.add("CAMERA");
        }
        if (permissionsList.size() > 0) {
            // For example, with only CAMERA in that state the dialog reads "You need to grant
            // access to CAMERA", and OK requests every missing permission at once.
            if (permissionDeniedList.size() > 0) {
                String message = "You need to grant access to " + permissionDeniedList.get(0);
                for (int i = 1; i < permissionDeniedList.size(); i++)
                    message = message + ", " + permissionDeniedList.get(i);
                showMessageOKCancel(message,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(ProfileEditActivity.this,
                                        permissionsList.toArray(new String[permissionsList.size()]),
                                        RECORD_REQUEST_CODE);
                            }
                        });
                return;
            }
            ActivityCompat.requestPermissions(this,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    RECORD_REQUEST_CODE);
            return;
        }

        // Reached only when all three permissions are already granted.
        selectImages();
    }

    /**
     * Cancel only dismisses the dialog, so no permission request is made.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    private void selectImages() {
        // A fresh helper bound to profile_image is made for each pick before it starts the choice.
        selectImage=new SelectImage(this, this,profile_image);
        selectImage.selectImage();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed pick logs and leaves imagepath and the avatar unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera branch reads the bitmap from the "data" extra, so data must be
                // non-null here.
                Bitmap image = (Bitmap) data.getExtras().get("data");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                image.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                // The helper saves the bitmap and returns its path, which submitPost later stores
                // as the profile image.
                imagepath=selectImage.SaveImageAndReturnPath(image);

                GlideApp.with(this)
                        .load(image)
                        .override(200, 200)
                        .placeholder(R.drawable.add_avatar_icon)
                        .circleCrop()
                        .into(profile_image);
            } else if (requestCode == SELECT_FILE) {
                Uri uri = data.getData();
                // The content URI is turned into a file path. fileImage is cleared first so an
                // invalid pick leaves no earlier file behind.
                imagepath = selectImage.getRealPathFromURI(uri);
                fileImage = null;

                // A null path, or one of ten characters or fewer after trimming, shows a toast. An
                // eleven-character path is accepted and loaded.
                if (imagepath == null || imagepath.trim().length() <= IMG_LENTH_CHECK) {
                    Toast.makeText(getApplicationContext(), getText(R.string.img_not_valid), Toast.LENGTH_SHORT).show();

                } else {

                    fileImage= new File(imagepath);
                    GlideApp.with(this)
                            .load(fileImage)
                            .override(200, 200)
                            .placeholder(R.drawable.add_avatar_icon)
                            .circleCrop()
                            .into(profile_image);
                }
            }

        } else {
            Log.e(TAG, "Failed to pick contact");
            return;
        }
    }



    /**
     * Each failed check either sets an error on its field or shows a toast, then returns before
     * anything is written.
     */
    private void submitPost() {
        contactNo = contact_no.getText().toString();
        emailId = email_id.getText().toString();
        borrowerAddress = address.getText().toString();
        contactList =new ArrayList<>();
        // Normalizes null to empty so the keep-existing-image check below has one case to test.
        if(imagepath==null){
            imagepath="";
        }


        if (TextUtils.isEmpty(contactNo))
        {
            contact_no.setError(REQUIRED);
            return;
        }

        // The primary number is always required. The extra rows are checked only while visible, so
        // hidden rows never add to contactList.
        if (Utility.isValidMobile(contactNo)){
            contactList.add(contactNo);
        }
        else {
            Toast.makeText(this, R.string.not_valid_phone_no,Toast.LENGTH_SHORT).show();
            return;
        }


        if (rl_contact_layout1.getVisibility()==View.VISIBLE){
            String contactNo1 = contact_no1.getText().toString();
            if (TextUtils.isEmpty(contactNo1)) {
                contact_no1.setError(REQUIRED);
                return;
            }
            if (Utility.isValidMobile(contactNo1)){
                contactList.add(contactNo1);
            }
            else {
                Toast.makeText(this, R.string.not_valid_phone_no,Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (rl_contact_layout2.getVisibility()==View.VISIBLE){
            String contactNo2 = contact_no2.getText().toString();
            if (TextUtils.isEmpty(contactNo2)) {
                contact_no2.setError(REQUIRED);
                return;
            }
            if (Utility.isValidMobile(contactNo2)){
                contactList.add(contactNo2);
            }
            else {
                Toast.makeText(this, R.string.not_valid_phone_no,Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (TextUtils.isEmpty(emailId))
        {
            email_id.setError(REQUIRED);
            return;
        }

        if (!Utility.isValidMail(emailId))
        {
            Toast.makeText(this, R.string.not_valid_mail,Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(borrowerAddress))
        {
            address.setError(REQUIRED);
            return;
        }


        // The node key comes from the passed-in record, so this update overwrites the same
        // borrower instead of creating a new one.
        String borrowerId = person.getBorrowerDetails().getBorrowerId();

        // Keep the existing profile image when no new one was picked
        if(imagepath==null || imagepath.isEmpty()){
            imagepath = person.getBorrowerDetails().getBorrowerProfileImage();
        }
        // The name comes from the passed-in record rather than the borrower_name field. Reminder
        // settings are carried over unchanged, and only contacts, email, address and image come
        // from this screen.
        final BorrowerDetails borrowerDetails = new BorrowerDetails(borrowerId, person.getBorrowerDetails().getBorrowerName(),
                contactList, emailId, borrowerAddress, person.getBorrowerDetails().isBorrowerReminder(),
                person.getBorrowerDetails().isBorrowerSmsSendStatus(), person.getBorrowerDetails().getBorrowerReminderType(),
                person.getBorrowerDetails().getBorrowerReminderDays(), person.getBorrowerDetails().getBorrowerReminderOrder(),
                person.getBorrowerDetails().getBorrowerReminderDate(), imagepath);


        // setValue replaces the whole node at users/{userId}/borrowers/{borrowerId}. The
        // completion callback is empty, so the dialog below follows the call rather than its
        // outcome.
        mDatabase.child("users").child(userId).child("borrowers").child(borrowerId).setValue(borrowerDetails,new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
            }

        });

        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.update_success));
        builder.setIcon(R.drawable.ic_logo);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Starts the dashboard in a new task without animation, and finish removes this
                // screen.
                startActivity(new Intent(ProfileEditActivity.this, DashboardActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                        .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                finish();


            }
        });
        builder.show();

        return;

    }


    @Override
    public void onBackPressed() {

            // Back closes the screen without saving any edits.
            finish();

    }
}
