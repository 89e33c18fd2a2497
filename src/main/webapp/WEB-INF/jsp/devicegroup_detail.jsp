<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% if ("Y".equals(request.getAttribute("RESPONSE"))) { response.sendRedirect(request.getContextPath() + "/grpdev_mgmt.action"); return; } %>
<html>
<head><title><s:text name="label.device.group"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="grpdev_mgmt.action"><s:text name="label.device.groups"/></a></p>
<form action="grpdev_mgmt.action" method="post">
	<input type="hidden" name="task" value="<s:property value="task"/>"/>
	<input type="hidden" name="id" value="<s:property value="#parameters.id[0]"/>"/>
	<p><s:text name="label.device.group.name"/> <input type="text" name="groupname" value="<s:property value="groupname"/>"/></p>
	<p><input type="submit" value="<s:text name="label.save"/>"/></p>
</form>
</body>
</html>
