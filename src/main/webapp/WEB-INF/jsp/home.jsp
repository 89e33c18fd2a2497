<%@ page contentType="text/html; charset=UTF-8" import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.home"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><s:text name="label.welcome"><s:param><%= StringEscapeUtils.escapeHtml((String) session.getAttribute("username")) %></s:param></s:text></p>
<ul>
	<li><a href="password.action?task=change_password"><s:text name="label.change.password"/></a></li>
	<li><a href="login.action?task=logout"><s:text name="label.logout"/></a></li>
</ul>
</body>
</html>
