/*
 * Reads CSV rows from a stream into rows of the given model class inside one ActiveAndroid
 * transaction. It returns how many rows were processed, or -1 when reading fails with an
 * IOException. Each row gets a fresh model instance, which loadFromCSV fills and insertOrUpdate
 * saves, and the stream is closed on every exit.
 */
package hr.pelsarix.csv;

import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.query.Count;

import hr.pelsarix.model.ModelExt;
import hr.pelsarix.utils.CsvReader;

import java.io.IOException;
import java.io.InputStream;

public abstract class CsvImporter {

	public static int importCsv(Class<? extends ModelExt> modelClass,
			InputStream inputStream, String[] columns) {
		int count = 0;
		CsvReader csvReader = new CsvReader(inputStream);
		try {
			csvReader.readHeader();

			ActiveAndroid.beginTransaction();
			try {

				while (csvReader.hasNextRow()) {
					ModelExt model;
					try {
						model = modelClass.newInstance();
					} catch (InstantiationException e) {
						e.printStackTrace();
						// Stops reading, but rows already saved are still committed, because the
						// transaction is marked successful after the loop.
						break;
					} catch (IllegalAccessException e) {
						e.printStackTrace();
						break;
					}

					// Column names that contain whitespace have it stripped in place, so the
					// caller's array is changed.
					for (int i = 0; i < columns.length; i++) {
						if (columns[i].indexOf(' ') >= 0)
							columns[i] = columns[i].replaceAll("\\s", "");
					}

					model.loadFromCSV(columns, csvReader.getRow());
					model.insertOrUpdate();
					count++;
				}
				ActiveAndroid.setTransactionSuccessful();
			} finally {
				// The counts taken inside and after the transaction only feed the log line.
				long countBefore = new Count().from(modelClass).count();
				ActiveAndroid.endTransaction();
				long countAfter = new Count().from(modelClass).count();
				Log.i(Cache.getTableName(modelClass), "Inserted " + count + " count " + countBefore + " count2 " + countAfter);
			}
		} catch (IOException ex) {
			Log.e("CSVLoader", ex.getMessage(), ex);
			return -1;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {

				}
			}
		}
		return count;
	}
}
