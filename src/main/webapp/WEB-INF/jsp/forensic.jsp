<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.analytics"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="login.action?task=home"><s:text name="label.home"/></a> | <a href="forensic.action?task=add_forensic_init"><s:text name="label.add"/></a></p>
<form action="forensic.action" method="post">
	<input type="hidden" name="task" value="search_forensic"/>
	<s:text name="label.name"/> <s:textfield name="frcName"/>
	<s:text name="label.date.from"/> <s:textfield name="dateFrom"/>
	<s:text name="label.date.to"/> <s:textfield name="dateTo"/> (dd-MM-yyyy)
	<input type="submit" value="<s:text name="label.search"/>"/>
</form>
<table border="1">
	<tr><th><s:text name="label.name"/></th><th><s:text name="label.description"/></th><th><s:text name="label.date.from"/></th>
		<th><s:text name="label.date.to"/></th><th><s:text name="label.status"/></th><th><s:text name="label.total.records"/></th><th><s:text name="label.action"/></th></tr>
	<s:iterator value="#request.forensics">
	<tr><td><s:property value="strName"/></td><td><s:property value="strDesc"/></td><td><s:property value="strDateFrom"/></td><td><s:property value="strDateTo"/></td>
		<td id="status_<s:property value="strID"/>" data-name="<s:property value="strName"/>" class="<s:if test="IReportStatus == 100 || IReportStatus == -1">done</s:if><s:else>running</s:else>"><s:if test="IReportStatus == 100">COMPLETED</s:if><s:elseif test="IReportStatus == -1">FAILED</s:elseif><s:else><s:property value="IReportStatus"/></s:else></td>
		<td id="total_<s:property value="strID"/>"><s:property value="ITotal"/></td>
		<td id="action_<s:property value="strID"/>"><s:property value="strEdit" escape="false"/><s:property value="strDuplicate" escape="false"/><s:property value="strDelete" escape="false"/><s:if test="IReportStatus == 100"><s:property value="strView" escape="false"/><s:property value="strExport" escape="false"/></s:if></td></tr>
	</s:iterator>
</table>
<script type="text/javascript">
	// the rows of running jobs follow their progress; a finished one gets its report links
	function load(url, done) {
		var request = new XMLHttpRequest();
		request.onload = function () { done(request.responseText.replace(/^\s+|\s+$/g, '')); };
		request.open('GET', url);
		request.send();
	}
	function poll() {
		var cells = document.getElementsByClassName('running');
		for (var i = cells.length - 1; i >= 0; i--) {
			(function (cell) {
				var id = cell.id.substring(7);
				load('forensic.action?task=update_total&id=' + id, function (text) {
					var parts = text.split('|');
					cell.innerHTML = parts[0];
					document.getElementById('total_' + id).innerHTML = parts[1];
					if (parts[0] == 'COMPLETED' || parts[0] == 'FAILED') {
						cell.className = 'done';
						load('forensic.action?task=update_action&id=' + id + '&frcName=' + encodeURIComponent(cell.getAttribute('data-name')), function (html) {
							document.getElementById('action_' + id).innerHTML = html;
						});
					}
				});
			})(cells[i]);
		}
		if (cells.length > 0) {
			setTimeout(poll, 2000);
		}
	}
	setTimeout(poll, 2000);
</script>
</body>
</html>
