<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.analytic"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="forensic.action?task=view_forensic"><s:text name="label.analytics"/></a></p>
<p><s:property value="frcName"/></p>
<p><s:property value="criteria" escape="false"/></p>
<p><s:text name="label.total.records"/>: <span id="totalRecords"><s:property value="totalRecords"/></span></p>
<form action="forensic.action" method="get">
	<input type="hidden" name="task" value="view_forensic_report"/>
	<s:hidden name="id"/>
	<s:hidden name="frcName"/>
	<s:text name="label.mode"/> <s:select name="mode" list="hstMode.keySet()" listValue="hstMode[top]"/>
	<s:text name="label.records.per.page"/> <s:select name="recPerPage" list="hstRecPerPage.keySet()" listValue="hstRecPerPage[top]"/>
	<s:text name="label.page"/> <s:textfield name="goToPage" size="4"/>
	<input type="submit" value="<s:text name="label.view"/>"/>
</form>
<%
	// the action's properties, through the request (Struts looks them up on the value stack)
	int total = Integer.parseInt((String) request.getAttribute("totalRecords"));
	int perPage = Integer.parseInt((String) request.getAttribute("recPerPage"));
	int current = Integer.parseInt((String) request.getAttribute("goToPage"));
	int pages = (total + perPage - 1) / perPage;
	String link = "forensic.action?task=view_forensic_report&amp;id=" + request.getAttribute("id") + "&amp;mode=" + request.getAttribute("mode")
			+ "&amp;recPerPage=" + perPage + "&amp;goToPage=";
%>
<p><% if (current > 1) { %><a href="<%= link + (current - 1) %>"><s:text name="label.previous"/></a><% } %>
	<%= current %> / <%= pages %>
	<% if (current < pages) { %><a href="<%= link + (current + 1) %>"><s:text name="label.next"/></a><% } %></p>
<table border="1">
	<tr><s:if test='#request.iMode == "1"'><th>Raw Log</th></s:if><s:else><s:iterator value="{'Device Ip','Severity','Facility','Protocol','Status','Source Ip','Source Host','Destination Ip','Destination Host','Source Interface','Destination Interface','Source Port','Destination Port','Source Email','Destination Email','Class Id','Bytes Sent','Bytes Received','Packets Sent','Packets Received','Virus Name','Message','URL Reference','Log Type','Log SubType','Attack Id','Log Time','Update Time','URL Related','Direction','Duration','Category','Username'}"><th><s:property/></th></s:iterator></s:else></tr>
	<s:iterator value="#request.logs" var="row">
	<tr class="log"><s:iterator value="#row"><td><s:property escape="false"/></td></s:iterator></tr>
	</s:iterator>
</table>
</body>
</html>
