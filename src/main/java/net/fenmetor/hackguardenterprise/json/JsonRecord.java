/*
 * Pairs a name with a string value and turns the record into a JSON string by reflecting over its
 * fields.
 */
package net.fenmetor.hackguardenterprise.json;

import android.util.Log;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRecord {
	private String name;
	private String value;
	
	public JsonRecord(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return this.name;
	}

	public String getValue() {
		return this.value;
	}
	
  public String toJson() {
    JSONObject json = new JSONObject();
    // getDeclaredFields covers only the runtime class's own fields, so inherited ones are left
    // out; a field that fails is logged and skipped.
    for (Field f : this.getClass().getDeclaredFields()) {
        try {
        	// name, value(String)
            json.put(f.getName(), f.get(this));
        } catch (IllegalAccessException e) {
            Log.v("JSON", "json issue");
        } catch (JSONException e) {
            Log.v("JSON", "json issue");
        }
    }
    return json.toString();
  }
}
