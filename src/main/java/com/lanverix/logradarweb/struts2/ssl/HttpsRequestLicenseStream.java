/*
 * Posts a form-encoded parameter string to a fixed HTTPS licensing endpoint and returns the
 * response body as one string. It returns null when the request fails or when no data is ready to
 * read once the response stream is opened. url and con are instance fields that each call
 * overwrites, so concurrent calls on one instance share them.
 */
package com.lanverix.logradarweb.struts2.ssl;

import com.lanverix.logging.core.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class HttpsRequestLicenseStream {

	private URL url = null;
	private HttpsURLConnection con = null;
	private static final String LICENSE_URL = "https://licensing.example/license/licensor";
	/**
	 * Requests for license stream from the license server
	 * 
	 * @param param
	 * @return Stream of characters retrieved 
	 */
	public String requestLicenseStream(String param)
	{
		DataOutputStream printout = null;
		InputStreamReader input = null;
		BufferedReader reader = null;
		StringBuffer buffer = null;
		
		try 
		{
			url = new URL(LICENSE_URL);
			con = (HttpsURLConnection) url.openConnection();
	
			con.setRequestMethod("POST");
		
			// The length is counted with the platform default charset, while writeBytes sends one
			// byte per char, so the two match for single-byte characters.
			con.setRequestProperty("Content-Length", "" + Integer.toString(param.getBytes().length));
			con.setRequestProperty("Content-Language", "en-US");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches (false);
			
			// Send request
			printout = new DataOutputStream(con.getOutputStream ());
			printout.writeBytes(param);
			printout.flush();
	
			//Get Response	
			
			input = new InputStreamReader(new BufferedInputStream(con.getInputStream()));
			reader = new BufferedReader(input);
			// Reading stops as soon as ready() reports false. Lines are appended without
			// separators, so a multi-line reply comes back joined into one line.
			if (reader != null && reader.ready()) 
			{
				buffer = new StringBuffer();
				do
				{
					buffer.append(reader.readLine());
					
				}while(reader.ready());
				
			}
			
		} 
		catch (Exception e) 
		{
			Logger.getLogger(HttpsRequestLicenseStream.class).error("Error occured when requesting license stream [Request Param: " + param + "].", e);
		}
		finally
		{
			try 
			{
				if(printout != null)
				{
					printout.close();
				}
				
				if(input != null)
				{
					input.close();
				}
				
				if(reader != null)
				{
					reader.close();
				}
			
				if(con != null)
				{
					con.disconnect();
				}
			} 
			catch (Exception e) 
			{
				Logger.getLogger(HttpsRequestLicenseStream.class).error("Error occured in requestLicenseStream method's finally block [Request Param: " + param + "].", e);
			}
		}
		
		// null means either an exception was logged above or nothing was ready to read when
		// reading began.
		return (buffer == null) ? null : buffer.toString();
	}
}
