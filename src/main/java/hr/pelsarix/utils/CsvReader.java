package hr.pelsarix.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Reads the semicolon separated files (cp1250, a header row first) that the exports write.
 */
public final class CsvReader {

	private final BufferedReader reader;
	private String line;

	public CsvReader(InputStream inputStream) {
		reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("CP1250")));
	}

	public String[] readHeader() throws IOException {
		return hasNextRow() ? getRow() : new String[0];
	}

	/**
	 * Reads ahead to the next non-empty line.
	 */
	public boolean hasNextRow() throws IOException {
		while (line == null || line.length() == 0) {
			line = reader.readLine();
			if (line == null)
				return false;
		}
		return true;
	}

	/**
	 * Fields of the line read by hasNextRow; empty fields are kept, trailing ones included.
	 */
	public String[] getRow() {
		String[] row = line.split(";", -1);
		line = null;
		return row;
	}
}
