/*
 * Wraps the UFM REST interface at one host, using the host and credentials taken from a UfmInfo.
 * UfmRestQuery and UfmRestPost each build a fresh HTTP client, GET and then POST the login form at
 * the host's login path, and then send the real request on that same client, so any session cookie
 * set by the login travels with it. parseUfmSystems turns a JSON array of system objects, such as
 * a UfmRestQuery result, into one row of strings per system. No state is shared between calls
 * except the host and credentials fixed at construction.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.mlnx.ufmSwitchVSphere.model.UfmInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

public class UfmRestClient {

   private static final Log _logger = LogFactory.getLog(UfmRestClient.class);
   private final String _username;
   private final String _password;
   private final String _host;
   private final String _loginPath = "/neo/login";
   
   public UfmRestClient(UfmInfo ufmInfo){
	  _host = ufmInfo.ip;
      _username = ufmInfo.username;
      _password = ufmInfo.password;
   }
   
   
   /**
    * Logs in, then GETs restQuery and returns its body as text. A failed status at either step
    * returns "[]", which parses to an empty list; an exception returns null. Every call opens and
    * shuts down its own client, so nothing is reused between calls.
    */
   public String UfmRestQuery(String restQuery){
	   
	  String loginpath = "http://" + _host + _loginPath;
	  String strResponse = null;
	  int statusCode = 0;
	  try{
	  
	    // to keep connection for this number of milliseconds
	    HttpParams httpParams = new BasicHttpParams();
	    // 300000 ms is five minutes, for both connecting and waiting on socket reads.
	    HttpConnectionParams.setConnectionTimeout(httpParams, 300000);
	    HttpConnectionParams.setSoTimeout(httpParams, 300000);
	
	    // The login and the query must share this client, since the login cookies live in its
	    // cookie store.
	    DefaultHttpClient client = new DefaultHttpClient(httpParams);
	    
	    // secured access from session scope
	    // 1) requesting secured resource the first time
	
	    HttpGet securedResource = new HttpGet(loginpath);
	    // The status and body of this first GET are read but then overwritten by the login POST,
	    // so they never decide the outcome.
	    HttpResponse httpResponse = client.execute(securedResource);
	    HttpEntity responseEntity = httpResponse.getEntity();
	    strResponse = EntityUtils.toString(responseEntity);
	    statusCode = httpResponse.getStatusLine().getStatusCode();
	    EntityUtils.consume(responseEntity);
	    
	    // 2) requesting the forbidden resources (enter security credentials)
	    
	    
	    HttpPost authpost = new HttpPost(loginpath);
	    
	    // adding the credentials
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("username", _username));
	    nameValuePairs.add(new BasicNameValuePair("password", _password));
	    
	    // Credentials go as a form-encoded body with fields "username" and "password".
	    authpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    httpResponse = client.execute(authpost);
	    responseEntity = httpResponse.getEntity();
	    
	    strResponse = EntityUtils.toString(responseEntity);
	    statusCode = httpResponse.getStatusLine().getStatusCode();
	    EntityUtils.consume(responseEntity);
	    
	    // 3) responses 200
	    if (statusCode != HttpStatus.SC_OK){
	    	// Only status 200 counts as a successful login here; 202 is rejected, unlike in
	    	// UfmRestPost.
	    	_logger.info("Authenticattion Request1 Failure Http status code: "
				+ statusCode);
	    	strResponse = "[]";
	    	client.getConnectionManager().shutdown();
	    	return strResponse;
	    }
	    
	    // restQuery is used as the complete URL, not joined to the host like the login path, so
	    // callers pass an absolute address.
	    HttpGet queryGet = new HttpGet(restQuery);
	    queryGet.setHeader("Accept", "application/json");
	    httpResponse = client.execute(queryGet);
	    
	    responseEntity = httpResponse.getEntity();
	    strResponse = EntityUtils.toString(responseEntity);
	    statusCode = httpResponse.getStatusLine().getStatusCode();
	    EntityUtils.consume(responseEntity);
	    
	    // 3) responses 200
	    if (statusCode != HttpStatus.SC_OK){
	    	_logger.info("Authenticattion Request2 Failure Http status code: "
				+ statusCode);
	    	strResponse = "[]";
	    	client.getConnectionManager().shutdown();
	    	return strResponse;
	    }
	    
	    client.getConnectionManager().shutdown();
	  } catch (Exception ex) {
	  _logger.info("UfmRestQuery Exception");
	  // Null marks an exception, as distinct from the "[]" returned for a non-200 status.
	  strResponse = null;
      ex.printStackTrace();
	  }
	    return strResponse;
   }
   
   /**
    * Logs in as UfmRestQuery does, then POSTs jsonStr to restPath and returns the final HTTP
    * status code. It returns the failing code if a step fails, and 0 if an exception is thrown.
    */
   public int UfmRestPost(String restPath, String jsonStr){
	   
	  String loginpath = "http://" + _host + _loginPath;
	  String strResponse = null;
	  int statusCode = 0;
	  try{
	  
	    // to keep connection for this number of milliseconds
	    HttpParams httpParams = new BasicHttpParams();
	    HttpConnectionParams.setConnectionTimeout(httpParams, 300000);
	    HttpConnectionParams.setSoTimeout(httpParams, 300000);
	
	    DefaultHttpClient client = new DefaultHttpClient(httpParams);
	    
	    // secured access from session scope
	    // 1) requesting secured resource the first time
	
	    HttpGet securedResource = new HttpGet(loginpath);
	    HttpResponse httpResponse = client.execute(securedResource);
	    HttpEntity responseEntity = httpResponse.getEntity();
	    strResponse = EntityUtils.toString(responseEntity);
	    statusCode = httpResponse.getStatusLine().getStatusCode();
	    EntityUtils.consume(responseEntity);
	    
	    // 2) requesting the forbidden resources (enter security credentials)
	    
	    
	    HttpPost authpost = new HttpPost(loginpath);
	    
	    // adding the credentials
	    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    nameValuePairs.add(new BasicNameValuePair("username", _username));
	    nameValuePairs.add(new BasicNameValuePair("password", _password));
	    
	    authpost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    httpResponse = client.execute(authpost);
	    responseEntity = httpResponse.getEntity();
	    strResponse = EntityUtils.toString(responseEntity);
	    statusCode = httpResponse.getStatusLine().getStatusCode();
	    EntityUtils.consume(responseEntity);
	    
	    // 3) responses 200
	    if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_ACCEPTED){
			// Both 200 and 202 are accepted here for the login and for the POST.
			_logger.info("Authenticattion Request1 Failure Http status code: "
				+ statusCode);
			strResponse = "[]";
			client.getConnectionManager().shutdown();
			// The status of the failed login is returned to the caller; strResponse is not
			// returned by this method.
			return statusCode;
	    }
	    
	    HttpPost postRequest = new HttpPost(restPath);
        postRequest.setHeader("Accept", "application/json");
		
	    // The body is sent as-is with content type application/json; restPath must be a complete
	    // URL.
	    StringEntity input = new StringEntity(jsonStr);
	    input.setContentType("application/json");
        postRequest.setEntity(input);
        httpResponse = client.execute(postRequest);
		    
	    responseEntity = httpResponse.getEntity();
	    statusCode = httpResponse.getStatusLine().getStatusCode();
	    EntityUtils.consume(responseEntity);
	    
	    // 3) responses 200
	    if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_ACCEPTED){
			_logger.info("Authenticattion Request2 Failure Http status code: "
				+ statusCode);
			strResponse = "[]";
			client.getConnectionManager().shutdown();
			return statusCode;
	    }
	    
	    client.getConnectionManager().shutdown();
	  } catch (Exception ex) {
	  _logger.info("UfmRestQuery Exception");
	  // 0 is never a real HTTP status, so callers can tell an exception from a server reply.
	  statusCode = 0;
      ex.printStackTrace();
	  }
	    return statusCode;
   }
   
   /**
    * Collects six values per system and closes a row when "Health" arrives. Each row holds the
    * values in the order the fields appear in the JSON. On a parse error the rows finished so far
    * are still returned.
    */
   public List<List<String>> parseUfmSystems(String json) {
        
        List<List<String>> switchData = new ArrayList<List<String>>();
        ArrayList<String> data = new ArrayList<String>();
        try {
            JsonFactory factory = new JsonFactory();
            
            JsonParser jp = factory.createJsonParser(json);
            
            // Steps past the opening START_ARRAY token.
            jp.nextToken();
            // the parser advances two tokens per iteration, so matches land on
            // value tokens whose field name comes from the parser context
            while (jp.nextToken() !=  JsonToken.END_ARRAY && jp.hasCurrentToken()){
                String fieldname = jp.getCurrentName();
                if (fieldname != null) {
                    if ("Status".equals(fieldname)) {
                            data.add(jp.getText());
                    }
                    else if ("System Type".equals(fieldname)) {
                            data.add(jp.getText());
                    }
                    else if ("Name".equals(fieldname)) {
                            data.add(jp.getText());
                    }
                    else if ("IP".equals(fieldname)) {
                            data.add(jp.getText());
                    }
                    else if ("Software Version".equals(fieldname)) {
                            data.add(jp.getText());
                    }
                    else if ("Health".equals(fieldname)) {
                            data.add(jp.getText());
                            if (data.get(2).isEmpty())
                            	data.set(2, data.get(3));
                            // A copy is stored because data is cleared and reused for the next
                            // system.
                            List<String> list = new ArrayList<String>(data);
                            switchData.add(list);
                            data.clear();
                    }
                    
                }
                jp.nextToken();
            }
            jp.close();
        } catch (Exception e) {
            _logger.error("Error parsing json systems.");
        }
        return switchData;
    }

}
