/*
 * Holds the process-wide Drive client and account credential in static fields and offers lookup
 * and upload helpers over them. initDrive must run first: it builds the credential, resolves the
 * account name against the device's accounts, and only then creates driveService. findFile,
 * findFolder and createFile all call through driveService. Queries place folder ids and titles
 * inside single-quoted Drive search strings after escaping them.
 */
package hr.pelsarix.drivesync;

import android.accounts.Account;
import android.content.Context;
import android.os.Build;
import android.preference.PreferenceManager;

import com.google.api.client.http.HttpTransport;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import hr.pelsarix.kommob.R;
import hr.pelsarix.utils.ConversionException;

import java.io.IOException;

public final class DriveHelper {
	/**
	 * Replaced only by initDrive, and only when a non-empty account name is resolved; otherwise
	 * the previous value, possibly null, stays.
	 */
	public static Drive driveService;
	public static com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential;

    /**
     * Escapes a value for use inside a single-quoted Drive query string.
     */
    static String escapeQuery(String value) {
        // Backslashes are doubled before quotes are escaped, so the backslash added for a quote is
        // not doubled again: O'Neil becomes O\'Neil, and a\b becomes a\\b.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Return file in specified folder or null, if there is not exactly one such file.
     */
    public static File findFile(String folderId, String title) throws IOException {
        FileList childs = driveService.files().list()
            .setQ("'" + escapeQuery(folderId) + "' in parents and title = '" + escapeQuery(title) + "' and trashed=false")
            .execute();
        // Zero matches and two or more same-titled files both give null, so a caller cannot tell a
        // missing file from an ambiguous one.
        if(childs.getItems() != null && childs.getItems().size() == 1) {
            return childs.getItems().get(0);
        } else {
            return null;
        }
    }

    /**
     * Creates file with specified title in folder.
     */
    public static File createFile(String folderId, String title, byte[] content) throws IOException {
        // Insert a file. Files are comprised of contents and metadata.
        File body = new File();
        body.setTitle(title);
        // Both the metadata and the uploaded bytes are text/plain; no search for an existing file
        // of the same title is made, so each call inserts a new file.
        body.setMimeType("text/plain");

        java.util.List<ParentReference> parents = new java.util.ArrayList<ParentReference>();
        parents.add(new ParentReference().setId(folderId));
        body.setParents(parents);

		com.google.api.client.http.ByteArrayContent contentStream = new com.google.api.client.http.ByteArrayContent("text/plain", content);

        File file = driveService.files().insert(body, contentStream).execute();
        return file;
    }
    
    public static void initDrive(Context context, String accountName) throws ConversionException {
    
    	Context appContext = context.getApplicationContext();
        String scope = "https://www.googleapis.com/auth/drive";
        String[] scopes = new String[0];
    
        StringBuilder sb = new StringBuilder();
        sb.append("oauth2:").append(scope);
        for (String s : scopes) {
            sb.append(' ').append(s);
        }
        credential = new com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential(appContext, sb.toString());
        
        // An empty account name leaves credential rebuilt but driveService untouched, so later
        // Drive calls keep using whatever client existed before.
        if(accountName.length() > 0) {
            Account account = null;
            Account[] availableAccounts = credential.getAllAccounts();
            for (Account acc : availableAccounts) {
        		if (accountName.equals(acc.name)) {
        			account = acc;
        			break;
        		}
        	}
        	// An exact name match wins; a case-insensitive match is tried only when none exists,
        	// and failing both a ConversionException is thrown before driveService is replaced.
        	if (account == null) {
            	for (Account acc : credential.getAllAccounts()) {
            		if (accountName.equalsIgnoreCase(acc.name)) {
            			account = acc;
            			break;
            		}
            	}
            	if (account == null) {
            		throw new ConversionException();
            	}
        	}
        	credential.setSelectedAccountName(account.name);
            // One of two HTTP transports is chosen by API level, with Gingerbread (9) as the cut-off.
            HttpTransport transport = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD?
            						  new com.google.api.client.http.javanet.NetHttpTransport():
            						  new com.google.api.client.http.apache.ApacheHttpTransport();
            // The root URL is read from the drive_root_url preference and falls back to
            // Drive.DEFAULT_ROOT_URL, so requests can be pointed at another endpoint through
            // settings.
            driveService = new com.google.api.services.drive.Drive.Builder(
                    transport,
                    new com.google.api.client.json.jackson.JacksonFactory(),
                    credential).
                    setApplicationName(context.getString(R.string.app_name)).
                    setRootUrl(PreferenceManager.getDefaultSharedPreferences(appContext).getString("drive_root_url", Drive.DEFAULT_ROOT_URL)).build();
        }
    }

    /**
     * Return folder in specified folder or null, if there is not exactly one such folder.
     */
    public static File findFolder(String folderId, String title) throws IOException {
        FileList childs = driveService.files().list()
            .setQ("'" + escapeQuery(folderId) + "' in parents and title = '" + escapeQuery(title) +
                  "' and mimeType = 'application/vnd.google-apps.folder' and trashed=false")
            .execute();
        // Same exactly-one rule as findFile, but the query also requires the Drive folder MIME
        // type, so a plain file with that title is ignored.
        if(childs.getItems() != null && childs.getItems().size() == 1) {
            return childs.getItems().get(0);
        } else {
            return null;
        }
    }
}
