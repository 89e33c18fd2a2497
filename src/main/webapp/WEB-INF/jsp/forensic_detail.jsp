<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib prefix="s" uri="/struts-tags" %>
<html>
<head><title><s:text name="label.analytic"/></title></head>
<body>
<%@ include file="messages.jspf" %>
<s:if test='#request.RESPONSE == "Y"'>
<p><s:property value="#session.rb_msg"/></p>
<p><a href="forensic.action?task=view_forensic"><s:text name="label.analytics"/></a></p>
</s:if>
<s:else>
<p><a href="forensic.action?task=view_forensic"><s:text name="label.analytics"/></a></p>
<form action="forensic.action" method="post">
	<s:hidden name="task"/>
	<s:hidden name="id"/>
	<p><s:text name="label.name"/> <s:textfield name="frcName"/></p>
	<p><s:text name="label.description"/> <s:textfield name="frcDesc"/></p>
	<p><s:text name="label.date.from"/> <s:textfield name="dateFrom"/> <s:select name="dfHour" list="arrHours"/>:<s:select name="dfMinute" list="arrMinSec"/>:<s:select name="dfSecond" list="arrMinSec"/></p>
	<p><s:text name="label.date.to"/> <s:textfield name="dateTo"/> <s:select name="dtHour" list="arrHours"/>:<s:select name="dtMinute" list="arrMinSec"/>:<s:select name="dtSecond" list="arrMinSec"/> (dd-MM-yyyy)</p>
	<p><s:text name="label.crit.devices"/>
		<select name="selectedIP" id="selectedIP" multiple="multiple" size="5">
			<s:iterator value="lhmSelectedDevs.keySet()" var="k"><option value="<s:property value="#k"/>" selected="selected"><s:property value="lhmSelectedDevs[#k]"/></option></s:iterator>
		</select></p>
	<p><s:text name="label.crit.hint"/></p>
	<s:set var="names" value="{'srcip', 'destip', 'srcport', 'destport', 'srchost', 'desthost', 'packetssent', 'packetsreceived', 'bytessent', 'bytesreceived', 'username'}"/>
	<s:set var="labels" value="{'source.ip', 'destination.ip', 'source.port', 'destination.port', 'source.host', 'destination.host', 'packets.sent', 'packets.received', 'bytes.sent', 'bytes.received', 'username'}"/>
	<s:iterator value="{arrSrcIP, arrDestIP, arrSrcPort, arrDestPort, arrSrcHost, arrDestHost, arrPacketsSent, arrPacketsReceived, arrBytesSent, arrBytesReceived, username}" var="values" status="row">
	<p><s:text name="%{'label.crit.' + #labels[#row.index]}"/> <input type="text" name="<s:property value="#names[#row.index]"/>" value="<s:iterator value="#values" status="st"><s:if test="!#st.first">, </s:if><s:property/></s:iterator>"/></p>
	</s:iterator>
	<p><s:text name="label.crit.severity"/> <s:textfield name="severityList"/></p>
	<p><s:text name="label.crit.pattern"/> <s:textfield name="txtpattern"/></p>
	<p><s:text name="label.crit.ip.class"/>
		<select name="selectedIPClass" multiple="multiple" size="5">
			<s:iterator value="lhmIpClass.keySet()" var="k"><option value="<s:property value="#k"/>" selected="selected"><s:property value="lhmIpClass[#k]"/></option></s:iterator>
			<s:iterator value="lhmAllIPClasses.keySet()" var="k"><option value="<s:property value="#k"/>"><s:property value="lhmAllIPClasses[#k]"/></option></s:iterator>
		</select></p>
	<p><input type="submit" value="<s:text name="label.save"/>"/></p>
</form>
<script type="text/javascript">
	// every device of the hidden group list (parent*_*id@_@name, joined by ~_~) can be chosen
	var select = document.getElementById('selectedIP'), known = {};
	for (var i = 0; i < select.options.length; i++) { known[select.options[i].value] = true; }
	var items = '<s:property value="devGroupList" escapeJavaScript="true"/>'.split('<s:property value="itemSep"/>');
	for (var i = 0; i < items.length; i++) {
		var item = items[i].split('<s:property value="parentItemSep"/>');
		if (item.length < 2) { continue; }
		var data = item[1].split('<s:property value="itemDataSep"/>');
		if (!known[data[0]]) { known[data[0]] = true; select.options.add(new Option(data[1], data[0])); }
	}
</script>
</s:else>
</body>
</html>
