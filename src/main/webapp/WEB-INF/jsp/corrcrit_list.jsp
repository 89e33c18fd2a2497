<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<s:set var="kind" value="task != null && task.endsWith('port') ? 'port' : 'ip'"/>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<%@ include file="corrcrit_menu.jspf" %>
<h3><s:property value="title"/></h3>
<p><a href="corrcritmgmt.action?task=add_<s:property value="#kind"/>_init"><s:text name="label.add"/></a></p>
<table>
	<tr><th><s:text name="label.name"/></th><th><s:text name="label.description"/></th><th><s:property value="title"/></th><th></th></tr>
	<s:iterator value="#kind == 'port' ? #request.ports : #request.predefined_ip">
	<tr><td><s:property value="strName"/></td><td><s:property value="strDesc"/></td><td><s:property value="#kind == 'port' ? strPorts : strPredefinedIP"/></td>
		<td><s:property value="strEdit" escapeHtml="false"/> <s:property value="strDelete" escapeHtml="false"/></td></tr>
	</s:iterator>
</table>
<script type="text/javascript">
	function openIPDetail(title, url) { window.location = url; }
	function openPortDetail(title, url) { window.location = url; }
	function doDelete(id, name) {
		if (confirm(name + '?')) window.location = 'corrcritmgmt.action?task=delete_<s:property value="#kind"/>&id=' + id + '&name=' + encodeURIComponent(name);
	}
</script>
</body>
</html>
