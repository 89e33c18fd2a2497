<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title>Backup and restore</title></head>
<body>
<%@ include file="messages.jspf" %>
<form action="backuprestore.action" method="post">
	<input type="hidden" name="pathType" value="backup"/>
	<p>Backup path <input type="text" name="backupPath" value="<s:property value="backupPath"/>"/>
		<button type="submit" name="task" value="test_path">Test path</button></p>
	<p><input type="checkbox" name="backupReport" value="true" <s:if test="backupReport">checked</s:if>/> Reports, days <input type="text" name="txtReport" value="<s:property value="txtReport"/>"/></p>
	<p><input type="checkbox" name="backupSyslog" value="true" <s:if test="backupSyslog">checked</s:if>/> Syslogs, days <input type="text" name="txtSyslog" value="<s:property value="txtSyslog"/>"/></p>
	<p><input type="checkbox" name="backupRawlog" value="true" <s:if test="enableBackupRawlog">checked</s:if>/> Raw logs, days <input type="text" name="txtRawlog" value="<s:property value="txtRawlog"/>"/></p>
	<p><button type="submit" name="task" value="save_backup_config">Save</button></p>
</form>
<form action="backuprestore.action" method="post">
	<input type="hidden" name="pathType" value="restore"/>
	<p>Restore from <input type="text" id="restoreSrcPath" name="restoreSrcPath" value="<s:property value="restoreSrcPath"/>"/>
		<button type="button" onclick="search()">Search</button></p>
	<div id="archives"></div>
	<p>Restore to <input type="text" name="restoreDestPath" value="<s:property value="restoreDestPath"/>"/>
		<button type="submit" name="task" value="test_path">Test path</button>
		<button type="submit" name="task" value="restore_data">Restore</button></p>
	<p>Status: <span id="restoreStatus"><s:property value="restoreStatus"/></span> <a href="backuprestore.action?task=view_restored_list">Restored data</a></p>
</form>
<script type="text/javascript">
	function load(url, id, done) {
		var request = new XMLHttpRequest();
		request.onload = function() { document.getElementById(id).innerHTML = request.responseText; if (done) done(request.responseText); };
		request.open('GET', url);
		request.send();
	}
	function search() {
		load('backuprestore.action?task=update_restore_search_status&restoreSrcPath=' + encodeURIComponent(document.getElementById('restoreSrcPath').value), 'archives');
	}
	function poll() {
		load('backuprestore.action?task=update_restore_status', 'restoreStatus', function(text) { if (text.indexOf('Completed') < 0 && text.indexOf('Not Running') < 0) setTimeout(poll, 2000); });
	}
	<s:if test='#request.start_progress_timer == "true"'>poll();</s:if>
</script>
</body>
</html>
