/*
 * Exports local model tables to one Drive folder as cp1250, semicolon-separated text files, one
 * per spec added through addExport before run. run loads the collector, reuses or creates a batch
 * timestamp kept in shared preferences, and for each spec writes a local file, uploads it when
 * Drive lacks it or holds different content, then deletes the local copy. Errors set the title
 * instead of throwing; an unset title then gates the status upload and the removal of the stored
 * timestamp, so a failed batch is retried under the same file names.
 */
package hr.pelsarix.drivesync;

import android.annotation.SuppressLint;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.google.api.services.drive.model.ParentReference;

import hr.pelsarix.kommob.R;
import hr.pelsarix.model.BillCollector;
import hr.pelsarix.model.ModelExt;
import hr.pelsarix.utils.ProgressTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Writes each registered export as a local file, uploads it to the export folder under a
 * timestamped name, and finally writes a status_*.ok file to mark the batch complete.
 */
@SuppressLint("SimpleDateFormat")
public final class ExportJob extends ProgressTask {
	/**
	 * Batch identifier shared by every file name of one export; it is loaded from
	 * EXTRA_SAVE_TIMESTAMP so a run after a failed one targets the same Drive names.
	 */
	private String timestamp = null;
	private String folderId;
	private ArrayList<ExportSpec> exports = new ArrayList<ExportSpec>();
	/**
	 * Loaded at the start of run; its id is part of every file name, so buildFileName depends on
	 * run having set it.
	 */
	BillCollector collector;
	

	public ExportJob(Context context, String folderId) {
	    super(context);
	    this.folderId = folderId;
		this.timestamp = PreferenceManager.getDefaultSharedPreferences(context).getString("EXTRA_SAVE_TIMESTAMP", null);
    }
	
