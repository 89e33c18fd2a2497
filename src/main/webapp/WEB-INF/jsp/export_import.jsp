<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Configuration export and import</title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="backuprestore.action?task=export_conf">Export the configuration</a></p>
<p class="error" style="color:red"><s:property value="#request.license_validity"/></p>
<form action="backuprestore.action" method="post" enctype="multipart/form-data">
	<input type="hidden" name="task" value="import_conf"/>
	<p><input type="file" name="upload"/>
		<input type="submit" value="Import" <s:if test="!flagLicense">disabled</s:if>/></p>
</form>
</body>
</html>
