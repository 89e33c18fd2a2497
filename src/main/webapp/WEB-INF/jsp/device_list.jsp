<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.devices"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p class="error" style="color:red"><s:property value="#request.insufficient_license"/></p>
<p><a href="login.action?task=home"><s:text name="label.home"/></a> | <a href="grpdev_mgmt.action"><s:text name="label.device.groups"/></a>
	<s:if test="flagLicense"> | <a href="dev_mgmt.action?task=view_add_device"><s:text name="label.add.device"/></a></s:if></p>
<form action="dev_mgmt.action" method="post">
	<input type="hidden" name="task" value="search_device"/>
	<s:text name="label.device.name"/> <input type="text" name="search_devicename" value="<s:property value="search_devicename"/>"/>
	<s:text name="label.ip.address"/> <input type="text" name="search_ip" value="<s:property value="search_ip"/>"/>
	<s:text name="label.group.name"/> <input type="text" name="search_group" value="<s:property value="search_group"/>"/>
	<input type="submit" value="<s:text name="label.search"/>"/>
</form>
<table>
	<tr><th><s:text name="label.device.name"/></th><th><s:text name="label.ip.address"/></th><th><s:text name="label.device.type"/></th>
		<th><s:text name="label.group.name"/></th><th></th></tr>
	<s:iterator value="#request.device_list">
	<tr><td><s:property value="devicename"/></td><td><s:property value="ip"/></td><td><s:property value="device"/></td><td><s:property value="groupname"/></td>
		<td><s:property value="strEdit" escapeHtml="false"/> <s:property value="strDelete" escapeHtml="false"/>
		<s:if test="ssh_host != null"><a href="dev_mgmt.action?task=view_device_ssh&amp;id=<s:property value="id"/>">SSH</a></s:if>
		<s:if test="url != null"><a href="dev_mgmt.action?task=view_device_console&amp;url=<s:property value="url"/>"><s:text name="label.console.url"/></a></s:if></td></tr>
	</s:iterator>
</table>
<script type="text/javascript">
	function openDeviceWindow(title, url, w, h) { window.location = url; }
	function deleteDevice(id, ip, name) {
		if (confirm(name + ' (' + ip + ')?')) window.location = 'dev_mgmt.action?task=delete_device&devId=' + id
				+ '&ip=' + encodeURIComponent(ip) + '&deviceName=' + encodeURIComponent(name);
	}
</script>
</body>
</html>
