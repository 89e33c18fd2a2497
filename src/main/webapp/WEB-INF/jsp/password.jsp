<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.change.password"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<s:if test="#request.display != 'false'"><p><a href="login.action?task=home"><s:text name="label.home"/></a></p></s:if>
<form action="password.action" method="post" onsubmit="return checkPasswords(this) && encodePasswords(this, [['oldPassword', 'hidOldPassword'], ['newPassword', 'hidNewPassword']])">
	<input type="hidden" name="task" value="update_password"/>
	<input type="hidden" name="hidOldPassword"/>
	<input type="hidden" name="hidNewPassword"/>
	<input type="hidden" name="hideMenu" value="<s:if test="#request.display == 'false'">1</s:if><s:else>0</s:else>"/>
	<p><s:text name="label.old.password"/> <input type="password" id="oldPassword"/></p>
	<p><s:text name="label.new.password"/> <input type="password" id="newPassword"/>
		<s:text name="label.min.password.length"><s:param value="minPasswordLength"/></s:text></p>
	<p><s:text name="label.confirm.password"/> <input type="password" id="confirmPassword"/></p>
	<s:if test='#session.forced_change_email == "Y"'>
		<p><s:text name="label.email"/> <input type="text" name="emailAddress"/></p>
	</s:if>
	<p><input type="submit" value="<s:text name="label.change.password"/>"/></p>
</form>
<script type="text/javascript">
	function checkPasswords(form) {
		var newPassword = document.getElementById('newPassword').value;
		if (newPassword != document.getElementById('confirmPassword').value) {
			alert('<s:text name="msg.password.mismatch"/>');
			return false;
		}
		if (newPassword.length < <s:property value="minPasswordLength"/>) {
			alert('<s:text name="msg.password.too.short"/>');
			return false;
		}
		return true;
	}
</script>
</body>
</html>
