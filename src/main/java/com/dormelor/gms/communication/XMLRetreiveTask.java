/*
 * Downloads one XML page from the GMS server on a background thread and delivers its parsed rows
 * on the main thread. The constructor fixes host, path and query from ConnectionSettings and the
 * page type. doInBackground performs an HTTPS GET that carries the session cookie and parses a 200
 * reply into a Document. onPostExecute passes that Document to the matching XMLParser method and
 * calls the TaskListener with the task itself. The sessionID field is replaced by any JSESSIONID
 * the server returns, so a listener can read getSessionID in its callback and pass it to the next
 * task.
 */
package com.dormelor.gms.communication;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.CoreConnectionPNames;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class XMLRetreiveTask extends AsyncTask<String, Void, Document> {	

	TaskListener taskListener;
	String hostname;
	String path;
	List<NameValuePair> qparams;
	XMLPage pageType;
	String sessionID;
	
	/**
	 * XMLRetreiveTask is an asynchronous task class to parse data from GMS server
	 * @param taskListener 
	 * @param sessionID
	 * @param type
	 * @param list
	 */
	public XMLRetreiveTask(TaskListener taskListener, String sessionID, XMLPage type, ArrayList<NameValuePair> list){
		
		this.taskListener = taskListener;
		this.hostname = ConnectionSettings.hostname;
		this.pageType = type;
		this.sessionID = sessionID;
		// A null list is replaced by an empty one, so the later URL encoding always has a list to
		// format.
		if(list==null) 
			this.qparams = new ArrayList<NameValuePair>(); 
		else
			this.qparams = list;
		this.path = ConnectionSettings.path;
		
		// Any type not listed here, which in the enum is only OPENGATE, goes to the gate command
		// page outside the XML directory.
		if(type == XMLPage.USER)
			this.path = this.path + ConnectionSettings.userListPage;
		else if(type == XMLPage.GATE)
			this.path = this.path + ConnectionSettings.gateListPage;
		else if(type == XMLPage.LOGINREPORT)
			this.path = this.path + ConnectionSettings.loginReportPage;
		else if(type == XMLPage.EVENTREPORT)
			this.path = this.path + ConnectionSettings.eventReportPage;
		else if(type == XMLPage.LOGIN)
			this.path = this.path + ConnectionSettings.loginPage;
		else
			this.path = "/GMS/gates/gatesCommands.jsp";
	}
	
	/**
	 * returns session id
	 * @return
	 */
	public String getSessionID(){
		// Before the task runs this is the id given to the constructor; after doInBackground it
		// holds the value of the last JSESSIONID cookie in the client's store, if there was one.
		return sessionID;
	}

	@Override
	protected Document doInBackground(String... params) {
		// A fresh client per task means its cookie store starts empty, so the session is carried
		// only through the sessionID field.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			
			// Port -1 keeps the default HTTPS port, and the query is built from qparams encoded as
			// UTF-8; the varargs params are not used.
			URI uri = URIUtils.createURI("https", hostname, -1, path, 
					URLEncodedUtils.format(qparams, "UTF-8"), null);
			HttpResponse httpResponse;
			
			
			// The connect timeout is 10000 ms, ten seconds; it limits only opening the connection,
			// not reading the reply.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 
					10000);
			
			Log.d("request:",uri.toURL().toString());
					
			// A null or empty id sends no cookie at all.
			if(sessionID!=null && sessionID.length() != 0){
				
				BasicClientCookie newCookie = new BasicClientCookie("JSESSIONID", sessionID);
				newCookie.setDomain(hostname);
				// The cookie is scoped to the host and to /GMS, so it matches both the XML pages
				// and the gate command page.
				newCookie.setPath("/GMS");
		        httpClient.getCookieStore().addCookie(newCookie);	
			}	   
			HttpUriRequest httpGet = new HttpGet(uri);
			httpGet.addHeader("Accept", "application/xml");
			httpGet.addHeader("Content-Type","application/xml");
			
			httpResponse = httpClient.execute(httpGet);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			List<Cookie> cookieList = httpClient.getCookieStore().getCookies();
			
			// keep the session id the server handed back
			for(int i =0; i<cookieList.size(); i++){
				// Only cookies named JSESSIONID count; if there are several, the last one in the
				// store wins, and if there are none, sessionID keeps its old value.
				if(cookieList.get(i).getName().equals("JSESSIONID"))
					sessionID = cookieList.get(i).getValue();
			}
			
			Log.d("status code:",""+statusCode);
			
			// Any status other than 200 gives null without reading the body, and the listener then
			// receives a null list.
			if(statusCode == HttpStatus.SC_OK){
				HttpEntity httpEntity = httpResponse.getEntity();
				Log.d("http header", httpEntity.getContentType().getValue());
		
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
				// Entity expansion and external entities are turned off so the parser does not
				// fetch or inline outside content referenced by the reply.
				dbFactory.setExpandEntityReferences(false);
				try {
					dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException e) {
					// the platform parser may not support these features
				}
				// parse reads the entity stream before returning, so the Document stays usable
				// after the finally block shuts the connection down.
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(httpEntity.getContent());
				
				// normalize merges adjacent text nodes and removes empty ones across the whole
				// tree before the Document is handed on.
				doc.getDocumentElement().normalize();
				
				return doc;
			}
			return null;
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} finally {
			// closes this request's connection, whether or not its entity was read
			httpClient.getConnectionManager().shutdown();
		}
		// Every caught failure falls through to here, so URI, network and parse errors all reach
		// onPostExecute as null.
		return null;
	}
	

	@Override
	protected void onPostExecute(Document doc){
		// Runs on the main thread; a null Document is passed on as a null list for every page
		// type.
		if(doc == null){
			taskListener.onTaskCompleted(this, null);
		}
		else if(pageType == XMLPage.USER)
			taskListener.onTaskCompleted(this, XMLParser.XMLtoUserList(doc));
		
		else if(pageType == XMLPage.GATE)
			taskListener.onTaskCompleted(this, XMLParser.XMLtoGateList(doc));
		
		else if(pageType == XMLPage.LOGIN)
			taskListener.onTaskCompleted(this, XMLParser.XMLtoLoginInfo(doc));
		
		else if(pageType == XMLPage.LOGINREPORT)
			taskListener.onTaskCompleted(this, XMLParser.XMLtoLoginReport(doc));
		else if(pageType == XMLPage.EVENTREPORT)
			taskListener.onTaskCompleted(this, XMLParser.XMLtoEventReport(doc));
		else if(pageType == XMLPage.OPENGATE)
			taskListener.onTaskCompleted(this, null);
	}
	
	/**
	 * Selects both the request path in the constructor and the parser in onPostExecute; a new
	 * value would fall to the gate command path and get no callback unless both chains are
	 * extended.
	 */
	public enum XMLPage{
		USER,
		GATE,
		LOGIN,
		LOGINREPORT,
		OPENGATE,
		EVENTREPORT
	}
}
