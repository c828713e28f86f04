/*
 * Exercises CSV import of borrowers, using a sample file the screen writes and files this test
 * writes itself at FileUtils.WASOOLI_FILE_NAME_CSV. Before each test, both storage permissions are
 * granted, the user signs in and the import screen is built. Results are checked in the import
 * list and in the borrowers and borrower_total_wasooli records, each keyed by a row's contact
 * number.
 */
package com.aldatix.wasooli.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.TestData;
import com.aldatix.wasooli.csv.FileUtils;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class BorrowerImportActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BorrowerImportActivity screen;

    @Before
    public void signedInWithStorage() {
        // Granted before the activity is built, so the buttons work with storage access from the
        // first tap.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TestData.signIn();
        screen = Robolectric.buildActivity(BorrowerImportActivity.class).setup().get();
    }

    @Test
    public void sampleFileImportsAndSavesItsBorrower() {
        // The toast names WASOOLI.csv; the import button then reads the sample's borrower back.
        screen.findViewById(R.id.btn_sample).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("WASOOLI.csv"));

        screen.findViewById(R.id.btn_import).performClick();
        TestData.idle();
        RecyclerView list = screen.findViewById(R.id.rv_importList);
        // One data row in the sample gives one list row.
        assertEquals(1, list.getChildCount());
        assertEquals("Dummy Dey", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("10000.0", ((TextView) list.getChildAt(0).findViewById(R.id.tv_amount)).getText().toString());

        // Stored under the sample's contact number 9876543212.
        assertEquals("Dummy Dey", TestData.read("borrowers/9876543212", BorrowerDetails.class).getBorrowerName());
        BorrowerTotalWasooliDetails totals = TestData.read("borrower_total_wasooli/9876543212", BorrowerTotalWasooliDetails.class);
        assertEquals(10000, totals.getLoanAmount(), 0);
        assertEquals(1000, totals.getTotalPaid(), 0);
        assertEquals("2", totals.getInterestPer());
        // Interest amount is loan times rate over 100: 10000 × 2 / 100 = 200.
        assertEquals(200, totals.getInterestAmount(), 0);
        // Dates are stored as dd/MM/yyyy.
        assertEquals("25/07/2018", totals.getDueDate());
        assertEquals("15/06/2018", totals.getLoanDate());
    }

    @Test
    public void onlyAFileWithTheSampleHeaderIsSavedAndEachOfItsRowsIs() throws IOException {
        // Rows use short dd-MM-yy dates, and row2 also pads its amounts with spaces.
        String row1 = "Asha Rao,9000000001,a@mail.example,Street 1,25-07-18,5000,2,15-06-18,0\n";
        String row2 = "Ravi Das,9000000002,r@mail.example,Street 2,25-08-18, 3000 ,1,15-07-18, 500 \n";
        // A header naming Phone instead of Contact is rejected as a whole, so even the valid row
        // is not saved.
        write("Name,Phone,Email,Address,DueDate,LoanAmount,InterestRate,LoanDate,TotalPaid\n" + row1);
        screen.findViewById(R.id.btn_import).performClick();
        TestData.idle();
        assertEquals(app.getString(R.string.file_not_in_format), ShadowToast.getTextOfLatestToast());
        assertNull(TestData.read("borrowers/9000000001", BorrowerDetails.class));

        // With the expected header, each row is saved under its own contact number.
        write("Name,Contact,Email,Address,DueDate,LoanAmount,InterestRate,LoanDate,TotalPaid\n" + row1 + row2);
        screen.findViewById(R.id.btn_import).performClick();
        TestData.idle();
        assertEquals("Asha Rao", TestData.read("borrowers/9000000001", BorrowerDetails.class).getBorrowerName());
        BorrowerTotalWasooliDetails spaced = TestData.read("borrower_total_wasooli/9000000002", BorrowerTotalWasooliDetails.class);
        // The spaces around " 3000 " and " 500 " do not stop the amounts from being read as 3000
        // and 500.
        assertEquals(3000, spaced.getLoanAmount(), 0);
        assertEquals(500, spaced.getTotalPaid(), 0);
    }

    private static void write(String text) throws IOException {
        // FileWriter without append replaces the file, so the second write overwrites the first;
        // mkdirs ensures the folder exists.
        File file = new File(FileUtils.WASOOLI_FILE_NAME_CSV);
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
