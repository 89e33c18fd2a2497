<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head>
<title><s:text name="label.reset.password"/></title>
<s:if test='page_autorefresh == "Y"'><meta http-equiv="refresh" content="5;url=login.action"/></s:if>
</head>
<body>
<%@ include file="messages.jspf" %>
<form action="login.action" method="post">
	<input type="hidden" name="task" value="reset_password"/>
	<p><s:text name="label.user.id"/> <input type="text" name="username" value="<s:property value="username"/>"/></p>
	<p><input type="submit" value="<s:text name="label.reset.password"/>"/></p>
</form>
<p><a href="login.action"><s:text name="label.back.to.login"/></a></p>
</body>
</html>
