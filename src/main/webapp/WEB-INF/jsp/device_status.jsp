<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<table>
	<tr><th><s:text name="label.group.name"/></th><th><s:text name="label.device.name"/></th><th><s:text name="label.ip.address"/></th><th><s:text name="label.status"/></th></tr>
	<s:iterator value="#request.device_list">
	<tr><td><s:property value="groupname"/></td><td><s:property value="devicename"/></td><td><s:property value="ip"/></td><td><s:property value="status"/></td></tr>
	</s:iterator>
</table>
