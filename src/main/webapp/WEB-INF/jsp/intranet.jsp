<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.intranet.settings"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="login.action?task=home"><s:text name="label.home"/></a></p>
<form action="intranet.action" method="post" onsubmit="for (var i = 0; i < this.ipselect.options.length; i++) this.ipselect.options[i].selected = true; return true;">
	<input type="hidden" name="task" value="save_ip"/>
	<p><s:text name="label.resolve.internal"/> <s:select name="resolveInternalSelect" list="resolveInternal"/></p>
	<p><s:text name="label.resolve.external"/> <s:select name="resolveExternalSelect" list="resolveExternal"/></p>
	<p><s:text name="label.intranet.ip"/><br/>
		<select name="ipselect" id="ipselect" multiple="multiple" size="8"><s:iterator value="ips"><option><s:property/></option></s:iterator></select>
		<button type="button" onclick="var s = this.form.ipselect; if (s.selectedIndex >= 0) s.remove(s.selectedIndex);"><s:text name="label.remove"/></button></p>
	<p><input type="text" name="iptxt" id="iptxt"/>
		<button type="button" onclick="var t = this.form.iptxt; if (t.value) { this.form.ipselect.add(new Option(t.value, t.value)); t.value = ''; }"><s:text name="label.add"/></button></p>
	<p><input type="submit" value="<s:text name="label.save"/>"/></p>
</form>
</body>
</html>
