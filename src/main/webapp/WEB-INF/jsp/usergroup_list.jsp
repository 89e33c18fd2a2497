<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.user.groups"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="login.action?task=home"><s:text name="label.home"/></a> | <a href="group.action?task=view_add_usergroup"><s:text name="label.add.user.group"/></a></p>
<table>
	<tr><th><s:text name="label.user.group"/></th><th><s:text name="label.description"/></th><th><s:text name="label.updated"/></th><th></th></tr>
	<s:iterator value="#request.group_list">
	<tr><td><s:property value="groupID"/></td><td><s:property value="groupDesc"/></td><td><s:property value="updatedDate"/></td>
		<td><s:property value="userGroup_Edit" escapeHtml="false"/> <s:property value="userGroup_Delete" escapeHtml="false"/></td></tr>
	</s:iterator>
</table>
<script type="text/javascript">
	function open_window(title, url) { window.location = url; }
	function doDelete(id, desc) {
		if (confirm('<s:text name="label.delete.user.group"/> ' + id + '?')) window.location = 'group.action?task=delete_usergroup&id=' + encodeURIComponent(id);
	}
</script>
</body>
</html>