	private File writeExportFile(ExportSpec spec) {
	    FileOutputStream out = null;
	    try {
	        // The file lives in app-private storage and is deleted first, so each export starts
	        // from an empty file.
	        File f = this.context.getFileStreamPath(spec.fileName);
	        if (f.exists()) {
	            this.context.deleteFile(spec.fileName);
	        }
	        out = new FileOutputStream(f);
	        StringBuilder columns = new StringBuilder();
	        // The header joins column names with semicolons and ends in CRLF; columns a and b give
	        // a;b followed by \r\n.
	        columns.append(spec.columns[0]);
	        for(int i = 1; i < spec.columns.length; i++) {
	        	columns.append(';');
	        	columns.append(spec.columns[i]);
	        }
	        columns.append('\r').append('\n');
	        try {
				// An unsupported cp1250 charset returns null before any row is written; the
				// finally block still closes the stream.
				out.write(columns.toString().getBytes("cp1250"));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				return null;
			}

		    From query = new Select().all().from(spec.modelClass);
		    if(spec.whereClause != null) {
		    	query.where(spec.whereClause);
		    }
		    // Each row encodes itself for the same column array, so the row fields follow the
		    // header order.
		    List<?  extends ModelExt> rows = query.execute();
            for (ModelExt r : rows) {
                out.write(r.getBinaryContent(spec.columns));
            }
	        out.close();
	        // Clearing the reference after a successful close keeps the finally block from closing
	        // the stream a second time.
	        out = null;
	        return f;
	    } catch (FileNotFoundException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        if (out != null) {
	            try {
	                out.close();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	    }
	    // Reached only after an I/O error, which callers receive as null instead of a file.
	    return null;
	}

	private static String computeMd5(File file) {
	    try {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        DigestInputStream input = null;
	        byte[] md5;
	        try {
	            input = new DigestInputStream(new FileInputStream(file), digest);
	            byte[] buffer = new byte[512];
	            // The loop body is empty because DigestInputStream updates the digest on every
	            // read; the data itself is discarded.
	            while(input.read(buffer) != -1) {
	                // read
	            }
	            md5 = digest.digest();
	        } catch (IOException e) {
	            return null;
	        } finally {
	            if (input != null) {
	                try {
	                    input.close();
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	            }
	        }
	        StringBuilder sb = new StringBuilder(md5.length * 2);
	        for(byte b: md5) {
	            // Bytes below 0x10 get a leading zero so each byte gives exactly two hex digits:
	            // 0x0A becomes 0a, not a, and the 16-byte MD5 always yields 32 characters.
	            if((b & 0xFF) < 0x10) {
	                sb.append("0");
	            }
	            sb.append(Integer.toHexString(b & 0xFF));
	        }
	        return sb.toString();
	    }
	    catch (NoSuchAlgorithmException e) {
	        throw new RuntimeException("Huh, MD5 should be supported?", e);
	    }
	}

    @SuppressLint("DefaultLocale")
    private String buildFileName(String part, String suffix) {
        // Part orders, collector id 7 and timestamp T give orders_7_T.txt; run uses this name both
        // for lookup and for insertion.
        return String.format("%s_%d_%s.%s", part, this.collector.getId(), this.timestamp, suffix);
    }

    private boolean writeStatusFile() {
        try {
            // The status file holds the two bytes OK under the batch's collector id and timestamp,
            // which is the name run checks for on its next start.
            DriveHelper.createFile(
            		this.folderId, buildFileName(
            				"status", "ok"), new byte[] { 'O', 'K' });
            return true;
        }
        catch(com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
            this.setTitle("Nemate ovlaštenja.");
            e.printStackTrace();
        }
        catch (IOException e) {
            this.setTitle(String.format("Došlo je do pogreške prilikom zapisivanja datoteke %s. Pokušajte ponovno!", "status"));
            e.printStackTrace();
        }
        return false;
    }
    
	public final void addExport(Class<? extends ModelExt> modelClass, String whereClause, String[] columns, String baseFileName, String label) {
	    this.exports.add(new ExportSpec(this, modelClass, whereClause, columns, baseFileName, label));
    }

	@Override
    public final void run() {
		this.collector = BillCollector.load(this.context);
		this.sendProgressMessage(this.context.getString(R.string.save_info, ""));
		try {
		
			// ako je statusna datoteka vec na serveru, stvaraj novi timestamp
		    if(this.timestamp != null && DriveHelper.findFile(this.folderId, String.format("status_%d_%s.ok", this.collector.getId(), this.timestamp)) != null) {
		        // provjeri postoji li statusna - ako postoji, postoji sigurno i ostale
		        this.timestamp = null;
		    }
		    // A stored timestamp whose status file is already on Drive belongs to a finished batch
		    // and was cleared above; a new timestamp is committed at once so a failed run resumes
		    // with it.
		    if(this.timestamp == null) {
		        // Milliseconds are included so two batches started within the same second still
		        // get distinct names.
		        this.timestamp = new SimpleDateFormat("yyyy.MM.dd-HH.mm.ss.SSS").format(new Date());
		        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putString("EXTRA_SAVE_TIMESTAMP", this.timestamp).commit();
		    }
		
		    for (ExportSpec spec: this.exports) {
		        this.sendProgressMessage(this.context.getString(R.string.save_info, spec.label));
		        File localFile = null;
		        try {
		        	// The Drive lookup precedes the local write; since findFile returns null for
		        	// several matches too, an ambiguous name is inserted anew rather than updated.
		        	com.google.api.services.drive.model.File file = DriveHelper.findFile(this.folderId, this.buildFileName(spec.fileName, "txt"));
		        	localFile = writeExportFile(spec);
		        	if(file == null) {
		        		com.google.api.services.drive.model.File body = new com.google.api.services.drive.model.File();
		        		body.setTitle(this.buildFileName(spec.fileName, "txt"));
		        		body.setMimeType("text/plain");
		        		body.setParents(Arrays.asList(new ParentReference[] { new ParentReference().setId(this.folderId) }));
		        		// The content streams from the local file through driveService directly,
		        		// unlike DriveHelper.createFile, which takes a byte array.
		        		DriveHelper.driveService.files().insert(body, new com.google.api.client.http.FileContent("text/plain", localFile)).execute();
		        	} else {
		        		String md5 = computeMd5(localFile);
		        		// Upload is skipped only when the local MD5 equals Drive's checksum
		        		// ignoring case, and a null local hash forces an update; a rerun of a
		        		// partial batch resends only changed files.
		        		if(md5 == null || !md5.equalsIgnoreCase(file.getMd5Checksum())) {
		                    String fileId = file.getId();
		                    // The fetched metadata object is sent back unchanged with the new
		                    // content, so title and parents stay as on Drive.
		                    DriveHelper.driveService.files().update(fileId, file, new com.google.api.client.http.FileContent("text/plain", localFile)).execute();
		                } else {
		                    Log.i("SaveJobExt", String.format("Datoteka %s je već na serveru", this.buildFileName(spec.fileName, "txt")));
		                }
		        	}
		        }
		        catch(com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
		            // A failure on one spec sets the title, and the loop moves on to the next spec;
		            // the status file is then not written.
		            this.setTitle("Nemate ovlaštenja.");
		            e.printStackTrace();
		        }
		        catch (IOException e) {
		            this.setTitle(String.format("Došlo je do pogreške prilikom zapisivanja datoteke %s. Pokušajte ponovno!", spec.fileName));
		            e.printStackTrace();
		        }
		        finally {
		        	// The local copy is removed after each spec whether its upload succeeded or
		        	// not.
		        	if (localFile != null) {
		        		localFile.delete();
		        	}
		        }
		    }
		
		    // The status file is written only when every export was uploaded, and the timestamp is
		    // dropped only after it, so the next run starts a new batch.
		    if(!this.isTitleSet() && this.writeStatusFile()) {
		        // briši timestamp tako da kod slijedeceg slanja ide novi timestamp
		        PreferenceManager.getDefaultSharedPreferences(this.context).edit().remove("EXTRA_SAVE_TIMESTAMP").commit();
		    }

		} catch(com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException e) {
            this.setTitle("Nemate ovlaštenja.");
            e.printStackTrace();
		} catch (Throwable e) {
			// Any other throwable, including one escaping a spec, ends the whole loop; the stored
			// timestamp then stays for the next attempt.
			this.setTitle("Došlo je pogreške u komunikaciji. Pokušajte ponovno.");
			e.printStackTrace();
		}
    }

}
