/*
 * Detects changes to the app by hashing its mapped .dex and .apk files, selected assets and the
 * non-ignored APK entries, then comparing that scan with a baseline stored in the WORKER_DATA
 * table. On each run, runCheck scans, loads the baseline into storedChecksums and compares the
 * stored version code with the installed one. Only while AppUtils reports the app as running does
 * it also build a ResultLog, merge events queued in WORKER_EVENTS, save the scan as the new
 * baseline and send alerts. A version change clears the baseline for that run, so no file
 * differences are reported then. Alerts that cannot be sent are queued in WORKER_EVENTS for the
 * next run.
 */
package net.fenmetor.hackguardenterprise.check.impl;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.fenmetor.hackguardenterprise.report.ResultCodes;
import net.fenmetor.hackguardenterprise.report.ResultLog;
import net.fenmetor.hackguardenterprise.report.Severity;
import net.fenmetor.hackguardenterprise.database.AppDatabase;
import net.fenmetor.hackguardenterprise.log.Logger;
import net.fenmetor.hackguardenterprise.messenger.MessengerConstants;
import net.fenmetor.hackguardenterprise.messenger.MessengerManager;
import net.fenmetor.hackguardenterprise.helper.AppUtils;
import net.fenmetor.hackguardenterprise.helper.ReferenceCookieStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegrityCheckWorker extends BaseWorker {
	/**
	 * The baseline is loaded by runCheck only while this field is null or empty, and saveChecksums
	 * does not refresh it. Later runs on the same instance therefore compare against the baseline
	 * loaded first, until a version change clears it.
	 */
	private HashMap storedChecksums;
		
	/**
	 * Assigned only when runCheck finds the app running; getAlerts returns its events.
	 */
	private ResultLog report = null;
	
	/**
	 * isIgnored skips entries whose lower-cased extension (dot included) is in this list.
	 */
	private static List ignoredExtensions = Arrays.asList(".png",".xml",".txt",".bat",
			".map",".arsc",".rsa",".sf");
	/**
	 * These names are matched against the lower-cased last path segment. For example,
	 * META-INF/MANIFEST.MF becomes manifest.mf and is skipped even though .mf is not an ignored
	 * extension.
	 */
	private static List ignoredNames = Arrays.asList("readme","readme.md","proguard.conf",
			"manifest.mf","dalvik-cache");

	public IntegrityCheckWorker(Context context) {
		super(context);
		// "checksum" is also the WORKERTYPE value of the row that stores the baseline.
		workerType = "checksum";
	}
    
	/**
	 * With no fallback, a first run leaves storedChecksums null, so compareChecksums skips the
	 * comparison and that run's scan becomes the baseline.
	 */
	private HashMap readFallbackChecksums() {
		return null;
	}
	
	
	/**
	 * Keeps only maps lines that contain a path separator and end in .dex or .apk, keyed by the
	 * text after the last space.
	 */
	private static HashMap getLoadedFilePaths(){
		HashMap loadedFiles = new HashMap(); 
		String mapFileLocation = "/proc/" + android.os.Process.myPid() + "/maps";
		String line = "";
		Log.v("MAP FILE", mapFileLocation);
		try {
			BufferedReader br = new BufferedReader(new FileReader(mapFileLocation));
			while((line = br.readLine())!=null){
				int lastSpace = line.lastIndexOf(" ");
				if(line.contains(File.separator) && (line.endsWith(".dex") || line.endsWith(".apk")) ){
					loadedFiles.put(line.substring(lastSpace+1),"");
				}
			}
			br.close();	
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return loadedFiles;
	}

	private int getStoredVersion() {
		// -2 marks a missing version row. Because it is below zero, runCheck chooses an INSERT
		// rather than an UPDATE.
		int versionInt = -2;
		JSONArray results;

		results = AppDatabase.getInstance(context)
		.queryJson("WORKER_DATA",
				new String[] { "DATA" }, "workertype = ?",
				new String[] { "version" }, null, null, null, null);
		if (results != null && results.length() > 0) {
			try {
				versionInt = Integer.parseInt((String) ((JSONObject) results
						.get(0)).get("DATA"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return versionInt;
	}
	
	private int getAppVersionCode() {
		int versionInt = -1;
		try {
			versionInt = context.getPackageManager()
					.getPackageInfo(
							context.getPackageName(),
							PackageManager.GET_META_DATA).versionCode;

		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionInt;
	}		
	
	/**
	 * Adds the SHA-256 hex digest of each non-ignored archive entry to the map, keyed by entry name
	 */
	private static HashMap hashZipEntries(String zipfile, HashMap hashMap, Context context){

	    byte[] buffer = new byte[1024];

		try {
			String outFilename;
			File tempFile;
			outFilename = context.getFilesDir().toString() + File.separator + "hgprobetemp"; 
			tempFile = new File(outFilename);
		    ZipInputStream zis =
		    		new ZipInputStream(new FileInputStream(zipfile));
		    //get the zipped file list entry
		    ZipEntry ze = nextFilteredEntry(zis);
		    
		    while(ze!=null){
		    	if (tempFile.exists()) {
		    		tempFile.delete();
		    	}
		    	// The scratch file is recreated for every entry, whether or not it existed.
		    	tempFile.createNewFile();

		       FileOutputStream fos = new FileOutputStream(tempFile);
		             
		       int len;
		       while ((len = zis.read(buffer)) > 0) {
		       	fos.write(buffer, 0, len);
		       }
		        
		       fos.close();   
		       
		       hashMap.put(ze.getName(), hexDigest(tempFile));
		       ze = nextFilteredEntry(zis);
		    }
		    zis.closeEntry();
		    zis.close();
		    
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return hashMap;
	}
	
	// skips directories and ignored entries; null at the end or on error
	private static ZipEntry nextFilteredEntry(ZipInputStream zis) {
		ZipEntry ze = null;
		
		try {
			// Skips directory and ignored entries, such as res/icon.png or META-INF/CERT.RSA,
			// until a kept entry or the end of the archive. An exception returns null, which ends
			// hashZipEntries early with a partial map.
			do {
				ze = zis.getNextEntry();
			} while (ze != null && (ze.isDirectory() || isIgnored(ze.getName())));
		} catch (Exception e) {
			ze = null;
		}

		return ze;
	}
	
	/**
	 * Compares the stored checksums with the current ones and records the differences
	 */
	private ResultLog compareChecksums(HashMap currentChecksums, JSONObject versionObj)  {
		ResultLog report = new ResultLog();
		
		// versionObj is non-null only after a version change from a positive stored version. It
		// becomes a MEDIUM VERSION_CHANGED event holding the previous and current codes.
		if (versionObj != null) {
			try {						
				JSONObject debugObj = new JSONObject();
				debugObj.put("version", versionObj.getInt("previous"));
				
				JSONObject debugObj2 = new JSONObject();
				debugObj2.put("version", versionObj.getInt("current"));

				report.addEvent(Severity.MEDIUM.getValue(), ResultCodes.VERSION_CHANGED.intValue(), "Version", debugObj.toString(),debugObj2.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	

		if (currentChecksums == null || currentChecksums.size() == 0) {
			report.addEvent(Severity.CRITICAL.getValue(), ResultCodes.ALL_FILES_REMOVED.intValue(), "FileRemoved", storedChecksums.toString(), currentChecksums);
		}

		// The comparison runs only when isModified is false after the checks above and a baseline
		// exists. Since runCheck clears storedChecksums on a version change, a version change
		// never produces file events.
		if (!report.isModified() && storedChecksums != null) {
			//Check for added files
			List newEntries = new ArrayList(currentChecksums.keySet());
			newEntries.removeAll(storedChecksums.keySet());
			Iterator iterator = newEntries.iterator();
			
			String currentEntry;
			
			while (iterator.hasNext()) {
				currentEntry = (String) iterator.next();
				Logger.debug("Added file is", currentEntry);
				JSONObject detailsObj = new JSONObject();
				try {
					detailsObj.put(currentEntry, currentChecksums.get(currentEntry));
					report.addEvent(
							Severity.HIGH.getValue(), ResultCodes.FILE_ADDED.intValue(), "FileAdded", currentEntry, detailsObj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			newEntries = new ArrayList(storedChecksums.keySet());
			newEntries.removeAll(currentChecksums.keySet());
			iterator = newEntries.iterator();
			
			//Check for missing entries
			while (iterator.hasNext()) {
				currentEntry = (String) iterator.next();
				Logger.debug("Missing file is", currentEntry);
				JSONObject detailsObj = new JSONObject();
				try {
					detailsObj.put(currentEntry, storedChecksums.get(currentEntry));
					report.addEvent(Severity.HIGH.getValue(), ResultCodes.FILE_REMOVED.intValue(), "FileRemoved", detailsObj.toString(), currentEntry);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Check for differing entries
			Iterator keys = storedChecksums.keySet().iterator();
			while (keys.hasNext()) {
				currentEntry = (String) keys.next();
				if (currentChecksums.containsKey(currentEntry)) {
					String oldDigest = (String) storedChecksums.get(currentEntry);
					String newDigest = (String) currentChecksums.get(currentEntry);
					// Keys present in both with different values become CRITICAL CHECKSUM_CHANGED
					// events. Markers count as values, so a digest that turns into "DNE" or "No
					// File" is reported here, not as a removal.
					if (newDigest != null && oldDigest != null
							&& !newDigest.equals(oldDigest)) {
						JSONObject debugObj1 = new JSONObject();
						JSONObject debugObj2 = new JSONObject();
						try {
							debugObj1.put(currentEntry, oldDigest);
							debugObj2.put(currentEntry, newDigest);
							report.addEvent(
									Severity.CRITICAL.getValue(), ResultCodes.CHECKSUM_CHANGED.intValue(), "CheckSum", debugObj1.toString(), debugObj2.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return report;
	} 

	/**
	 * insert chooses INSERT for a first save and UPDATE otherwise. The code is bound as a string,
	 * and failures are only printed.
	 */
	private void saveVersion(int versionCode, boolean insert) {
		try {
			String versionValue = Integer.toString(versionCode);
			String versionQuery;

			if (insert) {
				versionQuery = "INSERT INTO WORKER_DATA (DATA, WORKERTYPE) VALUES ( ?, 'version')";
			} else {
				versionQuery = "UPDATE WORKER_DATA SET DATA = ? WHERE WORKERTYPE = 'version'";

			}
			AppDatabase.getInstance(context)
					.executeWrite(versionQuery, insert,	new String[] { versionValue });
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
    
	/**
	 * Stores the whole map as a single JSON object string. An INSERT runs when no non-empty
	 * baseline can be read back, and an UPDATE otherwise, which also refreshes the row's
	 * timestamp.
	 */
	private void saveChecksums(HashMap checksums) {
		HashMap storedKeys = loadStoredChecksums();
        if (storedKeys == null || storedKeys.size() == 0) {
        	JSONObject jsonChecksums = new JSONObject(checksums);
        	AppDatabase.getInstance(context)
        			.executeWrite("INSERT INTO WORKER_DATA (data, workertype) values (?, ?);",
        					true, new String[] {jsonChecksums.toString(), workerType});
        }
        else { 
        	String saveStatement = String.format(
        			"UPDATE WORKER_DATA SET DATA=?, timestamp=current_timestamp WHERE WORKERTYPE=\"%s\";",
        			workerType); 
        	JSONObject jsonChecksums = new JSONObject(checksums);
        	AppDatabase.getInstance(context)
        			.executeWrite(saveStatement, true, new String[] {jsonChecksums.toString()});
        }		
	}
    
	// check event severity and transmit alert
	private void reportAlerts(ResultLog report) {
		JSONArray results = report.events;
		for (int i = 0; i < results.length(); i++) {

			try {
				// Check for severity and transmit
				JSONObject event = (JSONObject) results.get(i);
				if (event != null) {
					if (event.has("SEVERITY")) {
						int severity = ((Integer) event.get("SEVERITY"))
								.intValue();
						// Only events for which Severity.INFO.isBelow(severity) holds are sent.
						// Each gets a timestamp in whole seconds, so 12345 ms becomes 12.
						if (Severity.INFO.isBelow(severity)) {
							MessengerManager messengerManager = MessengerManager
									.getInstance(context);
							event.put(MessengerConstants.TIMESTAMP_KEY,
									System.currentTimeMillis() / 1000L);

							// if unable to transmit save alert for later
							if (!messengerManager.sendAndCheck(event,
									MessengerConstants.WORKER_ALERT_PATH, MessengerConstants.EVENT_TYPE)) {
								// Queued events are merged into the next report by runCheck and
								// passed through here again, so they are retried on each later run
								// that reaches reportAlerts.
								String workerQuery = "INSERT INTO WORKER_EVENTS (DETAILS) VALUES (?);";
								AppDatabase.getInstance(context)
										.executeWrite(workerQuery, true, new String[] { event.toString() });
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
    
	private static byte[] sha256(File file) throws IOException, NoSuchAlgorithmException
    {
        InputStream fis =  new FileInputStream(file);
        byte[] buffer = new byte[1024];
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        messageDigest.reset();
        int numRead;
         
        do
        {
            numRead = fis.read(buffer);
            if (numRead > 0)
            {
           	 messageDigest.update(buffer, 0, numRead);
            }
        } while (numRead != -1);
         
        fis.close();
        return messageDigest.digest();
    }

	/**
	 * Returns "DNE" for a missing file, "" if hashing throws, and otherwise two hex digits per
	 * byte; the +0x100 and substring(1) keep leading zeros, so byte 0x05 gives "105", then "05".
	 */
	private static String hexDigest(File file) {
		String digest = "";

		if (!file.exists()) {
			digest = "DNE";
		} else {
			try {
				byte[] preDigest = sha256(file);
				for (int i = 0; i < preDigest.length; i++) {
					digest = digest
							+ Integer.toString(
									(preDigest[i] & 0xff) + 0x100, 16)
									.substring(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return digest;
	}


	private static HashMap collectAssetHashes(String path, HashMap accum, Context context) {
		String[] subEntries = null;
		try {
	        subEntries = context.getAssets().list(path);
	
		    // if we have a folder
		    // get sub entries
		    if(subEntries.length > 0){
		    	for(String subEntry : subEntries){
		    		// recursive call
		    		accum = collectAssetHashes(path + "/" + subEntry,accum, context);
		    	}
		    }
		    else {
		    	// Records only leaf assets ending in .so, .dex, .apk, .xml or .jar, matched
		    	// case-sensitively and keyed by slash-prefixed paths such as /lib/a.so. An
		    	// IOException drops only the subtree being listed.
		    	if (path.endsWith(".so") || path.endsWith(".dex")
		    			|| path.endsWith(".apk") || path.endsWith(".xml")
		    			|| path.endsWith(".jar")) {
		    		// The value is the digest of the asset in the APK, or "No File" when it can't
		    		// be opened.
		    		accum.put(path, FileHashScanner.hexHashOfAsset(path, context));
		    	}
		    }
	    } catch(IOException ex){}	
	    return accum;
	}
	
	/**
	 * An ignored extension decides the result on its own; otherwise the lower-cased file name is
	 * checked against ignoredNames. For example, res/a.PNG gives ".png" and is ignored, README has
	 * no dot so its name readme is checked and ignored, and classes.dex is kept.
	 */
	private static boolean isIgnored(String path) {
		boolean ignored = false;
		if (path.contains("proguard")) {
			Logger.debug("");
		}
		String pathExtension = getExtension(path);

		if (pathExtension == null || !ignoredExtensions.contains(pathExtension)) {
			String fileName = getFileName(path);
			if (fileName != null && ignoredNames.contains(fileName)) {
				ignored = true;
			}
		}
		else {
			ignored = true;
		}

		return ignored;
	}
	

	private static String getExtension(String s) {
		String ext = null;
		try {
			// With no dot, lastIndexOf returns -1 and substring(-1) throws, so the result is null.
			// The last dot anywhere in the path is used, so a/b.c/d yields ".c/d".
			ext = s.substring(s.lastIndexOf(".")).toLowerCase();
		} catch (Exception e) {
		}
		return ext;
	}
	
	private static String getFileName(String s) {
		String fileName = null;
		try {
			if (s.contains("/")) {
				fileName = s.substring(s.lastIndexOf("/") + 1).toLowerCase();
			} else {
				fileName = s.toLowerCase();
			}
		} catch (Exception e) {
			Logger.debug("");
		}
		return fileName;
	}
	
	
	private static byte[] sha256OfPath(String path) throws IOException, NoSuchAlgorithmException
    {
		byte[] bytes=null;
		File file = new File(path);
		if (file.exists()) {
	        InputStream fis =  new FileInputStream(path);
	        byte[] buffer = new byte[1024];
	        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
	        messageDigest.reset();
	        int numRead;
	         
	        do
	        {
	            numRead = fis.read(buffer);
	            if (numRead > 0)
	            {
	           	 messageDigest.update(buffer, 0, numRead);
	            }
	        } while (numRead != -1);
	         
	        fis.close();
	        bytes = messageDigest.digest();
		}
    
        return bytes; 
    }
	
	// returns sha256 hash as hex string
	private static String hexHashOfPath(String path) {
		String digest = "";
		try {
			byte[] preDigest = sha256OfPath(path);
			if (preDigest != null) {
				for (int i = 0; i < preDigest.length; i++) {
					digest = digest
							+ Integer.toString(
									(preDigest[i] & 0xff) + 0x100, 16)
									.substring(1);
				}
			}
			else {
				digest = "No File";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return digest;
	}	

	@Override
	public JSONArray getAlerts() {
		return report.events;
	}

	@Override
	public boolean runCheck() {
		boolean checkPassed = false;

		HashMap currentChecksums = scanEnvironment(context);
		
		if (storedChecksums == null || storedChecksums.size() == 0) {
			storedChecksums = this.loadStoredChecksums();
			if (storedChecksums == null || storedChecksums.size() == 0) {
				storedChecksums = this.readFallbackChecksums();
			}
		}

		int storedVersion = this.getStoredVersion();
		int appVersionCode = this.getAppVersionCode();
		
		JSONObject versionObj = null;
		
		// Check for version change
		if (storedVersion != appVersionCode) {

			// For example, stored 5 and installed 6 updates the row to 6, clears the baseline and
			// builds {previous:5,current:6}. On a first run the stored value is -2, so the row is
			// inserted and no version event is made.
			this.saveVersion(appVersionCode, (storedVersion < 0));
			storedChecksums = null;

			if (storedVersion > 0) {
				try {
					versionObj = new JSONObject();
					versionObj.put("previous", storedVersion);
					versionObj.put("current", appVersionCode);
				} catch (Exception e) {
					versionObj = null;
				}
			}
		}
		
		// When the app is not running, the check passes without comparing, saving or sending
		// anything, and report keeps its previous value.
		if (AppUtils.isAppRunning(context)) {
			report = this.compareChecksums(currentChecksums, versionObj);
			
			//Check for interface cookie
		 	ReferenceCookieStore cookieStore = new ReferenceCookieStore(context);
		 	
	    	// A stored cookie adds a HIGH INTERFACE_COOKIE event that carries its JSON.
	    	JSONObject cookie = cookieStore.readCookie();
	    	if (cookie != null) {
		    	report.addEvent(Severity.HIGH.getValue(), 
		    			ResultCodes.INTERFACE_COOKIE.intValue(), "InterfaceCookie", "", cookie.toString());
	    	}		 	

	    	// Add stored worker events to the report
	    	AppDatabase db = AppDatabase.getInstance(context);
			// Events queued by earlier failed sends are merged in; rows that cannot be parsed are
			// skipped silently.
			JSONArray results = db.rawQueryJson("SELECT DETAILS FROM WORKER_EVENTS;");
			String entries;
			JSONObject entriesObject;
			if (results != null) {
				for (int i = 0; i < results.length(); i++) {
					try {
						entries = results.getJSONObject(i).getString("DETAILS");
						
						entriesObject = new JSONObject(entries);
						report.addValidEvent(entriesObject);
					} catch (Exception e) {
					}
				}
				if (results.length() > 0) {
					// The queue is cleared before reportAlerts runs, so events that fail to send
					// again are re-queued afterwards. In the reverse order, this DELETE would wipe
					// them.
					db.rawQueryJson("DELETE FROM WORKER_EVENTS");
				}
			}
			
			// The scan is saved whatever the comparison found, so the database baseline reflects
			// this scan from now on.
			this.saveChecksums(currentChecksums);
			this.reportAlerts(report);
			report.logEvents();

			// The check passes only if no event, including the merged queued ones, is above INFO.
			if (!report.hasEventAbove(Severity.INFO)) {
				checkPassed = true;
			}
		}
		else {
			checkPassed = true;
		}

		return checkPassed;
	}
	
	
	/**
	 * Reads the WORKER_DATA row for workerType and converts its JSON with AppUtils.toStringMap.
	 * Returns null when no row exists or the JSON is invalid.
	 */
	private HashMap loadStoredChecksums() {
		HashMap checksums = null;
		String entries;
		JSONObject entriesObject;
		JSONArray results;
		
		results = AppDatabase.getInstance(context)
				.queryJson("WORKER_DATA",
						new String[] { "DATA" }, "workertype = ?",
						new String[] { workerType }, null, null, null, null);
		
		if (results != null && results.length() > 0) {
			try {
				entries = (String) ((JSONObject) results.get(0))
						.get("DATA");

				entriesObject = new JSONObject(entries);
				checksums = AppUtils.toStringMap(entriesObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	return checksums;
	}
	
	
	/**
	 * Hashes the files mapped into the process, the assets and the entries of the installed APK
	 */
	public static HashMap scanEnvironment(Context context) {
		HashMap mapper = getLoadedFilePaths(); 
		
		Iterator keys = mapper.keySet().iterator();
		String currentKey;

		File queryFile;

		while (keys.hasNext()) {
			currentKey = (String) keys.next();
			queryFile = new File(currentKey);
			if (queryFile.exists()) {
				if (queryFile.isFile()) {
					mapper.put(currentKey, hexHashOfPath(currentKey));
				}
				else {
					mapper.put(currentKey, "Directory");
				}
			}
			else {
				mapper.put(currentKey, "DNE");
			}
		}

		mapper = collectAssetHashes("", mapper, context);

		String apkPath = context.getApplicationInfo().publicSourceDir;

		// get all entries in archive
		mapper = hashZipEntries(apkPath, mapper, context);
		return mapper;
	}
	
	public static void dumpReportToSdcard(Context context) {
		try {
			HashMap hMap = scanEnvironment(context);
			String libPath = context.getApplicationInfo().nativeLibraryDir;
			Log.e("libdirectory", libPath);

			File file = new File("/mnt/sdcard/" + context.getPackageName() + ".txt");
			if (!file.exists()) {
				file.createNewFile();
			} else {
				file.delete();
				file.createNewFile();
			}

			BufferedWriter bw = new BufferedWriter(new FileWriter(file));
			Iterator keys = hMap.keySet().iterator();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				bw.write(key + ":" + (String) hMap.get(key));
				bw.newLine();
			}
			bw.close();
		}
		catch (IOException ex) {

		}
		catch (Exception ex) {

		}

	}
	
	public static void onInit(Context context) {
	}

}
