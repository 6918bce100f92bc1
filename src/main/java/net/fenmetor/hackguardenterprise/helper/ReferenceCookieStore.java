/*
 * Keeps a user reference and a device reference in the WORKER_DATA table in step with a JSON
 * cookie of the form {"hgrefs":{"userref":…,"deviceref":…}}. readCookie consumes a cookie file
 * from the app's files directory by reading and then deleting it, while createCookie builds the
 * same shape from its arguments. Both pass the JSON to syncRefs, which cuts each reference to 124
 * characters and compares it with the stored row. It then inserts or updates the changed
 * references and returns the JSON only when something changed. writeDefaultCookie writes a cookie
 * file in that format under the name readCookie looks for.
 */
package net.fenmetor.hackguardenterprise.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import net.fenmetor.hackguardenterprise.database.AppDatabase;

public class ReferenceCookieStore
{
    private Context context;

    private static final String ROOT_KEY = "hgrefs";
    private static final String USER_REF_KEY = "userref";
    private static final String DEVICE_REF_KEY = "deviceref";
    private static final String COOKIE_FILE_NAME = ".hgcookie.json";
    /**
     * Longest reference kept; longer ones are cut to this many characters, both in storage and in
     * the returned JSON.
     */
    private static final Integer MAX_REF_LENGTH = 124;


    public ReferenceCookieStore(Context context)
    {
        this.context = context;
    }

    private void writeDefaultCookie()
    {
        JSONObject refCookie = new JSONObject();
        JSONObject refs = new JSONObject();

        try {
            // refs is attached before its entries are set; the root holds the same object, so the
            // later puts still show in the output.
            refCookie.put(ROOT_KEY, refs);
            refs.put(USER_REF_KEY, "ur111");
            refs.put(DEVICE_REF_KEY,"dev222");
        } catch (JSONException e) { e.printStackTrace(); }

        try {
            String rootPath = this.context.getFilesDir().toString();
            final File cookieFile = new File(rootPath + File.separator + COOKIE_FILE_NAME);
            // Opening the stream replaces any existing cookie file.
            final FileOutputStream stream = new FileOutputStream(cookieFile);

            OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8");
            writer.write(refCookie.toString());
            // Closing the writer flushes its buffered UTF-8 bytes to the stream.
            writer.close();
            stream.close();

        } catch (FileNotFoundException e) {e.printStackTrace();}
        catch (IOException e) {e.printStackTrace();}
    }

    /**
     * Only the userref and deviceref keys are written; other keys are ignored without notice.
     * Database errors are printed and swallowed, so syncRefs still counts the reference as stored.
     */
    private void storeWorkerRef(String key, String value, boolean insertNewRecord)
    {
        String workerTypes[] ={USER_REF_KEY,DEVICE_REF_KEY};
        try {
            if (Arrays.asList(workerTypes).contains(key))
            {
                String sql;
                if (insertNewRecord)
                    sql = "INSERT INTO WORKER_DATA (DATA, WORKERTYPE) VALUES ( ?, ?)";
                else
                    sql = "UPDATE WORKER_DATA SET DATA = ? WHERE WORKERTYPE = ?";

                // The value binds to the first placeholder and the key to the second, which fits
                // both the INSERT and the UPDATE.
                AppDatabase.getInstance(context).executeWrite(sql,insertNewRecord,  new String[]{value, key});
            }
        }
        catch(Exception ex) { ex.printStackTrace(); }
    }

