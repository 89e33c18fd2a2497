<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.device.groups"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="login.action?task=home"><s:text name="label.home"/></a> | <a href="dev_mgmt.action"><s:text name="label.devices"/></a> | <a href="grpdev_mgmt.action?task=view_add_devicegroup"><s:text name="label.add.device.group"/></a></p>
<form action="grpdev_mgmt.action" method="post">
	<input type="hidden" name="task" value="search_devicegroup"/>
	<input type="text" name="groupname" value="<s:property value="#request.groupname"/>"/> <input type="submit" value="<s:text name="label.search"/>"/>
</form>
<table>
	<tr><th></th><th><s:text name="label.device.group"/></th><th><s:text name="label.updated"/></th><th></th></tr>
	<s:iterator value="#request.mgmt_deviceinfo">
	<tr><td><s:property value="intNumber"/></td><td><s:property value="groupname"/></td><td><s:property value="updateddate"/></td>
		<td><a href="grpdev_mgmt.action?task=view_edit_devicegroup&amp;id=<s:property value="group_id"/>"><s:text name="label.edit"/></a>
		<a href="#" onclick="doDelete('<s:property value="group_id"/>', '<s:property value="groupname" escapeJavaScript="true"/>'); return false;"><s:text name="label.delete"/></a></td></tr>
	</s:iterator>
</table>
<script type="text/javascript">
	function doDelete(id, name) {
		if (confirm('<s:text name="label.delete.device.group"/>: ' + name + '?')) window.location = 'grpdev_mgmt.action?task=delete_devicegroup&id=' + id + '&name=' + encodeURIComponent(name);
	}
</script>
</body>
</html>
