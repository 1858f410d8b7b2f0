/*
 * Wraps two calls to the app's backend, each posting a JSON body that holds credentials plus a
 * nested params object. createUser registers the user. When the reply has status "1", it copies
 * the returned id, secret, profile and contacts into the tables that Sqlite creates, replacing
 * rows with the same key. saveLocation reads the last network location, reverse-geocodes it into a
 * short address, and posts the coordinates and address with a given id and secret. Both methods
 * catch every exception and report the outcome only as true or false.
 */
package com.eldavo.yibeiban.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Api {
	// Context Resource
	public Context context;
	public Api (Context context) {
		this.context = context;
	}
	/**
	 * Any failure ends in the catch and returns false: a network error, an empty reply (the
	 * JSONObject constructor throws on it), a missing field, or a status other than "1". On
	 * success the writes go in order: token, then profile, then contacts.
	 */
	public Boolean createUser(String type, String token, String id_3rd) {
		// Define Local Variables
		Boolean status = false;
		try {
			// Build PostObject
			JSONObject jsonPayload = new JSONObject();
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("city", "");
			jsonParams.put("device_type", "android");
			// device_code carries this install's JPush registration id.
			jsonParams.put("device_code", JPushInterface.getRegistrationID(this.context));
			jsonPayload.put("type", type);
			jsonPayload.put("token", token);
			jsonPayload.put("id_3rd", id_3rd);
			jsonPayload.put("params", jsonParams);
			// Post Object
			JSONObject json = new JSONObject(new Ajax().post("https://api.service.example:8888/user/create", jsonPayload.toString()));
			// Extract Information
			if (json.has("status") && (json.getString("status").equals("1"))) {
				// Extract
				int id_ybb = json.getInt("id_ybb");
				String secret = json.getString("secret");
				// getJSONObject and getJSONArray throw when the keys are absent. A status-1 reply
				// without result or contacts therefore returns false before anything is written.
				JSONObject result = json.getJSONObject("result");
				JSONArray contacts = json.getJSONArray("contacts");
				// Insert to Database
				SQLiteDatabase sqlite = new Sqlite(this.context).getInstance();
				// Insert Token
				sqlite.execSQL("REPLACE INTO `user_token` ('id_ybb', 'token') VALUES (?, ?)", new Object[]{id_ybb, token});
				// Insert User Profile
				sqlite.execSQL(
					"REPLACE INTO `user_profile` ('id_ybb','secret','work_year','current_salary','device_code','device_type','current_position','avatar','city','first_name','job_requirement','school','expected_salary','fake_name','company','id_member','gender','step','edu_level') VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					new Object[]{id_ybb, secret, result.getString("work_year"), result.getString("current_salary"), result.getString("device_code"), result.getString("device_type"), result.getString("current_position"), result.getString("avatar"), result.getString("city"), result.getString("first_name"), result.getString("job_requirement"), result.getString("school"), result.getString("expected_salary"), result.getString("fake_name"), result.getString("company"), result.getString("id_member"), result.getString("gender"), result.getString("step"), result.getString("edu_level")});
				// Insert User Contacts
				for(int i=0;i<contacts.length();i++){
					// user_contact is keyed on contact alone, so a contact already stored is
					// overwritten together with its type, and rows carry no id_ybb.
					sqlite.execSQL("REPLACE INTO `user_contact` ('contact','contact_type') VALUES (?, ?);", new Object[]{contacts.getJSONObject(i).getString("contact"), contacts.getJSONObject(i).getString("contact_type")});
				}
				sqlite.close();

				// Return
				status = true;
			}
			else {
				// Sends a missing or non-"1" status into the same catch as other errors, so the
				// method returns false.
				throw new Exception("Status Error");
			}
		} catch (Exception e) {
			// Output Error Status
			Log.e("create", "" + e.getLocalizedMessage());
			// Return
			status = false;
		}
		// Return Status
		return status;
	}
	/**
	 * Returns true whenever the server answers 200 with a non-empty body; the body's content is
	 * not examined.
	 */
	public Boolean saveLocation(int id_ybb, String secret) {
		// Define Local Variables
		Boolean status = false;
		try {
			// Get Geography Information
			LocationManager locationService = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
			Location location = locationService.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			// getLastKnownLocation gives null when the network provider has no cached fix; this
			// turns that case into false instead of a NullPointerException.
			if (location == null) throw new Exception("Null Location");
			// Get Location Information
			double lat = location.getLatitude();
			double lng = location.getLongitude();
			// Retrive Address Information
			Geocoder geoCoder = new Geocoder(this.context, Locale.getDefault());
            // Asks for at most one match. The Geocoder call can throw IOException when its service
            // is unavailable, and the catch turns that into false.
            List<Address> ListAddress = geoCoder.getFromLocation(lat, lng, 1);
            if (ListAddress.size() <= 0) throw new Exception("Null ListAddress");
            // Get Address
            Address addr = ListAddress.get(0);
            String address = addr.getAddressLine(0);
            for (int i = 1; i <= Math.min(2, addr.getMaxAddressLineIndex()); i++) address += " " + addr.getAddressLine(i);
            // Debug
            Log.i("addr", address);
            // Encodes the address in the platform default charset and reads the bytes back as
            // ISO-8859-1, so each byte becomes one char. Under a UTF-8 default, a three-byte
            // Chinese character becomes three chars.
            String addrfixed = new String(address.getBytes(),"ISO8859_1");
            // Debug
            Log.i("addr", addrfixed);
			// Build PostObject
			JSONObject jsonPayload = new JSONObject();
			JSONObject jsonParams = new JSONObject();
			jsonParams.put("geo_lat", lat);
			jsonParams.put("geo_lng", lng);
			jsonParams.put("location", addrfixed);
			jsonPayload.put("id_ybb", id_ybb);
			jsonPayload.put("secret", secret);
			jsonPayload.put("params", jsonParams);
			// Post Object
			status = !new Ajax().post("https://api.service.example:8888/user/location/save", jsonPayload.toString()).isEmpty();
		} catch (Exception e) {
			Log.e("Error", "Error: " + e.getMessage());
			// Return
			status = false;
		}
		// Return
		return status;
	}
}
