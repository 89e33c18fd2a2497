<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.dashboard.logs"/></title></head>
<body>
<p><s:text name="label.dashboard.invalid"/></p>
<p><a href="login.action?task=home"><s:text name="label.home"/></a></p>
</body>
</html>
