/*
 * Moves borrower and loan data between the app and CSV files. importWasooli reads a nine-column
 * file whose header must match the COL_* names, and turns each row into a BorrowerCompleteDetails.
 * exportBorrowerSample writes a header plus one sample row in that same layout, with dates as
 * dd-MM-yy, so the sample can be re-imported. exportWasooli writes one borrower's transactions to
 * a separate per-borrower file under the wasooli folder. All file paths are fixed when the class
 * loads.
 */
package com.aldatix.wasooli.csv;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.aldatix.wasooli.R;
import com.aldatix.wasooli.models.BorrowerCompleteDetails;
import com.aldatix.wasooli.models.BorrowerDetails;
import com.aldatix.wasooli.models.BorrowerTotalWasooliDetails;
import com.aldatix.wasooli.models.WasooliDetails;
import com.aldatix.wasooli.utils.Utility;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class FileUtils
{

    public static final String LOG_TAG = "FileUtils";

    private static final String EMPTY_STRING = "";
    private static final String INDENT = "   ";
    private static final String RP_PREFIX = "@";

    public static final String COL_NAME = "Name";
    public static final String COL_CONTACT = "Contact";
    public static final String COL_EMAIL = "Email";
    public static final String COL_ADDRESS = "Address";
    public static final String COL_DUE_DATE = "DueDate";
    public static final String COL_LOAN_AMT = "LoanAmount";
    public static final String COL_INTEREST_RATE = "InterestRate";
    public static final String COL_LOAN_DATE = "LoanDate";
    public static final String COL_TOTAL_PAID = "TotalPaid";
    public static final String COL_COMMENT = "Comment";
    public static final String COL_TRANS_DATE = "Transaction_Date";

    /**
     * Built once at class load, so a later change to the external storage location is not picked
     * up.
     */
    public static final String WASOOLI_FILE_NAME_CSV =  Environment.getExternalStoragePublicDirectory(Environment
            .DIRECTORY_DOWNLOADS) +  "/WASOOLI.csv";

    /**
     * The trailing slash lets a borrower name be appended directly to form the file path.
     */
    public static final String WASOOLI_TRANS_FILE_NAME_CSV = Environment
            .getExternalStorageDirectory()+ "/wasooli/";

    /**
     * Only its getName() is used, to show the file name to the user.
     */
    private static final File WASOOLI_FILE_CSV = new File(WASOOLI_FILE_NAME_CSV);

    /**
     * Clears lstWasooli first, so a failed import leaves it empty or partly filled and never
     * holding stale rows. Returns false if the header is wrong, if the file cannot be read, or on
     * any exception outside the per-row parsing.
     */
    public static boolean importWasooli(Context parent, File file, List<BorrowerCompleteDetails> lstWasooli,
            List<BorrowerCompleteDetails> lstRenewed)
    {

        CSVReader reader = null;
        boolean isWasooliCSV = false;
        BorrowerCompleteDetails obj;
        lstWasooli.clear();

        try
        {
            reader = new CSVReader(new FileReader(file));
            String[] headerTokens = reader.readNext();
            if (headerTokens != null)
            {
                // A header with fewer than nine cells throws inside isWasooliCsv; the outer catch
                // then returns false without showing the toast.
                isWasooliCSV = isWasooliCsv(headerTokens);
                if (!isWasooliCSV)
                {
                    Toast.makeText(parent, parent.getString(R.string.file_not_in_format), Toast
                            .LENGTH_SHORT).show();
                }
            }

            String[] tokens;

            // Rows are still read when the header check fails, but each one stays empty and is
            // dropped by the check below.
            while ((tokens = reader.readNext()) != null)
            {
                obj = new BorrowerCompleteDetails();

                if (isWasooliCSV)
                {
                    try
                    {
                        List<String> contacts = new ArrayList<>();
                        contacts.add(tokens[1].trim());
                        // The trimmed contact is used both as the first argument and as the only
                        // entry in the contact list; email and address are passed untrimmed.
                        obj.setBorrowerDetails(new BorrowerDetails(contacts.get(0).trim(), tokens[0].trim(),
                                contacts, tokens[2], tokens[3], false, true, EMPTY_STRING, 0, EMPTY_STRING,
                                EMPTY_STRING, EMPTY_STRING));

                        // Integer times Float gives a float, which Math.round turns into an int:
                        // amount 10000 at rate 2 gives 10000 * 2.0 / 100 = 200.
                        int monthly_interest = (int) Math.round(Integer.valueOf(tokens[5].trim()) * Float
                                .valueOf(tokens[6].trim()) / 100);
                        // Converts the file's dd-MM-yy dates to the dd/MM/yyyy form stored in the
                        // models; "25-07-18" becomes "25/07/2018".
                        String loanDt = new SimpleDateFormat("dd/MM/yyyy").format(new SimpleDateFormat("dd-MM-yy")
                                .parse(tokens[4].trim()));
                        DateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                        String loanStartDate =  format.format(new SimpleDateFormat("dd-MM-yy")
                                .parse(tokens[7].trim()));
                        // loanDt holds the DueDate column and is stored as the due date. nextDueDt,
                        // one month after LoanDate (tokens[7]), is stored as the next interest date.
                        String nextDueDt = format.format(Utility.getNextMonthDate(new SimpleDateFormat("dd-MM-yy")
                                .parse(tokens[7].trim()),1));

                        // The rate is passed as the raw, untrimmed string rather than the parsed
                        // float.
                        obj.setWasooliDetails(
                                new BorrowerTotalWasooliDetails(
                                        contacts.get(0)
                                        , Integer.valueOf(tokens[5].trim()), Integer.valueOf(tokens[8].trim()),
                                        tokens[6]
                                        , monthly_interest, nextDueDt,
                                        loanDt,
                                        EMPTY_STRING, loanStartDate));
                    }
                    catch (NumberFormatException e)
                    {
                        // A bad number or date only skips this row, because the wasooli details
                        // are never set.
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                // rows that failed to parse completely are skipped
                if (obj.getBorrowerDetails() != null && obj.getWasooliDetails()!=null)
                    lstWasooli.add(obj);
            }

        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "importWasooli", e);
            return false;
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    // Close failures are swallowed so they cannot replace the method's result.
                    reader.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }

        }
        return isWasooliCSV;
    }



    /**
     * The comparison ignores case and looks only at the first nine cells, so extra trailing
     * columns are accepted.
     */
    private static boolean isWasooliCsv(String[] headerTokens)
    {
        return  headerTokens[0].equalsIgnoreCase(COL_NAME)
                && headerTokens[1].equalsIgnoreCase(COL_CONTACT)
                && headerTokens[2].equalsIgnoreCase(COL_EMAIL)
                && headerTokens[3].equalsIgnoreCase(COL_ADDRESS)
                && headerTokens[4].equalsIgnoreCase(COL_DUE_DATE)
                && headerTokens[5].equalsIgnoreCase(COL_LOAN_AMT)
                && headerTokens[6].equalsIgnoreCase(COL_INTEREST_RATE)
                && headerTokens[7].equalsIgnoreCase(COL_LOAN_DATE)
                && headerTokens[8].equalsIgnoreCase(COL_TOTAL_PAID);
    }

    /**
     * Writes to the public Downloads folder and overwrites any existing WASOOLI.csv.
     */
    public static boolean exportBorrowerSample()
    {
        CSVWriter writer = null;
        boolean isSampleExported = true;

        try
        {
            String data[] =
                    new String[]{COL_NAME, COL_CONTACT, COL_EMAIL, COL_ADDRESS, COL_DUE_DATE, COL_LOAN_AMT,
                    COL_INTEREST_RATE, COL_LOAN_DATE, COL_TOTAL_PAID};

            // exports the sample data to WASOOLI file.
            writer = new CSVWriter(new FileWriter(WASOOLI_FILE_NAME_CSV));
            writer.writeNext(data);
            // The header array is reused for the data row after it has been written.
            data[0] = "Dummy Dey";
            data[1] = "9876543212";
            data[2] = "sample@mail.example";
            data[3] = "Dummy - 000094";
            // These dates use the dd-MM-yy pattern that importWasooli parses.
            data[4] = "25-07-18";
            data[5] = "10000";
            data[6] = "2";
            data[7] = "15-06-18";
            data[8] = "1000";
            writer.writeNext(data);




        }
        catch (Exception e)
        {
            // Any failure, including a missing storage permission, is logged and reported as
            // false.
            Log.e(LOG_TAG, "exportBorrowerSample", e);
            isSampleExported = false;
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }

        }
        return isSampleExported;
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The added separator
     * stops a sibling folder such as ".../wasooli2" from matching ".../wasooli". For example, the
     * name "../x" resolves outside the folder, so the test returns false.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String base = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    public static String getCsvFileNames()
    {
        // Yields "   WASOOLI.csv" for display.
        return INDENT + WASOOLI_FILE_CSV.getName();
    }

    /**
     * The borrower name becomes the file name, and an existing file with that name is overwritten.
     */
    public static boolean exportWasooli(Context applicationContext, List<WasooliDetails> lstWasooli, String borrowerName)
    {

        CSVWriter writer = null;
        boolean isExported = false;

        String data[] =
                new String[]{COL_TRANS_DATE, COL_LOAN_AMT, COL_DUE_DATE, COL_COMMENT };
        // This is the same path as WASOOLI_TRANS_FILE_NAME_CSV; it is created before the target
        // file is opened.
        File f = new File(Environment
                .getExternalStorageDirectory()+ "/wasooli/");
        if(!f.exists()){
            f.mkdirs();
        }

        try
        {
            // exports the transactions to a per-borrower CSV file.
            File target = new File(WASOOLI_TRANS_FILE_NAME_CSV +borrowerName+".csv");
            // Keeps the borrower name from placing the file outside the export folder.
            if (!isInsideFolder(f, target))
            {
                Log.e(LOG_TAG, "exportWasooli: file name leads outside the export folder");
                return false;
            }
            writer = new CSVWriter(new FileWriter(target));
            writer.writeNext(data);

            // true once at least one transaction row has been written
            for(WasooliDetails wasooliDetails:lstWasooli){
                // The header array is overwritten in place for each transaction, since writeNext
                // has already written its current contents.
                data[0] = wasooliDetails.getTransactionDate();
                data[1] = wasooliDetails.getLoanAmount()+"";
                data[2] = wasooliDetails.getDueDate();
                data[3] = wasooliDetails.getComment();
                writer.writeNext(data);
                isExported = true;
            }
        }
        catch (Exception e)
        {
            Log.e(LOG_TAG, "exportWasooli", e);
        }
        finally
        {
            if (writer != null)
            {
                try
                {
                    writer.close();
                }
                catch (IOException e)
                {
                    // ignore
                }
            }

        }
        // An empty list still leaves a file with only the header, but the method returns false.
        return isExported;
    }


}
