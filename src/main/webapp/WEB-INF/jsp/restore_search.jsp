<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<s:iterator value="#request.ready_to_restore_data_list" var="archive">
	<input type="checkbox" name="restoreList" value="<s:property value="#archive"/>" <s:if test="#request.last_selected_list.contains(#archive)">checked</s:if>/> <s:property value="#archive"/><br/>
</s:iterator>
<s:if test="#request.correct_path != null && #request.ready_to_restore_data_list.isEmpty()">No archived data in <s:property value="#request.correct_path"/></s:if>
