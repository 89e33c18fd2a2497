<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.data.transfer"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="login.action?task=home"><s:text name="label.home"/></a></p>
<form action="datatransfer.action" method="post" onsubmit="return encodePasswords(this, [['password', 'hidPassword']])">
	<input type="hidden" name="task" value="save_data_setup"/>
	<input type="hidden" name="hidPassword"/>
	<p><s:text name="label.host"/> <s:textfield name="host"/></p>
	<p><s:text name="label.port"/> <s:textfield name="port"/></p>
	<p><s:text name="label.username"/> <s:textfield name="username"/></p>
	<p><s:text name="label.password"/> <input type="password" id="password"/></p>
	<p><s:text name="label.transfer.method"/> <s:select name="transferMethodSelect" list="transferMethodList"/></p>
	<p><input type="submit" value="<s:text name="label.save"/>"/></p>
</form>
<form action="datatransfer.action" method="post">
	<input type="hidden" name="task" value="test_data_setup"/>
	<p><input type="submit" value="<s:text name="label.test.connection"/>"/></p>
</form>
<form action="datatransfer.action" method="post">
	<input type="hidden" name="task" value="send_data_setup"/>
	<p><s:text name="label.date.from"/> <s:textfield name="dateFrom"/> <s:text name="label.date.to"/> <s:textfield name="dateTo"/></p>
	<p><input type="submit" value="<s:text name="label.send.data"/>"/></p>
</form>
</body>
</html>
