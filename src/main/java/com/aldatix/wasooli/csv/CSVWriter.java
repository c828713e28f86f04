package com.aldatix.wasooli.csv;

import java.io.Writer;

/**
 * Writes comma-separated rows through opencsv.
 */
public class CSVWriter extends au.com.bytecode.opencsv.CSVWriter {

    public CSVWriter(Writer writer) {
        super(writer);
    }
}
