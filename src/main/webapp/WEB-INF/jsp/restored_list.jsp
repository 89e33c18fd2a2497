<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Restored data</title></head>
<body>
<ul>
<s:iterator value="#request.restored_list" var="archive"><li><s:property value="#archive"/></li></s:iterator>
</ul>
</body>
</html>
