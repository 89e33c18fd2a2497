<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>SSH</title></head>
<body>
<p><a href="dev_mgmt.action"><s:text name="label.devices"/></a></p>
<p><s:text name="label.ssh.host"/>: <s:property value="#request.host"/></p>
<p><s:text name="label.ssh.port"/>: <s:property value="#request.port"/></p>
<p><s:text name="label.ssh.username"/>: <s:property value="#request.user"/></p>
<p><a href="ssh://<s:property value="#request.user"/>@<s:property value="#request.host"/>:<s:property value="#request.port"/>">ssh://<s:property value="#request.user"/>@<s:property value="#request.host"/>:<s:property value="#request.port"/></a></p>
</body>
</html>
