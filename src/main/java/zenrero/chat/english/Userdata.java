/*
 * Keeps the signed-in user's profile and partner-search settings in static fields that the whole
 * app shares, and fills them from a server JSON reply. Each getter checks whether username is
 * still null. If it is, the getter starts getDataFromServer and then returns the cached field at
 * once. The request is asynchronous, so values appear only after its success handler runs. That
 * handler clears the fields, parses the reply, derives twelve boolean flags from the cpaus string,
 * saves everything to the "Chatro" shared preferences, and writes the username to a file on
 * external storage.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class Userdata {


	/**
	 * A null username also means "not yet loaded": every getter and getDataFromServer test it
	 * before deciding whether to send a request, while the other fields may be null for ordinary
	 * reasons.
	 */
	public static String username = null;
	public static String geburtsdatum = null;
	public static String geschlecht = null;
	public static String cpgeschlecht = null;
	public static String minAlter = null;
	public static String maxAlter = null;
	public static String aus = null;
	public static String ubermich = null;
	/**
	 * isadmin starts as the string "false", but after a reply it holds whatever text the server
	 * sent, or null when the server sent JSON null.
	 */
	public static String isadmin = "false";
	public static boolean isPro = false;
	
	public static String lastNextGame = null;
	public static int lastNextGameRadio;
	public static int lastsearchRadio;
	
	
	/**
	 * These flags start true and are set back to true at the start of each reply; a flag ends
	 * false only when its token is missing from cpaus.
	 */
	public static boolean de0 = true;
	public static boolean de1 = true;
	public static boolean de2 = true;
	public static boolean de3 = true;
	public static boolean de4 = true;
	public static boolean de5 = true;
	public static boolean de6 = true;
	public static boolean de7 = true;
	public static boolean de8 = true;
	public static boolean de9 = true;
	public static boolean dea = true;
	public static boolean des = true;

	public static int adcount = 0;
	
	/**
	 * Assigning a non-null name stops later getters from sending a request; assigning null makes
	 * the next getter call start a fresh request.
	 */
	public static void setusername(String uname) {
		username = uname;
	}
	
	/**
	 * Returns at once, so if this call has just started a request the result is still null; a call
	 * made after the reply arrives returns the loaded name.
	 */
	public static String getusername(Activity activity, Context context){
		if(username == null){
			getDataFromServer(activity, context);				
		}			
		return username;
	}
	
	public static String getGeburtsdatum(Activity activity, Context context){
		if(username == null){
			getDataFromServer(activity, context);				
		}			
		return geburtsdatum;
	}
	
public static String getMaxAlter(Activity activity, Context context){
		
		if(username == null){
			getDataFromServer(activity, context);				
		}			
		
		return maxAlter;
	}

public static String getMinAlter(Activity activity, Context context){
	
	if(username == null){
		getDataFromServer(activity, context);				
	}			
	
	return minAlter;
}




public static String getGeschlecht(Activity activity, Context context){		
	if(username == null){
		getDataFromServer(activity, context);				
	}			
	return geschlecht;
}

	
	public static String getCpgeschlecht(Activity activity, Context context){		
		if(username == null){
			getDataFromServer(activity, context);				
		}			
		return cpgeschlecht;
	}
	
	
