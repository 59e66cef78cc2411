/*
 * Reads a whole stream into a String, adding a newline after each line, so a reply of "OK" comes
 * back as "OK\n". It always closes the stream and rethrows a read failure as a RuntimeException.
 */
package com.syvitra.yamb;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RestClient {
	
	public static String convertStreamToString(InputStream is) { 
		 
		        // Uses the platform's default charset.
		        BufferedReader reader = new BufferedReader(new InputStreamReader(is)); 
		        StringBuilder sb = new StringBuilder(); 
		        String line = null; 
		        try { 
		            while ((line = reader.readLine()) != null) { 
		                sb.append(line + "\n"); 
		            } 
		        } catch (IOException e) { 
		            e.printStackTrace(); 
		            throw new RuntimeException(e); 
		        } finally { 
		            try { 
		                is.close(); 
		            } catch (IOException e) { 
		                e.printStackTrace(); 
		            } 
		        } 
		        return sb.toString(); 
		}

}
