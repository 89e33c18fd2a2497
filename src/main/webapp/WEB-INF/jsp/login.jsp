<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.login"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<form action="login.action" method="post" onsubmit="return encodePasswords(this, [['password', 'hidPassword']])">
	<input type="hidden" name="task" value="login"/>
	<input type="hidden" name="hidPassword"/>
	<p><s:text name="label.user.id"/> <input type="text" name="username"/></p>
	<p><s:text name="label.password"/> <input type="password" id="password"/></p>
	<p><input type="submit" value="<s:text name="label.login"/>"/></p>
</form>
<p><a href="login.action?task=forgot_password"><s:text name="label.forgot.password"/></a></p>
</body>
</html>
