<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<% if ("Y".equals(request.getAttribute("RESPONSE"))) { response.sendRedirect(request.getContextPath() + "/corrcritmgmt.action?task=view_keyword"); return; } %>
<html>
<head><title><s:text name="label.keyword"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<%@ include file="corrcrit_menu.jspf" %>
<form action="corrcritmgmt.action" method="post" onsubmit="return selectAll(this.relatedKeyword)">
	<input type="hidden" name="task" value="<s:property value="task"/>"/>
	<input type="hidden" name="id" value="<s:property value="id"/>"/>
	<p><s:text name="label.category"/> <s:select name="keywordCategory" list="lhmKeywordCat.keySet()" listValue="lhmKeywordCat[top]"/></p>
	<p><s:text name="label.keyword"/> <input type="text" name="name" value="<s:property value="name"/>"/></p>
	<p><s:text name="label.related.keywords"/><br/>
		<select name="relatedKeyword" multiple="multiple" size="8"><s:iterator value="lhmRelatedKeyword.keySet()" var="k"><option value="<s:property value="#k"/>"><s:property value="lhmRelatedKeyword[#k]"/></option></s:iterator></select>
		<button type="button" onclick="var s = this.form.relatedKeyword; if (s.selectedIndex >= 0) s.remove(s.selectedIndex);"><s:text name="label.remove"/></button></p>
	<p><select id="available"><s:iterator value="relatedKeywordList.split(itemSep)" var="item"><s:if test="#item.length() > 0">
		<option value="<s:property value="#item.substring(#item.indexOf(parentItemSep) + 3, #item.indexOf(itemDataSep))"/>"><s:property value="#item.substring(#item.indexOf(itemDataSep) + 3)"/></option></s:if></s:iterator></select>
		<button type="button" onclick="var a = document.getElementById('available'); if (a.selectedIndex >= 0) this.form.relatedKeyword.add(new Option(a.options[a.selectedIndex].text, a.value));"><s:text name="label.add"/></button></p>
	<p><s:text name="label.new.related.keywords"/> <input type="text" name="newRelatedKeyword" value="<s:property value="newRelatedKeyword"/>"/></p>
	<s:if test='isEditable != "false"'><p><input type="submit" value="<s:text name="label.save"/>"/></p></s:if>
</form>
<script type="text/javascript">
	function selectAll(select) { for (var i = 0; i < select.options.length; i++) select.options[i].selected = true; return true; }
</script>
</body>
</html>