    // Returns the data only if at least one reference was stored, otherwise null
    private JSONObject syncRefs(JSONObject data)  {
        try {
            boolean success = false;
            if (data.has(ReferenceCookieStore.ROOT_KEY)) {
                JSONObject refs = data.getJSONObject(ReferenceCookieStore.ROOT_KEY);

                //Update App DB
                String newUserRef = null;
                String newDeviceRef = null;

                if (refs.has(ReferenceCookieStore.USER_REF_KEY)) {
                    newUserRef = refs.getString(ReferenceCookieStore.USER_REF_KEY);
                }

                if (refs.has(ReferenceCookieStore.DEVICE_REF_KEY)) {
                    newDeviceRef = refs.getString(ReferenceCookieStore.DEVICE_REF_KEY);
                }

                // null here means no row exists yet for that type, which later selects an INSERT
                // instead of an UPDATE.
                String existingUserRef = loadWorkerData(USER_REF_KEY);
                String existingDeviceRef = loadWorkerData(DEVICE_REF_KEY);

                // A reference equal to the stored one (once cut to MAX_REF_LENGTH) is skipped and
                // does not count as success. If both are unchanged, the method returns null.
                if (newUserRef != null && !newUserRef.substring(0, Math.min(newUserRef.length(), MAX_REF_LENGTH)).equals(existingUserRef))
                {
                    if (newUserRef.length()> ReferenceCookieStore.MAX_REF_LENGTH)
                    {
                        //truncate string
                        newUserRef = newUserRef.substring(0,MAX_REF_LENGTH);
                        // For a 130-character reference, the first 124 characters are stored and
                        // also written back into refs, so the returned JSON matches the database.
                        refs.put(ReferenceCookieStore.USER_REF_KEY, newUserRef);
                    }

                    storeWorkerRef(ReferenceCookieStore.USER_REF_KEY,newUserRef, existingUserRef == null);
                    success = true;
                }

                if (newDeviceRef != null && !newDeviceRef.substring(0, Math.min(newDeviceRef.length(), MAX_REF_LENGTH)).equals(existingDeviceRef))
                {
                    if (newDeviceRef.length()> ReferenceCookieStore.MAX_REF_LENGTH)
                    {
                        newDeviceRef = newDeviceRef.substring(0,MAX_REF_LENGTH);
                        refs.put(ReferenceCookieStore.DEVICE_REF_KEY, newDeviceRef);
                    }
                    storeWorkerRef(ReferenceCookieStore.DEVICE_REF_KEY,newDeviceRef, existingDeviceRef == null);
                    success = true;
                }
            }

            // success stays false when the root key is missing, so such input also yields null.
            if (success)
                return  data;
        }
        catch (JSONException ex)
        {
            ex.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return  null;
    }

    private String loadWorkerData(String type)
    {
        // Reads the DATA column of rows whose workertype equals the type; only the first row is
        // used.
        JSONArray dataResult = AppDatabase.getInstance(this.context).queryJson("WORKER_DATA",new String[]{"DATA"}, "workertype = ?",new String[]{type}, null,null ,null ,null);
        if (dataResult!=null && dataResult.length() > 0) {
            try {
                JSONObject jsonObject = (JSONObject) dataResult.get(0);
                return (String) jsonObject.get("DATA");
            } catch (JSONException e) { e.printStackTrace(); }
        }
        return null;
    }

    public JSONObject readCookie()
    {
        try
        {
            // Checking the directory listing first means a missing cookie returns null without
            // opening the file.
            if (Arrays.asList(this.context.fileList()).contains(COOKIE_FILE_NAME))
            {
                StringBuilder stringBuilder = new StringBuilder();

                String rootPath = this.context.getFilesDir().toString();
                File file = new File(rootPath + File.separator + COOKIE_FILE_NAME);
                FileReader fileReader = new FileReader(file);
                BufferedReader bufferedReader = new BufferedReader(fileReader);
                String line;
                while ((line = bufferedReader.readLine()) != null)
                {
                    // readLine drops line breaks, so lines are joined directly; JSON tolerates
                    // this when its breaks fall between tokens.
                    stringBuilder.append(line);
                }

                bufferedReader.close();

                // The file is deleted before parsing, so each cookie is consumed once, even when
                // its JSON is malformed.
                if (!file.delete())
                {
                    System.out.println("Failed to delete interface file!");
                }

                return syncRefs(new JSONObject(stringBuilder.toString()));
            }
        }
        catch (FileNotFoundException e) { e.printStackTrace(); }
        catch (UnsupportedEncodingException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
        catch (JSONException e) { e.printStackTrace(); }
        catch (Exception e)
        { e.printStackTrace();}
        return null;
    }

    /**
     * The argument order is device before user. A null argument makes JSONObject.put remove that
     * key, so syncRefs skips that reference.
     */
    public JSONObject createCookie(String deviceRef, String userRef)
    {
        try {
            JSONObject data = new JSONObject();
            JSONObject refs = new JSONObject();
            data.put(ROOT_KEY, refs);
            refs.put(USER_REF_KEY, userRef);
            refs.put(DEVICE_REF_KEY, deviceRef);
            return syncRefs(data);
        }
        catch (JSONException e) {e.printStackTrace();}
        catch (Exception e) {e.printStackTrace();}
        return null;
    }
}