public static boolean getDataFromServer(final Activity activity, final Context context){
		
		// When username is already known no request is sent, and the method returns true either
		// way, so its result does not show whether loading succeeded.
		if(username == null){
			AsyncHttpClient client = new AsyncHttpClient();
			client.addHeader("Accept", "application/json");
			client.addHeader("Content-type", "application/json");		

			// CookieSyncManager is set up for this context before the WebView cookie store is
			// read, and the site's session cookie is copied into the HTTP client so the server can
			// recognize the current login.
			CookieSyncManager.createInstance(context);		
			String cookies = CookieManager.getInstance().getCookie("https://chatsite.example");		
			client.addHeader("Cookie", cookies);
					
			RequestParams params = new RequestParams();
			params.put("username", "sampleuser");
					
			client.post("https://chatsite.example/smartphone/getUsername.php", params, new AsyncHttpResponseHandler() {	    
				
				 	@Override
			        public void onSuccess(String response) {
				 		// All fields are cleared first so values from an earlier account never
				 		// survive. If parsing then throws, fields set before the failing key keep
				 		// their new values, the rest stay null or true, and nothing is saved to
				 		// prefs or the file.
				 		username = null;
				 		geschlecht = null;
						cpgeschlecht = null;
						geburtsdatum = null;
						minAlter = null;
						maxAlter = null;
						aus = null;
						ubermich = null;
						
				 		de0 = true;
				 		de1 = true;
				 		de2 = true;
				 		de3 = true;
				 		de4 = true;
				 		de5 = true;
				 		de6 = true;
				 		de7 = true;
				 		de8 = true;
				 		de9 = true;
				 		dea = true;
				 		des = true;
				 		try {
			            	JSONObject myObject = new JSONObject(response);
			            	username = myObject.getString("username");			            	
			            	// org.json's getString turns a JSON null into the text "null", so each
			            	// field maps that text back to a real Java null.
			            	if(username.equals("null")){
			            		username = null;
			            	}	  
			            	isadmin = myObject.getString("isadmin");			            	
			            	if(isadmin.equals("null")){
			            		isadmin = null;
			            	}
			             	
			            	
			            	geschlecht = myObject.getString("geschlecht");			            	
			            	if(geschlecht.equals("null")){
			            		geschlecht = null;
			            	}	     
			            	
			            	cpgeschlecht = myObject.getString("cpgeschlecht");			            	
			            	if(cpgeschlecht.equals("null")){
			            		cpgeschlecht = null;
			            	}
			            	
			            	geburtsdatum = myObject.getString("geburtsdatum");			            	
			            	if(geburtsdatum.equals("null")){
			            		geburtsdatum = null;
			            	}		
			            	
			            	minAlter = myObject.getString("minAlter");			            	
			            	if(minAlter.equals("null")){
			            		minAlter = null;
			            	}		   
			            	
			            	maxAlter = myObject.getString("maxAlter");			            	
			            	if(maxAlter.equals("null")){
			            		maxAlter = null;
			            	}		
			            	
			            	

			            	aus = myObject.getString("aus");			            	
			            	if(aus.equals("null")){
			            		aus = null;
			            	}
			            	
			            	ubermich = myObject.getString("ubermich");			            	
			            	if(ubermich.equals("null")){
			            		ubermich = null;
			            	}		
		            	
			            	// Example: cpaus "de1,de3" leaves de1 and de3 true and sets de0, de2
			            	// and de4 to de9 false; dea and des test single letters, and that
			            	// string has no 'a' or 's', so both become false too.
			            	String cpaus = myObject.getString("cpaus");
			            	
			            	if(!cpaus.contains("de0")){
			            		de0 = false;
			            	}
			            	if(!cpaus.contains("de1")){
			            		de1 = false;
			            	}
			            	if(!cpaus.contains("de2")){
			            		de2 = false;
			            	}
			            	if(!cpaus.contains("de3")){
			            		de3 = false;
			            	}
			            	if(!cpaus.contains("de4")){
			            		de4 = false;
			            	}
			            	if(!cpaus.contains("de5")){
			            		de5 = false;
			            	}
			            	if(!cpaus.contains("de6")){
			            		de6 = false;
			            	}
			            	if(!cpaus.contains("de7")){
			            		de7 = false;
			            	}
			            	if(!cpaus.contains("de8")){
			            		de8 = false;
			            	}
			            	if(!cpaus.contains("de9")){
			            		de9 = false;
			            	}
			            	if(!cpaus.contains("a")){
			            		dea = false;
			            	}
			            	if(!cpaus.contains("s")){
			            		des = false;
			            	}
			            	
			            				            	
			            	// The screens read the own profile from the prefs "Chatro".
			            	String alter = myObject.getString("alter");
			            	// Booleans are stored as the strings "true" or "false", and alter is
			            	// stored only here, with no static field. commit writes synchronously,
			            	// so the prefs are updated before the file step below runs.
			            	context.getSharedPreferences("Chatro", Context.MODE_PRIVATE).edit().putString("username", username)
			            			.putString("isadmin", isadmin).putString("geschlecht", geschlecht).putString("cpgeschlecht", cpgeschlecht)
			            			.putString("geburtsdatum", geburtsdatum).putString("minAlter", minAlter).putString("maxAlter", maxAlter)
			            			.putString("aus", aus).putString("ubermich", ubermich).putString("alter", alter.equals("null") ? null : alter)
			            			.putString("de0", "" + de0).putString("de1", "" + de1).putString("de2", "" + de2).putString("de3", "" + de3)
			            			.putString("de4", "" + de4).putString("de5", "" + de5).putString("de6", "" + de6).putString("de7", "" + de7)
			            			.putString("de8", "" + de8).putString("de9", "" + de9).putString("dea", "" + dea).putString("des", "" + des)
			            			.commit();
			            	
			            	// The file is written only when a username came back; the "Chatro"
			            	// folder is created on first use.
			            	if(username!=null){
			            	    File file = new File(Environment.getExternalStorageDirectory(), "Chatro");          
			            	    if (!file.exists()) {
			            	        file.mkdir();
			            	    }
			            	  	String filepath = file + File.separator + "data.txt";			            	  	
			            		File myFile = new File(filepath);
		            		    try
		            	        {
		            	            myFile.createNewFile();
		            	            // FileOutputStream without append truncates the file, so it
		            	            // holds only the latest name, wrapped as '''abc''' for the
		            	            // username abc.
		            	            FileOutputStream fOut = new FileOutputStream(myFile);
		            	            OutputStreamWriter myOutWriter =  new OutputStreamWriter(fOut);
		            	            myOutWriter.write("'''"+username+"'''");
		            	            myOutWriter.close(); 
		            	            fOut.close();    	
		            	        }
		            	        catch (Exception e)
		            	        {
		            	        	
		            	        	// Any I/O failure is shown as a short toast with the exception
		            	        	// message, and the prefs already committed above stay in
		            	        	// place.
		            	        	Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
		            	        }       	
			            	
		            	
			            				            				            	
		            	}	
			            		
			            } catch (JSONException e) {
			                // A malformed or incomplete reply is only logged here, with no toast
			                // and no retry.
			                e.printStackTrace();
			            }
				 	
					}    
		
		});	
		
		 }
		
		return true;
		
		
	}
 
}
