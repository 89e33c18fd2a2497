<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% if ("Y".equals(request.getAttribute("RESPONSE"))) {
	response.sendRedirect(request.getContextPath() + "/corrcritmgmt.action?task=view_" + (request.getParameter("task").endsWith("port") ? "port" : "ip"));
	return;
} %>
<s:set var="kind" value="task.endsWith('port') ? 'port' : 'ip'"/>
<html>
<head><title><s:property value="name"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<%@ include file="corrcrit_menu.jspf" %>
<form action="corrcritmgmt.action" method="post" onsubmit="return selectAll(this.elements['<s:property value="#kind"/>'])">
	<input type="hidden" name="task" value="<s:property value="task"/>"/>
	<input type="hidden" name="id" value="<s:property value="id"/>"/>
	<p><s:text name="label.name"/> <input type="text" name="name" value="<s:property value="name"/>"/></p>
	<p><s:text name="label.description"/> <input type="text" name="desc" value="<s:property value="desc"/>"/></p>
	<p><select name="<s:property value="#kind"/>" id="items" multiple="multiple" size="8"><s:iterator value="arrPredefined"><option><s:property/></option></s:iterator></select>
		<button type="button" onclick="var s = document.getElementById('items'); if (s.selectedIndex >= 0) s.remove(s.selectedIndex);"><s:text name="label.remove"/></button></p>
	<p><input type="text" id="newItem"/>
		<button type="button" onclick="var t = document.getElementById('newItem'); if (t.value) { document.getElementById('items').add(new Option(t.value, t.value)); t.value = ''; }"><s:text name="label.add"/></button></p>
	<s:if test='isEditable != "false"'><p><input type="submit" value="<s:text name="label.save"/>"/></p></s:if>
</form>
<script type="text/javascript">
	function selectAll(select) { for (var i = 0; i < select.options.length; i++) select.options[i].selected = true; return true; }
</script>
</body>
</html>
