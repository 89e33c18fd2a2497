<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.home"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><s:text name="label.setup.wizard"/></p>
<p><a href="login.action?task=home"><s:text name="label.home"/></a></p>
</body>
</html>
