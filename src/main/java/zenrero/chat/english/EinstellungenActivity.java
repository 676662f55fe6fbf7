/*
 * Edits two on/off settings kept as setNotiPN.txt and setNotiG.txt in a Chatro folder on external
 * storage, each file holding '''1''' or '''0'''. onCreate first writes '''1''' to both files when
 * either is missing. It then reads both back into getNotiPN and getNotiG and checks the two boxes
 * to match. save writes the box states back and returns to the chat list, as exit and the back key
 * also do. getStringFromFile and convertStreamToString read a file into one string with a newline
 * after each line.
 */
package zenrero.chat.english;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class EinstellungenActivity extends Activity {
	 Activity _activity;
	 /**
	  * Both flags default to false, and they stay false when reading the files fails.
	  */
	 boolean getNotiPN  = false;
	 boolean getNotiG  = false;
	 
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    	super.onCreate(savedInstanceState);
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
	    	setContentView(R.layout.menu);
	    	_activity = this;
	    	boolean existiertSetNotiPN = false;
	    	boolean existiertSetNotiG = false;
	    	 
	    	 
	    	 File imageStorageDir = new File(Environment.getExternalStorageDirectory(),
				        "Chatro");
	    	 // mkdir creates only the last folder. If it fails, the file calls below throw, and
	    	 // their catch blocks handle it.
	    	 if (!imageStorageDir.exists()) {
	                imageStorageDir.mkdir();
	            }

	            String pathNotiPN = imageStorageDir + File.separator
	                    + "setNotiPN.txt";
	            
	            String pathNotiG = imageStorageDir + File.separator
	                    + "setNotiG.txt";

	             File fileNotiPN = new File(pathNotiPN);
	             File fileNotiG = new File(pathNotiG);
	             
	            if(fileNotiPN.exists())
	            {
	            	existiertSetNotiPN = true;
	            }
	            
	            if(fileNotiG.exists())
	            {
	            	existiertSetNotiG = true;
	            }
	            
	            // If either file is missing, both are rewritten to '''1''', so a saved '''0''' in
	            // the other file is reset as well.
	            if (!existiertSetNotiPN || !existiertSetNotiG) {
	            	
		           
		 			                try {
										// createNewFile does nothing when the file already exists,
										// and the FileOutputStream below truncates it in either
										// case.
										fileNotiPN.createNewFile();
										
										 FileOutputStream fOut = new FileOutputStream(fileNotiPN);
										 OutputStreamWriter myOutWriter = 
								                                        new OutputStreamWriter(fOut);
									 
										
										 myOutWriter.write("'''1'''");
								            
								          myOutWriter.close();

								          fOut.close();
								          
									 
									 
					 			        
										fileNotiG.createNewFile();
										
										
									 
								            FileOutputStream fOut2 = new FileOutputStream(fileNotiG);
									 
								            OutputStreamWriter myOutWriter2 = 
								                                        new OutputStreamWriter(fOut2);
								            
								            myOutWriter2.write("'''1'''");
								            
								          myOutWriter2.close();

								          fOut2.close();
						          
								} catch (Exception e) {
									// An I/O error only shows its message. A file that is still
									// missing then makes the read below throw, which leaves the
									// boxes unchecked.
									Toast.makeText(_activity, 
						                  e.getMessage(),
						                    Toast.LENGTH_SHORT).show();
								}
							
	            }
			                
	    	
	    	 try {
		    		String strLine = getStringFromFile(pathNotiPN);
		    		// The value sits between two ''' runs. "'''0'''\n" splits into "", "0" and
		    		// "\n", so index 1 is "0". An empty file splits into one element, so index 1
		    		// throws and the second file is never read.
		    		strLine = strLine.split("'''")[1];
		    		
		    				if(strLine.equals("1"))
		    				{
		    					getNotiPN = true;
		    				}
		    				else
		    				{
		    					getNotiPN = false;
		    				}
		    				
		    				// Reached only when the first file was read and split without error;
		    				// otherwise getNotiG keeps its earlier value.
		    				strLine = getStringFromFile(pathNotiG);
		    	    		strLine = strLine.split("'''")[1];
		    	    		
		    	    				if(strLine.equals("1"))
		    	    				{
		    	    					getNotiG = true;
		    	    				}
		    	    				else
		    	    				{
		    	    					getNotiG = false;
		    	    				}
		    				
		    	
		    	} catch (Exception e) {
		    		e.printStackTrace();
		    	}
	    	 
			 CheckBox checkBox1;
			 CheckBox checkBox2;
			 
			checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
			checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
			
			if(getNotiPN)
			{
				checkBox1.setChecked(true);
			}
			else
			{
				checkBox1.setChecked(false);
			}
			
			if(getNotiG)
			{
				checkBox2.setChecked(true);
			}
			else
			{
				checkBox2.setChecked(false);
			}
	    	 
	    }
	    
	    
	    public void exit(View v)
	    {
	    	
	    	Intent myIntent = new Intent(_activity.getBaseContext(), ChatauswahlActivity.class);
			startActivityForResult(myIntent, 0);
			System.gc();
			finish();
	    	
	    }
	    
	    public void save(View v)
	    {
	    	CheckBox checkBox1;
			 CheckBox checkBox2;
			 
			checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
			checkBox2 = (CheckBox) findViewById(R.id.checkBox2);
			
			
			File imageStorageDir = new File(Environment.getExternalStorageDirectory(),
			        "Chatro");
			if (!imageStorageDir.exists()) {
			        imageStorageDir.mkdir();
			    }
			
			String pathNotiPN = imageStorageDir + File.separator
			        + "setNotiPN.txt";
			
			String pathNotiG = imageStorageDir + File.separator
			        + "setNotiG.txt";
			
			File fileNotiPN = new File(pathNotiPN);
			File fileNotiG = new File(pathNotiG);
			try {
					fileNotiPN.createNewFile();
					fileNotiG.createNewFile();
					
				 // Both files are opened, and so truncated, before either is written. A failure
				 // between these steps leaves a file empty, which onCreate later fails to split,
				 // so its checkbox shows unchecked.
				 FileOutputStream fOut = new FileOutputStream(fileNotiPN);
				 OutputStreamWriter myOutWriter = 
		                                        new OutputStreamWriter(fOut);
			 
	                FileOutputStream fOut2 = new FileOutputStream(fileNotiG);
			 
	                OutputStreamWriter myOutWriter2 = 
		                                        new OutputStreamWriter(fOut2);
	                
	       
	                if(checkBox1.isChecked())
	                {
				 myOutWriter.write("'''1'''");
		            
		          myOutWriter.close();

		          fOut.close();
	                }
	                else
	                {
	                	myOutWriter.write("'''0'''");
			            
				          myOutWriter.close();

				          fOut.close();
	                }
		          
		         
		          if(checkBox2.isChecked())
		          {
		            myOutWriter2.write("'''1'''");
		            
			          myOutWriter2.close();

			          fOut2.close();
		          }
		          else
		          {
		        	  myOutWriter2.write("'''0'''");
			          
			          myOutWriter2.close();

			          fOut2.close();
		          }
			
	                
	                make("Setting saved");
	    	    	// Reached only after both files are written and closed; any exception skips
	    	    	// the toast and the screen change.
	    	    	final Intent myIntent = new Intent(_activity.getBaseContext(), ChatauswahlActivity.class);
	    			startActivityForResult(myIntent, 0);
	    			System.gc();
	    			finish();
	                
			} catch (Exception e) {
				Toast.makeText(_activity, 
	                  e.getMessage(),
	                    Toast.LENGTH_SHORT).show();
			}
	       
	    	
	    
	    }
	   

		    @Override
			    public boolean onKeyDown(int keyCode, KeyEvent event) {
			        boolean result = true;
			       
			        if (keyCode == KeyEvent.KEYCODE_BACK) {
			           
			        	
			        final Intent myIntent = new Intent(_activity.getBaseContext(), ChatauswahlActivity.class);
			        startActivityForResult(myIntent, 0);
			        System.gc();
				        finish();
				        
			        } else {
			            result = super.onKeyDown(keyCode, event);
			        }
			        return result;
			    }
		    
		    public void make(String e)
			   {
				   Toast.makeText(this, ""+e, Toast.LENGTH_LONG).show();
			   }
		 
		    /**
		     * Errors from opening or reading the file pass to the caller, which in this class
		     * catches them and keeps the default flags.
		     */
		    public static String getStringFromFile (String filePath) throws Exception {
		        File fl = new File(filePath);
		        FileInputStream fin = new FileInputStream(fl);
		        String ret = convertStreamToString(fin);
		        //Make sure you close all streams.
		        fin.close();        
		        return ret;
		    }

		    public static String convertStreamToString(InputStream is) throws Exception {
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		        StringBuilder sb = new StringBuilder();
		        String line = null;
		        while ((line = reader.readLine()) != null) {
		            // Every line, including the last, gets a single \n, so a one-line file such as
		            // '''1''' comes back as '''1''' followed by \n.
		            sb.append(line).append("\n");
		        }
		        reader.close();
		        return sb.toString();
		    }
	 
	
}
