<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.dashboard.logs"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="login.action?task=home"><s:text name="label.home"/></a></p>
<s:if test="exportStatus == 'false'"><p class="error" style="color:red"><s:text name="msg.dashboard.no.logs"/></p></s:if>
<p><s:if test="type == 'Events'"><s:text name="label.device"/> <s:property value="ip"/>, <s:text name="label.severity"/> <s:property value="severity"/></s:if>
<s:else><s:text name="label.statistic"/> <s:property value="statName"/></s:else></p>
<form action="dashboard.action" method="get">
	<input type="hidden" name="task" value="drilldown"/>
	<s:hidden name="type"/><s:hidden name="ip"/><s:hidden name="severity"/><s:hidden name="statIndex"/>
	<s:text name="label.minute"/> <s:select name="displayTime" list="lhmDateTime.keySet()" value="displayTime"/>
	<s:text name="label.mode"/> <s:select name="mode" list="lhmMode.keySet()" listValue="lhmMode[top]" value="mode"/>
	<input type="submit" value="<s:text name="label.show"/>"/>
</form>
<s:url var="pageUrl" action="dashboard" includeParams="none" escapeAmp="false">
	<s:param name="type" value="type"/><s:param name="ip" value="ip"/><s:param name="severity" value="severity"/>
	<s:param name="statIndex" value="statIndex"/><s:param name="displayTime" value="displayTime"/><s:param name="mode" value="mode"/>
</s:url>
<p><s:text name="label.total.records"><s:param value="#request.totalRecords"/></s:text>
	<a href="<s:property value="#pageUrl"/>&amp;task=download_logs"><s:text name="label.download"/></a></p>
<table border="1">
<s:iterator value="#request.logs" var="row">
	<tr><s:iterator value="#row"><td><s:property escapeHtml="false"/></td></s:iterator></tr>
</s:iterator>
</table>
<p><s:text name="label.page"/>
<s:iterator begin="1" end="%{(#request.totalRecords + #request.recPerPage - 1) / #request.recPerPage}" var="p">
	<s:if test="#p == page"><b><s:property value="#p"/></b></s:if>
	<s:else><a href="<s:property value="#pageUrl"/>&amp;task=drilldown&amp;page=<s:property value="#p"/>"><s:property value="#p"/></a></s:else>
</s:iterator></p>
</body>
</html>
