/*
 * Builds a map from a location to the SHA-256 hex digest of its contents, covering three sources
 * in turn: paths named in this process's /proc/<pid>/maps, leaf files under the APK's assets, and
 * the entries of the installed APK. scanEnvironment runs the stages in that order and passes one
 * HashMap through them, so a later stage overwrites any key it shares with an earlier one. A value
 * that is not a digest is a marker: "Directory", "DNE" for a missing path, "No File", or "" when
 * hashing throws. dumpReportToSdcard writes the map as key:value lines, and IntegrityCheckWorker
 * also calls hexHashOfAsset.
 */
package net.fenmetor.hackguardenterprise.check.impl;

import android.content.Context;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHashScanner {

	/**
	 * The key is the text after a line's last space, which is the pathname column for file-backed
	 * mappings. A file mapped several times collapses to one key, and a line with no space is kept
	 * whole because lastIndexOf returns -1. Values start empty and are filled in by
	 * scanEnvironment; on a read error the partial map is returned.
	 */
	private static HashMap getLoadedFilePaths() {
		HashMap loadedFiles = new HashMap();
		String mapFileLocation = "/proc/" + android.os.Process.myPid() + "/maps";
		String line = "";
		Log.e("MAP FILE", mapFileLocation);
		try {
			BufferedReader br = new BufferedReader(new FileReader(mapFileLocation));
			while ((line = br.readLine()) != null) {
				int lastSpace = line.lastIndexOf(" ");
				loadedFiles.put(line.substring(lastSpace + 1), "");
			}

			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return loadedFiles;
	}

	/**
	 * Adds the SHA-256 hex digest of each archive entry to the map, keyed by entry name
	 */
	private static HashMap hashZipEntries(String zipfile, HashMap hashMap, Context context) {

		byte[] buffer = new byte[1024];

		try {

			String outFilename;
			File tempFile;
			// Each entry is copied into this single scratch file in the app's files directory and
			// hashed there, so entries are handled one at a time and the file is overwritten for
			// each entry.
			outFilename = context.getFilesDir().toString() + File.separator + "hgprobetemp";
			tempFile = new File(outFilename);

			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipfile));

			// get the zipped file list entry
			ZipEntry ze = zis.getNextEntry();

			while (ze != null) {
				if (tempFile.exists()) {
					tempFile.delete();
					tempFile.createNewFile();

				}

				FileOutputStream fos = new FileOutputStream(tempFile);
				int len;
				// read returns -1 at the end of the current entry, so this loop copies exactly one
				// entry.
				while ((len = zis.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}

				fos.close();

				// Keys are bare entry names such as classes.dex, with no leading slash, so they
				// differ in form from the absolute mapped paths and the slash-prefixed asset keys.
				hashMap.put(ze.getName(), hexDigest(tempFile));
				ze = zis.getNextEntry();
			}

			zis.closeEntry();
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return hashMap;
	}

	private static byte[] sha256(File file) throws IOException, NoSuchAlgorithmException {
		InputStream fis = new FileInputStream(file);
		byte[] buffer = new byte[1024];
		MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
		messageDigest.reset();
		int numRead;

		do {
			numRead = fis.read(buffer);
			if (numRead > 0) {
				messageDigest.update(buffer, 0, numRead);
			}
		} while (numRead != -1);

		fis.close();
		return messageDigest.digest();
	}

	private static String hexDigest(File file) {
		String digest = "";
		try {
			byte[] preDigest = sha256(file);
			for (int i = 0; i < preDigest.length; i++) {
			// Adding 0x100 forces three hex digits, so substring(1) keeps exactly two with any
			// leading zero: byte 0x0a gives 10 + 256 = 266 = "10a", kept as "0a"; byte 0xff gives
			// 511 = "1ff", kept as "ff". If sha256 throws, the result is "".
			digest = digest + Integer.toString((preDigest[i] & 0xff) + 0x100, 16).substring(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return digest;
	}

	private static HashMap collectAssetHashes(String path, HashMap accum, Context context) {

		String[] subEntries = null;

		try {
			// A non-empty listing is treated as a folder and recursed into, and an empty one as a
			// file. Starting from "", the keys gain a leading slash: "" becomes "/fonts", then
			// "/fonts/a.ttf". An IOException drops only the subtree being listed, because each
			// recursive call catches its own exceptions.
			subEntries = context.getAssets().list(path);

			// if we have a folder
			// get sub entries
			if (subEntries.length > 0) {
				for (String subEntry : subEntries) {
					// recursive call
					accum = collectAssetHashes(path + "/" + subEntry, accum, context);
				}
			} else {
				accum.put(path, hexHashOfAsset(path, context));
			}
		} catch (IOException ex) {
		}

		return accum;
	}

	/**
	 * Returns null instead of throwing when the path is missing, which hexHashOfPath turns into
	 * "No File".
	 */
	private static byte[] sha256OfPath(String path) throws IOException, NoSuchAlgorithmException {
		byte[] bytes = null;
		File file = new File(path);
		if (file.exists()) {
			InputStream fis = new FileInputStream(path);
			byte[] buffer = new byte[1024];
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			messageDigest.reset();
			int numRead;

			do {
				numRead = fis.read(buffer);
				if (numRead > 0) {
					messageDigest.update(buffer, 0, numRead);
				}
			} while (numRead != -1);

			fis.close();
			bytes = messageDigest.digest();
		}

		return bytes;
	}

	// returns sha256 hash of an asset, read from the APK, as hex string, or "No File" when it
	// can't be opened
	static String hexHashOfAsset(String path, Context context) {
		String digest = "No File";
		try {
			// the scan's keys start with "/", AssetManager paths don't
			InputStream fis = context.getAssets().open(path.replaceFirst("^/", ""));
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			byte[] buffer = new byte[1024];
			int numRead;
			while ((numRead = fis.read(buffer)) != -1) {
				messageDigest.update(buffer, 0, numRead);
			}
			fis.close();
			// The digest string is cleared only after the whole stream has been read, so a failure
			// at any earlier step leaves "No File".
			digest = "";
			for (byte b : messageDigest.digest()) {
				digest = digest + Integer.toString((b & 0xff) + 0x100, 16).substring(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return digest;
	}

	// returns sha256 hash as hex string
	private static String hexHashOfPath(String path) {
		String digest = "";
		try {
			byte[] preDigest = sha256OfPath(path);
			if (preDigest != null) {
				for (int i = 0; i < preDigest.length; i++) {
					digest = digest + Integer.toString((preDigest[i] & 0xff) + 0x100, 16).substring(1);
				}
			} else {
				digest = "No File";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return digest;
	}

	public static void onInit(Context context) {

	}

	/**
	 * Writes one key:value line per scan entry to a file named after the package on external
	 * storage, replacing any earlier file. The line order follows HashMap iteration, and every
	 * exception is swallowed.
	 */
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
		} catch (IOException ex) {

		} catch (Exception ex) {

		}

	}

	/**
	 * Hashes the files mapped into the process, the assets and the entries of the installed APK
	 */
	public static HashMap scanEnvironment(Context context) {
		
		HashMap mapper = getLoadedFilePaths(); //preload loaded file paths
		
		Iterator keys = mapper.keySet().iterator();
		String currentKey;

		File queryFile;

		// Only the values of existing keys are replaced during iteration, which is not a
		// structural change, so the keySet iterator stays valid.
		while (keys.hasNext()) {
			currentKey = (String) keys.next();
			queryFile = new File(currentKey);
			if (queryFile.exists()) {
				if (queryFile.isFile()) {
					mapper.put(currentKey, hexHashOfPath(currentKey));
				} else {
					mapper.put(currentKey, "Directory");
				}
			} else {
				mapper.put(currentKey, "DNE");
			}
		}

		mapper = collectAssetHashes("", mapper, context);

		String apkPath = context.getApplicationInfo().publicSourceDir;

		// get all entries in archive
		mapper = hashZipEntries(apkPath, mapper, context);

		return mapper;
	}
}
