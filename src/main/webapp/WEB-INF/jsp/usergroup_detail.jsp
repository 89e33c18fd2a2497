<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% if ("Y".equals(request.getAttribute("RESPONSE"))) { response.sendRedirect(request.getContextPath() + "/group.action"); return; } %>
<html>
<head><title><s:text name="label.user.group"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="group.action"><s:text name="label.user.groups"/></a></p>
<form action="group.action" method="post">
	<input type="hidden" name="task" value="<s:property value="task"/>"/>
	<input type="hidden" name="groupKey" value="<s:property value="groupKey"/>"/>
	<p><s:text name="label.user.group"/> <input type="text" name="groupid" value="<s:property value="groupid"/>" <s:if test='isEditable != "true"'>disabled="disabled"</s:if>/></p>
	<p><s:text name="label.description"/> <input type="text" name="groupdesc" value="<s:property value="groupdesc"/>"/></p>
	<s:iterator value="allValue.split('[*]')" var="role"><s:if test="#role.length() > 0"><s:set var="roleId" value="#role.substring(0, #role.indexOf('#'))"/>
	<p><input type="checkbox" name="selModule" value="<s:property value="#roleId"/>" <s:if test="selectedModule.containsKey(#roleId)">checked="checked"</s:if>/> <s:property value="#role.substring(#role.indexOf('#') + 1)"/></p>
	</s:if></s:iterator>
	<p><input type="submit" value="<s:text name="label.save"/>"/></p>
</form>
</body>
</html>
