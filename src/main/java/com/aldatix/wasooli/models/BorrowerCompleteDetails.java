/*
 * Pairs one borrower's profile with that borrower's loan totals in a single serializable holder.
 * The constructor or setters store both references as given, and toString joins the two parts' own
 * toString output.
 */
package com.aldatix.wasooli.models;

import java.io.Serializable;

public class BorrowerCompleteDetails implements Serializable {

    public BorrowerDetails borrowerDetails;
    public BorrowerTotalWasooliDetails wasooliDetails;

    /**
     * The no-argument constructor leaves both parts null, for code that fills them through the
     * setters afterwards.
     */
    public BorrowerCompleteDetails() {
    }

    public BorrowerCompleteDetails(BorrowerDetails borrowerDetails, BorrowerTotalWasooliDetails wasooliDetails) {
        this.borrowerDetails = borrowerDetails;
        this.wasooliDetails = wasooliDetails;
    }

    public BorrowerDetails getBorrowerDetails() {
        return borrowerDetails;
    }

    public void setBorrowerDetails(BorrowerDetails borrowerDetails) {
        this.borrowerDetails = borrowerDetails;
    }

    public BorrowerTotalWasooliDetails getWasooliDetails() {
        return wasooliDetails;
    }

    public void setWasooliDetails(BorrowerTotalWasooliDetails wasooliDetails) {
        this.wasooliDetails = wasooliDetails;
    }

    @Override
    public String toString() {
        return "BorrowerCompleteDetails{" +
                "borrowerDetails=" + borrowerDetails +
                ", wasooliDetails=" + wasooliDetails +
                '}';
    }
}
