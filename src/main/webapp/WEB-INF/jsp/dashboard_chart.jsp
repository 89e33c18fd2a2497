<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<img src="images/dashboard/<s:property value="#request.chart"/>?t=<%= System.currentTimeMillis() %>" alt="<s:property value="type"/>"/>
