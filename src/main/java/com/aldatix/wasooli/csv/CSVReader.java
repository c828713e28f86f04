package com.aldatix.wasooli.csv;

import java.io.Reader;

/**
 * Reads comma-separated rows through opencsv.
 */
public class CSVReader extends au.com.bytecode.opencsv.CSVReader {

    public CSVReader(Reader reader) {
        super(reader);
    }
}
