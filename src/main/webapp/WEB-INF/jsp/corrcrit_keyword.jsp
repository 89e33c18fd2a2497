<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:property value="title"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<%@ include file="corrcrit_menu.jspf" %>
<h3><s:property value="title"/></h3>
<p><a href="corrcritmgmt.action?task=add_keyword_init"><s:text name="label.add"/></a></p>
<table>
	<tr><th><s:text name="label.keyword"/></th><th><s:text name="label.category"/></th><th><s:text name="label.related.keywords"/></th><th></th></tr>
	<s:iterator value="#request.keyword">
	<tr><td><s:property value="strName"/></td><td><s:property value="strCategory"/></td><td><s:property value="strRelatedKeyword"/></td>
		<td><s:property value="strEdit" escapeHtml="false"/> <s:property value="strDelete" escapeHtml="false"/></td></tr>
	</s:iterator>
</table>
<script type="text/javascript">
	function openKeywordDetail(title, url) { window.location = url; }
	function doDelete(id, name) {
		if (confirm(name + '?')) window.location = 'corrcritmgmt.action?task=delete_keyword&id=' + id + '&name=' + encodeURIComponent(name);
	}
</script>
</body>
</html>
