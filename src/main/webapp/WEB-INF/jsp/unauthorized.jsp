<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.home"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><s:text name="label.unauthorized"><s:param value="#request.unauthorized_menu_title"/></s:text></p>
<p><a href="login.action?task=home"><s:text name="label.home"/></a></p>
</body>
</html>
