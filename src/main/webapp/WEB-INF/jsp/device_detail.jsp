<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% if ("Y".equals(request.getAttribute("RESPONSE"))) { response.sendRedirect(request.getContextPath() + "/dev_mgmt.action"); return; } %>
<html>
<head><title><s:text name="label.device"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="dev_mgmt.action"><s:text name="label.devices"/></a></p>
<form action="dev_mgmt.action" method="post">
	<input type="hidden" name="task" value="<s:property value="task"/>"/>
	<input type="hidden" name="deviceId" value="<s:property value="deviceId"/>"/>
	<input type="hidden" name="originalIp" value="<s:property value="originalIp"/>"/>
	<input type="hidden" name="originalDeviceName" value="<s:property value="originalDeviceName"/>"/>
	<input type="hidden" name="log_type0" value="<s:property value="log_type0"/>"/>
	<p><s:text name="label.device.name"/> <input type="text" name="deviceName" value="<s:property value="deviceName"/>"/></p>
	<p><s:text name="label.ip.address"/> <input type="text" name="ip" value="<s:property value="ip"/>"/></p>
	<p><s:text name="label.device.type"/> <select name="deviceCat"><s:iterator value="deviceCategory.keySet()" var="k"><option value="<s:property value="#k"/>"<s:if test="#k == deviceCat"> selected="selected"</s:if>><s:property value="deviceCategory[#k]"/></option></s:iterator></select></p>
	<p><s:text name="label.group.name"/> <select name="groupName"><s:iterator value="deviceGroup.keySet()" var="k"><option value="<s:property value="#k"/>"<s:if test="#k == groupName"> selected="selected"</s:if>><s:property value="deviceGroup[#k]"/></option></s:iterator></select> <s:if test="flag"><s:text name="label.new.group"/> <input type="text" name="newNameGrp" value="<s:property value="newNameGrp"/>"/></s:if></p>
	<p><s:text name="label.log.type"/> <select name="log_type"><s:iterator value="{'1', '2', '3'}" var="t"><option value="<s:property value="#t"/>"<s:if test="#t == log_type"> selected="selected"</s:if>><s:text name="%{'label.log.type' + #t}"/></option></s:iterator></select></p>
	<p><s:text name="label.protocol"/> <s:select name="protocol" list="selectProtocol"/> <s:text name="label.port"/> <input type="text" name="portNumber" value="<s:property value="portNumber"/>"/></p>
	<p><s:text name="label.snmp.version"/> <s:select name="snmpversion" list="selectSnmpVersion"/> <s:text name="label.community"/> <input type="text" name="community" value="<s:property value="community"/>"/>
		<s:text name="label.snmp.port"/> <input type="text" name="snmpPortNo" value="<s:property value="snmpPortNo"/>"/> <s:select name="snmpProtocol" list="selectProtocol"/></p>
	<p>SNMPv3 <s:select name="msgflag" list="selectMsgFlag"/> <input type="text" name="username" value="<s:property value="username"/>"/>
		<input type="text" name="securityname" value="<s:property value="securityname"/>"/> <input type="text" name="engine_id" value="<s:property value="engine_id"/>"/>
		<s:select name="authenticationprotocol" list="selectAuthenticationProtocol"/> <input type="password" name="authenticationpassword"/>
		<s:select name="privacyprotocol" list="selectPrivacyProtocol"/> <input type="password" name="privacypassword"/></p>
	<p><s:text name="label.console.url"/> <input type="text" name="url" value="<s:property value="url"/>"/></p>
	<p><s:text name="label.ssh.host"/> <input type="text" name="ssh_host" value="<s:property value="ssh_host"/>"/> <s:text name="label.ssh.port"/> <input type="text" name="ssh_port" value="<s:property value="ssh_port"/>"/>
		<s:text name="label.ssh.username"/> <input type="text" name="ssh_username" value="<s:property value="ssh_username"/>"/></p>
	<p><input type="submit" value="<s:text name="label.save"/>"/></p>
</form>
</body>
</html>
