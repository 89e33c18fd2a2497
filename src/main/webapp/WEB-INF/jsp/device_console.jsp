<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.console.url"/></title></head>
<body>
<p><a href="dev_mgmt.action"><s:text name="label.devices"/></a> | <a href="<s:property value="#request.console_url"/>"><s:property value="#request.console_url"/></a></p>
<iframe src="<s:property value="#request.console_url"/>" width="100%" height="90%"></iframe>
</body>
</html>
