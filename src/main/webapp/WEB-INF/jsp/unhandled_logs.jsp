<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.unhandled.logs"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<p><a href="login.action?task=home"><s:text name="label.home"/></a></p>
<p class="license"><s:property value="#request.insufficient_license"/></p>
<table>
	<tr><th><s:text name="label.device.ip"/></th><th><s:text name="label.log.type"/></th><th><s:text name="label.count"/></th>
		<th><s:text name="label.first.log.received"/></th><th><s:text name="label.last.log.received"/></th><th></th></tr>
	<s:iterator value="#request.unhandled_logs_list">
	<tr class="log"><td><s:property value="device_ip"/></td><td><s:property value="logType"/></td><td><s:property value="count"/></td>
		<td><s:property value="first_log_received"/></td><td><s:property value="last_log_received"/></td>
		<td><s:property value="strAddDevice" escapeHtml="false"/> <s:property value="strDownload" escapeHtml="false"/>
			<s:property value="strSendEmail" escapeHtml="false"/> <s:property value="strBlockUnblock" escapeHtml="false"/>
			<s:property value="strDeleteLogs" escapeHtml="false"/></td></tr>
	</s:iterator>
</table>
<form id="send_email_form" action="unhandled_logs.action" method="post" style="display:none">
	<input type="hidden" name="task" value="send_email"/><input type="hidden" name="id"/><input type="hidden" name="logType"/>
	<p><s:text name="label.to"/> <input type="text" name="to"/></p>
	<p><s:text name="label.from"/> <input type="text" name="from"/></p>
	<p><s:text name="label.subject"/> <input type="text" name="email_subject"/></p>
	<p><s:text name="label.message"/> <textarea name="message"></textarea></p>
	<p><button type="submit"><s:text name="label.send.email"/></button></p>
</form>
<script type="text/javascript">
	function go(task, ip, first, last, count, type) {
		window.location = 'unhandled_logs.action?task=' + task + '&id=' + ip + '&firstLog=' + encodeURIComponent(first)
			+ '&lastLog=' + encodeURIComponent(last) + '&total=' + count + (type ? '&logType=' + type : '');
	}
	function block(ip, first, last, count) { go('block_device', ip, first, last, count); }
	function unblock(ip, first, last, count) { go('unblock_device', ip, first, last, count); }
	function deleteLogs(type, ip, first, last, count) { go('delete_logs', ip, first, last, count, type); }
	function addDevice(ip) { window.location = 'dev_mgmt.action?task=add_device_unhandled_logs&ip=' + ip; }
	function send(type) {
		var form = document.getElementById('send_email_form');
		form.logType.value = type;
		form.style.display = 'block';
	}
</script>
</body>
</html>
