/*
 * Turns a parsed DOM Document into a list of rows, with one HashMap per matching element, keyed by
 * the child tag names read from it. Each static method looks up one wrapper tag across the whole
 * document, copies the text of a fixed set of children into a row, and keeps the rows in document
 * order. XMLRetreiveTask picks the method by its page type after a download and hands the result
 * to its TaskListener. A DOMException yields null instead of a partial list, so the listener sees
 * it the same way as a failed download.
 */
package com.dormelor.gms.communication;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLParser{
	/**
	 * converts XML to user list
	 * @param doc
	 * @return user list
	 */
	public static ArrayList<HashMap<String, String>> XMLtoUserList(Document doc){
		
		// Rows start empty, so a document with no userList elements gives an empty list, not null.
		ArrayList<HashMap<String, String>> users = new ArrayList<HashMap<String, String>>();
		
		try {

			// getElementsByTagName searches every descendant in document order, so repeated or
			// nested userList elements each become a row.
			NodeList nList = doc.getElementsByTagName("userList");

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					HashMap<String, String> row = new HashMap<String, String>();
					Element eElement = (Element) nNode;
					// Each child is read through item(0), so only its first match counts and a
					// second userId inside the same wrapper is ignored. The row keys copy the tag
					// names exactly, and callers look values up by these strings.
					row.put("userId" ,eElement.getElementsByTagName("userId").item(0).getTextContent());
					row.put("firstName" , eElement.getElementsByTagName("firstName").item(0).getTextContent());
					row.put("lastName" , eElement.getElementsByTagName("lastName").item(0).getTextContent());
					row.put("userType" , eElement.getElementsByTagName("userType").item(0).getTextContent());
					
					users.add(row);
				}
			}
		} catch (DOMException e) {
			// On a DOM error the partly filled list is dropped and null is returned.
			e.printStackTrace();
			return null;
		      
		}
		return users;
	}

	/**
	 * converts XML to gate list
	 * @param doc
	 * @return returns gate list
	 */
	public static ArrayList<HashMap<String, String>> XMLtoGateList(Document doc){
		ArrayList<HashMap<String, String>> gates = new ArrayList<HashMap<String, String>>();
		
		try {

			// Gate rows carry device and output fields exactly as the server sent them, all as
			// strings; any conversion to numbers is left to callers.
			NodeList nList = doc.getElementsByTagName("gateList");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					HashMap<String, String> row = new HashMap<String, String>();
					
					Element eElement = (Element) nNode;
					row.put("vehicleId" ,eElement.getElementsByTagName("vehicleId").item(0).getTextContent());
					// A vehicleId of -1 ends parsing: the rows read so far are returned, and this
					// row and any after it are dropped. For vehicleIds 5, 7, -1, 9 the result
					// holds the rows for 5 and 7; if -1 comes first, the list is empty.
					if(row.get("vehicleId").equals("-1"))
						return gates;
					row.put("displayname" , eElement.getElementsByTagName("displayname").item(0).getTextContent());
					row.put("plate" , eElement.getElementsByTagName("plate").item(0).getTextContent());
					row.put("isActive" , eElement.getElementsByTagName("isActive").item(0).getTextContent());
					row.put("statusInt" , eElement.getElementsByTagName("statusInt").item(0).getTextContent());
					row.put("statusStr" , eElement.getElementsByTagName("statusStr").item(0).getTextContent());
					row.put("deviceTel" , eElement.getElementsByTagName("deviceTel").item(0).getTextContent());
					row.put("deviceEnableDisable" , eElement.getElementsByTagName("deviceEnableDisable").item(0).getTextContent());
					row.put("digitaloutputname" , eElement.getElementsByTagName("digitaloutputname").item(0).getTextContent());
					row.put("digitaloutputno" , eElement.getElementsByTagName("digitaloutputno").item(0).getTextContent());
					gates.add(row);
				}
			}
		} catch (DOMException e) {
			e.printStackTrace();
			return null;
	      
		}
		return gates;
		
	}

	/**
	 * convers xml to login info
	 * @param doc
	 * @return returns login info
	 */
	public static ArrayList<HashMap<String, String>> XMLtoLoginInfo(
					Document doc) {
		ArrayList<HashMap<String, String>> users = new ArrayList<HashMap<String, String>>();
		
		try {

			// Login results come from status elements, and each one found adds a row holding the
			// result text, site name and user details.
			NodeList nList = doc.getElementsByTagName("status");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					HashMap<String, String> row = new HashMap<String, String>();
					
					Element eElement = (Element) nNode;
					row.put("resultStr" ,eElement.getElementsByTagName("resultStr").item(0).getTextContent());
					row.put("siteName" , eElement.getElementsByTagName("siteName").item(0).getTextContent());
					row.put("userfirstname" , eElement.getElementsByTagName("userfirstname").item(0).getTextContent());
					row.put("userlastname" , eElement.getElementsByTagName("userlastname").item(0).getTextContent());
					row.put("usertype" , eElement.getElementsByTagName("usertype").item(0).getTextContent());
				
					users.add(row);
				}
			}
		} catch (DOMException e) {
			e.printStackTrace();
			return null;
	      
		}
		return users;
	}
	
	/**
	 * converts xml to login report
	 * @param doc
	 * @return returns login report
	 */
	public static ArrayList<HashMap<String, String>> XMLtoLoginReport(
			Document doc) {
		ArrayList<HashMap<String, String>> users = new ArrayList<HashMap<String, String>>();
		
		try {

			// Login and event reports both use report as the wrapper tag, so which method is
			// called, chosen by page type, decides which child fields are read.
			NodeList nList = doc.getElementsByTagName("report");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					HashMap<String, String> row = new HashMap<String, String>();
					
					Element eElement = (Element) nNode;
					row.put("username" ,eElement.getElementsByTagName("username").item(0).getTextContent());
					row.put("firstName" , eElement.getElementsByTagName("firstName").item(0).getTextContent());
					row.put("lastName" , eElement.getElementsByTagName("lastName").item(0).getTextContent());
					// datetime is kept as the raw text from the reply, with no parsing or
					// reformatting.
					row.put("datetime" , eElement.getElementsByTagName("datetime").item(0).getTextContent());
					row.put("ip" , eElement.getElementsByTagName("ip").item(0).getTextContent());
					row.put("webOrMobile" , eElement.getElementsByTagName("webOrMobile").item(0).getTextContent());
					
					users.add(row);
				}
			}
		} catch (DOMException e) {
			e.printStackTrace();
			return null;
	        
		}
		return users;
	}
	
	/**
	 * converts xml to event report
	 * @param doc
	 * @return returns event report
	 */
	public static ArrayList<HashMap<String, String>> XMLtoEventReport(
			Document doc) {
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		
		try {

			// Same wrapper tag as the login report; only the children that are read differ.
			NodeList nList = doc.getElementsByTagName("report");

			for (int temp = 0; temp < nList.getLength(); temp++) {
				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {
					HashMap<String, String> row = new HashMap<String, String>();
					
					Element eElement = (Element) nNode;
					row.put("displayname" ,eElement.getElementsByTagName("displayname").item(0).getTextContent());
					row.put("event" , eElement.getElementsByTagName("event").item(0).getTextContent());
					row.put("commandtype" , eElement.getElementsByTagName("commandtype").item(0).getTextContent());
					row.put("user" , eElement.getElementsByTagName("user").item(0).getTextContent());
					row.put("telno" , eElement.getElementsByTagName("telno").item(0).getTextContent());
					row.put("index" , eElement.getElementsByTagName("index").item(0).getTextContent());
					row.put("datetime" , eElement.getElementsByTagName("datetime").item(0).getTextContent());
					
					data.add(row);
					
					// Each parsed event row is logged at debug level with its display name, event
					// and command type, joined by two dashes.
					Log.d("ROW:",row.get("displayname")+"--"+row.get("event")+"--"+row.get("commandtype"));
				}
			}
		} catch (DOMException e) {
			e.printStackTrace();
			// As in the other methods, null here means a DOM error, while an empty list means no
			// report elements were found.
			return null;
	        
		}
		return data;
	}	
}
