/*
 * Imports one model table from a named file in the user's Drive import folder, skipping the
 * download when the file's Drive MD5 equals the checksum stored after the last successful import.
 * Otherwise all rows are set inactive and the CSV is imported in the same transaction, which
 * commits and records the new checksum only when the importer returns a count. Failures are
 * reported through the title. CompanySyncTask only fixes the constructor arguments.
 */
package hr.pelsarix.drivesync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Cache;
import com.activeandroid.query.Update;
import com.google.api.services.drive.model.File;

import hr.pelsarix.csv.CsvImporter;
import hr.pelsarix.kommob.R;
import hr.pelsarix.model.ModelExt;
import hr.pelsarix.utils.ProgressTask;

import java.io.IOException;

public class SyncTableTask extends ProgressTask {

    private Class<? extends ModelExt> modelClass;
    private String[] columns;
    private String fileName;
    private String label;
    private String folderId;

    public SyncTableTask(Context context, Class<? extends ModelExt> modelClass, String[] columns,
            String fileName, String label, String userImportFolderId) {
        super(context);
    	this.modelClass = modelClass;
        this.columns = columns;
        this.fileName = fileName;
        this.label = label;
        this.folderId = userImportFolderId;
    }

    @Override
    public void run() {
        File file = null;
        // A null or blank folder id falls back to the import folder saved by LicenseCheckTask, or
        // an empty string when none is saved.
        if (this.folderId == null || this.folderId.trim().length() == 0) {
        	this.folderId = PreferenceManager.getDefaultSharedPreferences(this.context).getString(
                    "EXTRA_USER_IMPORT_FOLDER_ID", "");
        }
        this.sendProgressMessage(this.context.getString(R.string.sync_info, this.label));
        try {
            file = DriveHelper.findFile(this.folderId, this.fileName);
        } catch (com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
            this.setTitle("Nemate ovlaštenja. Pokrenite inicijalizaciju.");
            e.printStackTrace();
            return;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (file == null) {
        	this.setTitle(String.format("Ne mogu pronaći datoteku (%s) na serveru.", this.fileName));
            return;
        }
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.context);
        // Checksums are keyed by file name, for example CHECKSUM_MojaFirma.txt for the company
        // file.
        String md5 = settings.getString(String.format("CHECKSUM_%s", this.fileName), null);
        // A matching checksum means the remote file is unchanged since the last import, so the
        // table is left as is, active flags included.
        if (md5 != null && md5.equals(file.getMd5Checksum())) {
            Log.w(Cache.getTableName(this.modelClass), "Skipping file " + this.fileName);

            // checksum se ne mijenja i nije ga potrebno spremati
        } else {
            // Every row is marked inactive before the import, in one transaction with it; if the
            // import fails, the transaction is rolled back and the table stays as it was.
            ActiveAndroid.beginTransaction();
            try {
            new Update(this.modelClass).set("active = 0").execute();
            long start = System.currentTimeMillis();
            // -1 marks failure; it stays -1 when the download URL is empty or any throwable is
            // caught, and otherwise takes the importer's return value.
            int recordsProcessed = -1;
            try {
                Class<? extends ModelExt> modelClass = this.modelClass;
                if (file != null && file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
                    com.google.api.client.http.GenericUrl request = new com.google.api.client.http.GenericUrl(file.getDownloadUrl());
                    // The request is built from driveService's request factory so it carries the
                    // account credential, and the response stream is handed straight to the
                    // importer.
                    recordsProcessed = CsvImporter.importCsv(
                            modelClass,
                            DriveHelper.driveService.getRequestFactory().buildGetRequest(request).execute().getContent(),
                            this.columns);

                    Log.i("SYNC",
                          "Loading " + this.modelClass.getSimpleName() + " @ "
                          + (System.currentTimeMillis() - start + " ms"));
                }
                else {
                    throw new IOException("File " + file.getTitle() + " is missing!");
                }
            }
            catch (Throwable e) {
                e.printStackTrace();
            }
            // Without setTransactionSuccessful, endTransaction rolls back both the active = 0
            // update and any partly imported rows.
            if (recordsProcessed == -1) {
                this.setTitle(String.format("Ne mogu pročitati datoteku (%s) sa servera.", this.fileName));
            }
            else {
                ActiveAndroid.setTransactionSuccessful();
                // The checksum is saved only after a successful import, so a failed run downloads
                // the file again next time.
                md5 = file.getMd5Checksum();
                Editor preferences = PreferenceManager.getDefaultSharedPreferences(this.context).edit();
                preferences.putString(String.format("CHECKSUM_%s", this.fileName), md5).commit();
            }
            } finally {
                ActiveAndroid.endTransaction();
            }
        }
    }
}
