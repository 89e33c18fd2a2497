<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.email.settings"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="login.action?task=home"><s:text name="label.home"/></a></p>
<form action="email.action" method="post" onsubmit="return encodePasswords(this, [['email_authPass', 'hidPassword']])">
	<input type="hidden" name="hidPassword"/>
	<p><s:text name="label.smtp.host"/> <input type="text" name="email_host" value="<s:property value="email_host"/>"/></p>
	<p><s:text name="label.email.sender"/> <input type="text" name="email_sender" value="<s:property value="email_sender"/>"/></p>
	<p><input type="checkbox" name="email_auth" value="true" <s:if test='email_auth == "true"'>checked="checked"</s:if>/> <s:text name="label.smtp.auth"/></p>
	<p><s:text name="label.smtp.user"/> <input type="text" name="email_authName" value="<s:property value="email_authName"/>"/></p>
	<p><s:text name="label.smtp.password"/> <input type="password" id="email_authPass" name="email_authPass" value="<s:property value="email_authPass"/>"/></p>
	<p><s:text name="label.max.file.size"/> <input type="text" name="maximum_file_size" value="<s:property value="maximum_file_size"/>"/></p>
	<p><button type="submit" name="task" value="save_email"><s:text name="label.save"/></button></p>
	<p><s:text name="label.test.receiver"/> <input type="text" name="email_receiver" value="<s:property value="email_receiver"/>"/>
		<button type="submit" name="task" value="test_email"><s:text name="label.send.test.email"/></button></p>
</form>
</body>
</html>
