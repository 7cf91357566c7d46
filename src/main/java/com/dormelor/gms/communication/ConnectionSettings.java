/*
 * Constants that XMLRetreiveTask joins into request URLs: a host name, a base path, and one page
 * name per request type that gets appended to that path.
 */
package com.dormelor.gms.communication;

public final class ConnectionSettings {
	public static final String hostname = "www.portal.example";
	public static final String path = "/GMS/gmsXML/";
	public static final String userListPage = "userListXML.jsp";
	public static final String gateListPage = "gateListXML.jsp";
	public static final String loginPage = "loginXML.jsp";
	public static final String loginReportPage = "loginsReportXML.jsp";
	public static final String eventReportPage = "eventsReportXML.jsp";
	public static final String cookiePath = "";
}
